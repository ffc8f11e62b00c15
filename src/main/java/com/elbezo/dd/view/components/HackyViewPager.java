/*
 * A ViewPager that pages as usual but treats the IllegalArgumentException or
 * ArrayIndexOutOfBoundsException its base class can throw while reading a gesture as an unhandled
 * event.
 */
package com.elbezo.dd.view.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 大图浏览用的ViewPager：页面里的缩放控件处理多点触摸时，ViewPager 可能因指针索引失效抛出
 * IllegalArgumentException，这里吞掉该异常，当作不拦截处理。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false means the pager does not take this gesture, so the child under the
			// finger keeps getting its events.
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
