/*
 * A ViewPager whose swipe handling a flag can switch off; programmatic page changes still work.
 */
package com.elbezo.dd.view.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势滑动的ViewPager；关闭后只能通过 setCurrentItem 翻页
 */
public class ScrollbleViewPager extends ViewPager {

	private boolean scrollEnabled = true;

	public ScrollbleViewPager(Context context) {
		super(context);
	}

	public ScrollbleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param scroll false 时禁止手指滑动翻页
	 */
	public void setScanScroll(boolean scroll) {
		this.scrollEnabled = scroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled, the pager neither intercepts nor consumes touches, so children still get
		// them and unconsumed events go back up to the parents.
		return scrollEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollEnabled && super.onTouchEvent(ev);
	}
}
