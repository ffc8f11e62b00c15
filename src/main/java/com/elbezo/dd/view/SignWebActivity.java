/*
 * Shows the check-in web page in a WebView, adding the user id, device id and login flag to its
 * URL, and lets the page call back into the activity through a JavaScript bridge named "myjs".
 * Through the bridge the page can hand over share content, ask for login or open the share sheet.
 * onResume recomputes the login flag and loads the page again each time the activity becomes
 * visible. onPageStarted keeps currentUrl up to date, and both the back button and the bridge's
 * host check read it. A share choice goes to shareContent, and ShareSDK outcomes return through
 * UIHandler to handleMessage, which shows a toast and re-enables the share button.
 */
package com.elbezo.dd.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.RequestQueue;
import com.stats.agent.Analytics;
import com.mob.tools.utils.UIHandler;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.parser.JsonParser;
import com.elbezo.dd.http.protocols.ProtocolWeb;
import com.elbezo.dd.common.ActivityUtils;
import com.elbezo.dd.tools.AppUtils;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.OnViewClickListener;

import java.util.HashMap;

/** 
 * 签到页 
*/ 
public class SignWebActivity extends BaseActivity implements Handler.Callback{

	private WebView webView;
	private TextView titleView, errorView;
	private ImageView backButton,shareButton;
	private ProgressBar progressBar;
	private RequestQueue requestQueue;
	private DDApplication app;
	private String pageTitle;
	private Dialog dialog;
	/**
	 * Filled only by runJs; while it is null, shareContent refuses to share and shows a failure
	 * toast instead.
	 */
	private ProtocolWeb webData;
	/**
	 * currentUrl is first set by loadSignPage and then overwritten in onPageStarted for every
	 * navigation, so it names the page being shown rather than the page first requested.
	 */
	private String shareUrl, shareTitle, shareText, shareImageUrl,currentUrl;
	private int screenWidth, screenHeight;
	/**
	 * Holds "1" or "0" as set in onResume before each load; it is empty only until the first
	 * resume.
	 */
	private String loginState="";

	/**
	 * Overriding dispatchMessage handles every message here directly. Code 1 hides the progress
	 * bar and resets it, and code 2 shows it. These codes are separate from the share codes in
	 * handleMessage, which arrive through UIHandler.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressBar.setVisibility(View.GONE);
				progressBar.setProgress(0);
				break;
			case 2:
				progressBar.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	OnViewClickListener clickListener = new OnViewClickListener() {

		@Override
		public void onViewClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				// On the check-in page itself, back leaves the activity even when the WebView has
				// history, so that page acts as the root. From any other page back steps through
				// history, and once history is empty it exits.
				if (webView.canGoBack()&&!currentUrl.contains("https://c2.checkin.example/act/actSign.modi")) {
					webView.goBack();
				} else {
					exit();
				}
				break;
			case R.id.share:
				showShareDialog();
				break;
			case R.id.error:
				reload();
				break;
			// Each share target passes a type code to shareContent: "1" WeChat, "2" Moments, "3"
			// SMS and "4" QQ.
			case R.id.wechat:
				Analytics.onEvent(SignWebActivity.this, "WeChat");
				shareContent(shareUrl, shareTitle, shareImageUrl,shareText,"1");
				break;
			case R.id.wechatMoments:
				Analytics.onEvent(SignWebActivity.this,"Circle_of_friends");
				shareContent(shareUrl, shareTitle, shareImageUrl,shareText,"2");
				break;
			case R.id.QQ_Share:
				Analytics.onEvent(SignWebActivity.this,"QQ_Share");
				shareContent(shareUrl, shareTitle, shareImageUrl,shareText,"4");
				break;
			case R.id.ShortMessage:
				Analytics.onEvent(SignWebActivity.this,"SMS");
				shareContent(shareUrl, shareTitle, shareImageUrl,shareText,"3");
				break;
			case R.id.share_cancel:
				Analytics.onEvent(SignWebActivity.this,"Send_cancel");
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	WebChromeClient chromeClient = new WebChromeClient() {

		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			// Once progress passes 5 the bar is shown after 50 ms. At 100 both messages are
			// queued, show at 50 ms and hide at 100 ms, so the bar ends up hidden.
			if (newProgress > 5)
				handler.sendEmptyMessageDelayed(2, 50);
			if (newProgress == 100)
				handler.sendEmptyMessageDelayed(1, 100);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// 网页标题
			super.onReceivedTitle(view, title);
			// Sharing is only offered once the page reports a non-empty title; an empty title
			// blanks the header and disables the share button.
			if (!StringUtils.isEmpty(title)) {
				pageTitle = title;
				titleView.setText(title);
				shareButton.setEnabled(true);
			} else {
				titleView.setText("");
				shareButton.setEnabled(false);
			}
		}

	};

	/**
	 * onCreate only wires the views and settings; the page itself is loaded from onResume via
	 * loadSignPage.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setMax(100);
		
		requestQueue = RequestManager.getInstance(this).getRequestQueue();
		app = (DDApplication) getApplicationContext();
		ActivityUtils.handleIntent(this, getIntent());
		ShareSDK.initSDK(this);

		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// The width is kept so the share dialog can span the full screen.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		webView = (WebView) findViewById(R.id.webview);
		titleView = (TextView) findViewById(R.id.web_title);
		backButton = (ImageView) findViewById(R.id.back);
		shareButton = (ImageView) findViewById(R.id.share);
		shareButton.setVisibility(View.VISIBLE);
		errorView = (TextView) findViewById(R.id.error);

		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new SignWebViewClient());
		webView.setDownloadListener(new DownloadHandler());
		webView.setDrawingCacheEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAppCacheEnabled(false);
		// With LOAD_NO_CACHE every load fetches fresh content, so the login flag and check-in
		// state in the URL are always served again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// The activity itself is exposed to page scripts as "myjs". On API 17 and later, only
			// the methods marked @JavascriptInterface can be called from the page.
			webView.addJavascriptInterface(this, "myjs");
		}
		
		backButton.setOnClickListener(clickListener);
		errorView.setOnClickListener(clickListener);
		shareButton.setOnClickListener(clickListener);
		shareButton.setEnabled(false);
	}
	
	/** 
	 * 加载签到页
	 */
	private void loadSignPage() {
		
		// This URL has no "?", so the last branch applies. For example, uid 42, device "abc" and
		// loginState "1" give the base URL plus "?zsz_uid=42&zsz_sb=abc&zsz_login=1&zsz_tt=1". The
		// other branches keep a single separator when the base already ends in "?" or already
		// carries a query.
		currentUrl="https://c2.checkin.example/act/actSign.modi";
		if (currentUrl.contains("?")) {
			if (currentUrl.substring(currentUrl.length()-1,currentUrl.length()).equals("?")) {
				currentUrl +="zsz_uid="+app.getUid()+"&"+"zsz_sb="+ActivityUtils.getDeviceId(this)
						+ "&" +"zsz_login="+loginState+ "&" +"zsz_tt=1";
			}else {
				currentUrl +="&"+"zsz_uid="+app.getUid()+"&"+"zsz_sb="+ActivityUtils.getDeviceId(this)
						+ "&" +"zsz_login="+loginState+ "&" +"zsz_tt=1";
			}
		} else {
			currentUrl +="?"+"zsz_uid="+app.getUid()+"&"+"zsz_sb="+ActivityUtils.getDeviceId(this)
					+ "&" +"zsz_login="+loginState+ "&" +"zsz_tt=1";
		}
				
		
		webView.loadUrl(currentUrl);
	}

