/*
 * Hosts a WebView that loads the home URL from the launching intent, appending login and device
 * parameters on every resume, and exposes this activity to page script as "myjs". The page hands
 * over share data through runJs, which stores the parsed fields; the share button opens a bottom
 * dialog whose buttons go through one click listener into shareContent. Share SDK callbacks post
 * result codes through UIHandler to handleMessage for toasts. The WebChromeClient updates the
 * title and posts to a Handler that shows or hides the progress bar, while tel and mailto links
 * and downloads are passed to system intents.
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

import com.android.volley.RequestQueue;
import com.stats.agent.Analytics;
import com.mob.tools.utils.UIHandler;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.parser.JsonParser;
import com.elbezo.dd.http.protocols.ProtocolWeb;
import com.elbezo.dd.common.ActivityUtils;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.OnViewClickListener;

import java.util.HashMap;

/**    
 * 自定义WebView封装类
 */
public class Customer_WebActivity extends BaseActivity implements Handler.Callback{
	
	//WebView
	private WebView webView;
	//进度条
	private ProgressBar progressBar;
	//返回和分享按钮
	private ImageView backButton, shareButton;
	//标题栏
	private TextView titleView;
	//page标题
	private String pageTitle;
	//分享框
	private Dialog shareDialog;
	//屏宽和高
	private int screenWidth, screenHeight;
	
	private DDApplication	app;
	private RequestQueue 	requestQueue;
	/**
	 * homeUrl is rebuilt from the intent extra in every onResume, so parameters are never appended
	 * twice; loginState becomes "1" or "0" there.
	 */
	private String 			homeUrl,loginState = "";
	/**
	 * The share fields are written only by runJs and read when a dialog share button is clicked.
	 */
	private String 			shareUrl,shareTitle,shareText,shareImageUrl;
	/**
	 * Stays null until the page calls runJs with a usable url; shareContent shows a failure toast
	 * instead of sharing while it is null.
	 */
	private ProtocolWeb		protocolWeb;
	
	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setMax(100);
		app = (DDApplication) getApplicationContext();
		requestQueue = RequestManager.getInstance(this).getRequestQueue();
		
