/*
 * Shows one coupon pool's details and runs the flows around it: share, use, login, register and
 * real-name certification. Each step is a request on the activity's Volley queue, and the response
 * callback opens the next dialog or screen. onCreate builds an outer pager with one page; that
 * page holds a vertical pager with the detail and record fragments. Button handlers first read the
 * loaded details from the detail fragment. Shared flags carry intent across the asynchronous
 * steps. pendingUseCoupon makes a password login continue to using the coupon instead of sharing.
 * pendingJobPopup makes the job list response open the picker.
 */
package com.elbezo.dd.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.getui.demo.PushDemoReceiver;
import com.mob.tools.utils.UIHandler;
import com.elbezo.dd.R;
import com.elbezo.dd.account.UserDao;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolCouponPoolDetails;
import com.elbezo.dd.http.protocols.ProtocolJob;
import com.elbezo.dd.http.protocols.ProtocolJob.JobList;
import com.elbezo.dd.http.protocols.ProtocolLogin;
import com.elbezo.dd.http.protocols.ProtocolMessageSms;
import com.elbezo.dd.http.protocols.ProtocolRealNameMsg;
import com.elbezo.dd.http.protocols.ProtocolRegister;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.http.protocols.ProtocolSecurities;
import com.elbezo.dd.http.protocols.ProtocolUseCouponMsg;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.helper.HandlerCountDownTimer;
import com.elbezo.dd.common.ActivityUtils;
import com.elbezo.dd.common.Logger;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ImageCacheProvider;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.view.components.detailUtils.FragmentListPagerAdapter;
import com.elbezo.dd.view.components.detailUtils.ViewListPagerAdapter;
import com.elbezo.dd.view.components.detailUtils.view.DetailViewPager;
import com.elbezo.dd.view.components.detailUtils.view.VerticalViewPager;
import com.elbezo.dd.widget.CustomViewPager;
import com.elbezo.dd.widget.DebouncedClickListener;
import com.elbezo.dd.widget.InputLimiter;
import com.elbezo.dd.widget.JobPickerPopup;
import com.elbezo.dd.widget.JobPickerPopup.OnJobSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the Handler.Callback that shareActionListener targets through UIHandler, so share
 * results end up in handleMessage at the bottom of the class.
 */
public class DetailsFragment extends BaseFragmentActivity implements Callback {

	/**
	 * onDestroy cancels whatever request is held in these fields, pushBindRequest aside. A field
	 * holds only the most recent request of its kind, because each call replaces it.
	 */
	private ProtocolRequest<ProtocolLogin> registerLoginRequest;
	private ProtocolRequest<ProtocolLogin> loginRequest;
	private ProtocolRequest<ProtocolUseCouponMsg> useCouponRequest;
	private ProtocolRequest<ProtocolResultMsg> addVRequest;
	private ProtocolRequest<ProtocolMessageSms> sendSmsRequest;
	private ProtocolRequest<ProtocolResultMsg> checkMobileRequest;
	private ProtocolRequest<ProtocolJob> jobListRequest;
	private ProtocolRequest<ProtocolLogin> pendingRequest;
	private ProtocolRequest<ProtocolRegister> registerRequest;
	private ProtocolRequest<ProtocolResultMsg> pushBindRequest;

	/**
	 * Filled from a successful sendSmsCode response and sent by register as validateId next to the
	 * typed code. It stays empty until an SMS has actually been sent.
	 */
	private String messageSmsId = "";

	private LayoutInflater layoutInflater;
	/**
	 * Filled in the same order as jobs, so a picker position indexes both lists. Each successful
	 * job list response appends to it.
	 */
	List<String> jobNames = new ArrayList<String>();
	private List<JobList> jobs = new ArrayList<JobList>();
	/**
	 * Set by the job picker. The certification button refuses with a toast while this is empty.
	 */
	private String selectedJobId = "";
	/**
	 * Set when the occupation row is tapped before any job names have arrived, so that the job
	 * list response opens the picker itself.
	 */
	private boolean pendingJobPopup = false;
	/**
	 * True once the login dialog has been built once. Later builds clear loginViews before adding
	 * the new login and register pages, so the pager always sees exactly two pages.
	 */
	private boolean loginViewsCreated = false;
	/**
	 * Tells a successful password login where to go next. The use button sets it to true before
	 * showing the login dialog; the share button resets it to false.
	 */
	private boolean pendingUseCoupon = false;

	/**
	 * Assigned as a side effect of createPagerViews. onCreate depends on that happening before
	 * createFragments and the fragment adapter use it.
	 */
	private VerticalViewPager verticalPager;

	private EditText loginPhone, loginPassword, registerPhone, registerCode,
			registerPassword, nicknameInput, realNameInput;
	private TextView sendSmsButton;
	/**
	 * Register form values captured on each register tap. They are fields so the anonymous click
	 * listener can fill them.
	 */
	private String phoneText, codeText, passwordText, nicknameText;

	private View loginView, registerView, certificationView;
	private CustomViewPager loginViewPager;
	private List<View> loginViews = new ArrayList<View>();
	private Dialog loginDialog, shareDialog, certificationDialog, findDialog;
	private CheckBox loginRegisterSwitch;
	private TextView loginFlagText, occupationText;
	private InputMethodManager inputMethodManager;
	private EditText shareFindInput;
	/**
	 * couponPoolId comes from the launching intent's extras and is sent with every coupon request.
	 */
	private String couponPoolId, couponCode, shareTitle, shareText,
			shareLinkUrl, sharePicUrl;

	private DDApplication app;
	private com.elbezo.dd.http.ProtocolRequest<ProtocolSecurities> sendCouponRequest;
	private int screenWidth, screenHeight;
	private DetailViewPager detailPager; // 存放 页面容器
	private ImageView backButton, certificationCancel; // 返回按钮
	private TextView shareButton, useCouponButton; // 分享与使用按钮
	private CouponPoolFragment couponDetailFragment; // 优惠券详情
	private ProtocolCouponPoolDetails couponDetails;
	private RequestQueue requestQueue;
	private HandlerCountDownTimer smsTimer;
	/**
	 * Remaining SMS countdown in milliseconds, where 60000 means no countdown is in progress.
	 * Being static, it is shared by all instances of this activity, so a new instance can resume a
	 * countdown through restartSmsCountdown.
	 */
	public static long countdownMillis = 60000;

