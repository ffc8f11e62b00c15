/*
 * Shows a product detail page from the mall site in a WebView and links that page to native cart,
 * image-viewer and sharing features. onCreate either loads a detail page built from an encrypted
 * query or handles a launch URL. The page then calls back through the "myjs" bridge: addProduct
 * merges items into the in-memory cart, imgBig opens the image viewer, and shareProduct stores
 * share data and leads through login and real-name checks to the share sheet. The cart model in
 * cartInfo is shared by loadCart, mergeIntoCart and the server callbacks, and the badge is only
 * changed through a CARTDOT message to handler. Share results from the SDK come back through
 * UIHandler to this activity's own handleMessage, which is separate from the handler field.
 */
package com.elbezo.dd.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.stats.agent.Analytics;
import com.mob.tools.utils.UIHandler;
import com.elbezo.dd.R;
import com.elbezo.dd.dialog.AuthDialog;
import com.elbezo.dd.dialog.LoginDialog;
import com.elbezo.dd.dialog.RealNameDialog;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.crypto.SignUtils;
import com.elbezo.dd.http.parser.JsonParser;
import com.elbezo.dd.http.protocols.ProtocolAddShoppingCart;
import com.elbezo.dd.http.protocols.ProtocolLargerImage;
import com.elbezo.dd.http.protocols.ProtocolLargerImage.ListImg;
import com.elbezo.dd.http.protocols.ProtocolRealNameMsg;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.http.protocols.ProtocolSelectScCart;
import com.elbezo.dd.http.protocols.ProtocolSelectScCart.Cartlist;
import com.elbezo.dd.http.protocols.ProtocolSelectScCart.Cartlist.Productlist;
import com.elbezo.dd.http.protocols.ProtocolShopShare;
import com.elbezo.dd.common.ActivityUtils;
import com.elbezo.dd.tools.AppUtils;
import com.elbezo.dd.tools.FormatUtils;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.utils.PrefsUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.cart.SpCartActivity;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ObservableWebView;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.view.largerImage.LargerImageActivity;
import com.elbezo.dd.widget.BadgeView;
import com.elbezo.dd.widget.OnViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品详情
 * 
 */
public class ShopDetailActivity extends BaseActivity implements Handler.Callback {

	/**
	 * Launch flag; when it equals "1", initViews hides the cart button and badge.
	 */
	private String entryFlag = "";
	
	private ImageView backButton;
	private ObservableWebView webView;
	private TextView titleText;
	private TextView errorView;
	private ImageView cartButton;
	/**
	 * Last mall URL that ShopWebViewClient allowed the WebView to open in place.
	 */
	private String currentUrl;
	/**
	 * Icon played by cartAnim after a successful add; the animation is built in initanim and
	 * started from colseAttr.
	 */
	private ImageView cartAnimIcon;
	private Animation cartAnim;
	// 从startactivity 带过来的参数
	private String sourceUserId = "", sspIdParam = "", skuIdParam = "", sourceParam = "";
	private String launchUrl = ""; // 从浏览器来的URL
	private RequestQueue requestQueue;
	private DDApplication application;
	private Dialog shareDialog;
	/**
	 * Screen width is kept so the share sheet can span the whole screen.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Badge on the cart button; only the CARTDOT branch of handler changes it.
	 */
	private BadgeView cartBadge;
	private int cartCount = 0;
	private int itemCount = 0;
	public static final int ISSCROLL = 4;
	public static final int CARTDOT = 5;// 购物车数字提示
	/**
	 * In-memory cart grouped by vendor. loadCart fills it from the saved JSON, a successful server
	 * query replaces it, and mergeIntoCart extends it. Null means no cart, which updateCartBadge
	 * turns into a hidden badge.
	 */
	private ProtocolSelectScCart cartInfo;
	private ProtocolRequest<ProtocolSelectScCart> selectCartRequest;
	private ProtocolRequest<ProtocolResultMsg> insertCartRequest;
	private ProtocolRequest<ProtocolResultMsg> shareRequest;

