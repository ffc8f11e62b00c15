/*
 * Passes DebouncedClickListener's callback on to an overridable onViewClick that does nothing by
 * default.
 */
package com.elbezo.dd.widget;

import android.view.View;

/**
 * 防重复点击的监听：一秒内的重复点击被忽略，其余交给 onViewClick。
 */
public class OnViewClickListener extends DebouncedClickListener {

	@Override
	public void onDebouncedClick(View v) {
		onViewClick(v);
	}

	public void onViewClick(View v) {
	}
}
