/*
 * Drops clicks that come within 1000 ms of the last handled click and passes the rest to
 * onDebouncedClick, which subclasses override. The stored time starts at zero, so the first click
 * always passes.
 */
package com.elbezo.dd.widget;

import android.view.View;

public class DebouncedClickListener implements View.OnClickListener{

	private long mLastClickTime;
	
	@Override
	public void onClick(View v){
		if(this.shouldHandleClick()){
			this.onDebouncedClick(v);
		}
	}
	
	// Ignores clicks within one second of the last handled click.
	private boolean shouldHandleClick() {
		if(System.currentTimeMillis() - mLastClickTime <= 1000){
			return false;
		}else{
			mLastClickTime = System.currentTimeMillis();
			return true;
		}
	}

	public void onDebouncedClick(View v){}
}
