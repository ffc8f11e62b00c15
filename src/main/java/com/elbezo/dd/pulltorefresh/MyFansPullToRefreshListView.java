package com.elbezo.dd.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.elbezo.dd.widget.FansSwipeListView;

/**
 * Pull-to-refresh wrapper around the fans list, a FansSwipeListView.
 */
public class MyFansPullToRefreshListView extends PullToRefreshBase<FansSwipeListView> {

	public MyFansPullToRefreshListView(Context context) {
		super(context);
	}

	public MyFansPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected FansSwipeListView createRefreshableView(Context context, AttributeSet attrs) {
		// The list takes this view's attributes (divider, selector, padding...) but its own id.
		FansSwipeListView view = new FansSwipeListView(context, attrs);
		view.setId(android.R.id.list);
		return view;
	}
}
