/*
 * Shows a full-width popup with a wheel of job strings and cancel and confirm buttons. The wheel's
 * change listener writes the latest index into mSelectedIndex. The confirm button closes the popup
 * and then passes that index to the registered OnJobSelectedListener. The constructor only
 * inflates and configures the views. reload has to run before the wheel has an adapter, and it
 * sets the wheel back to the first item.
 */
package com.elbezo.dd.widget;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbezo.dd.R;
import com.elbezo.dd.picker.ListWheelAdapter;
import com.elbezo.dd.picker.WheelChangedListener;
import com.elbezo.dd.picker.WheelView;

import java.util.List;

public class JobPickerPopup extends PopupWindow {
    
	private WheelView mWheelView = null;
	private List<String> mJobs;
	private OnJobSelectedListener mJobListener = null;
	/**
	 * Holds the index the wheel's change listener last reported, and confirm passes this value on.
	 */
	private int mSelectedIndex;
	/**
	 * Makes repeated reload calls add only one change listener to the wheel.
	 */
	private boolean mWheelListenerAdded = false;
	
	private TextView mCancelButton;
	private TextView mConfirmButton;

	public JobPickerPopup(Context context, List<String> jobs) {
		super(context);
		mJobs = jobs;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View loginwindow = inflater.inflate(R.layout.picker_job, null);
		mWheelView = (WheelView) loginwindow.findViewById(R.id.job_whellview);
		mCancelButton = (TextView) loginwindow.findViewById(R.id.cancel);
		mConfirmButton = (TextView) loginwindow.findViewById(R.id.confirm);
		
		setContentView(loginwindow);
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(0);
		
		setWidth(ActionBar.LayoutParams.MATCH_PARENT);
		setHeight(ActionBar.LayoutParams.WRAP_CONTENT);

		// PopupWindow needs a non-null background for outside touches and the back key to dismiss
		// it, so an empty drawable is set.
		setBackgroundDrawable(new BitmapDrawable());
		
		this.mWheelView.setVisibleItems(9);
		
		// Both buttons share one debounced listener, which tells them apart by view id. Cancel
		// only gets the dismiss.
		mCancelButton.setOnClickListener(mConfirmClickListener);
		mConfirmButton.setOnClickListener(mConfirmClickListener);
	}
	
	public void setOnJobSelectedListener(OnJobSelectedListener listener){
		mJobListener = listener;
	}
	
	// Both buttons close the popup; only confirm reports the selected index.
	DebouncedClickListener mConfirmClickListener = new DebouncedClickListener(){
		@Override
		public void onDebouncedClick(View v) {
			dismissIfShowing();
			
			switch (v.getId()) {
			case R.id.confirm:
				if (mJobListener != null)
					mJobListener.onJobSelected(mSelectedIndex);
				break;
			}
		}
	};
	
	public void reload(){
		setupWheel();
	}

	/**
	 * Builds a fresh adapter over mJobs on each call, so changes to that list appear after reload.
	 */
	private void setupWheel() {
		mWheelView.setAdapter(new ListWheelAdapter<>(mJobs));
		if (!mWheelListenerAdded) {
			mWheelView.addChangedListener(new WheelChangeHandler());
			mWheelListenerAdded = true;
		}
		mWheelView.setCurrentItem(0);
	}
	
	private class WheelChangeHandler implements WheelChangedListener{
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			mSelectedIndex = newValue;
		}
	}
	
	private void dismissIfShowing(){
		if(isShowing()){
			dismiss();
		}
	}
	
	public interface OnJobSelectedListener{
		public void onJobSelected(int index);
	}
}
