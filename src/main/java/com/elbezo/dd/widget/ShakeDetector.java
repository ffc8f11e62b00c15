/*
 * Listens to the default accelerometer and calls the listener's onShake when the change in
 * acceleration between samples, divided by the time between them, reaches a threshold. The
 * constructor registers at once. unregister and register can be paired with the host's lifecycle.
 * A listener must be set before a qualifying movement arrives, because onShake is called on it
 * without a check.
 */
package com.elbezo.dd.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
	
	private Context mContext;
	
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private ShakeListener mListener;
	
	/**
	 * Starts at 0, so the first event always passes the 70 ms gate. Its speed comes out near zero
	 * because the interval is the whole clock value.
	 */
	private long mLastUpdateTime;
	private float mLastX;
	private float mLastY;
	private float mLastZ;
	
	public ShakeDetector(Context context){
		mContext = context;
		register();
	}
	
	public void register() {
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if(mSensorManager != null){
			mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if(mAccelerometer != null){
			mSensorManager.registerListener(this, mAccelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void unregister() {
		// Stops callbacks to this object. The last sample values stay stored, so the first sample
		// after register is compared with them.
		mSensorManager.unregisterListener(this);
	}
	
	public void setListener(ShakeListener listener){
		mListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime=System.currentTimeMillis();
        long timeInterval=currentUpdateTime-mLastUpdateTime;
        
        // Samples at most every 70 ms.
        if (timeInterval<70) return;
        mLastUpdateTime=currentUpdateTime;
        
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float dx = x - mLastX;
        float dy = y - mLastY;
        float dz = z - mLastZ;
        mLastX = x;
        mLastY = y;
        mLastZ = z;
        // Example: a change of 1 on each axis over 100 ms gives sqrt(3) / 100 * 10000 ≈ 173, below
        // the threshold. Reaching 1000 at the minimum 70 ms needs a combined change of 7.
        double speed=Math.sqrt(dx*dx+dy*dy+dz*dz)/timeInterval*10000;
        if (speed >= 1000) {
        	mListener.onShake();
        }
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {	
	}
	
	public interface ShakeListener{
		void onShake();
	}

}
