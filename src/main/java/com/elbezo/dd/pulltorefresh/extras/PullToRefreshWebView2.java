/*
 * Extends the pull-to-refresh WebView so that the page it loads decides whether a pull-down or
 * pull-up may start. Each readiness check runs a page script through loadUrl and then returns the
 * matching flag held in this object. An inner object is registered with the WebView under the name
 * ptr, which makes it reachable from page JavaScript.
 */
package com.elbezo.dd.pulltorefresh.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.elbezo.dd.pulltorefresh.PullToRefreshWebView;

import java.util.concurrent.atomic.AtomicBoolean;

public class PullToRefreshWebView2 extends PullToRefreshWebView {

	private final AtomicBoolean topReached = new AtomicBoolean(false);
	private final AtomicBoolean bottomReached = new AtomicBoolean(false);
	private JsInterface javascriptInterface;

	public PullToRefreshWebView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		// The parent builds the WebView first, so the bridge is attached to the same instance that
		// is returned and used as the refreshable view.
		WebView webView = super.createRefreshableView(context, attrs);
		this.javascriptInterface = this.new JsInterface();
		webView.addJavascriptInterface(this.javascriptInterface, "ptr");
		return webView;
	}

	@Override
	protected boolean isReadyForPullDown2() {
		// 触发页面脚本检查，返回当前记录的状态
		((WebView) this.getRefreshableView()).loadUrl("javascript:isReadyForPullDown();");
		// loadUrl with a javascript: URL runs the script without handing back its result, so this
		// returns whatever the flag holds at the moment of the call.
		return this.topReached.get();
	}

	@Override
	protected boolean isReadyForPullUp2() {
		// 触发页面脚本检查，返回当前记录的状态
		((WebView) this.getRefreshableView()).loadUrl("javascript:isReadyForPullUp();");
		return this.bottomReached.get();
	}

	final class JsInterface {

	}
}