	/**
	 * Drives the send-code button during the SMS countdown. Message what 1 carries the remaining
	 * milliseconds as a Long. Message what -1 restores the label and clickability and resets
	 * countdownMillis.
	 */
	Handler countdownHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Integer division drops the fraction: 42500 ms left becomes 42, which is
				// formatted into the once_again_to_get string.
				long millisUntilFinished = (Long) msg.obj;
				// 剩余时间显示
				final String text = String.format(
						getString(R.string.once_again_to_get),
						millisUntilFinished / 1000);
				sendSmsButton.setText(text);
				// Stored on every tick so restartSmsCountdown can pick the countdown up from here
				// rather than from the full minute.
				countdownMillis = millisUntilFinished;
				sendSmsButton.setClickable(false);
				break;
			case -1:
				sendSmsButton.setClickable(true);
				sendSmsButton.setText(getResources().getString(
						R.string.send_verification_code));
				countdownMillis = 60000;
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Set on the WeChat, Moments and QQ platforms in sendCoupon. Each callback posts -1, 1 or 2 to
	 * this activity through UIHandler, and handleMessage turns that into the failure, success or
	 * cancel toast.
	 */
	PlatformActionListener shareActionListener = new PlatformActionListener() {
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			// 分享失败
			UIHandler.sendEmptyMessage(-1, DetailsFragment.this);
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			// 分享成功
			UIHandler.sendEmptyMessage(1, DetailsFragment.this);
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			// 取消分享
			UIHandler.sendEmptyMessage(2, DetailsFragment.this);
		}
	};

	@Override
	public void onCreate(Bundle savebundle) {
		// Fragments the system kept are not restored: the pager's fragments are built again below
		// with their ids and pager, and this screen reads those same fragments.
		super.onCreate(null);

		// One queue per activity instance. Every request in this class is added to it.
		requestQueue = Volley.newRequestQueue(this);

		UserDao.list(this);

		app = (DDApplication) getApplication();

		inputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// Screen size taken once here and used later to size the share, certification, login and
		// share-code dialogs.
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		screenWidth = d.getWidth();
		screenHeight = d.getHeight();

		// Any exception while handling the intent, starting the sharing SDK or reading the extras
		// is swallowed. In that case couponPoolId stays null.
		try {
			ActivityUtils.handleIntent(this, getIntent());
			ShareSDK.initSDK(this);
			couponPoolId = this.getIntent().getExtras()
					.getString("couponPoolId");
		} catch (Exception e1) {
		}

		layoutInflater = LayoutInflater.from(DetailsFragment.this);

		View view = layoutInflater.inflate(R.layout.detail_fragment, null);
		backButton = (ImageView) view.findViewById(R.id.back);
		detailPager = (DetailViewPager) view.findViewById(R.id.viewPager);
		shareButton = (TextView) view.findViewById(R.id.share);
		useCouponButton = (TextView) view.findViewById(R.id.use_coupon);

		// 设置适配器 - ViewListPagerAdapter
		ViewListPagerAdapter adapter = new ViewListPagerAdapter(
				createPagerViews());
		// The outer pager holds a single page, the one createPagerViews inflated. Building that
		// list as the adapter argument is also what assigns verticalPager.
		detailPager.setAdapter(adapter);

		// Pager positions follow list order: the detail fragment is at 0 and the record fragment
		// at 1.
		List<Fragment> listFragments = createFragments(getIntent().getExtras());
		// 适配器 - FragmentListPagerAdapter
		FragmentListPagerAdapter fragmentAdapter = new FragmentListPagerAdapter(
				this.getSupportFragmentManager(), listFragments);
		verticalPager.setAdapter(fragmentAdapter);

		// The root view is attached only after both adapters are set, so the pagers already have
		// content when the view is laid out.
		setContentView(view);

		useCouponButton.setOnClickListener(mainClickListener);
		backButton.setOnClickListener(mainClickListener);
		shareButton.setOnClickListener(mainClickListener);

		// The job list is fetched up front so the occupation picker can open without waiting. The
		// response dismisses this loading indicator.
		showLoading();
		if (app != null) {
			loadJobList(app.getUid());
		}
	}

	/* 点击弹出框 分享 */
	private void showShareDialog() {
		View layout = LayoutInflater.from(DetailsFragment.this).inflate(
				R.layout.share_dialog, null);
		LinearLayout find = (LinearLayout) layout.findViewById(R.id.find);
		LinearLayout share_right_hint = (LinearLayout) layout
				.findViewById(R.id.share_right_hint);
		LinearLayout fans = (LinearLayout) layout.findViewById(R.id.fans);
		ImageView share_find = (ImageView) layout.findViewById(R.id.share_find);
		ImageView weixin = (ImageView) layout.findViewById(R.id.weixin);
		ImageView wechat = (ImageView) layout.findViewById(R.id.wechat);
		ImageView shortmessage = (ImageView) layout.findViewById(R.id.shortmessage);
		ImageView QQ_Share_find = (ImageView) layout.findViewById(R.id.QQ_Share_find);
		ImageView myfans = (ImageView) layout.findViewById(R.id.myfans);
		Button share_cancel = (Button) layout.findViewById(R.id.share_cancel);

		// For channel type "99" the share-code row, its hint and the fans row are hidden, leaving
		// only the platform icons. Any other type, or details that have not loaded yet, shows all
		// three.
		if (couponDetails != null
				&& couponDetails.getCouponPool().getChannelType()
						.equals("99")) {
			find.setVisibility(View.GONE);
			share_right_hint.setVisibility(View.GONE);
			fans.setVisibility(View.GONE);

		} else {
			find.setVisibility(View.VISIBLE);
			share_right_hint.setVisibility(View.VISIBLE);
			fans.setVisibility(View.VISIBLE);
		}

		// The dialog is shown before its window is sized and given content. AlertDialog installs
		// its own layout when first shown, so setting the content afterwards replaces it. The
		// result spans the full width at the bottom, with wrap-content height.
		shareDialog = new AlertDialog.Builder(DetailsFragment.this,
				R.style.custom_dialog).create();
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.show();
		LayoutParams params = shareDialog.getWindow().getAttributes();
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = screenWidth;
		shareDialog.getWindow().setAttributes(params);
		shareDialog.getWindow().setGravity(Gravity.BOTTOM);
		shareDialog.getWindow().setContentView(layout);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for input fields inside
		// this dialog window.
		shareDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		share_find.setOnClickListener(dialogClickListener);
		weixin.setOnClickListener(dialogClickListener);
		wechat.setOnClickListener(dialogClickListener);
		shortmessage.setOnClickListener(dialogClickListener);
		share_cancel.setOnClickListener(dialogClickListener);
		myfans.setOnClickListener(dialogClickListener);
		QQ_Share_find.setOnClickListener(dialogClickListener);

	}

	/* 点击弹出框 获得V */
	private void showCertificationDialog() {
		// Builds a fresh certification view on each call and reassigns realNameInput and
		// occupationText. Code that touches those fields, such as checkRealName's response and the
		// job picker, must run after this.
		certificationView = LayoutInflater.from(DetailsFragment.this).inflate(
				R.layout.certification_dialog, null);
		realNameInput = (EditText) certificationView
				.findViewById(R.id.ceticication_name);
		// The real name input is capped at 12 characters through InputLimiter.
		InputLimiter.limit(DetailsFragment.this, realNameInput, 12, "");
		RelativeLayout plus_v = (RelativeLayout) certificationView
				.findViewById(R.id.plus_v);
		occupationText = (TextView) certificationView
				.findViewById(R.id.dialog_choice_of_occupation);
		certificationCancel = (ImageView) certificationView
				.findViewById(R.id.celbrity_cancel);
		Button plus_btn = (Button) certificationView
				.findViewById(R.id.certification_bt);

		certificationDialog = new AlertDialog.Builder(DetailsFragment.this,
				R.style.dialog_anim).create();
		certificationDialog.setCanceledOnTouchOutside(true);
		certificationDialog.show();
		LayoutParams params = certificationDialog.getWindow().getAttributes();
		// Height is two thirds of the screen: a 1920-pixel screen gives (int)(1920 / 1.5) = 1280.
		params.height = (int) (screenHeight / 1.5);
		params.width = screenWidth;
		certificationDialog.getWindow().setAttributes(params);
		certificationDialog.getWindow().setGravity(Gravity.BOTTOM);
		certificationDialog.getWindow().setContentView(certificationView);
		certificationDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The occupation row, submit button and close icon all go to mainClickListener, which
		// tells them apart by view id.
		plus_v.setOnClickListener(mainClickListener);
		plus_btn.setOnClickListener(mainClickListener);
		certificationCancel.setOnClickListener(mainClickListener);

	}

	/* 分享码弹出框 */
	private void bindCouponDialog(View convertView) {
		TextView conner_sure, conner_cancel;
		conner_sure = (TextView) convertView.findViewById(R.id.conner_sure);
		conner_cancel = (TextView) convertView.findViewById(R.id.conner_cancel);
		NetworkImageView mCouponLogo = (NetworkImageView) convertView
				.findViewById(R.id.coupon_imageview);
		TextView mTitle = (TextView) convertView
				.findViewById(R.id.coupon_title);
		NetworkImageView mCouponType = (NetworkImageView) convertView
				.findViewById(R.id.coupon_type);
		TextView mCouponDescribe = (TextView) convertView
				.findViewById(R.id.coupon_describe);
		ImageView view = (ImageView) convertView
				.findViewById(R.id.coupon_collection);

		// A new ImageLoader is built on each call, backed by the shared ImageCacheProvider cache
		// and this activity's queue.
		ImageLoader imageLoader = new ImageLoader(requestQueue,
				ImageCacheProvider.getImageCache());
		mCouponLogo.setDefaultImageResId(R.drawable.coupon_default);
		mCouponLogo.setErrorImageResId(R.drawable.coupon_default);

		// The URL is set only when non-empty; otherwise the coupon_default image set above stays.
		if (StringUtils.isNotEmpty(couponDetails.getCouponPool().getLogoSmall())) {
			mCouponLogo.setImageUrl(couponDetails.getCouponPool().getLogoSmall(), imageLoader);
		}

		mTitle.setText(couponDetails.getCouponPool().getName());

		if (StringUtils.isNotEmpty(couponDetails.getCouponPool()
				.getSaleIcon())) {
			mCouponType.setImageUrl(couponDetails.getCouponPool().getSaleIcon(),imageLoader);
		}

		mCouponDescribe
				.setText(couponDetails.getCouponPool().getSaleLable());

		conner_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The typed share code goes out as the comment of a type "1" sendCoupon call. That
				// response only shows a toast and starts no platform share.
				String share_find = shareFindInput.getText().toString();
				inputMethodManager.hideSoftInputFromWindow(
						shareFindInput.getWindowToken(), 0); // 强制隐藏键盘
				findDialog.dismiss();
				// Nothing is sent when the activity started without a couponPoolId. Otherwise a
				// logged-out user is sent to LoginActivity instead.
				if (!StringUtils.isEmpty(couponPoolId)) {
					app = (DDApplication) getApplication();
					if (app != null && app.isLoggedIn()) {
						sendCoupon(app.getUid(), couponPoolId, "1", share_find,
								"1");
					} else {
						openActivity(DetailsFragment.this,LoginActivity.class);
						overridePendingTransition(R.anim.in_to_top,R.anim.to_static);
					}
				}

			}
		});
		conner_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(
						shareFindInput.getWindowToken(), 0); // 强制隐藏键盘
				findDialog.dismiss();
			}
		});

	}

	/** 创建每个选项卡对应的view对象 加载选项卡内容 **/
	private List<View> createPagerViews() {
		View view = layoutInflater.inflate(R.layout.viewpager_one, null);
		verticalPager = (VerticalViewPager) view.findViewById(R.id.check_one);
		List<View> mList = new ArrayList<View>();
		mList.add(view);
		return mList;
	}

	/** 创建viewpager对应的Fragment 加载详情与记录内容 **/
	private List<Fragment> createFragments(Bundle bundle) {
		List<Fragment> listFragments = new ArrayList<Fragment>();
		couponDetailFragment = new CouponPoolFragment(couponPoolId,
				verticalPager);// 详情
		listFragments.add(couponDetailFragment);

		NoteFragment pageSecondFragment = new NoteFragment();// 记录
		listFragments.add(pageSecondFragment);

		return listFragments;

	}

	/**
	 * Handles the share dialog's buttons and the login dialog's close icon. Each platform button
	 * sends a different type to sendCoupon: "5" Moments, "4" WeChat, "3" SMS and "6" QQ.
	 * sendCoupon's response picks the sharing platform by that same type.
	 */
	OnClickListener dialogClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.wechat:// 微信朋友圈
				PageTracker.onEvent(DetailsFragment.this, "Circle_of_friends");
				sendCoupon(app.getUid(), couponPoolId, "5", "", "");
				break;
			case R.id.weixin:// 微信
				PageTracker.onEvent(DetailsFragment.this, "WeChat");
				sendCoupon(app.getUid(), couponPoolId, "4", "", "");
				break;
			case R.id.shortmessage:// 短信
				Logger.info("info", "短信");
				PageTracker.onEvent(DetailsFragment.this, "SMS");
				sendCoupon(app.getUid(), couponPoolId, "3", "", "");
				break;
			case R.id.QQ_Share_find:// QQ
				PageTracker.onEvent(DetailsFragment.this, "QQ_Share");
				sendCoupon(app.getUid(), couponPoolId, "6", "", "");
				break;
			// The whole branch runs inside a try, so any failure while building the share-code
			// dialog is only printed.
			case R.id.share_find:// 分享码
				try{
				PageTracker.onEvent(DetailsFragment.this, "Send_found");
				// Details are read again here because they may have finished loading since the
				// share dialog opened.
				couponDetails = couponDetailFragment.getCouponPoolDetails();
				shareDialog.dismiss();
				View layout = LayoutInflater.from(DetailsFragment.this)
						.inflate(R.layout.share_find_dialog, null);
				RelativeLayout edit_content = (RelativeLayout) layout
						.findViewById(R.id.edit_content);
				shareFindInput = (EditText) layout
						.findViewById(R.id.share_find_dialog);
				findDialog = new AlertDialog.Builder(DetailsFragment.this)
						.create();
				findDialog.setCanceledOnTouchOutside(true);
				// Without details, the dialog content is not bound and the dialog is not shown;
				// the user gets the data_loading toast instead.
				if (couponDetails != null) {
					bindCouponDialog(layout);
				}
				if (findDialog.isShowing()) {
					findDialog.cancel();
				} else {
					if (couponDetails != null) {
						findDialog.show();
					} else {
						ToastUtil.show(DetailsFragment.this,
								R.string.data_loading);
					}
					
				}
				LayoutParams params2 = findDialog.getWindow().getAttributes();
				// For a 1920 by 1080 screen the dialog becomes (int)(1920 / 2.4) = 800 pixels high
				// and (int)(1080 * 0.85) = 918 wide.
				params2.height = (int) (screenHeight / 2.4);
				params2.width = (int) (screenWidth * 0.85);
				findDialog.getWindow().setAttributes(params2);
				findDialog.getWindow().setContentView(layout);
				findDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				// Tapping the text area makes the input focusable, focuses it and shows the
				// keyboard. The flag 2 passed to showSoftInput equals
				// InputMethodManager.SHOW_FORCED.
				edit_content.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						shareFindInput.setFocusable(true);
						shareFindInput.setFocusableInTouchMode(true);
						shareFindInput.requestFocus();
						inputMethodManager.showSoftInput(shareFindInput, 2);
					}
				});
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			// Hands couponPoolId to ShareFansActivity under the same "couponPoolId" key this
			// activity reads from its own intent.
			case R.id.myfans:// 我的粉丝
				PageTracker.onEvent(DetailsFragment.this, "Send_fans");
				shareDialog.dismiss();
				Bundle bundle=new Bundle();
				bundle.putString("couponPoolId", couponPoolId);
				openActivity(DetailsFragment.this, ShareFansActivity.class,bundle);
				break;
			case R.id.share_cancel:
				PageTracker.onEvent(DetailsFragment.this, "Send_cancel");
				shareDialog.dismiss();
				break;
			// The login dialog's close icon is wired to this listener, not to mainClickListener.
			case R.id.login_cancel:
				loginDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * 点击监听器
	 */
	DebouncedClickListener mainClickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			couponDetails = couponDetailFragment.getCouponPoolDetails();
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// Logged-out users get the login dialog. Logged-in users at level "4" get the share
			// dialog once details exist. Other logged-in users go through checkRealName, whose
			// response opens certification.
			case R.id.share:// 分享
				try {
					pendingUseCoupon = false;
					if (app.isLoggedIn()) {
						if (app.getUserLevel().equals("4")) {
							couponDetails = couponDetailFragment
									.getCouponPoolDetails();
							if (couponDetails != null) {
								PageTracker.onEvent(DetailsFragment.this, "send_coupon");
								showShareDialog();
							} else {
								ToastUtil.show(DetailsFragment.this,
										R.string.data_loading);
							}

						} else {
							checkRealName(app.getUid());
						}
					} else {
						showLoginDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// For a logged-in user with loaded details, channel type "99" opens the coupon's jump
			// URL with an ACTION_VIEW intent. Any other type calls useCoupon. A logged-out user
			// has the choice recorded in pendingUseCoupon before the login dialog opens.
			case R.id.use_coupon:
				if (app.isLoggedIn()) {
					if (couponDetails != null) {
						if (!couponDetails.getCouponPool().getChannelType()
								.equals("99")) {
							PageTracker.onEvent(DetailsFragment.this, "use_coupon");
							showLoading();
							useCoupon(app.getUid(), couponPoolId);
						} else {
							Uri uri = Uri.parse(couponDetails.getCouponPool()
									.getJumpUrl());
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}

					} else {
						ToastUtil.show(DetailsFragment.this, R.string.data_loading);
					}
				} else {
					pendingUseCoupon = true;
					showLoginDialog();
				}
				break;
			// Checks run in order and the first failure shows its toast. An empty phone, a phone
			// of any length but 11 (a 10-character entry gets phone_length), or an empty password
			// stops the login.
			case R.id.login_bt:
				PageTracker.onEvent(DetailsFragment.this, "Login");
				String str_password = loginPassword.getText().toString();
				String str_phone = loginPhone.getText().toString();
				if (StringUtils.isEmpty(str_phone)) {
					ToastUtil.show(DetailsFragment.this, R.string.phone_unnull);
				} else if (str_phone.length() != 11) {
					ToastUtil.show(DetailsFragment.this, R.string.phone_length);
				} else if (StringUtils.isEmpty(str_password)) {
					ToastUtil.show(DetailsFragment.this, R.string.confirm_pass_unnull);
				} else {
					showLoading();
					loginWithPassword(str_phone, str_password);
				}
				break;
			// With job names already loaded, the picker opens right away after hiding the
			// keyboard. Otherwise the flag is set and the list is fetched again, and its response
			// opens the picker.
			case R.id.plus_v:
				if (jobNames.size() > 0) {
					inputMethodManager.hideSoftInputFromWindow(
							realNameInput.getWindowToken(), 0);
					showJobPopup();
				} else {
					pendingJobPopup = true;
					showLoading();
					if (app != null) {
						loadJobList(app.getUid());
					}
				}
				break;
			case R.id.celbrity_cancel:
				certificationDialog.dismiss();
				break;
			// A request is sent only when both a name is typed and a job has been picked.
			case R.id.certification_bt:
				String plus_nickname = realNameInput.getText().toString();
				if (StringUtils.isEmpty(plus_nickname)) {
					ToastUtil.show(DetailsFragment.this, R.string.name_unnull);
				} else if (StringUtils.isEmpty(selectedJobId)) {
					ToastUtil.show(DetailsFragment.this, R.string.please_select_job);
				} else {
					showLoading();
					if (app != null) {
						certifyV(app.getUid(), selectedJobId, plus_nickname);
					}
				}
				break;
			/* 以下为登录、注册对话框处理逻辑 */
			case R.id.register_bt:
				PageTracker.onEvent(DetailsFragment.this, "Register");
				phoneText = registerPhone.getText().toString();
				codeText = registerCode.getText().toString();
				passwordText = registerPassword.getText().toString();
				nicknameText = nicknameInput.getText().toString();
				if (StringUtils.isEmpty(phoneText)) {
					ToastUtil.show(DetailsFragment.this, R.string.phone_unnull);
				} else if (phoneText.length() != 11) {
					ToastUtil.show(DetailsFragment.this, R.string.phone_length);
				} else if (StringUtils.isEmpty(codeText)) {
					ToastUtil.show(DetailsFragment.this, R.string.code_unnull);
				} else if (StringUtils.isEmpty(nicknameText)) {
					ToastUtil.show(DetailsFragment.this, R.string.nickname_unnull);
				} else if (nicknameText.length() < 2) {
					ToastUtil.show(DetailsFragment.this, R.string.nickname_length);
				} else if (!StringUtils.hasNoSpecialChars(nicknameText)) {
					ToastUtil.show(DetailsFragment.this, R.string.nickname_special);
				} else if (StringUtils.isEmpty(passwordText)) {
					ToastUtil.show(DetailsFragment.this, R.string.pass_unnull);
				} else if (passwordText.length() < 6) {
					ToastUtil.show(DetailsFragment.this, R.string.pass_length);
				} else {
					showLoading();
					// The head icon and recommended code go out empty. messageSmsId ties the typed
					// code to the last sent SMS.
					register(nicknameText, "", phoneText, codeText,
							passwordText, messageSmsId, "");
				}

				break;
			// The button is made unclickable before the request so repeated taps cannot send
			// again. The check and send callbacks make it clickable again when something fails.
			case R.id.send_sms:
				String mobile = registerPhone.getText().toString();
				if (StringUtils.isEmpty(mobile)) {
					ToastUtil.show(DetailsFragment.this, R.string.phone_unnull);
				} else if (mobile.length() != 11) {
					ToastUtil.show(DetailsFragment.this, R.string.phone_length);
				} else {
					sendSmsButton.setClickable(false);
					checkMobileAndSendSms(mobile);
				}

				break;
			}
		}

		// Inflates new login and register pages on every call, so text typed into an earlier
		// dialog is not kept. bindLoginViews then points the input fields at the new pages.
		private void showLoginDialog() {

			LayoutInflater inflaterDl = LayoutInflater
					.from(DetailsFragment.this);
			View layout = inflaterDl.inflate(R.layout.share_login, null);
			loginView = inflaterDl.inflate(R.layout.login_view, null);
			registerView = inflaterDl.inflate(R.layout.regist_view, null);
			sendSmsButton = (TextView) registerView.findViewById(R.id.send_sms);
			loginViewPager = (CustomViewPager) layout
					.findViewById(R.id.viewPager);
			loginFlagText = (TextView) layout.findViewById(R.id.login_flag);
			loginRegisterSwitch = (CheckBox) layout
					.findViewById(R.id.button_text);
			ImageView login_cancel = (ImageView) layout.findViewById(R.id.login_cancel);
			loginDialog = new AlertDialog.Builder(DetailsFragment.this,
					R.style.dialog_anim).create();
			loginDialog.setCanceledOnTouchOutside(true);
			loginDialog.show();
			LayoutParams params = loginDialog.getWindow().getAttributes();
			// Same two-thirds-height bottom sheet as the certification dialog.
			params.height = (int) (screenHeight / 1.5);
			params.width = screenWidth;
			loginRegisterSwitch.setText(getResources().getString(
					R.string.regist));
			loginFlagText.setText(getResources().getString(R.string.login));
			loginDialog.getWindow().setAttributes(params);
			loginDialog.getWindow().setGravity(Gravity.BOTTOM);
			loginDialog.getWindow().setContentView(layout);
			// SOFT_INPUT_ADJUST_NOTHING stops the window from resizing or panning when the
			// keyboard opens.
			loginDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			loginDialog
					.getWindow()
					.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

			if (loginViewsCreated) {
				loginViews.clear();
			}

			loginViews.add(loginView);
			loginViews.add(registerView);

			loginViewPager
					.setAdapter(new DetailPagerAdapter_Views(loginViews));
			loginViewPager.setCurrentItem(0);
			loginRegisterSwitch
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking the box switches to the register page and swaps the two
							// labels. It also resumes a partly elapsed SMS countdown. Unchecking
							// returns to the login page.
							if (isChecked) {
								loginRegisterSwitch.setText(getResources()
										.getString(R.string.login));
								loginFlagText.setText(getResources().getString(
										R.string.regist));
								loginViewPager.setCurrentItem(1);
								restartSmsCountdown();
							} else {
								loginRegisterSwitch.setText(getResources()
										.getString(R.string.regist));
								loginFlagText.setText(getResources().getString(
										R.string.login));
								loginViewPager.setCurrentItem(0);
							}
						}

					});

			// The send-code button belongs to the register page inflated above, so it is rewired
			// each time the dialog is rebuilt.
			sendSmsButton.setOnClickListener(mainClickListener);
			login_cancel.setOnClickListener(dialogClickListener);
			bindLoginViews();
			loginViewsCreated = true;

		}

		// Must run after loginView and registerView are inflated. Both layouts use R.id.phone, so
		// each field is looked up in its own page root to get the right one.
		private void bindLoginViews() {
			loginPhone = (EditText) loginView.findViewById(R.id.phone);
			loginPassword = (EditText) loginView.findViewById(R.id.password);
			registerPhone = (EditText) registerView.findViewById(R.id.phone);
			registerCode = (EditText) registerView.findViewById(R.id.verification_code);
			registerPassword = (EditText) registerView.findViewById(R.id.login_password);
			nicknameInput = (EditText) registerView.findViewById(R.id.nickname);
			// The nickname is capped at 12 characters, starting from whatever text the field
			// already holds.
			InputLimiter.limit(DetailsFragment.this, nicknameInput, 12,nicknameInput.getText().toString());

			Button login_bt = (Button) loginView.findViewById(R.id.login_bt);
			login_bt.setOnClickListener(mainClickListener);
			Button regist_bt = (Button) registerView.findViewById(R.id.register_bt);
			regist_bt.setOnClickListener(mainClickListener);
		}

	};

	/**
	 * Registers the push client id for the user after login. Only a response with result code "1"
	 * shows its message, and network errors are ignored.
	 */
	private void bindGetuiClient(String userId, String client_id,
			String client_type) {
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("clientId", client_id);
		params.put("clientType", client_type);
		pushBindRequest = new ProtocolRequest<ProtocolResultMsg>(this,"http://c.coupons.example/getui/getuiSdkUser.modi",
				params, ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {
					@Override
					public void onResponse(ProtocolResultMsg response) {
						if (response != null) {
							if (response.getResultCode().equals("1")) {
								ToastUtil.show(DetailsFragment.this,
										response.getResultMsg());
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		requestQueue.add(pushBindRequest);

	}

	/**
	 * Logs in with the credentials that were just registered. On success it copies the profile
	 * into the application object and persists it, binds the push client, and closes the login
	 * dialog. It then opens certification unless the level is "4", in which case it opens the
	 * share dialog. It does not consult pendingUseCoupon.
	 */
	private void loginAfterRegister(String mobile, String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("password", password);

		registerLoginRequest = new ProtocolRequest<ProtocolLogin>(this,
				"https://c.coupons.example/user/login.modi", params,
				ProtocolLogin.class, new Response.Listener<ProtocolLogin>() {
					@Override
					public void onResponse(ProtocolLogin response) {
						// The server's message is shown for every non-null response, successful or
						// not.
						dismissLoadingDialog();
						if (response != null) {
							ToastUtil.show(DetailsFragment.this,
									response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								DDApplication ac = (DDApplication) getApplication();
								if (ac != null) {
									// The mobile and password saved come from the register form
									// fields. An exception in any setter skips the remaining ones,
									// setLoggedIn included, and is swallowed.
									try {
										ac.setMobile(registerPhone
												.getText().toString());
											ac.setPassword(registerPassword
													.getText().toString());
											ac.setUserId(response.getUserId());
											ac.setNickName(response
													.getNickName());
											ac.setHeadIcon(response.getHeadIcon());
											ac.setJob(response.getJob());
											ac.setLevel(response.getLevel());
											ac.setUserLevel(response.getUserLevel());
											ac.setHonor(response.getHonor());
											ac.setFocusCount(response.getFocusCount());
											ac.setFansCount(response.getFansCount());
											ac.setRecommendedCode(response
													.getRecommendedCode());
											ac.setLoggedIn(true);
									} catch (Exception e) {
									}
								}

								// Auto-login is enabled and the account saved whether or not the
								// profile copy above completed.
								saveAutoLogin(true);
								UserDao.save(DetailsFragment.this,ac);

								bindGetuiClient(ac.getUid(),PushDemoReceiver.getClientId(), "1");
								loginDialog.dismiss();

								if (!ac.getUserLevel().equals("4")) {
									showCertificationDialog();
								} else {
									showShareDialog();
								}
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// ErrorMessages reduces a Volley error to a key. Only the three keys
						// checked here produce a toast; any other key shows nothing.
						String errormsg = ErrorMessages.getErrorMessage(error,DetailsFragment.this);
						if (errormsg.equals("generic_error")) {
							ToastUtil.show(DetailsFragment.this, R.string.network_error);
						}
						if(errormsg.equals("no_internet")) {
							
							ToastUtil.show(DetailsFragment.this, R.string.unnetwork_connection);
						}
						if(errormsg.equals("generic_server_down")) {
							ToastUtil.show(DetailsFragment.this, R.string.network_slow);
							
						}
						dismissLoadingDialog();
					}
				});
		requestQueue.add(registerLoginRequest);
	}

	/**
	 * Password login. On success it fills and saves the user the same way as after registration,
	 * then chooses what comes next from the user level and pendingUseCoupon.
	 */
	private void loginWithPassword(String mobile, String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("password", password);

		loginRequest = new ProtocolRequest<ProtocolLogin>(this, "https://c.coupons.example/user/login.modi",
				params, ProtocolLogin.class,
				new Response.Listener<ProtocolLogin>() {

					@Override
					public void onResponse(ProtocolLogin response) {
						dismissLoadingDialog();
						if (response != null) {
							ToastUtil.show(DetailsFragment.this, response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								DDApplication ac = (DDApplication) getApplication();
								if (ac != null) {
									try {
											ac.setMobile(loginPhone.getText().toString());
											ac.setPassword(loginPassword.getText().toString());
											ac.setUserId(response.getUserId());
											ac.setNickName(response.getNickName());
											ac.setHeadIcon(response.getHeadIcon());
											ac.setJob(response.getJob());
											ac.setLevel(response.getLevel());
											ac.setUserLevel(response.getUserLevel());
											ac.setHonor(response.getHonor());
											ac.setFocusCount(response.getFocusCount());
											ac.setFansCount(response.getFansCount());
											ac.setRecommendedCode(response.getRecommendedCode());
											ac.setLoggedIn(true);
									} catch (Exception e) {
									}
								}

								saveAutoLogin(true);
								UserDao.save(DetailsFragment.this, ac);
								
								bindGetuiClient(ac.getUid(),PushDemoReceiver.getClientId(), "1");
								loginDialog.dismiss();

								// Trace: level "2" with the flag false goes to checkRealName. Flag
								// true with channel type "99" opens the jump URL. Flag true with
								// any other type calls useCoupon. Level "4" with the flag false
								// opens the share dialog.
								if (!ac.getUserLevel().equals("4")
										&& !pendingUseCoupon) {
									checkRealName(ac.getUid());
								} else {
									if (!pendingUseCoupon) {
										showShareDialog();
									} else if (couponDetails != null
											&& couponDetails.getCouponPool().getChannelType().equals("99")) {
										startActivity(new Intent(Intent.ACTION_VIEW,
												Uri.parse(couponDetails.getCouponPool().getJumpUrl())));
									} else {
										useCoupon(ac.getUid(),couponPoolId);
									}
								}
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error, DetailsFragment.this);
						if (errormsg.equals("generic_error")) {
							ToastUtil.show(DetailsFragment.this, R.string.network_error);
						}
						if(errormsg.equals("no_internet")) {
							ToastUtil.show(DetailsFragment.this, R.string.unnetwork_connection);
						}
						if(errormsg.equals("generic_server_down")) {
							ToastUtil.show(DetailsFragment.this, R.string.network_slow);
							
						}
						dismissLoadingDialog();
					}
				});
		requestQueue.add(loginRequest);
	}

	/**
	 * Submits the registration form. On result code "1" it closes the login dialog and chains
	 * loginAfterRegister with the same mobile and password. Any other code shows the server
	 * message.
	 */
	private void register(String nickName, String headIcon, String mobile,
			String validateCode, String password, String validateId,
			String recommend) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("nickName", nickName);
		params.put("headIcon", headIcon);
		params.put("mobile", mobile);
		params.put("validateCode", validateCode);
		params.put("password", password);
		params.put("validateId", validateId);
		params.put("recommendedCode", recommend);

		registerRequest = new ProtocolRequest<ProtocolRegister>(this,"https://c.coupons.example/user/register.modi",
				params, ProtocolRegister.class,new Response.Listener<ProtocolRegister>() {

					@Override
					public void onResponse(ProtocolRegister response) {
						dismissLoadingDialog();

						if (response != null) {
							if (response.getResultCode().equals("1")) {
								loginDialog.dismiss();
								loginAfterRegister(mobile, password);
							} else {
								ToastUtil.show(DetailsFragment.this, response.getResultMsg());
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						String errormsg = ErrorMessages.getErrorMessage(error, DetailsFragment.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(DetailsFragment.this, R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.show(DetailsFragment.this, R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.show(DetailsFragment.this, R.string.network_slow);
							}
						}
					}
				});
		requestQueue.add(registerRequest);
	}

    /**
     * Fetches the occupation list, once at start-up and again when the picker is requested before
     * any names are held. A successful response with at least one job replaces jobs and appends
     * each name to jobNames. It then opens the picker if one is pending.
     */
    private void loadJobList(String userId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);

        jobListRequest = new ProtocolRequest<ProtocolJob>(this, "http://c.coupons.example/job/joblist.modi", params,
                ProtocolJob.class,
                new Response.Listener<ProtocolJob>() {

                    @Override
                    public void onResponse(ProtocolJob response) {
                        dismissLoadingDialog();
                        if (response != null) {
                            // The server message is toasted on every non-null response, including
                            // the one from the start-up fetch.
                            ToastUtil.show(DetailsFragment.this, response.getResultMsg());
                            if (response.getResultCode().equals("1") && response.getJobList().size() > 0) {
                                jobs = response.getJobList();
                                for (int i = 0; i < jobs.size(); i++) {
									jobNames.add(jobs.get(i).getName());
								}
								if (pendingJobPopup && jobNames.size() > 0) {
									showJobPopup();
								}
								
                            }
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errormsg = ErrorMessages.getErrorMessage(error, DetailsFragment.this);
						if (errormsg.equals("generic_error")) {
							ToastUtil.show(DetailsFragment.this, R.string.network_error);
						}
						if(errormsg.equals("no_internet")) {
							ToastUtil.show(DetailsFragment.this, R.string.unnetwork_connection);
						}
						if(errormsg.equals("generic_server_down")) {
							ToastUtil.show(DetailsFragment.this, R.string.network_slow);
							
						}
                        dismissLoadingDialog();
                    }
                });
        requestQueue.add(jobListRequest);
	}

    /**
     * Builds a new picker over jobNames each time. The chosen position indexes jobs directly,
     * relying on both lists sharing the same order. The popup is anchored to plus_flag inside
     * certificationView, so the certification dialog must already exist.
     */
    private void showJobPopup() {
		JobPickerPopup job = new JobPickerPopup(DetailsFragment.this, jobNames);
		job.setOnJobSelectedListener(new OnJobSelectedListener() {
			@Override
			public void onJobSelected(int position) {
				JobList jobName = jobs.get(position);
				occupationText.setText(jobName.getName());
				occupationText.setTextColor(getResources().getColor(R.color.text_main_color));
				selectedJobId = jobName.getId();
			}
		});
		job.reload();
		if (job.isShowing()) {
			job.dismiss();
		} else {
			job.setAnimationStyle(R.style.PopupAnimation);
			job.showAtLocation(
					(View) certificationView.findViewById(R.id.plus_flag),
					Gravity.BOTTOM, 0, 0);
		}

	}

    /**
     * Asks the server about the mobile before sending anything. Result code "1" goes on to
     * sendSmsCode with an empty user id and type "1". Any other code shows the server message and
     * makes the button clickable again.
     */
    private void checkMobileAndSendSms(String mobile) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);

        checkMobileRequest = new ProtocolRequest<ProtocolResultMsg>(this, "https://c.coupons.example/user/selectByMobile.modi",
                params, ProtocolResultMsg.class,
                new Response.Listener<ProtocolResultMsg>() {

                    @Override
                    public void onResponse(ProtocolResultMsg response) {
                        if (response != null) {
                            if (response.getResultCode().equals("1")) {
                                sendSmsCode("", mobile,"1");
                            } else {
                                ToastUtil.show(DetailsFragment.this, response.getResultMsg());
                                sendSmsButton.setClickable(true);
                            }
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        sendSmsButton.setClickable(true);
                        String errormsg = ErrorMessages.getErrorMessage(error, DetailsFragment.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(DetailsFragment.this, R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.show(DetailsFragment.this, R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.show(DetailsFragment.this, R.string.network_slow);
							}
						}
                    }
                });
        requestQueue.add(checkMobileRequest);
    }
    
    /**
     * Requests a verification SMS. On success it starts a countdown from countdownMillis with a
     * 1000 ms step and keeps the returned id for register. On failure the button text and
     * clickability are restored.
     */
    private void sendSmsCode(String userId, String mobile, String type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("mobile", mobile);
        params.put("type", type);

        sendSmsRequest = new ProtocolRequest<ProtocolMessageSms>(this, "https://c.coupons.example/messageSms/sendSms.modi", params,
                ProtocolMessageSms.class,
                new Response.Listener<ProtocolMessageSms>() {

                    @Override
                    public void onResponse(ProtocolMessageSms response) {
                        if (response != null) {
                            if (response.getResultCode().equals("1")) {
                                // The timer field is replaced on every successful send.
                                // restartSmsCountdown does nothing while this field is non-null.
                                smsTimer = new HandlerCountDownTimer(countdownMillis, 1000, countdownHandler);
                                smsTimer.start();
                                messageSmsId = response.getMessageSmsid(); // 获取MessageSmsid
                            } else {
                                sendSmsButton.setClickable(true);
								sendSmsButton.setText(getResources().getString(R.string.send_verification_code));
                            }
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        sendSmsButton.setClickable(true);
						sendSmsButton.setText(getResources().getString(R.string.send_verification_code));
                    }
                });
        requestQueue.add(sendSmsRequest);
    }
    
    /**
     * Submits the real name and chosen job. On success it closes the certification dialog and sets
     * the local user level to "4", so the next share tap goes straight to the share dialog, which
     * opens now.
     */
    private void certifyV(String userId, String jobId, String realName){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("realName", realName);
        params.put("jobId", jobId);

        addVRequest = new ProtocolRequest<ProtocolResultMsg>(this, "http://c.coupons.example/auditUserLevel/addV.modi",
                params, ProtocolResultMsg.class,
                new Response.Listener<ProtocolResultMsg>() {

                    @Override
                    public void onResponse(ProtocolResultMsg response) {
                        dismissLoadingDialog();

                        if (response != null) {
                            ToastUtil.show(DetailsFragment.this, response.getResultMsg());
                            if (response.getResultCode().equals("1")) {
                                certificationDialog.dismiss();
								app.setUserLevel("4");
								showShareDialog();
                            }
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errormsg = ErrorMessages.getErrorMessage(error,DetailsFragment.this);
						if (errormsg.equals("generic_error")) {
							ToastUtil.show(DetailsFragment.this, R.string.network_error);
						}
						if(errormsg.equals("no_internet")) {
							ToastUtil.show(DetailsFragment.this, R.string.unnetwork_connection);
						}
						if(errormsg.equals("generic_server_down")) {
							ToastUtil.show(DetailsFragment.this, R.string.network_slow);
						}
                        dismissLoadingDialog();
                    }
                });
        requestQueue.add(addVRequest);
    }

	/** 赠送优惠券 */
	private void sendCoupon(final String userId, final String couponPoolId,
			final String type, String comment, String fansId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("couponPoolId", couponPoolId);
		params.put("comment", comment);
		params.put("type", type);
		params.put("fansId", fansId);

		sendCouponRequest = new ProtocolRequest<ProtocolSecurities>(this,"http://c.coupons.example/couponFather/sendcouponFather.modi",params,
				ProtocolSecurities.class,new Response.Listener<ProtocolSecurities>() {
					@Override
					public void onResponse(ProtocolSecurities response) {
						dismissLoadingDialog();

						if (response != null) {
							// The share dialog is closed on any non-null response, before the
							// result code is looked at.
							shareDialog.dismiss();
							if (response.getResultCode().equals("1")) {
								shareLinkUrl = response.getUrl();
								shareTitle = response.getTitle();
								sharePicUrl = response.getPic();
								if (type.equals("1")) {
									ToastUtil.show(DetailsFragment.this, response.getResultMsg());
								} else {
									if (type.equals("3")) {
										// For SMS the message body is the share URL itself. The
										// other platforms use the coupon pool name as text.
										shareText = response.getUrl();
										Platform.ShareParams sp = new Platform.ShareParams();
										sp.setText(shareText);
										sp.setShareType(4);
										Platform shortmessage = ShareSDK.getPlatform(ShortMessage.NAME);
										shortmessage.share(sp);
									}else {
										shareText = response.getCouponPoolName();
										if (type.equals("4")) {
											Wechat.ShareParams sp1 = new Wechat.ShareParams();
											sp1.setShareType(4);
											sp1.setTitle(shareTitle);
											sp1.setText(shareText);
											sp1.setImageUrl(sharePicUrl);
											sp1.setUrl(shareLinkUrl);
											Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
											weixin.setPlatformActionListener(shareActionListener);
											weixin.share(sp1);
										} else if(type.equals("5")){
											WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
											sp.setShareType(4);
											sp.setTitle(shareTitle);
											sp.setImageUrl(sharePicUrl);
											sp.setUrl(shareLinkUrl);
											Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
											wechat.setPlatformActionListener(shareActionListener);
											wechat.share(sp);
										}else if(type.equals("6")){
											shareText = response.getCouponPoolName();
											Logger.info("info", shareText);
											Logger.info("info", shareLinkUrl);
											Logger.info("info",shareTitle);
											Logger.info("info",sharePicUrl);
											QQ.ShareParams sp = new QQ.ShareParams();

										    sp.setShareType(4);
										    sp.setTitleUrl(shareLinkUrl); // 标题的超链接
										    sp.setTitle(shareTitle);
										    sp.setText(shareText);
										    sp.setImageUrl(sharePicUrl);
										   
										    Platform qq_share = ShareSDK.getPlatform(QQ.NAME);
										    qq_share.setPlatformActionListener(shareActionListener);//回调 信息
										    qq_share.share(sp);
										}
									}
								}

							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error,DetailsFragment.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(DetailsFragment.this, R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.show(DetailsFragment.this, R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.show(DetailsFragment.this, R.string.network_slow);
							}
						}
						// On error the share dialog is closed as well, so the user is not left on
						// it after a failed request.
						shareDialog.dismiss();
						dismissLoadingDialog();
					}
				});
		requestQueue.add(sendCouponRequest);

	}

	/**
	 * Claims the coupon. On result code "1" it opens the receive result screen with the returned
	 * ids, code and jump URL, then finishes this activity.
	 */
	private void useCoupon(String userId, String couponPoolId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("couponPoolId", couponPoolId);

		useCouponRequest = new ProtocolRequest<ProtocolUseCouponMsg>(
				this,"http://c.coupons.example/coupon/useCoupon.modi", params,
				ProtocolUseCouponMsg.class,
				new Response.Listener<ProtocolUseCouponMsg>() {

					@Override
					public void onResponse(ProtocolUseCouponMsg response) {
						dismissLoadingDialog();
						if (response != null) {
							ToastUtil.show(DetailsFragment.this, response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								String couponId = response.getCouponId();
								couponCode = response.getCouponCode();
								String jumpUrl = response.getJumpUrl();

								Bundle bundle = new Bundle();
								// The validateId key carries the response's couponPoolId, and
								// couponPoolid carries its couponId.
								bundle.putString("validateId",
										response.getCouponPoolId());
								bundle.putString("couponPoolid", couponId);
								bundle.putString("coupon_code", couponCode);
								bundle.putString("jump_url", jumpUrl);

								openActivity(DetailsFragment.this, Receive_resultActivity.class, bundle);
								finish();
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error,DetailsFragment.this);
						if (errormsg.equals("generic_error")) {
							ToastUtil.show(DetailsFragment.this, R.string.network_error);
						}
						if(errormsg.equals("no_internet")) {
							ToastUtil.show(DetailsFragment.this, R.string.unnetwork_connection);
						}
						if(errormsg.equals("generic_server_down")) {
							ToastUtil.show(DetailsFragment.this, R.string.network_slow);
						}
						dismissLoadingDialog();
					}
				});
		requestQueue.add(useCouponRequest);
	}


	/**
	 * Checks whether the user already has a real name on record. Every non-error response opens
	 * the certification dialog first, because that call assigns realNameInput. Result code "1"
	 * then fills the name and locks the field; any other code leaves it editable.
	 */
	private void checkRealName(String userId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        
        ProtocolRequest<ProtocolRealNameMsg> Addvhttp = new ProtocolRequest<ProtocolRealNameMsg>(this, "http://c.coupons.example/auditUserLevel/isrealname.modi", params,
        ProtocolRealNameMsg.class, new Response.Listener<ProtocolRealNameMsg>() {


            @Override
            public void onResponse(ProtocolRealNameMsg response) {
                dismissLoadingDialog();
                showCertificationDialog();
                if (response != null) {
                    if (response.getResultCode().equals("1")) {
                        realNameInput.setText(response.getRealName());
                        realNameInput.setEnabled(false);
                    } else {
                        realNameInput.setEnabled(true);
                    }
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            	String errormsg = ErrorMessages.getErrorMessage(error,DetailsFragment.this);
				if (errormsg != null) {
					if (errormsg.equals("generic_error")) {
						ToastUtil.show(DetailsFragment.this, R.string.network_error);
					}
					if (errormsg.equals("no_internet")) {
						ToastUtil.show(DetailsFragment.this, R.string.unnetwork_connection);
					}
					if (errormsg.equals("generic_server_down")) {
						ToastUtil.show(DetailsFragment.this, R.string.network_slow);
					}
				}
                dismissLoadingDialog();
            }
        });
        requestQueue.add(Addvhttp);
    }

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPause(this);
	}

	/**
	 * Cancels the requests still held in fields. It then empties and releases both pagers. Any
	 * exception along the way is only printed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (sendCouponRequest != null) {

				sendCouponRequest.cancel();
			}
			if (useCouponRequest != null) {

				useCouponRequest.cancel();
			}
			if (addVRequest != null) {
				addVRequest.cancel();
			}
			if (sendSmsRequest != null) {
				sendSmsRequest.cancel();

			}
			if (pendingRequest != null) {
				pendingRequest.cancel();

			}
			if (checkMobileRequest != null) {
				checkMobileRequest.cancel();
			}
			if (jobListRequest != null) {
				jobListRequest.cancel();
			}
			if (loginRequest != null) {
				loginRequest.cancel();
			}
			if (registerRequest != null) {
				registerRequest.cancel();
			}
			if (registerLoginRequest != null) {
				registerLoginRequest.cancel();
			}

			detailPager.removeAllViews();
			detailPager = null;
			verticalPager.removeAllViews();
			verticalPager = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 重新开始计时器 **/
	private void restartSmsCountdown() {
		if (countdownMillis != 60000 && smsTimer == null) {
			sendSmsButton.setClickable(false);
			smsTimer = new HandlerCountDownTimer(countdownMillis, 1000,
					countdownHandler);
			smsTimer.start();
		}
	}

	/**
	 * Pager adapter over a fixed list of ready-made views, used for the two pages of the login
	 * dialog. Each page object is the view itself.
	 */
	public class DetailPagerAdapter_Views extends PagerAdapter {
		public List<View> views;

		public DetailPagerAdapter_Views(List<View> mListViews) {
			this.views = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Removes the page view from the pager's parent group, if there is one, then adds it
			// at index 0 of the pager. Exceptions here are swallowed, and the view is returned
			// either way.
			try {
				ViewGroup viewGroup = (ViewGroup) container.getParent();
				if (viewGroup != null) {
					viewGroup.removeView(views.get(position));
				}

				((ViewPager) container).addView(views.get(position), 0);
			} catch (Exception e) {
			}
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key object.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * No pager state is saved, so the restoreState override above has nothing to read.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	/**
	 * Receives the codes posted by shareActionListener: -1 failure, 1 success, 2 cancel. Returning
	 * false lets the Handler go on to its own handleMessage, as the Handler.Callback contract
	 * specifies.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		int what = msg.what;
		switch (what) {
		case -1: {
			ToastUtil.show(this, "分享失败");
		}
			break;
		case 1: {
			ToastUtil.show(this, "分享成功");

		}
			break;
		case 2: {

			ToastUtil.show(this, "分享取消");
		}
			break;
		}

		return false;
	}
}
