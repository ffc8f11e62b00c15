/*
 * A WebView subclass that adds nothing beyond the two standard constructors, so it behaves as
 * WebView does.
 */
package com.elbezo.dd.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 商品详情页使用的WebView
 */
public class ObservableWebView extends WebView {

	public ObservableWebView(Context context) {
		super(context);
	}

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
