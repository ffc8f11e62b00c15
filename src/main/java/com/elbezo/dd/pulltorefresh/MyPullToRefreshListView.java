package com.elbezo.dd.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.elbezo.dd.widget.SwipeListView;

/**
 * Pull-to-refresh wrapper around a SwipeListView, whose rows swipe open a right-hand view.
 */
public class MyPullToRefreshListView extends PullToRefreshBase<SwipeListView> {

	public MyPullToRefreshListView(Context context) {
		super(context);
	}

	public MyPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
		// The list takes this view's attributes (divider, selector, padding...) but its own id.
		SwipeListView view = new SwipeListView(context, attrs);
		view.setId(android.R.id.list);
		return view;
	}
}