		ActivityUtils.handleIntent(this, getIntent());
		//分享模块初始化
		ShareSDK.initSDK(this);
		//屏宽和高
		WindowManager windowsMg = getWindowManager();
		Display display = windowsMg.getDefaultDisplay();
		// screenWidth later stretches the share dialog across the full display width.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		// An exception while wiring views is printed and onCreate still returns normally, so the
		// activity is shown.
		try{
			
			//初始化各个视图组件
			webView = (WebView) findViewById(R.id.webview);
			titleView = (TextView) findViewById(R.id.web_title);
			backButton = (ImageView) findViewById(R.id.back);
			shareButton = (ImageView) findViewById(R.id.share);
			webView.setWebChromeClient(chromeClient);
			webView.setWebViewClient(new CustomerWebViewClient());
			
			// 下载监听,交给系统打开下载链接
			webView.setDownloadListener(new DownloadLinkListener());
			// 启用绘图缓存
			webView.setDrawingCacheEnabled(true);
			// 不显示滚动条
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			// 使用软件渲染层
	        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
			//WebView的一些属性
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setSaveFormData(true);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(false);
			webSettings.setAppCacheEnabled(false);
			// With app cache off and LOAD_NO_CACHE, each load, including the reload on every
			// resume, goes to the network.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
			webSettings.setDomStorageEnabled(true);  
			 
			// 创建JS交互接口类
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				webView.addJavascriptInterface(this, "myjs");
			}
			backButton.setOnClickListener(clickListener);
			shareButton.setOnClickListener(clickListener);
			// Sharing stays disabled until onReceivedTitle sees a non-empty title or a share
			// result re-enables the button.
			shareButton.setEnabled(false);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void runJs(String js) {
		// Called by page script on a WebView background thread with a JSON string; a parse failure
		// or a missing url returns early and keeps the previous share data.
		ProtocolWeb parsed;
		try {
			parsed = JsonParser.parse(js, ProtocolWeb.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (parsed == null || parsed.getUrl() == null) {
			return;
		}
		shareUrl = parsed.getUrl().toString();
		// A null title or subweit becomes an empty string, while the image URL is stored as given.
		shareTitle = parsed.getTitle() == null ? "" : parsed.getTitle().toString();
		shareText = parsed.getSubweit() == null ? "" : parsed.getSubweit().toString(); 
		shareImageUrl = parsed.getImageurl(); 
		// protocolWeb is assigned last and is the field shareContent checks before sharing.
		protocolWeb = parsed;
	}
	
	@JavascriptInterface
	public void ShowSuggest() {
		showActivity(this, SuggestActivity.class);
	}
	
	@JavascriptInterface
	public void ZszApp_GoLogin() {
		try {
			if(!app.isLoggedIn()){
				showActivity(this, LoginActivity.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void getUserId(String uid) {
		try {
			// Opens the login screen only when the application reports the user as logged out.
			if(!app.isLoggedIn()){
				showActivity(this, LoginActivity.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void ZsZApp_GoUc() {
	}
	
	// 点击监听接口
	OnViewClickListener clickListener = new OnViewClickListener() {
		
		@Override
		public void onViewClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				// Back walks WebView history first and leaves the activity only when there is no
				// earlier page.
				if (webView.canGoBack()) 
					webView.goBack();  
				else  
					exit();
				break;
			case R.id.share:
				showShareDialog();
				break;
			case R.id.wechat://微信分享
				Analytics.onEvent(Customer_WebActivity.this, "WeChat");
				shareContent(shareUrl,shareTitle,shareImageUrl,shareText,"1");
				break;
			case R.id.wechatMoments://朋友圈分享
				Analytics.onEvent(Customer_WebActivity.this, "Circle_of_friends");
				shareContent(shareUrl,shareTitle,shareImageUrl,shareText,"2");
				break;	
			case R.id.QQ_Share:// QQ好友分享
				Analytics.onEvent(Customer_WebActivity.this, "QQ_Share");
				shareContent(shareUrl,shareTitle,shareImageUrl,shareText,"4");			
				break;
			case R.id.ShortMessage:// 短信
				Analytics.onEvent(Customer_WebActivity.this, "SMS");
				shareContent(shareUrl,shareTitle,shareImageUrl,shareText,"3");	
				break;
			case R.id.share_cancel:
				Analytics.onEvent(Customer_WebActivity.this, "Send_cancel");
				// shareDialog is set by showShareDialog, which always runs before any dialog
				// button can be clicked.
				shareDialog.dismiss();
				break;
			}
		}
	};
	
	/**
	 * 自定义分享
	 */
	private void shareContent(String url, String title,String imageurl,String subweit,String platform){
		// The dialog closes before any branch, so it also closes when no share content has arrived
		// or sharing throws.
		shareDialog.dismiss();
		try{
			if (protocolWeb != null) {
			// Each branch builds SHARE_WEBPAGE parameters for its platform; codes other than "1"
			// to "4" do nothing.
			if (platform.equals("1")){
					Wechat.ShareParams sp1 = new Wechat.ShareParams();  
					sp1.setShareType(Platform.SHARE_WEBPAGE);  
					sp1.setTitle(title);  
					sp1.setText(subweit);
					sp1.setImageUrl(imageurl);
					sp1.setUrl(url);  
					Platform weixin = ShareSDK.getPlatform(Wechat.NAME);  
					weixin.setPlatformActionListener(shareListener); // 设置分享事件回调  
					  // 执行图文分享  
					weixin.share(sp1);
			}else if(platform.equals("2")){
					// The Moments parameters carry title, image and URL but no text, unlike the
					// WeChat branch.
					WechatMoments.ShareParams sp2 = new WechatMoments.ShareParams();  
					sp2.setShareType(Platform.SHARE_WEBPAGE);  
					sp2.setTitle(title);  
					sp2.setImageUrl(imageurl);
					sp2.setUrl(url);  
					Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);  
					wechat.setPlatformActionListener(shareListener); // 设置分享事件回调  
					  // 执行图文分享  
					wechat.share(sp2);
			}else if(platform.equals("3")){ //短信
					// The SMS share carries only the text and registers no listener, so
					// handleMessage receives no result for it.
					Platform.ShareParams sp = new Platform.ShareParams();

					sp.setText(subweit);
					sp.setShareType(Platform.SHARE_WEBPAGE);
					Platform shortmessage = ShareSDK.getPlatform(ShortMessage.NAME);
					shortmessage.share(sp);
			}else if(platform.equals("4")){ //qq
						QQ.ShareParams qq=new QQ.ShareParams();
					  	qq.setShareType(Platform.SHARE_WEBPAGE);
					  	// QQ takes the link through setTitleUrl rather than setUrl.
					  	qq.setTitleUrl(url);
						qq.setTitle(title);
						qq.setText(subweit);
						qq.setImageUrl(imageurl);
						Platform qqShare = ShareSDK.getPlatform(QQ.NAME);
						// The missing-client toast is only a warning; the share is still attempted
						// below.
						if(!qqShare.isClientValid()){
							ToastUtil.show(getApplicationContext(), "您还没有安装QQ哦");
						}
						if(qqShare.isValid()){
							qqShare.removeAccount(true);
						}
						qqShare.setPlatformActionListener(shareListener); // 设置分享事件回调
						qqShare.share(qq);
			 }		   
			}else{
				// Reached when runJs has not yet delivered share data for this page.
				ToastUtil.show(this, "未能获取到分享内容，分享失败");
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public boolean handleMessage(Message m) {
		// Runs on the UI thread via UIHandler: 1 complete, 2 cancelled, -1 error; each shows a
		// toast and re-enables sharing, and other codes are ignored.
		switch (m.what) {
		case 1:
			ToastUtil.show(this, "分享成功");
			shareButton.setEnabled(true);
			break;
		case 2:
			ToastUtil.show(this, "分享取消");
			shareButton.setEnabled(true);
			break;
		case -1:
			ToastUtil.show(this, "分享失败");
			shareButton.setEnabled(true);
		}
		return false;
	}
	
	/**
	 * 分享回调
	 */
	PlatformActionListener shareListener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			UIHandler.sendEmptyMessage(-1, Customer_WebActivity.this);
		}
		@Override
		public void onComplete(Platform platform, int action,HashMap<String, Object> res) {
			UIHandler.sendEmptyMessage(1, Customer_WebActivity.this);
		}
		@Override
		public void onCancel(Platform platform, int action) {
			UIHandler.sendEmptyMessage(2, Customer_WebActivity.this);
		}
	};
	
	/**
	 * 分享框
	 */
	private void showShareDialog() {
		// A new dialog is built on every share tap; after show() its window is widened to the
		// screen, pinned to the bottom and given the inflated layout.
		View v = LayoutInflater.from(this).inflate(R.layout.project_share_dialog, null);
		ImageView wechat = (ImageView) v.findViewById(R.id.wechat);
		ImageView wechatMoments = (ImageView)v.findViewById(R.id.wechatMoments);
		ImageView qqShare = (ImageView)v.findViewById(R.id.QQ_Share);
		ImageView shortMessage = (ImageView) v.findViewById(R.id.ShortMessage);
		Button shareCancel = (Button) v.findViewById(R.id.share_cancel);
		shareDialog = new AlertDialog.Builder(this, R.style.custom_dialog).create();
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.show();
		WindowManager.LayoutParams params = shareDialog.getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = screenWidth;
		shareDialog.getWindow().setAttributes(params);
		shareDialog.getWindow().setGravity(Gravity.BOTTOM);
		shareDialog.getWindow().setContentView(v);
		shareDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  
		wechat.setOnClickListener(clickListener);
		wechatMoments.setOnClickListener(clickListener);
		qqShare.setOnClickListener(clickListener);
		shareCancel.setOnClickListener(clickListener);
		shortMessage.setOnClickListener(clickListener);
	}
	
	/**
	 * 进度条配置 
	 */
	WebChromeClient chromeClient = new WebChromeClient(){

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Every update above 5 posts code 2 to show the bar after 50 ms; at 100, code 1 is
			// posted for 100 ms, later than that call's code 2, so the bar ends hidden with
			// progress reset to 0.
			progressBar.setProgress(newProgress);
			if(newProgress > 5){
				handler.sendEmptyMessageDelayed(2, 50);
			}
			if(newProgress == 100){
				handler.sendEmptyMessageDelayed(1, 100);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// A non-empty title enables sharing; an empty one blanks the title bar and disables
			// the share button.
			if (!StringUtils.isEmpty(title)) {
				pageTitle = title;
				titleView.setText(title);
				shareButton.setEnabled(true);
			}else{
				titleView.setText("");
				shareButton.setEnabled(false);
			}
		}
	};
	
	/**
	 * 下载接口 
	 */
	private class DownloadLinkListener implements DownloadListener {  
	  public void onDownloadStart(String url, String userAgent,  
	            String contentDisposition, String mimetype, long contentLength) { 
	        // Any download URL is handed to an ACTION_VIEW intent so another app opens it.
	        Uri uri = Uri.parse(url);  
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
	        startActivity(intent); 
	    }  
	}

	/**
	 * 处理页面中的电话和邮件链接
	 */
	private class CustomerWebViewClient extends WebViewClient {
		
		@Override  
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    // Returning true stops the WebView from loading tel and mailto links itself; any other
		    // URL, or null, returns false and loads in place.
		    if (url != null) {
		    	//协议跳转
		        if (url.startsWith("tel:")) {
		        	Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url.replace("//", "")));
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            startActivity(intent);
		            return true;
		        }
		        if (url.startsWith("mailto:")) {
		            Intent intent = new Intent(Intent.ACTION_SENDTO);
		            intent.setData(Uri.parse(url));
		            try {
		                startActivity(intent);
		            } catch (ActivityNotFoundException e) {
		                // With no app to handle mail the error is printed, and the link is still
		                // consumed by returning true.
		                e.printStackTrace();
		            }
		            return true;
		        }
		    }
		    return false;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// The title bar is set again from the WebView's title when loading finishes, replacing
			// any value from onReceivedTitle.
			titleView.setText(view.getTitle());
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * Created with the activity on the main thread, so its messages run on the UI thread;
	 * dispatchMessage is overridden, handling code 2 (show bar) and code 1 (hide and reset)
	 * directly.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void dispatchMessage(Message m) {
			switch (m.what) {
			case 2:
				progressBar.setVisibility(View.VISIBLE);
				break;
			case 1:
				try {
					progressBar.setVisibility(View.GONE);
					progressBar.setProgress(0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
		}
	};
	
	//退出
	@Override
	protected void onDestroy() {
		// The WebView is emptied, its history cleared and then destroyed; it must not be used
		// after this point.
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
	
	@Override
	protected void onResume() {
		super.onResume();
		try{
			app = (DDApplication) getApplicationContext();
			// If the extras or home_url are missing, the exception is printed and no page loads.
			homeUrl = getIntent().getExtras().getString("home_url");
			if (app.isLoggedIn() == true) {
	        	loginState = "1";
	        }else{
	        	loginState = "0";
	        }
			// Example: "a/p?" gets "zsz_uid=..." directly, "a/p?x=1" gets "&zsz_uid=...", and
			// "a/p" gets "?zsz_uid=..."; all then add zsz_sb, zsz_login and zsz_tt=1.
			if(homeUrl.contains("?")){
				if(homeUrl.substring(homeUrl.length()-1, homeUrl.length()).equals("?")){
					homeUrl = homeUrl +"zsz_uid=" + app.getUid() + "&" + "zsz_sb=" 
				               + ActivityUtils.getDeviceId(this) + "&" + "zsz_login=" + loginState + "&" + "zsz_tt=1";
				}else{
					homeUrl = homeUrl +"&" + "zsz_uid=" + app.getUid() + "&" 
				    + "zsz_sb=" + ActivityUtils.getDeviceId(this) + "&" + "zsz_login=" + loginState 
				    + "&" + "zsz_tt=1";
				}
			}else{
				homeUrl = homeUrl +"?" + "zsz_uid=" + app.getUid() + "&" 
				    + "zsz_sb=" + ActivityUtils.getDeviceId(this) + "&" + "zsz_login=" + loginState 
				    + "&" + "zsz_tt=1";
			}
			// Reloading on each resume means a return from the login screen loads the page with
			// the new zsz_login value.
			webView.loadUrl(homeUrl);
			// Paired with onPageEnd and onPause in onPause.
			Analytics.onPageStart("WebActivity");
			Analytics.onResume(this);
		}catch(Exception e){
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
