/*
 * Shows the web page passed as "home_url" in a WebView and lets that page be shared to social
 * platforms. onCreate appends the user id, device id and login state to the URL, then loads it.
 * The page calls the "myjs" bridge, whose runJs fills the share fields and protocol that
 * shareToPlatform later reads. Toolbar and share-dialog clicks all go through shareClickListener,
 * and share results come back through UIHandler to handleMessage. The progress bar is shown and
 * hidden through messageHandler.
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
import android.view.KeyEvent;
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
import com.b.a.b_2;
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

public class APP_Recommned_WebActivity extends BaseActivity implements Handler.Callback
{
	private WebView webView;
	private DDApplication app;
	private TextView titleView;
	private ImageView backButton;
	private Dialog shareDialog;
	private ImageView shareButton;
	/**
	 * Screen width in pixels, used to stretch the share dialog across the screen.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Set only by runJs from the page's JSON and read by shareToPlatform.
	 */
	private String shareTitle;
	private String shareText;
	private String shareUrl;
	private String shareImageUrl;
	/**
	 * Becomes "1" or "0" in onCreate and goes into the zsz_login query parameter.
	 */
	private String loginState = "";
	private String pageTitle;
	private RequestQueue requestQueue;
	private ProgressBar progressBar;
	private String homeUrl;
	/**
	 * Null until runJs runs; shareToPlatform treats a non-null value as the sign that share
	 * content exists.
	 */
	private ProtocolWeb protocol;
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		progressBar = (ProgressBar) findViewById(R.id.pb);
		progressBar.setMax(100);
		app = (DDApplication) getApplicationContext();
		requestQueue = RequestManager.getInstance(this).getRequestQueue();
		ActivityUtils.handleIntent(this, this.getIntent());
		ShareSDK.initSDK(this);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		screenWidth = d.getWidth();
		screenHeight = d.getHeight();
		try
		{
			webView = (WebView) findViewById(R.id.webview);
			titleView = (TextView) findViewById(R.id.web_title);
			backButton = (ImageView) this.findViewById(R.id.back);
			shareButton = (ImageView) this.findViewById(R.id.share);
			WebChromeClient wvcc = chromeClient;
			webView.setWebChromeClient(wvcc);
			WebViewClient wvc = new CustomWebViewClient();
			webView.setWebViewClient(wvc);
			webView.setDownloadListener(new DownloadListenerImpl());
			webView.setDrawingCacheEnabled(true);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			WebSettings ws = webView.getSettings();
			ws.setJavaScriptEnabled(true);
			ws.setLoadsImagesAutomatically(true);
			ws.setUseWideViewPort(true);
			ws.setLoadWithOverviewMode(true);
			ws.setSaveFormData(true);
			ws.setSupportZoom(true);
			ws.setBuiltInZoomControls(false);
			ws.setAppCacheEnabled(false);
			// With the app cache off and LOAD_NO_CACHE, each load fetches fresh content from the
			// network.
			ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
			ws.setJavaScriptCanOpenWindowsAutomatically(true);
			ws.setDomStorageEnabled(true);
			// The bridge is added only on API 17 and up, where only @JavascriptInterface methods
			// are exposed. On older devices runJs is never called, protocol stays null and sharing
			// shows the failure toast.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				webView.addJavascriptInterface(this, "myjs");
			}
			backButton.setOnClickListener(shareClickListener);
			shareButton.setOnClickListener(shareClickListener);
			// Stays disabled until onReceivedTitle sees a non-empty title.
			shareButton.setEnabled(false);
			app = (DDApplication) getApplicationContext();
			// The launching Intent must carry a "home_url" extra; if it or the extras are missing,
			// the exception is caught below and nothing loads.
			homeUrl = getIntent().getExtras().getString("home_url");
			if (app.isLoggedIn())
			{
				loginState = "1";
			}
			else
			{
				loginState = "0";
			}
			String fragment = "";
			int hashIndex = homeUrl.indexOf('#');
			if (hashIndex >= 0)
			{
				fragment = homeUrl.substring(hashIndex);
				homeUrl = homeUrl.substring(0, hashIndex);
			}
			if (homeUrl.contains("?"))
			{
				String home_url = homeUrl.substring(homeUrl.length() - 1, homeUrl.length());
				if (home_url.equals("?"))
				{
					// In all three branches zsz_tt is fixed at 1 and clientType at android.
					homeUrl = homeUrl + "zsz_uid=" + app.getUid() + "&" + "zsz_sb="
							+ ActivityUtils.getDeviceId(this) + "&" + "zsz_login="
							+ loginState + "&" + "zsz_tt=" + 1 + "&"
							+ "clientType=" + "android";
				}
				else
				{
					homeUrl = homeUrl + "&" + "zsz_uid=" + app.getUid() + "&"
							+ "zsz_sb=" + ActivityUtils.getDeviceId(this) + "&" + "zsz_login="
							+ loginState + "&" + "zsz_tt=" + 1 + "&"
							+ "clientType=" + "android";

				}
			}
			else
			{
				homeUrl = homeUrl + "?" + "zsz_uid=" + app.getUid() + "&"
						+ "zsz_sb=" + ActivityUtils.getDeviceId(this) + "&" + "zsz_login="
						+ loginState + "&" + "zsz_tt=" + 1 + "&"
						+ "clientType=" + "android";
			}
			homeUrl = homeUrl + fragment;
			webView.loadUrl(homeUrl);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Called by page script through the "myjs" bridge with a JSON string. The string is parsed
	 * into ProtocolWeb, and its url, title, getSubweit value and image URL become the share
	 * content; a null title or getSubweit value is stored as an empty string.
	 */
	@JavascriptInterface
	public void runJs(String str)
	{
		protocol = JsonParser.parse(str,
				ProtocolWeb.class);
		shareUrl = protocol.getUrl().toString();
		shareTitle = protocol.getTitle() == null ? "" : protocol.getTitle().toString();
		shareText = protocol.getSubweit() == null ? "" : protocol.getSubweit().toString();
		shareImageUrl = protocol.getImageurl();
	}

	/**
	 * Called from the page; opens LoginActivity only when the user is not logged in, and otherwise
	 * does nothing.
	 */
	@JavascriptInterface
	public void ZszApp_GoLogin()
	{

		try
		{
			if (!app.isLoggedIn())
			{
				showActivity(this, LoginActivity.class);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	/**
	 * Behaves like ZszApp_GoLogin and opens login only for a logged-out user.
	 */
	@JavascriptInterface
	public void getUserId(String ss)
	{
		try
		{
			if (!app.isLoggedIn())
			{
				showActivity(this, LoginActivity.class);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	public void ZsZApp_GoUc()
	{

	}
	/**
	 * One listener serves the toolbar back and share buttons and every button in the share dialog,
	 * and it branches on the view id. The type codes passed to shareToPlatform are "1" WeChat, "2"
	 * WeChat Moments, "3" SMS and "4" QQ.
	 */
	OnViewClickListener shareClickListener = new OnViewClickListener()
	{

		@Override
		public void onViewClick(View v)
		{
			switch (v.getId())
			{
			// Back steps through WebView history first and leaves the activity only when there is
			// none, the same rule as onKeyDown.
			case R.id.back:
				if (webView.canGoBack())
				{
					webView.goBack();
				}
				else
				{
					exit();
				}
				break;
			case R.id.wechat:
				b_2.a(APP_Recommned_WebActivity.this,"WeChat");
				shareToPlatform(shareUrl, shareTitle, shareImageUrl, shareText,"1");
				break;
			case R.id.wechatMoments:
				b_2.a(APP_Recommned_WebActivity.this,"Circle_of_friends");
				shareToPlatform(shareUrl, shareTitle, shareImageUrl, shareText,"2");
				break;
			case R.id.QQ_Share:
				b_2.a(APP_Recommned_WebActivity.this,"QQ_Share");
				shareToPlatform(shareUrl, shareTitle, shareImageUrl, shareText,"4");
				break;
			case R.id.ShortMessage:
				b_2.a(APP_Recommned_WebActivity.this,"SMS");
				shareToPlatform(shareUrl, shareTitle, shareImageUrl, shareText,"3");
				break;
			case R.id.share_cancel:
				b_2.a(APP_Recommned_WebActivity.this,"Send_cancel");
				shareDialog.dismiss();
				break;
			case R.id.share:
				showShareDialog();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The WebView is torn down after super.onDestroy: child views are removed and focus and
		// history cleared, then destroy() releases it; any error is only logged.
		try
		{
			webView.removeAllViews();
			webView.clearFocus();
			webView.clearHistory();
			webView.destroy();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	WebChromeClient chromeClient = new WebChromeClient()
	{
		// 网页加载进度监听
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			progressBar.setProgress(newProgress);
			// Above 5% a show message (2) is posted after 50 ms, and at 100 a hide message (1) is
			// posted after 100 ms. At 100 both are sent, so the show lands at +50 ms and the hide
			// at +100 ms, which leaves the bar hidden.
			if (newProgress > 5)
			{
				messageHandler.sendEmptyMessageDelayed(2, 50);
			}
			if (newProgress == 100)
			{
				messageHandler.sendEmptyMessageDelayed(1, 100);
			}
			super.onProgressChanged(view, newProgress);
		}

		// A non-empty title enables sharing; an empty one clears the title and disables the share
		// button.
		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
			// 网页加载title的回调
			if (!StringUtils.isEmpty(title))
			{
				pageTitle = title;
				titleView.setText(title);
				shareButton.setEnabled(true);
			}
			else
			{
				titleView.setText("");
				shareButton.setEnabled(false);
			}

		}
	};

	private class CustomWebViewClient extends WebViewClient
	{
		/**
		 * Dial, mail and .apk links are handed to external apps, and true is returned so the
		 * WebView does not load them. Any other URL, or null, returns false and the WebView loads
		 * it itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (url != null)
			{
				if (url.startsWith("tel:"))
				{
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					return true;
				}
				else if (url.startsWith("mailto:"))
				{
					Intent it = new Intent(Intent.ACTION_SENDTO);
					it.setData(Uri.parse(url));
					// With no mail app installed the exception is logged, and the link is still
					// consumed.
					try
					{
						startActivity(it);
					}
					catch (ActivityNotFoundException e)
					{
						e.printStackTrace();
					}
					return true;

				}
				else if (url.endsWith(".apk"))
				{
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					return true;
				}
				return false;
			}
			return false;
		}

		/**
		 * Replaces the title with the WebView's own once loading ends, without changing the share
		 * button state.
		 */
		public void onPageFinished(WebView view, String url)
		{
			titleView.setText(view.getTitle());
			super.onPageFinished(view, url);

		};

		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);

		};

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);

		};
	}

	/**
	 * Builds a new dialog on each call and keeps it in shareDialog, which the cancel button and
	 * shareToPlatform dismiss.
	 */
	private void showShareDialog()
	{
		View view = LayoutInflater.from(this).inflate(
				R.layout.project_share_dialog, null);
		ImageView wechat = (ImageView) view.findViewById(R.id.wechat);
		ImageView wechatMoments = (ImageView) view
				.findViewById(R.id.wechatMoments);
		ImageView QQ_Share = (ImageView) view.findViewById(R.id.QQ_Share);
		ImageView ShortMessage = (ImageView) view
				.findViewById(R.id.ShortMessage);
		Button shareCancel = (Button) view.findViewById(R.id.share_cancel);
		shareDialog = new AlertDialog.Builder(this, R.style.custom_dialog)
				.create();
		shareDialog.setCanceledOnTouchOutside(true);
		// The window is sized, placed and given its content only after show(). It spans the screen
		// width, wraps its height and sits at the bottom.
		shareDialog.show();
		WindowManager.LayoutParams params = shareDialog.getWindow()
				.getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = screenWidth;
		shareDialog.getWindow().setAttributes(params);
		shareDialog.getWindow().setGravity(Gravity.BOTTOM);
		shareDialog.getWindow().setContentView(view);
		shareDialog
				.getWindow()
				.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		wechat.setOnClickListener(shareClickListener);
		wechatMoments.setOnClickListener(shareClickListener);
		QQ_Share.setOnClickListener(shareClickListener);
		shareCancel.setOnClickListener(shareClickListener);
		ShortMessage.setOnClickListener(shareClickListener);
	}

	/**
	 * Maps share outcomes to the codes -1 for error, 1 for done and 2 for cancelled. It relays
	 * them through UIHandler with this activity as callback, so handleMessage shows the toast.
	 */
	PlatformActionListener shareListener = new PlatformActionListener()
	{

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2)
		{
			UIHandler.sendEmptyMessage(-1, APP_Recommned_WebActivity.this);
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2)
		{
			UIHandler.sendEmptyMessage(1, APP_Recommned_WebActivity.this);
		}

		@Override
		public void onCancel(Platform arg0, int arg1)
		{
			UIHandler.sendEmptyMessage(2, APP_Recommned_WebActivity.this);
		}
	};

	private class DownloadListenerImpl implements DownloadListener
	{

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength)
		{
			// The download is not saved by the app; the URL is handed to whatever app can view it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * Uses its own codes, separate from those of handleMessage: 1 hides the progress bar and
	 * resets it to 0, and 2 shows it. Other codes are ignored.
	 */
	Handler messageHandler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				try
				{
					progressBar.setVisibility(View.GONE);
					progressBar.setProgress(0);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				break;
			case 2:
				progressBar.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * Dismisses the dialog, then shares only if runJs has set protocol; otherwise a failure toast
	 * is shown. An unknown type shares nothing.
	 */
	private void shareToPlatform(String url, String title, String image_url,
			String text,String type)
	{
		shareDialog.dismiss();
		try
		{
			if (protocol != null)
			{
				if(type.equals("1"))
				{
					Wechat.ShareParams sp = new Wechat.ShareParams();
					sp.setShareType(Platform.SHARE_WEBPAGE);
					sp.setTitle(title);
					sp.setText(text);
					sp.setImageUrl(image_url);
					sp.setUrl(url);
					Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
					weixin.setPlatformActionListener(shareListener);
					weixin.share(sp);
				}
				else if(type.equals("2"))
				{
					// The Moments share gets no text, only title, image and link.
					WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
					sp.setShareType(Platform.SHARE_WEBPAGE);
					sp.setTitle(title);
					sp.setImageUrl(image_url);
					sp.setUrl(url);
					Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
					wechat.setPlatformActionListener(shareListener);
					wechat.share(sp);
				}
				else if(type.equals("3"))
				{
					// The SMS share sends only the text and sets no listener, so no result toast
					// follows and the share button is left as it is.
					Platform.ShareParams sp = new Platform.ShareParams();
					sp.setText(text);
					sp.setShareType(Platform.SHARE_WEBPAGE);
					Platform shortmessage = ShareSDK.getPlatform(ShortMessage.NAME);
					shortmessage.share(sp);
				}
				else if(type.equals("4"))
				{
					QQ.ShareParams sp = new QQ.ShareParams();
					sp.setShareType(Platform.SHARE_WEBPAGE);
					sp.setTitleUrl(url);
					sp.setTitle(title);
					sp.setText(text);
					sp.setImageUrl(image_url);
					Platform qq = ShareSDK.getPlatform(QQ.NAME);
					// A missing QQ client only raises a toast; the share is still attempted.
					if (!qq.isClientValid())
					{
						ToastUtil.show(
								getApplicationContext(),
								 "您还没有安装QQ哦");
					}
					// An already authorised QQ account is removed before sharing.
					if (qq.isValid())
					{
						qq.removeAccount(true);
					}
					qq.setPlatformActionListener(shareListener);
					qq.share(sp);
				}

			}
			else
			{
				ToastUtil.show(this, "未能获取到分享内容，分享失败");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Receives the codes from shareListener through UIHandler. Every outcome shows a toast and
	 * re-enables the share button.
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case -1:
			ToastUtil.show(this, "分享失败");
			shareButton.setEnabled(true);
			break;
		case 1:
			ToastUtil.show(this, "分享成功");
			shareButton.setEnabled(true);
			break;
		case 2:
			ToastUtil.show(this, "分享取消");
			shareButton.setEnabled(true);
			break;
		}
		return false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			b_2.a("WebActivity");
			b_2.b(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Back follows the same history-or-exit rule as the toolbar button. The method returns false
	 * for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			if (webView.canGoBack())
			{
				webView.goBack();
			}
			else
			{
				exit();
			}
		}
		return false;
	}
	protected void onPause()
	{
		super.onPause();
		b_2.b("WebActivity");
		b_2.a(this);
	}
}
