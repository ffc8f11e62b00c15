package com.elbezo.dd.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull-to-refresh wrapper around a ScrollView. The child declared inside this view in a layout
 * becomes the content of the ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		// The ScrollView takes this view's attributes (fillViewport, scrollbars...) but no id, so
		// it never clashes with this view's id.
		ScrollView view = new ScrollView(context, attrs);
		view.setId(View.NO_ID);
		return view;
	}
}
