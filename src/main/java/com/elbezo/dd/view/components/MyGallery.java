/*
 * A Gallery that moves one item per fling by turning the fling into a direction-key press, and can
 * advance by itself on a timer. setImageAdapter records the real image count used by auto-scroll.
 * The auto-scroll runnable reposts itself until stopAutoScroll clears the flag and removes it.
 */
package com.elbezo.dd.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * 首页轮播图：一次滑动只翻一张，可自动轮播。
 * 适配器的条目数一般是 Integer.MAX_VALUE，由 setImageAdapter 把起点放在中间附近。
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	private static final long AUTO_SCROLL_INTERVAL = 4000L;

	private int imageCount;
	private boolean autoScroll;

	private final Runnable autoScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (!autoScroll) {
				return;
			}
			if (imageCount > 1 && getAdapter() != null) {
				showNext();
			}
			// Reposts even when nothing moved, so advancing resumes once an adapter with more than
			// one image is present.
			postDelayed(this, AUTO_SCROLL_INTERVAL);
		}
	};

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置适配器，并选中中间位置上对应第一张图的条目，使左右都能一直滑动
	 *
	 * @param count 实际图片张数
	 */
	public void setImageAdapter(SpinnerAdapter adapter, int count) {
		imageCount = count;
		setAdapter(adapter);
		if (adapter != null && count > 0) {
			int total = adapter.getCount();
			int middle = total / 2;
			// Rounds the middle down to a multiple of count so the selected slot is the first
			// image; e.g. total 1000 and count 3 give middle 500 and selection 498.
			setSelection(middle - middle % count);
		}
	}

	public void startAutoScroll() {
		autoScroll = true;
		removeCallbacks(autoScrollRunnable);
		postDelayed(autoScrollRunnable, AUTO_SCROLL_INTERVAL);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		removeCallbacks(autoScrollRunnable);
	}

	/** 切到下一张（直接选中，不走甩动动画） */
	private void showNext() {
		int next = getSelectedItemPosition() + 1;
		// At the last adapter position nothing happens.
		if (next < getCount()) {
			setSelection(next, true);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 每次只翻一张
		if (e1 == null || e2 == null) {
			return false;
		}
		// A swipe to the right goes to the previous item, like pressing left.
		int keyCode = e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}
}
