/*
 * Runs the referral screen: a two-page ViewPager whose first page shows the user's own recommended
 * code with copy and share buttons, and whose second page lets the user type or scan someone
 * else's code and submit it. onCreate inflates both pages and starts two Volley requests. The
 * share-rule response fills the page texts and the share title and content, and the share buttons
 * depend on that text. The code-check response picks which of the two fill-code layouts is shown.
 * The radio tabs and the pager keep each other in step through two listeners. ShareSDK results
 * come back through shareListener and are routed by UIHandler into handleMessage for the
 * user-facing toasts.
 */
package com.elbezo.dd.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mob.tools.utils.UIHandler;
import com.stats.agent.Analytics;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.http.protocols.Protocoltranc_track;
import com.elbezo.dd.http.protocols.Protocoltranc_track.Coupon;
import com.elbezo.dd.http.protocols.ShareAppHtmlEntity;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.utils.DensityUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.OnViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareAppActivity extends BaseFragmentActivity implements
		View.OnClickListener, Handler.Callback {
	private ViewPager viewPager;
	private ImageView backButton;
	RadioButton tabInvite, tabFillCode;
	private RadioGroup tabGroup;
	/**
	 * Holds the two inflated pages in pager order, invite page at index 0 and fill-code page at
	 * index 1; the adapter and onPageSelected both rely on this order.
	 */
	private List<View> pageViews = new ArrayList<View>();
	private EditText recomCodeInput;
	private LinearLayout layoutOne;
	private LinearLayout layoutTwo;
	private TextView hintOneText;
	private Button submitButton;
	DDApplication app;
	private List<Coupon> coupons = new ArrayList<Coupon>();
	private List<Coupon> couponsSecond = new ArrayList<Coupon>();

	private TextView ruleTitleText;
	private TextView ruleInfoText;

	private TextView fillCodeTitleText;
	private TextView fillCodeInfoText;
	private TextView inviteRegisterTitleText;

	private InputMethodManager inputMethodManager;
	private ClipboardManager clipboardManager;
	/**
	 * Set true only when the share-rule response has result code "1". While it stays false, every
	 * tab change shows the loading dialog and requests the rules again, so a failed first load is
	 * retried when the user switches tabs.
	 */
	private boolean loaded = false;
	private ImageView wechatView;
	private ImageView wechatMomentsView;
	private ImageView shortMessageView;
	private ImageView qqShareView;
	/**
	 * shareTitle and shareContent stay null until a successful share-rule response; each share
	 * button checks both before calling shareTo, so sharing cannot start before the texts arrive.
	 */
	private String shareTitle;
	private String shareContent;
	private RequestQueue requestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = RequestManager.getInstance(this).getRequestQueue();
		setContentView(R.layout.share_app_fragment);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		app = (DDApplication) getApplication();
		ShareSDK.initSDK(ShareAppActivity.this);
		backButton = (ImageView) findViewById(R.id.back);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabGroup = (RadioGroup) findViewById(R.id.group);
		tabInvite = (RadioButton) tabGroup.findViewById(R.id.rb1);
		tabFillCode = (RadioButton) tabGroup.findViewById(R.id.rb2);
		LayoutInflater mInflater = getLayoutInflater();
		View without_confirm = mInflater.inflate(R.layout.share_app_fragmentone, null);
		View hasBeen_confirm = mInflater.inflate(R.layout.share_app_fragmenttwo, null);
		// The share-rule request goes out before the page views are bound. This only works because
		// Volley delivers the response later on the main thread, after bindInviteView and
		// bindFillCodeView have assigned the text views the listener writes to.
		requestShareRule(app.getToken(),app.getUid());
		bindInviteView(without_confirm);
		bindFillCodeView(hasBeen_confirm);
		// A limit of 2 with only two pages keeps both pages attached at all times, so the views
		// bound above are never destroyed and rebuilt.
		viewPager.setOffscreenPageLimit(2);
		pageViews.add(without_confirm);
		pageViews.add(hasBeen_confirm);
		viewPager.setAdapter(new PageViewPagerAdapter(pageViews));
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setCurrentItem(0);
		tabGroup.setOnCheckedChangeListener(new TabCheckedListener());
		// If this check changes the selection, TabCheckedListener runs immediately; loaded is
		// still false at that point, so it shows the loading dialog and sends a second share-rule
		// request.
		tabGroup.check(R.id.rb1);
		tabInvite.setTextColor(Color.WHITE);
		backButton.setOnClickListener(this);
		// The result of this check decides whether the fill-code page shows the input form
		// (layoutOne) or the already-filled hint (layoutTwo).
		checkRecommendCode(app.getToken(), app.getUid());
	}

	/**
	 * 填写推荐码
	 * 
	 * @param hasBeen_confirm
	 */
	private void bindFillCodeView(View hasBeen_confirm) {
		// Binds the fill-code page. That page has its own copies of the four share icons, wired to
		// the same clickListener as the invite page, so both pages share through one code path.
		fillCodeTitleText = (TextView) hasBeen_confirm
				.findViewById(R.id.fill_code_title);
		fillCodeInfoText = (TextView) hasBeen_confirm
				.findViewById(R.id.fill_code_info);
		inviteRegisterTitleText = (TextView) hasBeen_confirm
				.findViewById(R.id.Invite_register_title);
		layoutOne = (LinearLayout) hasBeen_confirm
				.findViewById(R.id.share_app_layout_one);
		layoutTwo = (LinearLayout) hasBeen_confirm
				.findViewById(R.id.share_app_layout_two);
		hintOneText = (TextView) hasBeen_confirm.findViewById(R.id.hint_one);
		recomCodeInput = (EditText) hasBeen_confirm
				.findViewById(R.id.popup_window_et_search_mess);
		ImageView share_app_scan = (ImageView) hasBeen_confirm
				.findViewById(R.id.share_app_scan);
		submitButton = (Button) hasBeen_confirm.findViewById(R.id.submit);
		share_app_scan.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		
		wechatView = (ImageView) hasBeen_confirm.findViewById(R.id.wechat);
		wechatMomentsView = (ImageView) hasBeen_confirm
				.findViewById(R.id.wechatMoments);
		shortMessageView = (ImageView) hasBeen_confirm
				.findViewById(R.id.Shortmessage);
		qqShareView = (ImageView) hasBeen_confirm
				.findViewById(R.id.QQ_Share);
		wechatView.setOnClickListener(clickListener);
		wechatMomentsView.setOnClickListener(clickListener);
		qqShareView.setOnClickListener(clickListener);
		shortMessageView.setOnClickListener(clickListener);
	}

	/**
	 * 邀请注册
	 * 
	 * @param without_confirm
	 */
	private void bindInviteView(View without_confirm) {
		// Binds the invite page and shows the user's recommended code. The text is read from the
		// application once at bind time; a later change to it is not reflected here.
		ruleTitleText = (TextView) without_confirm
				.findViewById(R.id.rule_info_title);
		ruleInfoText = (TextView) without_confirm
				.findViewById(R.id.rule_info_info);
		TextView click_copy = (TextView) without_confirm
				.findViewById(R.id.Invite_code);
		TextView copy = (TextView) without_confirm
				.findViewById(R.id.click_copy);
		ImageView wechat = (ImageView) without_confirm.findViewById(R.id.wechat);
		ImageView wechatMoments = (ImageView) without_confirm
				.findViewById(R.id.wechatMoments);
		ImageView Shortmessage = (ImageView) without_confirm.findViewById(R.id.Shortmessage);
		ImageView QQ_Share = (ImageView) without_confirm.findViewById(R.id.QQ_Share);
		wechat.setOnClickListener(clickListener);
		wechatMoments.setOnClickListener(clickListener);
		QQ_Share.setOnClickListener(clickListener);
		Shortmessage.setOnClickListener(clickListener);
		copy.setOnClickListener(clickListener);
		// The view named click_copy shows the code, while the view named copy (id click_copy) is
		// the one that gets the copy click handler.
		click_copy.setText(app.getRecommendedCode());
	}

	OnViewClickListener clickListener = new  OnViewClickListener() {
		@Override
		public void onViewClick(View v) {
			// Both pages use the same view ids for their share icons, so one switch serves both
			// pages. Each share case maps its button to the type string used by shareTo: "1"
			// WeChat, "2" WeChat Moments, "3" SMS, "4" QQ.
			switch (v.getId()) {
			case R.id.submit:
				Analytics.onEvent(ShareAppActivity.this,"Share_back_fill_code");
				String recom_code = recomCodeInput.getText().toString();
				if (StringUtils.isEmpty(recom_code)) {
					ToastUtil.showToast(ShareAppActivity.this,
							getResources().getString(R.string.recom_code_nonull_hint));
				} else {
					// The accepted length is 2 to 12 characters inclusive: "A" (1) and a
					// 13-character string are rejected with the same hint as an empty field, while
					// "AB12" (4) is submitted. The loading dialog shown next is closed by either
					// listener in submitRecommendCode.
					if (recom_code.length() < 2 || recom_code.length() > 12) {
						ToastUtil.showToast(ShareAppActivity.this,
								getResources().getString(R.string.recom_code_nonull_hint));
					}else{
						showLoading();
						submitRecommendCode(app.getToken(), app.getUid(), recom_code);
					}
				}
				break;
			case R.id.wechat:
				Analytics.onEvent(ShareAppActivity.this,"Share_App_WeChat");
			    if(shareTitle != null && shareContent != null){
			    	shareTo("1");
			    }else{
			    	Toast.makeText(ShareAppActivity.this, "",
					0).show();
			    }
				break;
			case R.id.wechatMoments:
				Analytics.onEvent(ShareAppActivity.this,"Share_Circle_of_friends");
				if(shareTitle != null && shareContent != null){
					shareTo("2");
				}else{
					Toast.makeText(ShareAppActivity.this, "",
							0).show();
				}
				break;
			case R.id.QQ_Share:
				Analytics.onEvent(ShareAppActivity.this,"Share_QQ");
				if(shareTitle != null && shareContent != null){
			    	shareTo("4");
				}else{
					Toast.makeText(ShareAppActivity.this, "",
							0).show();
				}
				break;
			case R.id.Shortmessage:
				Analytics.onEvent(ShareAppActivity.this,"Share_SMS");
				if(shareTitle != null && shareContent != null){
			    	shareTo("3");
				}else{
					Toast.makeText(ShareAppActivity.this, "",
							0).show();
				}
				break;
			case R.id.click_copy:// 点击复制
				// Copies the recommended code to the clipboard as plain text, then shows a long,
				// centred toast with the custom toastlayout view instead of a text toast.
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View toastRoot = inflater.inflate(R.layout.toastlayout, null);
				ClipData clip = ClipData.newPlainText("simple text",
						app.getRecommendedCode());
				clipboardManager.setPrimaryClip(clip);
				Toast toast = new Toast(getApplicationContext());
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setView(toastRoot);
				toast.show();
				break;
			case R.id.share_app_scan:// 二维码
				Analytics.onEvent(ShareAppActivity.this,"scan");
				Bundle bundle=new Bundle();
				bundle.putString("0", "2");
				// Opens the scanner for a result with request code 23. The scanned code comes back
				// through onActivityResult.
				openActivityForResult(ShareAppActivity.this, CaptureActivity.class, bundle, 23);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 分享
	 * 
	 * @param type
	 */
	private void shareTo(String type) {
		// The WeChat, Moments and QQ branches share a webpage with the server-supplied title. In
		// the content, every "@" is replaced with the user's recommended code: with content "Use
		// code @ today" and code "X9" the text becomes "Use code X9 today".
		if (type.equals("1")) {
			Wechat.ShareParams wechatParams = new Wechat.ShareParams();
			wechatParams.setShareType(Platform.SHARE_WEBPAGE);
			wechatParams.setTitle(shareTitle);
			wechatParams.setText(shareContent.replace("@", app.getRecommendedCode()));
			wechatParams.setImageUrl("http://static.example/common/shareapp.jpg");
			wechatParams.setUrl("http://api.example/download/page/share");
			Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
			weixin.setPlatformActionListener(shareListener);
			weixin.share(wechatParams);
		} else if (type.equals("2")) {
			WechatMoments.ShareParams momentsParams = new WechatMoments.ShareParams();
			momentsParams.setShareType(Platform.SHARE_WEBPAGE);
			momentsParams.setTitle(shareTitle);
			momentsParams.setText(shareContent.replace("@", app.getRecommendedCode()));
			momentsParams.setImageUrl("http://static.example/common/shareapp.jpg");
			momentsParams.setUrl("http://api.example/download/page/share");
			Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
			wechat.setPlatformActionListener(shareListener);
			wechat.share(momentsParams);
		} else if (type.equals("3")) {
			// The SMS branch ignores shareTitle and shareContent and builds its own text from the
			// nickname. It sets no PlatformActionListener, so no success, failure or cancel toast
			// follows an SMS share.
			Platform.ShareParams smsParams = new Platform.ShareParams();
			smsParams.setText("【乐享优选】"+ app.getNickName()+"向您推荐“省钱又赚钱的优惠利器——乐享优选APP”，"
					+ "点击下载http://api.example/download/page/share");
			smsParams.setShareType(Platform.SHARE_WEBPAGE);
			Platform shortmessage = ShareSDK.getPlatform(ShortMessage.NAME);
			shortmessage.share(smsParams);
		} else if (type.equals("4")) {
			QQ.ShareParams qq = new QQ.ShareParams();
			qq.setShareType(Platform.SHARE_WEBPAGE);
			qq.setTitleUrl("http://api.example/download/page/share");
			qq.setTitle(shareTitle);
			qq.setText(shareContent.replace("@", app.getRecommendedCode()));
			qq.setImageUrl("http://static.example/common/shareapp.jpg");
			Platform qq_share = ShareSDK.getPlatform(QQ.NAME);
			// When the QQ client check fails, only a toast is shown and the share still goes ahead
			// below.
			if (!qq_share.isClientValid()) {
				ToastUtil.showToast(
						getApplicationContext(),
						"");
			}
			// Clears any stored QQ authorization before each share, so each QQ share starts
			// without a saved account.
			if (qq_share.isValid()) {
				qq_share.removeAccount(true);
			}
			qq_share.setPlatformActionListener(shareListener);
			qq_share.share(qq);
		}
	}

	/**
	 * 请求分享规则html文本
	 */
	private void requestShareRule(String token, String userId) {
		// Token and userId go in the request parameters. The same listener both fills the text
		// views on both pages and sets loaded, which controls the retry in TabCheckedListener.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);
		ProtocolRequest<ShareAppHtmlEntity> proposalRequest = new ProtocolRequest<ShareAppHtmlEntity>(
				this, "https://api.example/feedback/getProposalRule.do", params,
				ShareAppHtmlEntity.class,
				new Response.Listener<ShareAppHtmlEntity>() {

					@Override
					public void onResponse(ShareAppHtmlEntity response) {
						// The loading dialog is dismissed on every response, including the first
						// one from onCreate, where no dialog was shown.
						dismissLoadingDialog();
						if (response != null) {
							// Only result code "1" stores the share texts. Any other code leaves
							// shareTitle and shareContent as they were and sets loaded to false. A
							// null response changes nothing, not even loaded.
							if (response.getResultCode().equals("1")) {
								shareTitle = response.getWxShareTitle();
								shareContent = response.getWxShareContent();
								inviteRegisterTitleText.setText(response
										.getRedTitle());
								ruleTitleText.setText(response
										.getInvitationTitle());
								ruleInfoText.setText(response
										.getInvitationHtml());
								fillCodeTitleText.setText(response
										.getShareTitle());
								fillCodeInfoText.setText(response
										.getShareHtml());
								loaded = true;
							} else {
								loaded = false;
							}

						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loaded = false;
						dismissLoadingDialog();
						// ErrorMessages turns the Volley error into a key string, and three keys
						// are mapped to network toasts. Any other key, or null, produces no
						// message. The same mapping is repeated in the other two request methods.
						String errormsg = ErrorMessages.getErrorMessage(
								error, ShareAppActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showToast(ShareAppActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showToast(ShareAppActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showToast(ShareAppActivity.this,
										R.string.network_slow);
							}
						}
					}

				});
		requestQueue.add(proposalRequest);

	}

	/**
	 * 接听二维码回传数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked: any RESULT_OK result puts the "recommend_code" extra
		// into the input field. Only the scanner is started for a result here (request code 23).
		switch (resultCode) {
		case RESULT_OK:
			recomCodeInput.setText(data.getStringExtra("recommend_code"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The keyboard is hidden after finish(); this still works because finish only
			// schedules the activity to close and the window token is still valid.
			finish();
			inputMethodManager.hideSoftInputFromWindow(recomCodeInput.getWindowToken(), 0);
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is KeyEvent.KEYCODE_BACK; the keyboard is hidden before the default handling
		// closes the activity.
		if(keyCode == 4){
			inputMethodManager.hideSoftInputFromWindow(recomCodeInput.getWindowToken(), 0);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart("Transaction_trackingActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd("Transaction_trackingActivity");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception during cleanup is swallowed, so a failed cancel cannot break destruction.
		// Setting viewPager to null means no pager call may run after this point.
		try {
			viewPager.removeAllViews();
			viewPager = null;
			if (pendingTrackRequest != null) {
				pendingTrackRequest.cancel();
			}
			if (pendingRequest != null) {
				pendingRequest.cancel();
			}
		} catch (Exception e) {
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Moves the radio tabs to match a swipe. The resulting onCheckedChanged calls
			// setCurrentItem on the page that is already showing, so the two listeners do not
			// loop.
			switch (arg0) {
			case 0:
				tabGroup.check(R.id.rb1);
				break;
			case 1:
				tabGroup.check(R.id.rb2);
				break;
			}
		}
	}

	private class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// For either tab, this switches the pager page, swaps the white and main-colour text
			// colours between the tabs, and retries the share-rule load while loaded is false.
			// Only the invite tab hides the keyboard.
			switch (checkedId) {
			case R.id.rb1:
				Analytics.onEvent(ShareAppActivity.this,"Share_invite_friends");
				inputMethodManager.hideSoftInputFromWindow(
						recomCodeInput.getWindowToken(), 0);
				viewPager.setCurrentItem(0);
				tabInvite.setTextColor(Color.WHITE);
				tabFillCode.setTextColor(getResources().getColor(
						R.color.main_color));
				if (!loaded) {
					showLoading();
					requestShareRule(app.getToken(), app.getUid());
				}
				break;
			case R.id.rb2:
				Analytics.onEvent(ShareAppActivity.this,"Share_fill_in_recommendation_code");
				viewPager.setCurrentItem(1);
				tabInvite.setTextColor(getResources().getColor(
						R.color.main_color));
				tabFillCode.setTextColor(Color.WHITE);
				if (!loaded) {
					showLoading();
					requestShareRule(app.getToken(), app.getUid());
				}
				break;
			}
		}
	}

	/**
	 * Serves the pre-inflated page views rather than creating them. Each page's own View is used
	 * as its key, which is why isViewFromObject compares by identity. It uses the older
	 * PagerAdapter overloads that take a View container.
	 */
	public class PageViewPagerAdapter extends PagerAdapter {
		public List<View> pageList;

		public PageViewPagerAdapter(List<View> mListViews) {
			this.pageList = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageList.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return pageList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageList.get(position), 0);
			return pageList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// Returns null, so the pager saves no adapter state; the pages are rebuilt in
			// onCreate.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The what codes are the ones shareListener sends: -1 for an error, 1 for completion, 2
		// for a cancel. Returning false reports the message as not consumed.
		int what = msg.what;
		switch(what){
		case -1: 
			// 提示分享失败
			ToastUtil.showToast(this, "");
			break;
		case 1: 
			// 提示分享成功
			ToastUtil.showToast(this, "");
			break;
		case 2: 
			// 取消分享
			ToastUtil.showToast(this, "");
			break;
		}
		return false;
	}

	/**
	 * ShareSDK的监听回调函数
	 */
	PlatformActionListener shareListener = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			// Every callback only forwards a code through UIHandler with this activity as the
			// Handler.Callback. The toast is shown from handleMessage rather than inside the SDK
			// callback.
			UIHandler.sendEmptyMessage(-1, ShareAppActivity.this);
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			UIHandler.sendEmptyMessage(1, ShareAppActivity.this);
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			UIHandler.sendEmptyMessage(2, ShareAppActivity.this);
		}
	};
	ProtocolRequest<Protocoltranc_track> pendingTrackRequest;
	ProtocolRequest<Protocoltranc_track> pendingRequest;

	/**
	 * 提交推荐码
	 * */
	private void submitRecommendCode(String token, String userId, String code) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("code", code);
		// Sends the entered code along with the token and userId. Only result code "1" changes the
		// UI: the form is hidden and the success hint is shown. Other result codes just close the
		// loading dialog.
		final ProtocolRequest<ProtocolResultMsg> fillCodeRequest = new ProtocolRequest<ProtocolResultMsg>(
				this, "https://api.example/feedback/fillcode.do", params,
				ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {

					@Override
					public void onResponse(ProtocolResultMsg response) {
						dismissLoadingDialog();
						if (response != null) {
							if (response.getResultCode().equals("1")) {
								String ss = getResources().getString(R.string.Invite_code_share_hint)
												+ app.getRecommendedCode()
												+ getResources().getString(R.string.Invite_code_share_hint_one);
								SpannableStringBuilder style = new SpannableStringBuilder(
										ss);
								// Styles the part of the hint from offset 7 up to 20 characters
								// before the end at 23dp, converted to pixels for
								// AbsoluteSizeSpan. For a 40-character hint that is offsets 7 to
								// 20. The two resource strings plus the code must total at least
								// 27 characters, or setSpan throws because the end comes before
								// the start.
								style.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(ShareAppActivity.this, 23f)),
										7, ss.length() - 20,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								style.setSpan(new ForegroundColorSpan(
										Color.parseColor(getResources().getString(R.color.main_color))),
										7, ss.length() - 20,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								layoutOne.setVisibility(View.GONE);
								layoutTwo.setVisibility(View.VISIBLE);
								hintOneText.setText(style);
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						String errormsg = ErrorMessages.getErrorMessage(
								error, ShareAppActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showToast(ShareAppActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showToast(ShareAppActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showToast(ShareAppActivity.this,
										R.string.network_slow);
							}
						}
					}

				});
		requestQueue.add(fillCodeRequest);
	}

	/**
	 * 判断是否提交过推荐码
	 * 
	 * @param token
	 * @param userId
	 */
	private void checkRecommendCode(String token, String userId) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);
		// Asks whether this user has already filled in a code. Unlike the submit handler, this one
		// toasts the server's message on every non-null response.
		final ProtocolRequest<ProtocolResultMsg> codeCheckRequest = new ProtocolRequest<ProtocolResultMsg>(
				this, "https://api.example/feedback/iscode.do", params,
				ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {

					@Override
					public void onResponse(ProtocolResultMsg response) {
						dismissLoadingDialog();
						if (response != null) {
							ToastUtil.showToast(ShareAppActivity.this,
									response.getResultMsg());
							String ss = getResources().getString(R.string.Invite_code_share_hint)
											+ app.getRecommendedCode()
											+ getResources().getString(R.string.Invite_code_share_hint_one);
							SpannableStringBuilder style = new SpannableStringBuilder(
									ss);
							style.setSpan(new ForegroundColorSpan(
									Color.parseColor(getResources()
											.getString(R.color.main_color))),
									7, ss.length() - 20,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							// Here the size is a raw 60 pixels, not a dp value, so the hint looks
							// different from the one after submitting. The same rule applies: the
							// string must be at least 27 characters long, and the spans are built
							// before the result code is checked.
							style.setSpan(new AbsoluteSizeSpan(60), 7,
									ss.length() - 20,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							// Result code "2" is treated as already filled and shows the hint
							// layout. Any other code shows the input form.
							if (response.getResultCode().equals("2")) {
								layoutOne.setVisibility(View.GONE);
								layoutTwo.setVisibility(View.VISIBLE);
								hintOneText.setText(style);
							} else {
								layoutOne.setVisibility(View.VISIBLE);
								layoutTwo.setVisibility(View.GONE);
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						String errormsg = ErrorMessages.getErrorMessage(
								error, ShareAppActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showToast(ShareAppActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showToast(ShareAppActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showToast(ShareAppActivity.this,
										R.string.network_slow);
							}
						}
					}

				});
		requestQueue.add(codeCheckRequest);
	}

}
