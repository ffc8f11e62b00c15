/*
 * Lets the load-more container work with a ListView that must be its first child, caching that
 * child so footer views can be added to it and removed from it.
 */
package com.elbezo.dd.cube.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListViewContainer extends LoadMoreContainerBase {

	private ListView listView;

	public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected AbsListView findListView() {
		View child0 = getChildAt(0);
		// The cast throws ClassCastException if child 0 is not a ListView, and both footer methods
		// use this field, so findListView must run before either of them.
		listView = (ListView) child0;
		return listView;
	}

	@Override
	protected void attachFooter(View v) {
		listView.addFooterView(v);
	}

	@Override
	protected void detachFooter(View v) {
		listView.removeFooterView(v);
	}
}
