/*
 * Extends ScrollView to pass each new vertical scroll offset to one optional listener, after the
 * framework handles the change. Horizontal offsets are not passed on, and with no listener it acts
 * as a plain ScrollView.
 */
package com.elbezo.dd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class suspensionScrollView extends ScrollView {
	private OnScrollListener mScrollListener;

	public suspensionScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public suspensionScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.mScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		if (mScrollListener != null) {
			mScrollListener.onScroll(t);
		}
	}

	public interface OnScrollListener {
		public void onScroll(int scrollY);
	}

}
