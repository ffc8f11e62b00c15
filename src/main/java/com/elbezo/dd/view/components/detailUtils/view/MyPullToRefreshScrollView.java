/*
 * Pull-to-refresh scroll view that shares nested scrolling with its parent. Each event first
 * updates the gesture direction relative to the down point. At the top, with the finger moving
 * down, the parent is stopped from intercepting. At the bottom, with the finger moving up, the
 * event goes to the parent instead of being dispatched here.
 */
package com.elbezo.dd.view.components.detailUtils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.elbezo.dd.pulltorefresh.PullToRefreshScrollView;

/**
 * 商品分类下拉刷新组件
 */
public class MyPullToRefreshScrollView extends PullToRefreshScrollView {

	public MyPullToRefreshScrollView(Context context) {
		super(context);
	}

	public MyPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 1、滚动到顶部且手指下滑时，禁止父控件拦截事件
	 * 2、滚动到底部且手指上滑时，允许父控件拦截事件，本控件不再分发该事件
	 */
	private int scrollDirection = 0;
	/**
	 * Y of the last ACTION_DOWN; each move is compared against it, not against the previous move.
	 * scrollDirection codes are 0 for none, 1 for finger moving down and 2 for finger moving up.
	 */
	private int downY = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		ScrollView sv = (ScrollView) getRefreshableView();
		updateScrollDirection(sv, ev);
		// Read after the direction update. At the bottom it equals the child height minus the
		// viewport height, e.g. 1500 − 800 = 700.
		int mLastY = sv.getScrollY();
		View childView = sv.getChildAt(0);
		if (sv.getScrollY() == 0 && scrollDirection == 1) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Requires a child inside the ScrollView. At the bottom with the finger moving up, the
		// move event is not dispatched and false is returned, leaving it to the parent.
		if (mLastY == (childView.getHeight() - sv.getHeight()) && scrollDirection == 2
				&& ev.getAction() != MotionEvent.ACTION_UP && ev.getAction() != MotionEvent.ACTION_CANCEL) {
			getParent().requestDisallowInterceptTouchEvent(false);
		} else {
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

	@Override
	public boolean onInterceptHoverEvent(MotionEvent event) {
		return super.onInterceptHoverEvent(event);
	}

	private void updateScrollDirection(ScrollView sv, MotionEvent event) {
		int index;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) event.getY();
			scrollDirection = 0; // Initial State
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_MOVE:
			index = (int) event.getY();
			// Upward needs more than 2 px. With downY 500, y 497 gives 2, but y 498 or 499 matches
			// no branch and keeps the previous direction; any y above 500 gives 1.
			if (downY == index) { // Still not scroll
				scrollDirection = 0;
			} else if (downY > index + 2) { // 手指上滑
				scrollDirection = 2;
			} else if (downY < index) {
				scrollDirection = 1; // 手指下滑
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
	}
}