	private ProtocolShopShare shareInfo;// 分享内容
	/**
	 * Share fields are copied from the page's JSON in shareProduct and read later by
	 * requestShareLink, the fans entry and shareToPlatform, so they stay null until the page has
	 * called shareProduct.
	 */
	private String shareUrl, productName, picUrl, vendorName, shareSspId,
			shareSourceUserId, smsContent, shareUrlWx;
	private RealNameDialog realNameDialog;
	private String realName;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restored state takes priority over the launching intent, so a recreated screen reloads
		// the same product. The fields are filled before super.onCreate and before initViews reads
		// sourceParam.
		if (null != savedInstanceState) {
			sourceUserId = savedInstanceState.getString("sourceUserId");
			sspIdParam = savedInstanceState.getString("sspid");
			skuIdParam = savedInstanceState.getString("skuId");
			sourceParam = savedInstanceState.getString("source");
			launchUrl = savedInstanceState.getString("url");
			entryFlag = savedInstanceState.getString("");
		} else {
			Bundle bundle = this.getIntent().getExtras();
			if (null != bundle) {
				// Each extra has a default, so the fields hold a value when sourceParam and
				// entryFlag are compared later.
				sourceUserId = bundle.getString("sourceUserId", "");
				sspIdParam = bundle.getString("sspid", "");
				skuIdParam = bundle.getString("skuId", "");
				sourceParam = bundle.getString("source", "");
				launchUrl = bundle.getString("url", "");
				entryFlag = bundle.getString("", "");
			}
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.shopdetatiweb);
		// Shared Volley queue; each server call in this activity is added to it.
		requestQueue = RequestManager.getInstance(this).getRequestQueue();
		application = (DDApplication) getApplicationContext();
		ActivityUtils.handleIntent(this, getIntent());
		cn.sharesdk.framework.ShareSDK.initSDK(this);
		
		
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// initViews must run before any load because it assigns webView and installs its clients
		// and the "myjs" bridge.
		initViews();
		// For source "3" only launchUrl is used: a mall URL is loaded in place and any other
		// non-empty URL is handed to another app. Every other source loads the encrypted detail
		// page built from the product ids.
		if(!sourceParam.equals("3")){
			loadDetailPage(sourceUserId, sspIdParam, skuIdParam, sourceParam);
		}else if (isMallPage(launchUrl)) {

			webView.loadUrl(launchUrl);
		} else if (null != launchUrl && launchUrl.length() > 0) {
			try {
				// If no app handles the URL, the exception is printed and the WebView is left
				// without a page.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The cart animation is built last; it is first needed when an add succeeds.
		initanim();
	}

	/**
	 * True only for http or https URLs whose host matches the mall host, ignoring case. Null or
	 * empty input, other schemes such as ftp, and other hosts all give false. ShopWebViewClient
	 * uses the same test to decide what stays inside the WebView.
	 */
	private boolean isMallPage(String url) {
		if (null == url || url.length() == 0) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& "c2.mall.example".equalsIgnoreCase(uri.getHost());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the same keys that onCreate reads back, so a recreated activity rebuilds the same
		// page.
		super.onSaveInstanceState(outState);

		outState.putString("sourceUserId", sourceUserId);
		outState.putString("sspid", sspIdParam);
		outState.putString("skuId", skuIdParam);
		outState.putString("source", sourceParam);
		outState.putString("url", launchUrl);
		outState.putString("", entryFlag);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading the cart on every resume refreshes the badge after the user returns from the
		// cart screen.
		loadCart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd("WebActivity");
		Analytics.onPause(this);
	}

	/**
	 * Source "2" skips all cart work, and initViews also hides the cart button in that case.
	 * Otherwise the saved local cart is parsed into cartInfo, and for a logged-in user its items
	 * are sent to fetchServerCart.
	 */
	private void loadCart() {
		if (!sourceParam.equals("2")) {
			String sspIds = "", skuIds = "", counts = "", sourceUserIds = "";
			// The local cart is stored as JSON under "cartData". A successful server query clears
			// it, and addProduct clears it when the local cart has no vendors.
			String cartData = (String) PrefsUtils.getValue(this, "cartData", "");
			if (!StringUtils.isEmpty(cartData)) {
				cartInfo = JsonParser.parse(cartData, ProtocolSelectScCart.class);
				if (null != cartInfo) {
					List<Cartlist> cartList = cartInfo.getCartslist();
					// Each product's sspId, skuId, count and sourceUserId are appended in the same
					// order to four strings, so positions line up product by product.
					for (int i = 0; i < cartList.size(); i++) {
						Cartlist cl = cartList.get(i);
						List<Productlist> productlist = cl.getProductlist();
						for (int j = 0; j < productlist.size(); j++) {
							Productlist pl = productlist.get(j);
							sspIds = FormatUtils.append(sspIds, pl.getSspId());
							skuIds = FormatUtils.append(skuIds, pl.getSkuId());
							counts = FormatUtils.append(counts, pl.getCount() + "");
							sourceUserIds = FormatUtils.append(sourceUserIds,
									pl.getSourceUserId());
						}
					}
					updateCartBadge(cartInfo);
				}
			}
			DDApplication ac = (com.elbezo.dd.view.components.DDApplication) getApplication();
			// The server query runs asynchronously; its success callback later replaces cartInfo
			// and clears the saved JSON.
			if (null != ac && ac.isLoggedIn()) {
				fetchServerCart(ac.getToken(), ac.getUid(), sspIds, skuIds, counts,
						sourceUserIds);
			}
			// With no saved JSON the badge is reset now. For a logged-in user, the server
			// response, which Volley delivers after this method returns, then sets the real count.
			if (StringUtils.isEmpty(cartData)) {
				cartInfo = null;
				updateCartBadge(cartInfo);
			}
		}
	}

	/**
	 * One listener serves the toolbar and each button the share sheet wires up. The channel codes
	 * passed to requestShareLink are "1" for share_find, "5" for wechat, "4" for weixin, "3" for
	 * shortmessage and "6" for QQ, matching the branches in shareToPlatform.
	 */
	OnViewClickListener clickListener = new OnViewClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onViewClick(View v) {
			switch (v.getId()) {
			// Both back views walk the WebView history before leaving the screen.
			case R.id.back:
				goBack();
				break;
			case R.id.back_buttom:
				goBack();
				break;
			case R.id.cart_buttom:
				Analytics.onEvent(ShopDetailActivity.this, "Detail_Shoppingcart");
				showActivity(ShopDetailActivity.this, SpCartActivity.class);
				// falls through: the page is reloaded as well
			case R.id.error:
				reload();
				break;
			//
			// 以下为分享
			//
			case R.id.share_find:
				// share_find registers the share with the server only; shareToPlatform answers
				// channel "1" with a success toast and makes no SDK call.
				Analytics.onEvent(ShopDetailActivity.this, "ShopDetail_share_find");
				requestShareLink(application.getToken(), shareSspId, application.getUid(),
						"1", "");
				break;
			case R.id.wechat:
				try {
					Analytics.onEvent(ShopDetailActivity.this,
							"ShopDetail_share_Circle_friends");
					requestShareLink(application.getToken(),
							shareSspId, application.getUid(), "5", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.weixin:
				try {
					Analytics.onEvent(ShopDetailActivity.this,
							"ShopDetail_share_WeChat");
					requestShareLink(application.getToken(),
							shareSspId, application.getUid(), "4", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.shortmessage:
				try {
					Analytics.onEvent(ShopDetailActivity.this,
							"ShopDetail_share_SMS");
					requestShareLink(application.getToken(),
							shareSspId, application.getUid(), "3", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.share_cancel:
				Analytics.onEvent(ShopDetailActivity.this,
						"ShopDetail_share_cancel");
				// These buttons only exist inside the dialog built by showShareDialog, so
				// shareDialog is set whenever they can be clicked.
				shareDialog.dismiss();
				break;
			case R.id.QQ_Share_find:
				try {
					Analytics.onEvent(ShopDetailActivity.this, "ShopDetail_share_QQ");
					requestShareLink(application.getToken(), shareSspId,
							application.getUid(), "6", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.myfans:
				try {
					// The fans entry skips the share request and opens ShareShopFansActivity with
					// the product id. Until shareProduct has filled shareSspId, it only shows a
					// wait message.
					shareDialog.dismiss();
					Analytics
							.onEvent(ShopDetailActivity.this, "ShopDetail_share_fans");
					if (shareSspId == null
							|| shareSspId.equals("")) {
						ToastUtil.show(getApplicationContext(),
								"正在加载数据，请稍后！！");
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("sspid", shareSspId);
						showActivity(ShopDetailActivity.this,
								ShareShopFansActivity.class, bundle);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back_buttom);
		cartButton = (ImageView) findViewById(R.id.cart_buttom);
		cartAnimIcon = (ImageView) findViewById(R.id.cart_anim_icon);
		webView = (ObservableWebView) findViewById(R.id.webview);
		titleText = (TextView) findViewById(R.id.title_center_text);
		errorView = (TextView) findViewById(R.id.error);

		backButton.setOnClickListener(clickListener);
		cartButton.setOnClickListener(clickListener);
		errorView.setOnClickListener(clickListener);

		// The WebView is configured first; the badge is then attached to cartButton as its target
		// view.
		setupWebView();

		// setup cart badge
		cartBadge = new BadgeView(this);
		cartBadge.setBadgeGravity(Gravity.RIGHT);
		cartBadge.setTargetView(cartButton);

		// Source "2" or an entry flag of "1" hides the cart entry.
		if (sourceParam.equals("2") || entryFlag.equals("1")) {
			cartBadge.setVisibility(View.GONE);
			cartButton.setVisibility(View.GONE);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new ShopWebViewClient());
		webView.setDownloadListener(new ShopDownloadListener());
		webView.setDrawingCacheEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);// 水平不显示
		webView.setVerticalScrollBarEnabled(false);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSaveFormData(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		settings.setAppCacheEnabled(false);
		// App cache is off and LOAD_NO_CACHE is set, so every load, including reload(), fetches
		// the page again.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
		// The bridge named "myjs" is installed only from API 17, where page script can reach only
		// @JavascriptInterface methods. On older releases the page cannot call shareProduct,
		// addProduct, imgBig or showError.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(this, "myjs");
		}
	}

	
	
	/**
	 * 开始加载详情页面
	 * @param sourceUserId
	 * @param sspId
	 * @param skuId
	 * @param shop_source
	 */
	private void loadDetailPage(String sourceUserId, String sspId, String skuId,
			String shop_source) {
		// Shows the loading indicator that onPageFinished dismisses.
		showLoading();
		// Builds a plain query, encrypts it with SignUtils and appends the result to the detail
		// URL. For sspId 12, skuId 34 and source 1, the text before encryption reads
		// clientVersion=<version>&sourceUserId=<id>&sspId=12&skuId=34&source=1&systemType=1. If
		// any step throws, the string built so far is used as the query.
		String stringBuffer = "";
		try {
			stringBuffer += "clientVersion=" + ActivityUtils.getVersionName(this);
			stringBuffer += "&sourceUserId=" + sourceUserId;
			stringBuffer += "&sspId=" + sspId;
			stringBuffer += "&skuId=" + skuId;
			stringBuffer += "&source=" + shop_source;
			stringBuffer += "&systemType=1";
			stringBuffer = SignUtils.encrypt(stringBuffer, "YOUR_ENCRYPTION_KEY");
			// Spaces are removed from the encrypted text so that the query carries none.
			stringBuffer = stringBuffer.replaceAll(" ", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		webView.loadUrl("http://c2.mall.example/sellProduct/detail.modi?" + stringBuffer);
	}

	
	/**
	 * Page script calls this with the product's share JSON. If parsing gives null, the previous
	 * share fields stay in place, but the flow still starts. Logged-out users get LoginDialog
	 * wired to handler, whose message 3 reruns the level check. Users whose level is not "4" go
	 * through checkRealName, and level "4" users see the share sheet directly.
	 */
	@JavascriptInterface
	public void shareProduct(String jsonResult) {
		Analytics.onEvent(ShopDetailActivity.this, "Detail_share");
		shareInfo = JsonParser.parse(jsonResult, ProtocolShopShare.class);
		if (null != shareInfo) {
			shareUrl = shareInfo.getUrl();
			productName = shareInfo.getProductName();
			picUrl = shareInfo.getPicUrl();
			vendorName = shareInfo.getVendorName();
			shareSspId = shareInfo.getSspId();
			shareSourceUserId = shareInfo.getSourceUserId();
			smsContent = shareInfo.getSmscontent();
			shareUrlWx= shareInfo.getUrlwx();
		}
		// The page calls in on the WebView's bridge thread; the dialogs are shown on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != application && !application.isLoggedIn()) {
					LoginDialog login = new LoginDialog(ShopDetailActivity.this, handler);
					login.show();
				} else if (null != application && !application.getUserLevel().equals("4")) {
					checkRealName(application.getToken(), application.getUid());
				} else {
					showShareDialog();
				}
			}
		});
	}

	/**
	 * 错误信息提示
	 * 
	 * @param string
	 */
	@JavascriptInterface
	public void showError(String string) {
		// Lets page script show its own message as a toast.
		ToastUtil.show(this, string);
	}

	/**
	 * 点击图片查看大图
	 * 
	 * @param result
	 */
	@SuppressWarnings("static-access")
	@JavascriptInterface
	public void imgBig(String result) {
		Analytics.onEvent(this, "DetailShuffering");
		// site: index || 0,
		// list [{img:''}]
		//
		ProtocolLargerImage image = JsonParser.parse(result,
				ProtocolLargerImage.class);
		// If parsing gives null, nothing opens.
		if (null != image) {
			List<ListImg> list = image.getList();
			// For a list of three images and site 1, the viewer receives a three-URL array and
			// starts on the second image.
			String[] urls = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				urls[i] = list.get(i).getImg();
			}
			Bundle data = new Bundle();
			data.putInt("image_index", image.getSite());
			data.putStringArray("image_urls", urls);
			this.showActivity(this, LargerImageActivity.class, data);
		}
	}

	/**
	 * 添加到购物车 @param result
	 */
	@JavascriptInterface
	public void addProduct(String result) {
		Analytics.onEvent(this, "Detail_Add_Shoppingcart");
		final ProtocolAddShoppingCart asc = JsonParser.parse(result,
				ProtocolAddShoppingCart.class);
		// Logged-in users add through addToServerCart, and the item is merged into cartInfo only
		// after the server accepts it. Guests merge locally at once; the cart is then saved as
		// JSON, or the saved value is cleared if the cart has no vendors.
		if (null == asc) {
			ToastUtil.show(this, "加入购物车失败");
		} else {
			DDApplication ac = (com.elbezo.dd.view.components.DDApplication) getApplication();
			if (null != ac && ac.isLoggedIn()) {
				showLoading();
				addToServerCart(ac.getToken(), ac.getUid(), asc.getSspId(),
						asc.getSkuId(), asc.getCount(), asc.getSourceUserId(),
						asc);
			} else {
				mergeIntoCart(asc);
				if (null != cartInfo && cartInfo.getCartslist().size() > 0) {
					String text = JSON.toJSONString(cartInfo);
					PrefsUtils.putValue(this, "cartData", text);
					updateCartBadge(cartInfo);
				} else {
					PrefsUtils.putValue(this, "cartData", "");
				}
				// Tells the session's cart listener that the local cart changed.
				SessionManager.getInstance().getCartListener().refreshLocalCart();
			}
		}
	}

	/**
	 * Vendors are matched by exact vendor name and products within a vendor by exact skuId. An
	 * existing line grows by the added count only if the sum stays within both stock and the
	 * per-user limit. For example, 2 in the cart plus 3 added with stock 4 shows the stock message
	 * and leaves the count at 2. An unmatched sku becomes a new line under that vendor, and an
	 * unmatched vendor becomes a new group holding the item.
	 */
	private void mergeIntoCart(ProtocolAddShoppingCart asc) {
		if (null == cartInfo) {
			cartInfo = new ProtocolSelectScCart();
		}

		List<Cartlist> cartlist = cartInfo.getCartslist();
		boolean status = false, productStatus = false;
		// showAnim stays true unless a limit blocked the add; new lines are added without a limit
		// check.
		boolean showAnim = true;
		Cartlist cart;
		for (int i = 0; i < cartlist.size(); i++) {
			cart = cartlist.get(i);
			if (null != cart && cart.getVendorName().equals(asc.getVendorName())) {
				List<Productlist> productlist = cart.getProductlist();
				for (int j = 0; j < productlist.size(); j++) {
					// productStatus is cleared for each line and set only on a sku match, so after
					// the loop it tells whether the vendor already had this sku.
					productStatus = false;
					if (productlist.get(j).getSkuId().equals(asc.getSkuId())) {
						int count = productlist.get(j).getCount();
						if (count + asc.getCount() > asc.getStock()) {
							// 库存不足
							ToastUtil.show(this,getString(R.string.stock_not_enough));
							showAnim = false;
						} else if (count + asc.getCount() > asc.getUserOnlyBuy()) {
							// 限购商品
							ToastUtil.show(this,getString(R.string.limit_purchase_quantity));
							showAnim = false;
						} else {
							productlist.get(j).setCount(
									count + asc.getCount());
						}
						productStatus = true;
						break;
					}
				}

				if (!productStatus) {
					ProtocolSelectScCart.Cartlist.Productlist p = cart.new Productlist();
					productlist.add(copyProductFields(p, asc));
				}
				status = true;
				break;
			}
		}

		// status is set only when a vendor group matched.
		if (!status) {
			// 此购物车内容(卖家名称)不存在
			cart = cartInfo.new Cartlist();
			cart.setVendorName(asc.getVendorName());
			List<Productlist> productlist = new ArrayList<Cartlist.Productlist>();
			if (null != cart && null != productlist) {
				Cartlist.Productlist pl = cart.new Productlist();
				productlist.add(copyProductFields(pl, asc));
				cart.setProductlist(productlist);
				cartlist.add(cart);
			}
		}
		// Only a merge that changed the cart refreshes the badge, closes the page's attribute
		// panel and plays the add animation.
		if (showAnim) {
			updateCartBadge(cartInfo);
			colseAttr();
		}
	}

	/**
	 * 关闭商品属性页面
	 */
	public void colseAttr() {
		// Posting to the WebView runs the script call and the animation on the UI thread, even
		// when the merge came from a bridge call.
		webView.post(new Runnable() {

			@Override
			public void run() {

				// Calls the page's own closeAttr function.
				webView.loadUrl("javascript:closeAttr()");
				cartAnimIcon.startAnimation(cartAnim);
			}
		});
	}

	/**
	 * Copies the item's fields onto a fresh cart line and returns that same line, so it can be
	 * added in one expression.
	 */
	private Productlist copyProductFields(
			ProtocolSelectScCart.Cartlist.Productlist pl,
			ProtocolAddShoppingCart asc) {
		pl.setSspId(asc.getSspId());
		pl.setProductName(asc.getProductName());
		pl.setSkuId(asc.getSkuId());
		pl.setPicUrl(asc.getPicUrl());
		pl.setCount(asc.getCount());
		pl.setPrice(asc.getPrice());
		pl.setAttrValues(asc.getAttrValues());
		pl.setStatus(asc.getStatus());
		pl.setStock(asc.getStock());
		pl.setSourceUserId(asc.getSourceUserId());
		return pl;
	}

	/**
	 * 加入购物车动画
	 */
	public void initanim(){
		// The listener shows the icon only while cart_anim runs and hides it again when the
		// animation ends.
		cartAnim = AnimationUtils.loadAnimation(ShopDetailActivity.this, R.anim.cart_anim);
		cartAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				cartAnimIcon.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					cartAnimIcon.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}
		});


	}

	
	
	/**
	 * Builds a bottom sheet from share_shop_dialog at full screen width and wires its buttons to
	 * clickListener. The dialog is shown before its window is sized and given the custom view.
	 * AlertDialog installs its own content when first shown, and that would replace a view set
	 * earlier.
	 */
	private void showShareDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View convertView = inflater.inflate(
				R.layout.share_shop_dialog, null);

		LinearLayout share_find = (LinearLayout) convertView
				.findViewById(R.id.find);
		LinearLayout share_op = (LinearLayout) convertView
				.findViewById(R.id.share_right_hint);
		LinearLayout share_fans = (LinearLayout) convertView
				.findViewById(R.id.fans);
		ImageView share_fid = (ImageView) convertView
				.findViewById(R.id.share_find);
		ImageView weixin = (ImageView) convertView
				.findViewById(R.id.weixin);
		ImageView wechat = (ImageView) convertView
				.findViewById(R.id.wechat);
		ImageView shortmessage = (ImageView) convertView
				.findViewById(R.id.shortmessage);
		ImageView QQ_Share_find = (ImageView) convertView
				.findViewById(R.id.QQ_Share_find);
		ImageView myfans_find = (ImageView) convertView
				.findViewById(R.id.myfans);
		Button vc_over = (Button) convertView
				.findViewById(R.id.share_cancel);
		// 自定义布局与控制result
		shareDialog = new AlertDialog.Builder(this, R.style.custom_dialog)
				.create();
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.show();// 显示对话框

		LayoutParams params = shareDialog.getWindow().getAttributes();
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = screenWidth;// 这里设置高和宽
		shareDialog.getWindow().setAttributes(params);
		shareDialog.getWindow().setGravity(Gravity.BOTTOM);
		shareDialog.getWindow().setContentView(convertView);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets views in the custom layout bring up the soft
		// keyboard.
		shareDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		share_fid.setOnClickListener(clickListener);
		wechat.setOnClickListener(clickListener);
		weixin.setOnClickListener(clickListener);
		shortmessage.setOnClickListener(clickListener);
		vc_over.setOnClickListener(clickListener);
		myfans_find.setOnClickListener(clickListener);
		QQ_Share_find.setOnClickListener(clickListener);
	}

	/**
	 * Both overrides only pass through to the default behaviour.
	 */
	WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	};

	/**
	 * Keeps navigation on the mall host inside the WebView and sends any other link to whatever
	 * app handles ACTION_VIEW.
	 */
	private class ShopWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!isMallPage(url)) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning true stops the WebView from loading the outside link itself.
				return true;
			}
			currentUrl = url;
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Ends the indicator shown by loadDetailPage.
			dismissLoading();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * On a load error the page body is blanked, the WebView is hidden and the error text is
		 * shown. Tapping that text calls reload, which reverses this only when the network is
		 * available.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			String data = " ";
			view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
			view.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);

		}

	}

	private class ShopDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not handled in-app; the link is passed to ACTION_VIEW.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	public void goBack() {
		// exit() is reached only when the WebView has no history to go back to.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			exit();
		}
	}

	public void goForward() {
		if (webView.canGoForward()) {
			webView.goForward();
		}
	}

	public void reload() {
		// Without a network nothing changes, so the error text stays visible.
		if (AppUtils.isNetworkAvailable(getApplicationContext())) {
			webView.reload();
			errorView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tears down the WebView after super.onDestroy; any exception during teardown is printed
		// and ignored.
		try {
			webView.removeAllViews();// 释放webview资源
			webView.clearFocus();
			webView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加到购物车
	 * 
	 * @param userId
	 * @param sspId
	 * @param skuId
	 * @param count
	 * @param sourceUserId
	 */
	private void addToServerCart(String token, String userId, String sspId,
			String skuId, int count, String sourceUserId,
			final ProtocolAddShoppingCart asc) {
		// Posts the item to the cart insert endpoint. For any non-null response the server message
		// is toasted. Only result code "1" merges the full asc data into cartInfo and asks the
		// session's cart listener to refresh.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("sspId", sspId);
		params.put("skuId", skuId);
		params.put("count", count);
		params.put("sourceUserId", sourceUserId);
		insertCartRequest = new ProtocolRequest<ProtocolResultMsg>(this,
				"https://c2.mall.example/cart/insertScCart.modi", params, ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {
					@Override
					public void onResponse(ProtocolResultMsg response) {
						handleResponse(response);
					}

					public void handleResponse(ProtocolResultMsg response) {
						dismissLoading();
						if (null != response) {
							ToastUtil.show(ShopDetailActivity.this,
									response.getResultMsg());
							if (null != response.getResultCode()
									&& response.getResultCode().equals("1")) {
								// 添加成功
								mergeIntoCart(asc);
								SessionManager.getInstance().getCartListener().refreshCart();
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						// ErrorMessages maps the failure to a key. Each of the three known keys
						// shows its own string resource, and any other key shows nothing.
						String errormsg = ErrorMessages.getErrorMessage(error,
								ShopDetailActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showResource(ShopDetailActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showResource(ShopDetailActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showResource(ShopDetailActivity.this,
										R.string.network_slow);
							}
						}
					}
				});
		requestQueue.add(insertCartRequest);
	}

	/**
	 * 向服务端查询购物车数据
	 * 
	 * @param userId
	 * @param sspIds
	 * @param skuIds
	 * @param counts
	 * @param sourceUserIds
	 */
	private void fetchServerCart(String token, String userId, String sspIds,
			String skuIds, String counts, String sourceUserIds) {
		// Sends the local cart's four position-aligned lists with the login token. On result code
		// "1" the server cart replaces cartInfo and the saved JSON is cleared, so the next
		// loadCart sends no local items.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("sspIds", sspIds);
		params.put("skuIds", skuIds);
		params.put("counts", counts);
		params.put("sourceUserIds", sourceUserIds);
		selectCartRequest = new ProtocolRequest<ProtocolSelectScCart>(this,
				"https://c2.mall.example/cart/selectScCart.modi", params, ProtocolSelectScCart.class,
				new Response.Listener<ProtocolSelectScCart>() {
					@Override
					public void onResponse(ProtocolSelectScCart response) {
						handleResponse(response);
					}

					public void handleResponse(ProtocolSelectScCart response) {
						dismissLoading();
						if (null != response && null != response.getResultCode()
								&& response.getResultCode().equals("1")) {
							ShopDetailActivity.this.cartInfo = response;
							updateCartBadge(response);
							PrefsUtils
									.putValue(ShopDetailActivity.this, "cartData", "");
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						// Failures are mapped but not shown, and cartInfo keeps whatever loadCart
						// set.
						ErrorMessages.getErrorMessage(error, ShopDetailActivity.this);
					}
				});
		requestQueue.add(selectCartRequest);
	}

	private void updateCartBadge(ProtocolSelectScCart response) {
		// The badge counts units, not lines. Lines of 2 and 3 units under one vendor plus 1 unit
		// under another give 6. A null cart gives 0, which hides the badge. The total goes through
		// handler, which was created on the main thread, so the badge is changed there.
		cartCount = 0;
		if (null != response) {
			for (int i = 0; i < response.getCartslist().size(); i++) {
				Cartlist cartlist = response.getCartslist().get(i);
				for (int j = 0; j < cartlist.getProductlist().size(); j++) {
					Productlist product = cartlist.getProductlist().get(j);
					cartCount += product.getCount();
				}
			}
		}
		Message msg = new Message();
		msg.arg1 = cartCount;
		msg.what = CARTDOT;
		handler.sendMessage(msg);
	}

	/**
	 * 分享链接请求，成功后分享到对应渠道
	 */
	private void requestShareLink(String token, String sspId,
			final String sourceUserId, final String channel, String funsUserId) {
		// Registers the share with the server before handing off to the SDK. sourceUserId holds
		// the current user's uid from clickListener; it is sent as userId and later encrypted into
		// the share link. On result code "1" shareToPlatform runs with the fields saved by
		// shareProduct. Other codes show the server message and close the sheet, and network
		// errors also close it.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("sspId", sspId);
		params.put("userId", sourceUserId);
		params.put("channel", channel);
		params.put("funsUserId", funsUserId);

		shareRequest = new ProtocolRequest<ProtocolResultMsg>(this,
				"https://c2.mall.example/sellProduct/share.modi", params,
				ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {
					@Override
					public void onResponse(ProtocolResultMsg response) {
						handleResponse(response);
					}

					public void handleResponse(ProtocolResultMsg response) {
						if (null != response) {
							if (response.getResultCode().equals("1")) {
								shareToPlatform(shareUrl, productName, picUrl,
										vendorName, sourceUserId, channel, shareUrlWx);

							} else {
								ToastUtil.show(getApplicationContext(),
										response.getResultMsg());
								shareDialog.dismiss();
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						String errormsg = ErrorMessages.getErrorMessage(error,
								ShopDetailActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showResource(ShopDetailActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showResource(ShopDetailActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showResource(ShopDetailActivity.this,
										R.string.network_slow);
							}
						}
						shareDialog.dismiss();
						dismissLoading();
					}
				});
		requestQueue.add(shareRequest);
	}

	/**
	 * 检查是否已完成实名认证
	 * 
	 * @param token
	 * @param userId
	 */
	private void checkRealName(String token, String userId) {
		// Any non-null response opens RealNameDialog, given the returned real name and handler,
		// whatever the result code.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);

		ProtocolRequest<ProtocolRealNameMsg> Addvhttp = new ProtocolRequest<ProtocolRealNameMsg>(
				this, "https://c2.mall.example/auditUserLevel/isrealname.modi", params,
				ProtocolRealNameMsg.class,
				new Response.Listener<ProtocolRealNameMsg>() {
					@Override
					public void onResponse(ProtocolRealNameMsg response) {
						handleResponse(response);
					}

					public void handleResponse(ProtocolRealNameMsg response) {
						dismissLoading();
						if (null != response) {
							if (response.getResultCode().equals("1")) {
								realName = response.getRealName();
								realNameDialog = new RealNameDialog(
										ShopDetailActivity.this, handler,realName);
								realNameDialog.show();
							} else {
								realName = response.getRealName();
								realNameDialog = new RealNameDialog(
										ShopDetailActivity.this, handler,realName);
								realNameDialog.show();
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						String errormsg = ErrorMessages.getErrorMessage(error,
								ShopDetailActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showResource(ShopDetailActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showResource(ShopDetailActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showResource(ShopDetailActivity.this,
										R.string.network_slow);
							}
						}
						dismissLoading();
					}
				});
		requestQueue.add(Addvhttp);
	}

	private void shareToPlatform(final String share_url,
			final String share_title, final String share_imageurl,
			String share_subweit, String sourceUserId, String channel, final String urlwx) {
		// Closes the sheet, then encrypts sspId and sourceUserId into a link suffix with spaces
		// removed. That suffix is appended to the share URL for each channel. "4" shares a web
		// page to Wechat with the vendor name as text, "5" shares to WechatMoments without text,
		// and "6" shares to QQ. "1" only toasts success. Without shareInfo nothing is sent.
		shareDialog.dismiss();
		try {
			String url1 = SignUtils.encrypt("sspId=" + shareSspId
					+ "&sourceUserId=" + sourceUserId,
					"YOUR_ENCRYPTION_KEY");
			url1 = url1.replaceAll(" ", "");
			if (null != shareInfo) {
				if (channel.equals("1")) {

					ToastUtil.show(getApplicationContext(), "分享成功");

				} else if (channel.equals("4")) {// 微信分享
					Wechat.ShareParams sp = new Wechat.ShareParams();
					sp.setShareType(Platform.SHARE_WEBPAGE);
					sp.setTitle(share_title);
					sp.setText(share_subweit);
					sp.setImageUrl(share_imageurl);
					sp.setUrl(share_url + url1);
					Platform weixin = ShareSDK.getPlatform(Wechat.NAME);

					weixin.setPlatformActionListener(shareListener); // 设置分享事件回调
					// 执行分享
					weixin.share(sp);
				} else if (channel.equals("5")) {// 朋友圈分享
					WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
					sp.setShareType(Platform.SHARE_WEBPAGE);
					sp.setTitle(share_title);
					sp.setImageUrl(share_imageurl);
					sp.setUrl(share_url + url1);
					Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
					wechat.setPlatformActionListener(shareListener); // 设置分享事件回调
					// 执行分享
					wechat.share(sp);
				} else if (channel.equals("3")) {// 短信分享

					Platform.ShareParams sp = new Platform.ShareParams();
					// The server template has "@@" replaced by the user's nickname and is followed
					// by the link. For the template "@@ recommends: " and nickname N, the text
					// becomes "N recommends: " and then the URL with its suffix.
					String sms=smsContent.replace("@@", application.getNickName()) + share_url + url1;
					sp.setText(sms);
					sp.setShareType(Platform.SHARE_WEBPAGE);

					Platform shortmessage = ShareSDK
							.getPlatform(ShortMessage.NAME);
					// 执行分享
					shortmessage.share(sp);

				} else if (channel.equals("6")) {// QQ分享
					QQ.ShareParams qq = new QQ.ShareParams();
					qq.setShareType(Platform.SHARE_WEBPAGE);
					qq.setTitleUrl(share_url + url1);
					qq.setTitle(share_title);
					qq.setText(share_subweit);
					qq.setImageUrl(share_imageurl);

					Platform qq_share = ShareSDK.getPlatform(QQ.NAME);
					// A missing QQ client only warns, and the share is still attempted. A stored
					// QQ login is removed first.
					if (!qq_share.isClientValid()) {
						ToastUtil.show(getApplicationContext(), "您还没有安装QQ哦");
					}
					if (qq_share.isValid()) {
						qq_share.removeAccount(true);
					}

					qq_share.setPlatformActionListener(shareListener);
					qq_share.share(qq);
				}
			} else {
				ToastUtil.show(ShopDetailActivity.this, "未能获取到分享内容，分享失败");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handler.Callback target for shareListener's UIHandler messages: -1 is failure, 1 is success
	 * and 2 is cancel. These codes are separate from those of the handler field, where 1 and 2
	 * mean show and hide loading.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case -1:
			ToastUtil.show(ShopDetailActivity.this, "分享失败");
			break;
		case 1:
			ToastUtil.show(ShopDetailActivity.this, "分享成功");
			break;
		case 2:
			ToastUtil.show(ShopDetailActivity.this, "分享取消");
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Main-thread handler given to LoginDialog, RealNameDialog and AuthDialog and fed by
	 * updateCartBadge. Message 3 turns on auto-login, refreshes the cart listener and reruns the
	 * level check before the share sheet. Message 4 opens AuthDialog with this handler, 7 opens
	 * the share sheet directly, and CARTDOT updates the badge.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showLoading();
				break;
			case 2:
				dismissLoading();
				break;
			case 3:
				try {
					setAutoLogin(true);
					SessionManager.getInstance().getCartListener().refreshCart();
					if (null != application
							&& !application.getUserLevel().equals("4")) {
						checkRealName(application.getToken(),
								application.getUid());
					} else {
						showShareDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				AuthDialog auth = new AuthDialog(
						ShopDetailActivity.this,
						handler,
						ShopDetailActivity.this.getResources().getString(
								R.string.auth_dialog_shop));
				auth.show();
				break;
			case 7:
				showShareDialog();
				break;
			case CARTDOT:
				final int count = msg.arg1;

				if (count > 0) {
					cartBadge.setVisibility(View.VISIBLE);
					// Counts above 99 show as "99+", so 123 units read "99+". Counts from 1 to 99
					// show the number, and 0 hides the badge.
					if (count > 99) {
						cartBadge.setText(99 + "+");
					} else if (count <= 99 && count >= 10) {
						cartBadge.setText(count + "");
					} else {
						cartBadge.setText(count + "");
					}
				} else {
					cartBadge.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * UIHandler carries each SDK result to this activity's handleMessage, where the matching toast
	 * is shown.
	 */
	PlatformActionListener shareListener = new PlatformActionListener() {
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			UIHandler.sendEmptyMessage(-1, ShopDetailActivity.this);

		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			UIHandler.sendEmptyMessage(1, ShopDetailActivity.this);

		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			UIHandler.sendEmptyMessage(2, ShopDetailActivity.this);

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key reloads and then finishes the screen rather than walking web
		// history, which the on-screen back views do through goBack. Returning false reports every
		// key, back included, as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			reload();
			this.finish();
		}
		return false;
	}
}
