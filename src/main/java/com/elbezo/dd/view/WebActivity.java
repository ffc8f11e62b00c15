/*
 * Hosts a WebView that loads the URL given in the intent extra "home_url", with user id, device id
 * and login flag appended as query parameters on every resume. The page talks back through a
 * JavaScript bridge named "myjs": runJs supplies the share payload, two methods open the login
 * screen, and ZsZApp_GoShare opens the bottom share dialog. Dialog buttons go through one
 * debounced click listener into share, which needs the payload from runJs first. Share outcomes
 * return through platformListener to handleMessage. A chrome client drives the progress bar
 * through a Handler and enables the share button once the page reports a title.
 */
package com.elbezo.dd.view;

import android.annotation.SuppressLint;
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

import com.analytics.agent.PageTracker;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.mob.tools.utils.UIHandler;
import com.elbezo.dd.R;
import com.elbezo.dd.common.ActivityUtils;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.http.parser.JsonParser;
import com.elbezo.dd.http.protocols.ProtocolWeb;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.util.HashMap;

/**
 * Implements Handler.Callback so that the share outcome codes posted through UIHandler with this
 * activity as target arrive in handleMessage.
 */
public class WebActivity extends BaseActivity implements Handler.Callback {

	private WebView webView;
	private TextView titleView;
	private ImageView backButton;
	private ImageView shareButton;

	private Dialog shareDialog;

	/**
	 * Display width read in onCreate; the share dialog window is stretched to it.
	 */
	private int screenWidth;
	private int screenHeight;

	private ProgressBar progressBar;

	private RequestQueue requestQueue;
	private DDApplication app;

	/**
	 * Last share payload parsed by runJs; while it is null, share shows a failure toast instead of
	 * calling any platform. The four share fields below are copied out of it.
	 */
	private ProtocolWeb protocol;
	private String shareUrl;
	private String shareTitle;
	private String shareText;
	private String shareImageUrl;
	/**
	 * Set to "1" or "0" in onResume and sent as the zsz_login parameter.
	 */
	private String loginState="";
	/**
	 * Re-read from the intent on every onResume before parameters are appended, so they are added
	 * once per load and do not pile up across resumes; the back button also checks it.
	 */
	private String homeUrl;
	private String pageTitle;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setMax(100);
		requestQueue = Volley.newRequestQueue(this);
		app = (DDApplication) getApplicationContext();
		ActivityUtils.handleIntent(this, getIntent());
		
		// Initialises ShareSDK before any ShareSDK.getPlatform call that share makes.
		ShareSDK.initSDK(this);

		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		webView = (WebView) findViewById(R.id.webview);
		titleView = (TextView) findViewById(R.id.web_title);

