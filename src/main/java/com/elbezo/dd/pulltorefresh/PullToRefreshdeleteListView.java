package com.elbezo.dd.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.elbezo.dd.swipemenulistviews.SwipeMenuListView;

/**
 * Pull-to-refresh wrapper around a SwipeMenuListView, whose rows swipe open a delete menu.
 */
public class PullToRefreshdeleteListView extends PullToRefreshBase<SwipeMenuListView> {

	public PullToRefreshdeleteListView(Context context) {
		super(context);
	}

	public PullToRefreshdeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
		// The list takes this view's attributes (divider, selector, padding...) but its own id.
		SwipeMenuListView view = new SwipeMenuListView(context, attrs);
		view.setId(android.R.id.list);
		return view;
	}
}
