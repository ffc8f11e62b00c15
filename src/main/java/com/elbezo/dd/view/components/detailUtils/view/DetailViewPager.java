/*
 * ViewPager for the detail screen that catches exceptions thrown during touch handling. Once it
 * handles an event, it asks the view hierarchy above it not to intercept the rest of the gesture.
 * Interception also requires a gesture detector whose listener reports mostly vertical scrolls.
 */
package com.elbezo.dd.view.components.detailUtils.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 详情页面ViewPager
 */
public class DetailViewPager extends ViewPager {
	private GestureDetector gestureDetector;
	
	//标记当前是否可以拦截，拦截判断出现异常时作为返回值
	private boolean canIntercept;

	public DetailViewPager(Context context) {
		super(context);
	}

	public DetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(new VerticalScrollListener());
		canIntercept = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret=false;
		try {
			// An exception here is printed, and the event counts as unhandled.
			ret=super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret) {
			//在dispathchTouch事件中禁止父界面拦截事件
			requestDisallowInterceptTouchEvent(true);
		}
		return ret;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				canIntercept = true;
			}
			// Because of the short-circuit, the detector only sees events that ViewPager itself
			// would intercept. It returns true when onScroll finds the vertical distance at least
			// the horizontal, e.g. distanceY 6 against distanceX 4.
			return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception; canIntercept is set true by the two-argument
		// constructor and on each ACTION_UP.
		return canIntercept;
	}

	private class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return (Math.abs(distanceY) >= Math.abs(distanceX));
		}
	}
}