		backButton = (ImageView) findViewById(R.id.back);
		shareButton = (ImageView) findViewById(R.id.share);

		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new WebClient());
		webView.setDownloadListener(new FileDownloadListener());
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
		// Every load bypasses the cache, so each resume fetches the page fresh.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);

		// The @JavascriptInterface annotation only restricts bridge access from API 17 on; below
		// that the bridge is not registered and page calls to "myjs" do not reach this activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(this, "myjs"); 
		}

		backButton.setOnClickListener(clickListener);
		shareButton.setOnClickListener(clickListener);
		// Stays disabled until onReceivedTitle gets a non-empty title.
		shareButton.setEnabled(false);
	}	

	@JavascriptInterface
	public void runJs(String str){
		// Called by the page with a JSON string. Title and subtitle fall back to empty strings
		// when absent, while url and image url are taken as given.
		protocol=JsonParser.parse(str, ProtocolWeb.class);
		shareUrl = protocol.getUrl().toString();
		shareTitle = protocol.getTitle() == null ? "" : protocol.getTitle().toString();
		shareText = protocol.getSubweit() == null ? "" : protocol.getSubweit().toString();
		shareImageUrl = protocol.getImageurl();
	}

	/**
	 * Opens LoginActivity only when the user is not logged in; on return, onResume reloads the
	 * page with the updated login flag.
	 */
	@JavascriptInterface
	public void ZszApp_GoLogin(){
		try {
			if(!app.isLoggedIn()){
				showActivity(this, LoginActivity.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Performs the same login check as ZszApp_GoLogin.
	 */
	@JavascriptInterface
	public void getUserId(String ss){
		try {
			if(!app.isLoggedIn()){
				showActivity(this, LoginActivity.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void ZsZApp_GoShare(){
		// The page calls in on the WebView's bridge thread; the dialog is shown on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initNotificationManager();
			}
		});
	}


	/**
	 * Builds a new dialog on each call and replaces the reference in shareDialog, which share and
	 * the cancel button later dismiss. The window is configured after show(): full screen width,
	 * wrapped height, anchored to the bottom, with the inflated layout. Every platform button and
	 * cancel feed the shared clickListener.
	 */
	private void initNotificationManager() {
		View layout = LayoutInflater.from(this).inflate(R.layout.project_share_dialog, null);
		ImageView wechat = (ImageView) layout.findViewById(R.id.wechat);  
		ImageView wechatMoments = (ImageView)layout.findViewById(R.id.wechatMoments);  
		ImageView QQ_Share = (ImageView) layout.findViewById(R.id.QQ_Share);
		ImageView ShortMessage = (ImageView)layout.findViewById(R.id.ShortMessage);
		Button share_cancel = (Button) layout.findViewById(R.id.share_cancel);
		shareDialog = new AlertDialog.Builder(this, R.style.custom_dialog).create();
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.show();
		WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = screenWidth; 
		shareDialog.getWindow().setAttributes(lp);
		shareDialog.getWindow().setGravity(Gravity.BOTTOM);
		shareDialog.getWindow().setContentView(layout);
		shareDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		wechat.setOnClickListener(clickListener);
		wechatMoments.setOnClickListener(clickListener);
		QQ_Share.setOnClickListener(clickListener);
		share_cancel.setOnClickListener(clickListener);
		ShortMessage.setOnClickListener(clickListener);
	}

	/**
	 * Tears down the WebView after the superclass; any exception during teardown is printed and
	 * ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	 * One debounced listener serves the toolbar back and share buttons and every button in the
	 * share dialog, told apart by view id. The digit string passed to share picks the platform:
	 * "1" WeChat, "2" Moments, "3" SMS, "4" QQ.
	 */
	DebouncedClickListener clickListener = new DebouncedClickListener() {

		@Override
		public void onDebouncedClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				// Steps back through WebView history unless homeUrl contains one fixed sign-in
				// page address; in that case, or with no history, exit() leaves.
				if(webView.canGoBack() && !homeUrl.contains("http://c.store.example/act/actSign.modi")){
					webView.goBack();
				}else{
					exit();
				}
				break;

			case R.id.share:
				initNotificationManager();
				break;
			case R.id.wechat:
				PageTracker.onEvent(WebActivity.this, "WeChat");
				share(shareUrl, shareTitle, shareImageUrl, shareText,"1");
				break; 

			case R.id.wechatMoments:
				PageTracker.onEvent(WebActivity.this, "Circle_of_friends");
				share(shareUrl, shareTitle, shareImageUrl, shareText,"2");
				break;

			case R.id.QQ_Share:
				PageTracker.onEvent(WebActivity.this, "QQ_Share");
				share(shareUrl, shareTitle, shareImageUrl, shareText,"4");
				break;

			case R.id.ShortMessage:
				PageTracker.onEvent(WebActivity.this, "SMS");
				share(shareUrl, shareTitle, shareImageUrl, shareText,"3");
				break;

			case R.id.share_cancel:
				PageTracker.onEvent(WebActivity.this, "Send_cancel");
				shareDialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Feeds load progress to the progress bar and shows the page title in the toolbar.
	 */
	WebChromeClient chromeClient = new WebChromeClient(){
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			// Each update above 5 schedules a show after 50 ms, and 100 also schedules a hide
			// after 100 ms. For the final update this queues show at +50 ms and hide at +100 ms,
			// so the bar ends hidden and reset to 0.
			if(newProgress>5){
				handler.sendEmptyMessageDelayed(2,50);
			}
			if(newProgress==100){
				handler.sendEmptyMessageDelayed(1,100);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// A non-empty title becomes the toolbar text and enables sharing; an empty one clears
			// the text and disables the share button.
			if(!StringUtils.isEmpty(title)){
				pageTitle=title;
				titleView.setText(title);
				shareButton.setEnabled(true);
			}else{
				titleView.setText("");
				shareButton.setEnabled(false);
			}
		}
	};

	/**
	 * Hands any download to whichever app handles ACTION_VIEW for its URL instead of downloading
	 * inside the WebView.
	 */
	private class FileDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, 
				String contentDisposition, String mimetype, long contentLength) { 
			Uri uri = Uri.parse(url); 
			Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
			startActivity(intent); 
		} 
	} 

	private class WebClient extends WebViewClient {  
		@Override  
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url!=null){
				if(url.startsWith("tel:")){  
					Intent t = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse(url));
					t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					WebActivity.this.startActivity(t);
					return true; 
				}else if(url.startsWith("mailto:")){
					Intent data = new Intent(Intent.ACTION_SENDTO);   
					data.setData(Uri.parse(url));  
					try {
						startActivity(data); 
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
			super.onPageFinished(view, url);			
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);						
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}  

	// 1 hides and resets the progress bar, 2 shows it
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				progressBar.setVisibility(View.GONE);
				progressBar.setProgress(0);
				break;
			case 2:
				progressBar.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	/**
	 * Forwards only an outcome code to this activity's handleMessage through UIHandler: -1 for
	 * error, 1 for complete, 2 for cancel.
	 */
	PlatformActionListener platformListener = new PlatformActionListener() {
		@Override
		public void onError(Platform plat, int action, Throwable t) {
			UIHandler.sendEmptyMessage(-1, WebActivity.this);
		}
		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
			UIHandler.sendEmptyMessage(1, WebActivity.this);
		}
		@Override
		public void onCancel(Platform plat, int action) {
			UIHandler.sendEmptyMessage(2, WebActivity.this);
		}
	};


	/**
	 * Dismisses the dialog, then builds platform-specific parameters from the given fields and
	 * hands them to ShareSDK. A num other than "1" to "4" does nothing. Any exception is printed
	 * and swallowed.
	 */
	private void share(String shareUrl,String shareTitle,String shareImageUrl,String shareText,String num){
		shareDialog.dismiss();
		try {
			if(protocol!=null){
				if(num.equals("1")){
					//微信分享
					Wechat.ShareParams wechat = new Wechat.ShareParams();
					wechat.setShareType(Platform.SHARE_WEBPAGE);
					wechat.setTitle(shareTitle);      //分享标题
					wechat.setText(shareText);   //分享内容
					wechat.setImageUrl(shareImageUrl);  //网络图片rul
					wechat.setUrl(shareUrl);
					//执行图文分享
					Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
					weixin.setPlatformActionListener(platformListener);
					weixin.share(wechat);	
				}else if(num.equals("2")){
					//微信朋友圈分享	
					WechatMoments.ShareParams wechatMoments = new WechatMoments.ShareParams();
					wechatMoments.setShareType(Platform.SHARE_WEBPAGE);
					wechatMoments.setTitle(shareTitle);
					wechatMoments.setImageUrl(shareImageUrl);  //网络图片rul
					wechatMoments.setUrl(shareUrl);
					//执行图文分享
					Platform wechat =ShareSDK.getPlatform(WechatMoments.NAME); 
					wechat.setPlatformActionListener(platformListener);
					wechat.share(wechatMoments);
				}else if(num.equals("3")){
					//短信
					Platform.ShareParams shortmessage = new Platform.ShareParams();
					shortmessage.setText(shareText);
					shortmessage.setShareType(Platform.SHARE_WEBPAGE);										
					Platform shortmessage1 =ShareSDK.getPlatform(ShortMessage.NAME);
					shortmessage1.share(shortmessage);
				}else if(num.equals("4")){
					//QQ分享
					QQ.ShareParams qq = new QQ.ShareParams();
					qq.setShareType(Platform.SHARE_WEBPAGE);
					// QQ takes the link through setTitleUrl rather than setUrl.
					qq.setTitleUrl(shareUrl);    //点击后跳转链接
					qq.setTitle(shareTitle);    
					qq.setText(shareText); 
					qq.setImageUrl(shareImageUrl); 
					Platform qq_share =ShareSDK.getPlatform(QQ.NAME);
					qq_share.setPlatformActionListener(platformListener);
					qq_share.share(qq);
				}
			}else{
				ToastUtil.show(WebActivity.this, "未能获取到分享内容，分享失败");
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case -1:
			ToastUtil.show(this,"分享失败");
			shareButton.setEnabled(true);
			break;
		case 1:
			ToastUtil.show(this,"分享成功");
			shareButton.setEnabled(true);
			break;
		case 2:
			ToastUtil.show(this,"分享取消");
			shareButton.setEnabled(true);
			break;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if(app.isLoggedIn()){
				loginState="1";
			}else{
				loginState="0";
			}
			// If the extra is missing, the resulting exception is caught and printed, and no page
			// loads.
			homeUrl = getIntent().getExtras().getString("home_url");


			// Picks the separator for the appended parameters. "p.html?" ends in "?" and gets them
			// directly, "p.html?a=1" gets "&" first, and "p.html" gets "?" first.
			if(homeUrl.contains("?")){
				if(homeUrl.substring(homeUrl.length()-1, homeUrl.length()).equals("?")){
					homeUrl=homeUrl+"zsz_uid="+app.getUid()+"&"+"zsz_sb="+ActivityUtils.getDeviceId(WebActivity.this)+"&"+"zsz_login="+loginState+"&"
							+ "zsz_tt=1"; 
				}else{
					homeUrl=homeUrl+"&"+"zsz_uid="+app.getUid()+"&"+"zsz_sb="+ActivityUtils.getDeviceId(WebActivity.this)+"&"+"zsz_login="+loginState+"&"
							+ "zsz_tt=1"; 
				}
			}else{
				homeUrl=homeUrl+"?"+"zsz_uid="+app.getUid()+"&"+"zsz_sb="+ActivityUtils.getDeviceId(WebActivity.this)+"&"+"zsz_login="+loginState+"&"
						+ "zsz_tt=1";
			}	
			webView.loadUrl(homeUrl);
			// Pairs with the onPageEnd and onPaused calls in onPause.
			PageTracker.onPageStart("WebActivity");
			PageTracker.onResumed(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd("WebActivity");
		PageTracker.onPaused(this);
	}
}