	@JavascriptInterface
	public void runJs(String str) {
		if (!isSignPage()) return;
		webData = JsonParser.parse(str, ProtocolWeb.class);
		shareUrl = webData.getUrl().toString();
		shareTitle = webData.getTitle() == null ? "" : webData.getTitle().toString();
		shareText = webData.getSubweit() == null ? "" : webData.getSubweit().toString();
		shareImageUrl = webData.getImageurl();
		}

	@JavascriptInterface
	public void ZszApp_GoLogin() {
		if (!isSignPage()) return;
		try {
			if (!app.isLoggedIn()) {
				showActivityForResult(SignWebActivity.this,
						LoginActivity.class,
						11);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@JavascriptInterface
	public void getUserId(String userId){
		if (!isSignPage()) return;
		try {
			if (!app.isLoggedIn()) {
				showActivityForResult(SignWebActivity.this,
						LoginActivity.class,
						11);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@JavascriptInterface
	public void ZsZApp_GoShare() {
		if (!isSignPage()) return;
		// The page calls in on the WebView's bridge thread; the dialog is shown on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showShareDialog();
			}
		});
	}

	private boolean isSignPage() {
		String url = currentUrl;
		return url != null && "c2.checkin.example".equals(Uri.parse(url).getHost());
	}

	/**
	 * Each call builds a new dialog and stores it in the dialog field, which the cancel button and
	 * shareContent dismiss. The dialog is shown before its window is sized to the screen width and
	 * bottom-anchored. The content view is set on the window after show(), which replaces the
	 * content AlertDialog installs while showing.
	 */
	private void showShareDialog() {
		View view = LayoutInflater.from(SignWebActivity.this).inflate(R.layout.project_share_dialog, null);
		ImageView wechat = (ImageView) view.findViewById(R.id.wechat);
		ImageView wechatMoments = (ImageView) view
				.findViewById(R.id.wechatMoments);
		ImageView QQ_Share = (ImageView) view.findViewById(R.id.QQ_Share);
		ImageView ShortMessage = (ImageView) view.findViewById(R.id.ShortMessage);
		Button share_cancel = (Button) view.findViewById(R.id.share_cancel);
		dialog = new AlertDialog.Builder(SignWebActivity.this,R.style.custom_dialog).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = screenWidth;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setContentView(view);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		wechat.setOnClickListener(clickListener);
		wechatMoments.setOnClickListener(clickListener);
		QQ_Share.setOnClickListener(clickListener);
		share_cancel.setOnClickListener(clickListener);
		ShortMessage.setOnClickListener(clickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only a successful return from login (request code 11) matters here: history is cleared
		// and the page reloaded after 100 ms. onResume, which runs after this, also loads the
		// check-in URL again with the updated login flag.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == 11) {
				webView.postDelayed(new Runnable() {

					@Override
					public void run() {
						webView.clearHistory();
						webView.reload();
					}
				}, 100);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void reload(){
		// Without a network connection nothing changes, and the error view stays on screen for
		// another tap.
		if (AppUtils.isNetworkAvailable(getApplicationContext())) {
			webView.reload();
			errorView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
	}
	
	private class SignWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null) {
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					return true;
				} else if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			titleView.setText(view.getTitle());
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			// Runs for each navigation, including redirects, so the back button and isSignPage
			// always see the latest URL.
			currentUrl = url;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces the page body with a blank string so the WebView's own error page is not
			// shown. It then swaps the WebView for errorView, whose tap calls reload().
			String error = " ";
			view.loadUrl("javascript:document.body.innerHTML=\"" + error + "\"");
			view.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		}
		
	}

	private class DownloadHandler implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not handled in-app; the URL is handed to whichever app handles
			// ACTION_VIEW for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown happens after super.onDestroy, and any exception from the WebView is printed
		// and swallowed.
		try {
			webView.removeAllViews();
			webView.clearFocus();
			webView.clearHistory();
			webView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each ShareSDK outcome is forwarded as a message code through UIHandler to handleMessage: -1
	 * for error, 1 for complete, 2 for cancel.
	 */
	PlatformActionListener shareListener = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			UIHandler.sendEmptyMessage(-1, SignWebActivity.this);
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			UIHandler.sendEmptyMessage(1, SignWebActivity.this);
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			UIHandler.sendEmptyMessage(2, SignWebActivity.this);
		}
	};

	private void shareContent(String url, String title, String image_url,String text,String type) {
		// The dialog is dismissed first, whatever the outcome. Moments shares no text, and SMS
		// sets only the text and registers no listener, so no result toast follows an SMS share.
		// For QQ, a missing client only produces a warning, and the share is still attempted after
		// any existing authorized account is removed. Exceptions are printed and the user sees
		// nothing.
		dialog.dismiss();
		try {
			if (webData != null) {
				if (type.equals("1")){
					Wechat.ShareParams sp = new Wechat.ShareParams();   
					sp.setShareType(Platform.SHARE_WEBPAGE);   
					sp.setTitle(title);
					sp.setText(text);   
					sp.setImageUrl(image_url);
					sp.setUrl(url);   
					Platform weixin = ShareSDK.getPlatform(Wechat.NAME); 
					weixin.setPlatformActionListener(shareListener); // 设置分享事件回调
					weixin.share(sp);
				}else if (type.equals("2")){
					WechatMoments.ShareParams sp = new WechatMoments.ShareParams();   
					sp.setShareType(Platform.SHARE_WEBPAGE);   
					sp.setTitle(title);  
					sp.setImageUrl(image_url);
					sp.setUrl(url);   
					Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);  
					wechat.setPlatformActionListener(shareListener); // 设置分享事件回调
					wechat.share(sp);  
				}else if (type.equals("3")){
					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setText(text);
					sp.setShareType(Platform.SHARE_WEBPAGE);   
					Platform shortmessage = ShareSDK.getPlatform(ShortMessage.NAME);
					shortmessage.share(sp);
				}else if (type.equals("4")){
					QQ.ShareParams sp = new QQ.ShareParams();
					sp.setShareType(Platform.SHARE_WEBPAGE);
					sp.setTitleUrl(url); // 标题的超链接
					sp.setTitle(title);
					sp.setText(text);
					sp.setImageUrl(image_url);
					Platform QQ_Share = ShareSDK.getPlatform(QQ.NAME);
					if (!QQ_Share.isClientValid()){
						ToastUtil.show(getApplicationContext(), "您还没有安装QQ哦");
					}
					if(QQ_Share.isValid()){
						QQ_Share.removeAccount(true);
					}
					
					QQ_Share.setPlatformActionListener(shareListener); // 设置分享事件回调
					QQ_Share.share(sp);
				}
			} else {
				ToastUtil.show(SignWebActivity.this, "未能获取到分享内容，分享失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			ToastUtil.show(SignWebActivity.this, "分享成功");
			shareButton.setEnabled(true);
			break;
		case 2:
			ToastUtil.show(SignWebActivity.this, "分享取消");
			shareButton.setEnabled(true);
			break;
		case -1:
			ToastUtil.show(SignWebActivity.this, "分享失败");
			shareButton.setEnabled(true);
			break;
		}
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The flag must be set before loadSignPage, because it is written into the URL. The
			// page is loaded again on every resume, including returns from login or from a share
			// app.
			if (app.isLoggedIn()) {
				loginState="1";
			}else {
				loginState="0";
			}
			loadSignPage();
			Analytics.onPageStart("WebActivity");
			Analytics.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd("WebActivity");
		Analytics.onPause(this);
	}
}
