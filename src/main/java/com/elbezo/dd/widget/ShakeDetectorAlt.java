/*
 * Detects shakes from the default accelerometer with the same 70 ms sampling and the same speed
 * threshold as ShakeDetector, but reports through its own ShakeAltListener type. It registers in
 * the constructor and can be unregistered and registered again. The listener has to be set before
 * a shake is detected, because onShake is called on it directly.
 */
package com.elbezo.dd.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetectorAlt implements SensorEventListener {
	
	private Context mContext;
	
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private ShakeAltListener mListener;
	
	/**
	 * Zero at first, so the first event passes the interval check, and dividing by the full clock
	 * value keeps its speed near zero.
	 */
	private long mLastUpdateTime;
	private float mLastX;
	private float mLastY;
	private float mLastZ;
	
	public ShakeDetectorAlt(Context context){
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
		// Stops all sensor callbacks to this detector. The stored time and axis values stay as
		// they were for the next register.
		mSensorManager.unregisterListener(this);
	}
	
	public void setListener(ShakeAltListener listener){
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
        // Example: a combined change of 14 over 140 ms gives 14 / 140 * 10000 = 1000, which just
        // triggers. The same change over 280 ms gives 500 and does not.
        double speed=Math.sqrt(dx*dx+dy*dy+dz*dz)/timeInterval*10000;
        if (speed >= 1000) {
        	mListener.onShake();
        }
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {	
	}
	
	public interface ShakeAltListener{
		void onShake();
	}

}
