/*
 * Shows another user's profile: a header with avatar, nickname, job and share, follow and fan
 * counts, a follow button, and three pull-to-refresh lists side by side in a ViewPager. onCreate
 * reads level, userId and CONCERN_STATE from the intent extras, builds the views, tabs, pager and
 * lists in that order, then requests the header data; the share list starts refreshing 200 ms
 * later, and each list refreshes again whenever its tab is selected. Each list has a loading flag
 * that drops a second request while one is pending and a refreshing flag that decides whether a
 * response replaces or extends its items, with the current item count sent as the next start.
 * Follow actions update concernState and the static concernChanged flag, which decides on back
 * whether the activity finishes with RESULT_OK so the profile that opened it reloads its list.
 * Opening a nested profile is guarded by the static isNavigating flag, which onDestroy clears;
 * onDestroy also cancels the stored requests and stops the queue.
 */
package com.elbezo.dd.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolConcern;
import com.elbezo.dd.http.protocols.ProtocolFocusList;
import com.elbezo.dd.http.protocols.ProtocolFocusList.FocusList;
import com.elbezo.dd.http.protocols.ProtocolMyCoupon;
import com.elbezo.dd.http.protocols.ProtocolMyCoupon.CouponAndCouponPoollist;
import com.elbezo.dd.http.protocols.ProtocolPersonalCenterCount;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.Mode;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.view.adapter.FansListAdapter;
import com.elbezo.dd.view.adapter.FansNetworkListAdapter;
import com.elbezo.dd.view.adapter.ShareCouponAdapter;
import com.elbezo.dd.view.adapter.ViewListPagerAdapter;
import com.elbezo.dd.view.components.CircleImageView;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ImageCacheProvider;
import com.elbezo.dd.view.components.ScllorTabView;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * showActivity, showActivityForResult, showLoading, dismissLoading and exit are not defined in
 * this class, so they are inherited through BaseActivity.
 */
public class UserDetailsActivity extends BaseActivity{
	
	
	private ImageView backButton;
	
	private TextView shareCountView;
	
	private TextView concernCountView;
	
	private TextView fansCountView;
	
	private DDApplication app;
	
	/**网络访问队列*/
	private RequestQueue requestQueue;
	
	private ScllorTabView tabView;
	
	private ViewPager viewPager;
	
	/**
	 * The three list pages in pager order: index 0 shares, 1 follows, 2 fans. PageChangeListener,
	 * the count-view clicks and onActivityResult all rely on this order.
	 */
	private List<View> pages;
	
	/**
	 * Static and assigned in onCreate, so with nested profiles it refers to the one created most
	 * recently.
	 */
	public static UserDetailsActivity instance = null;
	
	/**
	 * Pixel size of the default display. It sizes the unfollow dialog and is passed to the follow
	 * and fan adapters.
	 */
	private int screenWidth;
	
	private int screenHeight;
	
	/**
	 * The profile being shown. It is sent as userId in every list and header request, and as
	 * focusUserId in follow requests.
	 */
	private String userId;
	/**
	 * Filled by loadUserInfo and used in the unfollow dialog text. Until that response arrives it
	 * is null, which string concatenation prints as "null".
	 */
	private String nickName;
	
	/**记录关注状态，是否需要根据关注状态刷新页面*/
	public static boolean concernChanged = false;
	
	/**离开页面时的关注状态，从下级用户页返回时恢复*/
	private boolean savedConcernChanged;
	
	/**头像*/
	private CircleImageView headIcon;
	
	/**背景图*/
	private NetworkImageView backgroundImage;
	
	/**头部添加加V图标*/
	private ImageView addVIcon;
	
	/**头部昵称*/
	private TextView nickNameView;
	
	/**头部职位*/
	private TextView jobView;
	
	/**头部关注按钮*/
	private TextView attentionButton;
	
	/**分享列表视图*/
	private PullToRefreshListView shareListView;
	
	/**关注列表视图*/
	private PullToRefreshListView concernListView;
	
	/**粉丝列表视图*/
	private PullToRefreshListView fansListView;
	
	/**分享列表视图*/
	private ListView shareList;
	
	/**关注列表视图*/
	private ListView concernList;
	
	/**粉丝列表视图*/
	private ListView fansList;
	
	/**分享列表适配器*/
	private ShareCouponAdapter shareAdapter;
	
	/**关注列表适配器*/
	private FansListAdapter concernAdapter;
	
	/**粉丝列表适配器*/
	private FansNetworkListAdapter fansAdapter;
	
	/**分享列表数据*/
	private List<CouponAndCouponPoollist> shareItems = new ArrayList<CouponAndCouponPoollist>();
	
	/**关注列表数据*/
	private List<FocusList> concernItems = new ArrayList<FocusList>();
	
	/**粉丝列表数据*/
	private List<FocusList> fansItems = new ArrayList<FocusList>();
	
	/**http请求，可用来取消一次网络连接*/
	private ProtocolRequest<ProtocolMyCoupon> shareRequest;
	
	/**http请求，可用来取消一次网络连接*/
	private ProtocolRequest<ProtocolFocusList> concernListRequest;
	
	/**http请求，可用来取消一次网络连接*/
	private ProtocolRequest<ProtocolFocusList> fansListRequest;
	
	/**http请求，可用来取消一次网络连接*/
	private ProtocolRequest<ProtocolPersonalCenterCount> personalCountRequest;
	
	/**http请求，可用来取消一次网络连接*/
	private ProtocolRequest<ProtocolConcern> focusRequest;
	
	/**用户等级*/
	private String level;
	
	/**关注状态*/
	private String concernState = "1";
	
	/**
	 * Static Boolean shared by every instance. A follow or fan row sets it before opening a nested
	 * profile, and any profile's onDestroy clears it. While it is true, row taps on those lists do
	 * nothing.
	 */
	public static Boolean isNavigating = false;
	/**分享列表刷新状态*/
	private boolean shareLoading;
	
	/**关注列表刷新状态*/
	private boolean concernLoading;
	
	/**分享列表刷新状态*/
	private boolean shareRefreshing;
	
	/**关注列表刷新状态*/
	private boolean concernRefreshing;
	
	/**粉丝列表刷新状态*/
	boolean fansLoading;
	/**
	 * True when the pending fans request came from a pull-down, so the response replaces fansItems
	 * instead of appending to them.
	 */
	boolean fansRefreshing;
	
	//包含该路径的地址都是默认头像。
	private String defaultLogoPath = "member_logo/default.png";
	
	//取消关注成功后的标记
	private String concernFlag = "";

	/**
	 * If getExtras returns null, the first getString throws, the catch logs it, and level and
	 * userId stay null while concernState keeps its initial "1". If the bundle exists but lacks
	 * CONCERN_STATE, concernState becomes null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// concernChanged is static, so the reset below also clears it for any profile lower in the
		// stack that opened this one. That profile restores its own value when this one returns.
		setContentView(R.layout.user_details);
		//记录关注状态变化
		concernChanged = false;
		// Published before any view work, so other classes reading instance see this profile as
		// soon as it is created.
		instance = this;
		app = (DDApplication)getApplication();
		// Each profile gets its own Volley queue. Every request below is added to it, and
		// onDestroy stops it after cancelling the stored requests.
		requestQueue = Volley.newRequestQueue(this);
		try{
			Bundle bundle = getIntent().getExtras();
			level = bundle.getString("level");
			userId = bundle.getString("userId");
			concernState = bundle.getString("CONCERN_STATE");
		}catch(Exception e){
			e.printStackTrace();
		}
		// Must be read before initRefresh, because the follow and fan adapters built there receive
		// the width and height.
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();
		screenWidth = width;
		screenHeight = height;
		// Order matters: initViews finds viewPager and the tab view, initViewPager inflates the
		// pages and finds the three list views, and initRefresh attaches adapters and listeners to
		// those lists. loadUserInfo runs last so its response can fill header views that already
		// exist.
		initViews();
		initTabView();
		initViewPager();
		initRefresh();
		loadUserInfo(userId);
	}

	/**
	 * Finds the header views, attaches the shared debounced click listener, and sets the follow
	 * button's first look from level and concernState. Level "4" with state "1" or "3" gets the
	 * grey cancel look, disabled. Level "4" with any other state gets the red follow look,
	 * enabled. Any other level gets a grey follow look, disabled.
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		headIcon = (CircleImageView)findViewById(R.id.head_icon);
		backgroundImage = (NetworkImageView)findViewById(R.id.background_imageview);
		attentionButton = (TextView)findViewById(R.id.attention_bt);
		addVIcon = (ImageView)findViewById(R.id.add_v);
		nickNameView = (TextView)findViewById(R.id.nick_name);
		shareCountView = (TextView)findViewById(R.id.share);
		jobView = (TextView)findViewById(R.id.job_name);
		concernCountView = (TextView)findViewById(R.id.concern);
		fansCountView = (TextView)findViewById(R.id.fans);
		tabView = (ScllorTabView)findViewById(R.id.scllorTabView);
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		// With three pages, a limit of 3 keeps every page attached while swiping, so each list
		// keeps its items and scroll position.
		viewPager.setOffscreenPageLimit(3);
		backButton.setOnClickListener(clickListener);
		attentionButton.setOnClickListener(clickListener);
		shareCountView.setOnClickListener(clickListener);
		concernCountView.setOnClickListener(clickListener);
		fansCountView.setOnClickListener(clickListener);
		// The head_portrait120 drawable shows until loadHeadIcon gives a URL, and again if that
		// image fails to load.
		headIcon.setDefaultImageResId(R.drawable.head_portrait120);
		headIcon.setErrorImageResId(R.drawable.head_portrait120);
		// A null level or concernState throws NullPointerException inside this block. The catch
		// logs it and the button keeps whatever the layout defines.
		try{
			if(level.equals("4")){
				// For example, level "4" with a state of "2" enters this branch and shows an
				// enabled red follow button.
				if(!concernState.equals("1")&&!concernState.equals("3")){
					//未关注
					attentionButton.setBackgroundResource(R.drawable.circle_red_button);
					attentionButton.setTextColor(getResources().getColorStateList(R.color.white));
					attentionButton.setText(getResources().getString(R.string.user_concern));
				}else{
					//已关注，已互相关注
					attentionButton.setBackgroundResource(R.drawable.circle_ash_button);
					attentionButton.setTextColor(getResources().getColorStateList(R.color.circle_red_button));
					attentionButton.setText(getResources().getString(R.string.user_cancel_concern));
					attentionButton.setEnabled(false);
				}
			}else{
				//非认证用户，不可关注
				attentionButton.setBackgroundResource(R.drawable.ash_button);
				attentionButton.setTextColor(getResources().getColorStateList(R.color.white));
				attentionButton.setText(getResources().getString(R.string.user_concern));
				attentionButton.setEnabled(false);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Builds the confirm-unfollow dialog. Confirming dismisses it, shows the loading indicator and
	 * calls followUser; the server's resultFlag in that response decides the button's new look.
	 */
	public void initNotificationManager() {
		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_conner, null);
		final TextView conner_sure = (TextView) layout.findViewById(R.id.conner_sure);
		final TextView dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
		final TextView conner_cancel = (TextView) layout.findViewById(R.id.conner_cancel);
		// The nickname sits between curly quotes written as Unicode escapes.
		dialog_msg.setText("确定取消\u201c" + nickName + "\u201d的关注吗?");
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		// The window attributes and content are changed after show(). Calling setContentView on
		// the window at this point replaces the layout AlertDialog installs when it is first
		// shown.
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		// Sized relative to the screen. For a 1080 by 1920 display this gives 1920 / 4.1 = 468 px
		// high (cast truncates 468.29) and 1080 * 0.75 = 810 px wide.
		params.height = (int) ((screenHeight / 4.1));
		params.width = (int) (screenWidth * 0.75);
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(layout);
		conner_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showLoading();
				// The signed-in uid is the follower and this profile is the target. The same
				// addFocus call serves both follow and unfollow, and the response's resultFlag
				// tells which state resulted.
				followUser(app.getUid(), userId);
			}
		});

		conner_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel also calls dismissLoading, even though showLoading runs only on confirm.
				dismissLoading();
				dialog.dismiss();
			}
		});
	}


	/**
	 * Three tabs, matching the three pager pages, with the first one selected at start.
	 */
	private void initTabView(){
		tabView.setTabNum(3);
		tabView.setCurrentNum(0);
		tabView.setSelectedColor(getResources().getColor(R.color.main_color));
	}
	
	/**
	 * Each page is its own inflated layout holding a list under the same id R.id.listview, so each
	 * list is looked up inside its page's root rather than through the activity.
	 */
	private void initViewPager(){
		pages = new ArrayList<View>();
		LayoutInflater mInflater=getLayoutInflater();  
		View shareView = mInflater.inflate(R.layout.user_details_share, null);
		View concernView = mInflater.inflate(R.layout.user_details_concern, null);
		View fansView = mInflater.inflate(R.layout.user_details_fans, null);
		shareListView = (PullToRefreshListView)shareView.findViewById(R.id.listview);
		concernListView = (PullToRefreshListView)concernView.findViewById(R.id.listview);
		fansListView = (PullToRefreshListView)fansView.findViewById(R.id.listview);
		pages.add(shareView);
		pages.add(concernView);
		pages.add(fansView);
		viewPager.setAdapter(new ViewListPagerAdapter(pages));
		viewPager.setCurrentItem(0);
		// Selection and scroll events from this listener drive both the tab indicator and the
		// per-tab refresh.
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}
	
	/**
	 * Keeps the tab indicator in step with swiping. Each selection recolours the count views and
	 * schedules a refresh of that page's list, so every tab switch reloads from start 0.
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageSelected(int position){
			switch(position){
			    case 0:
			    	highlightShareTab();
			    	break;
			    case 1:
			    	highlightConcernTab();
			    	break;
			    case 2:
			    	highlightFansTab();
			    	break;
			    default:
			    	break;
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int arg2) {
			//滑动时更新视图
			tabView.updateIndicator(position, positionOffset);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {}
		
	}
	
	/**
	 * Mode.BOTH enables both pull-down (refresh) and pull-up (load more) on each list. Only the
	 * share list is refreshed here, 200 ms after posting, once it has been laid out. The follow
	 * and fan lists wait until their tab is selected.
	 */
	private void initRefresh(){
		/*------------分享视图-------------*/
		//下拉刷新和加载更多模式
		shareListView.setMode(Mode.BOTH);
		initShareList();
		//设置刷新事件监听
		shareListView.setOnRefreshListener(shareRefreshListener);
		//启动刷新
		shareListView.postDelayed(new Runnable() {
			   @Override
			   public void run() {
			    shareListView.setRefreshing();
			   }
			  }, 200); 
		/*---------关注视图-------------*/
		concernListView.setMode(Mode.BOTH);
		initConcernList();
		concernListView.setOnRefreshListener(concernRefreshListener);
		/*---------粉丝视图-------------*/
		fansListView.setMode(Mode.BOTH);
		initFansList();
		fansListView.setOnRefreshListener(fansRefreshListener);
	}
	/**分享刷新监听*/
	private OnRefreshListener2<ListView> shareRefreshListener = new OnRefreshListener2<ListView>(){

		// Pull-down stamps the header with the current time and reloads from the start. Pull-up
		// asks for the page after the items already held. The follow and fan listeners below
		// follow the same pattern.
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// The pattern keeps ":今天" and the spaces as literal text around the hour and minute,
			// for example ":今天  14:05 ".
			String ss = new SimpleDateFormat(":今天  HH:mm ").format(new Date());
			shareListView.getLoadingLayoutProxy().setLastUpdatedLabel(ss);
			refreshShareList();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			loadMoreShare();
		}
		
	};
	
	/**关注刷新监听*/
	private OnRefreshListener2<ListView> concernRefreshListener = new OnRefreshListener2<ListView>(){

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			String ss = new SimpleDateFormat(":今天  HH:mm ").format(new Date());
			concernListView.getLoadingLayoutProxy().setLastUpdatedLabel(ss);
			refreshConcernList();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			loadMoreConcern();
		}
		
	};
	/**粉丝刷新监听*/
	private OnRefreshListener2<ListView> fansRefreshListener = new OnRefreshListener2<ListView>(){

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			String ss = new SimpleDateFormat(":今天  HH:mm ").format(new Date());
			fansListView.getLoadingLayoutProxy().setLastUpdatedLabel(ss);
			refreshFansList();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			loadMoreFans();
		}
		
	};
	
	
	/**
	 * The initial label uses the ":yy-MM HH:mm " pattern with a two-digit year and month, until
	 * the first pull-down replaces it with the today-style label.
	 */
	private void initShareList(){
		String ss = new SimpleDateFormat(":yy-MM HH:mm ").format(new Date());
		shareListView.getLoadingLayoutProxy().setLastUpdatedLabel(ss);
		shareList = shareListView.getRefreshableView();
		shareAdapter = new ShareCouponAdapter(this,shareItems);
		shareList.setAdapter(shareAdapter);
		shareList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(view.getCount() <= 2){
					view.getLastVisiblePosition();
					view.getCount();
				}
			}
		});
		shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
				// position - 1 skips one row that the list puts before the data at position 0. For
				// example, tapping the first coupon gives position 1, which is item 0. A tap on
				// position 0 asks for index -1, which throws, and the catch logs it.
				CouponAndCouponPoollist coupon = shareItems.get(position-1);
				Bundle bundle = new Bundle();
                bundle.putString("validateId",coupon.getCouponPoolId());
                bundle.putString("couponPoolid",coupon.getCouponFatherId());
                bundle.putString("1", concernState);
				showActivity(UserDetailsActivity.this,ShareCouponFragmentActivity.class,bundle);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * shareLoading drops a second pull while a request is pending. shareRefreshing tells the
	 * response to clear shareItems before adding, and start 0 asks for the first page.
	 */
	private void refreshShareList(){
		if(!shareLoading){
			shareLoading = true;
			shareRefreshing = true;
			loadShareCoupons(userId,0);
		}
	}
	
	private void loadMoreShare(){
		if(!shareLoading){
			// False, so the response appends to the current items instead of replacing them.
			shareRefreshing = false;
			shareLoading = true;
			// start is the current count. After a first page of 20 items, the next
			// request sends start 20.
			loadShareCoupons(userId,shareItems.size());
		}
	}
	
	/**
	 * Posts userId and start. On result code "1" the items are replaced or extended according to
	 * shareRefreshing, and the adapter's static imageBaseUrl is set from the response. The
	 * comparison with 20 treats 20 items as a full page.
	 */
	private void loadShareCoupons(String userId,int start) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("start", start);
		// Kept in a field so onDestroy can cancel it. Each call overwrites it with the newest
		// share request.
		shareRequest = new ProtocolRequest<ProtocolMyCoupon>(
				this, "http://api.example/coupon/sharecouponList.modi", params, ProtocolMyCoupon.class,
				new Response.Listener<ProtocolMyCoupon>() {
					@Override
					public void onResponse(ProtocolMyCoupon response) {
						handleResponse(response);
					}

					public void handleResponse(ProtocolMyCoupon response) {
						if (response != null) {
							// Shown for every non-null response, whatever its result code.
							ToastUtil.showToast(UserDetailsActivity.this,
									response.getResultMsg());
							String result = response.getResultCode();
							if (result.equals("1")) {
								if(shareRefreshing){
									shareItems.clear();
								}
								// Set on the adapter class before notifyDataSetChanged runs below,
								// so rows drawn after it use this response's image path.
								ShareCouponAdapter.imageBaseUrl = response.getImagePath();
								List<CouponAndCouponPoollist> couponList = response
										.getCouponAndCouponPoollist();
								shareItems.addAll(couponList);
								if (couponList.size() < 20) {
									onShareLoadFinished(false);
								}else{
									onShareLoadFinished(true);
								}

							}
						}
						// Runs for every response, including null and non-"1" codes, so the pull
						// header always closes and shareLoading resets. notifyDataSetChanged then
						// redraws whatever shareItems holds.
						onShareLoadFinished(true);
						shareAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Clears the loading state first so a later pull can retry. The error is
						// then mapped to a key, and only the three keys below show a toast; any
						// other key or null shows nothing.
						onShareLoadFinished(false);
						String errormsg = ErrorMessages.getErrorMessage(error,
								UserDetailsActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showToast(UserDetailsActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showToast(UserDetailsActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showToast(UserDetailsActivity.this,
										R.string.network_slow);
							}
						}
					}
				});
		requestQueue.add(shareRequest);
	}
	
	/**
	 * Ends the pull animation, restores both pull directions, and clears shareLoading so the next
	 * pull or tab switch can send a request.
	 */
	private void onShareLoadFinished(boolean mode){
		//刷新或读取完成后，设置两种模式
		if(shareListView != null){
			shareListView.onRefreshComplete();
			shareListView.setMode(Mode.BOTH);
		}
		shareLoading = false;
	}
	
	/**
	 * Same setup as the share list, but the adapter also receives the screen size, and a row tap
	 * opens that user's profile.
	 */
	private void initConcernList(){
		String ss = new SimpleDateFormat(":yy-MM HH:mm ").format(new Date());
		concernListView.getLoadingLayoutProxy().setLastUpdatedLabel(ss);
		concernList = concernListView.getRefreshableView();
		concernAdapter = new FansListAdapter(this,concernItems,screenWidth,screenHeight);
		concernList.setAdapter(concernAdapter);
		concernList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(view.getCount() <= 2){
					view.getLastVisiblePosition();
					view.getCount();
				}
			}
		});
		concernList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// While isNavigating is true, a tap here does nothing. This blocks a second
					// nested profile from opening before the first has been destroyed.
					if(!isNavigating.equals(true)){
						FocusList focus = concernItems.get(position-1);
						// A row whose mobile matches the signed-in user's opens
						// UserPhoneDetailsActivity, without a result and without setting the
						// guard. Any other row opens a nested UserDetailsActivity with request
						// code 11, which onActivityResult handles.
						if(!focus.getMobile().equals(app.getMobile())) {
							Bundle bundle = new Bundle();
							isNavigating = true;
							bundle.putString("userId", focus.getFocusUserId());
							// The row's status and level become the nested profile's CONCERN_STATE
							// and level, which its initViews uses to style its follow button.
							bundle.putString("CONCERN_STATE", focus.getStatus());
							bundle.putString("level", focus.getLevel());
							showActivityForResult(UserDetailsActivity.this,UserDetailsActivity.class,bundle,11);
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("userId", focus.getFocusUserId());
							bundle.putString("CONCERN_STATE", focus.getStatus());
							bundle.putString("1","1");
							showActivity(UserDetailsActivity.this,UserPhoneDetailsActivity.class,bundle);
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Flag "1" selects the follow list from the focusList endpoint; the fans path sends "2" to the
	 * same endpoint. Start 0 together with concernRefreshing makes the response replace
	 * concernItems.
	 */
	private void refreshConcernList(){
		if(!concernLoading){
			concernLoading = true;
			concernRefreshing = true;
			if(app != null){
				loadConcernList(userId,app.getUid(), "", "1", 0);
			}
			
		}
	}
	
	private void loadMoreConcern(){
		if(!concernLoading){
			concernRefreshing = false;
			concernLoading = true;
			if(app != null){
				loadConcernList(userId,app.getUid(), "", "1", concernItems.size());
			}
		}
	}
	
	/**
	 * userId is the profile being shown and fuserId is the signed-in user. keywords is an empty
	 * string from both callers in this class.
	 */
	private void loadConcernList(String userId,String fuserId,String keywords,String type,int start) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("fuserId", fuserId);
		params.put("keywords", keywords);
		params.put("flag", type);
		params.put("start", start);
		concernListRequest = new ProtocolRequest<ProtocolFocusList>(
				this, "http://api.example/focus/focusList.modi", params, ProtocolFocusList.class,
				new Response.Listener<ProtocolFocusList>() {
					@Override
					public void onResponse(ProtocolFocusList response) {
						handleResponse(response);
					}

					public void handleResponse(ProtocolFocusList response) {
						if (response != null) {
							ToastUtil.showToast(UserDetailsActivity.this,
									response.getResultMsg());
							String result = response.getResultCode();
							if (result.equals("1")) {
								// The image path is stored on the adapter class for every code "1"
								// response, before the items change.
								FansListAdapter.imageBaseUrl = response.getImagePath();
								if(concernRefreshing){
									concernItems.clear();
								}
								List<FocusList> couponList = response
										.getFocusList();
								concernItems.addAll(couponList);
								if (couponList.size() < 20) {
									onConcernLoadFinished(false);
								}else{
									onConcernLoadFinished(true);
								}

							}
						}
						// Runs for every response, so the pull header closes and concernLoading
						// resets even when the code is not "1".
						onConcernLoadFinished(true);
						concernAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onConcernLoadFinished(false);
						String errormsg = ErrorMessages.getErrorMessage(error,
								UserDetailsActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showToast(UserDetailsActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showToast(UserDetailsActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showToast(UserDetailsActivity.this,
										R.string.network_slow);
							}
						}
					}
				});
		requestQueue.add(concernListRequest);
	}
	
	/**
	 * Ends the pull animation, restores both directions, and clears concernLoading so a new pull
	 * or tab switch can load.
	 */
	private void onConcernLoadFinished(boolean mode){
		if(concernListView != null){
			concernListView.onRefreshComplete();
			concernListView.setMode(Mode.BOTH);
		}
		concernLoading = false;
	}
	
	/**
	 * Mirrors the follow list, but uses FansNetworkListAdapter and opens nested profiles with
	 * request code 10.
	 */
	private void initFansList(){
		String ss = new SimpleDateFormat(":yy-MM HH:mm ").format(new Date());
		fansListView.getLoadingLayoutProxy().setLastUpdatedLabel(ss);
		fansList = fansListView.getRefreshableView();
		fansAdapter = new FansNetworkListAdapter(this,fansItems,screenWidth,screenHeight);
		fansList.setAdapter(fansAdapter);
		fansList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(view.getCount() <= 2){
					view.getLastVisiblePosition();
					view.getCount();
				}
			}
		});
		fansList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					if(!isNavigating.equals(true)) {
						FocusList focus = fansItems.get(position-1);
						if(!focus.getMobile().equals(app.getMobile())) {
							Bundle bundle = new Bundle();
							isNavigating = true;
							bundle.putString("userId", focus.getFocusUserId());
							bundle.putString("CONCERN_STATE", focus.getStatus());
							bundle.putString("level", focus.getLevel());
							// Request code 10 marks a profile opened from the fans list, so
							// onActivityResult reloads this list when that profile returns
							// RESULT_OK.
							showActivityForResult(UserDetailsActivity.this,UserDetailsActivity.class,bundle,10);
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("userId", focus.getFocusUserId());
							bundle.putString("CONCERN_STATE", focus.getStatus());
							bundle.putString("1","1");
							showActivity(UserDetailsActivity.this,UserPhoneDetailsActivity.class,bundle);
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Flag "2" asks the shared focusList endpoint for fans instead of follows.
	 */
	private void refreshFansList(){
		if(!fansLoading){
			fansLoading = true;
			fansRefreshing = true;
			if(app != null){
				loadFansList(userId,app.getUid(), "", "2", 0);
			}
		}
	}
	
	private void loadMoreFans(){
		if(!fansLoading){
			fansRefreshing = false;
			fansLoading = true;
			if(app != null){
				loadFansList(userId,app.getUid(), "", "2", fansItems.size());
			}
		}
	}
	
	/**
	 * Same request and response handling as loadConcernList, but it fills fansItems and uses the
	 * fans flags and adapter.
	 */
	private void loadFansList(String userId,String fuserId,String keywords,String flag,int start) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("fuserId", fuserId);
		params.put("keywords", keywords);
		params.put("flag", flag);
		params.put("start", start);
		fansListRequest = new ProtocolRequest<ProtocolFocusList>(
				this, "http://api.example/focus/focusList.modi", params, ProtocolFocusList.class,
				new Response.Listener<ProtocolFocusList>() {
					@Override
					public void onResponse(ProtocolFocusList response) {
						handleResponse(response);
					}

					public void handleResponse(ProtocolFocusList response) {
						if (response != null) {
							ToastUtil.showToast(UserDetailsActivity.this,
									response.getResultMsg());
							String result = response.getResultCode();
							if (result.equals("1")) {
								FansNetworkListAdapter.imageBaseUrl = response.getImagePath();
								if(fansRefreshing){
									fansItems.clear();
								}
								List<FocusList> couponList = response
										.getFocusList();
								fansItems.addAll(couponList);
								if (couponList.size() < 20) {
									onFansLoadFinished(false);
								}else{
									onFansLoadFinished(true);
								}

							}
						}
						// Runs for every response, so the pull header closes and fansLoading
						// resets even when the code is not "1".
						onFansLoadFinished(true);
						fansAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onFansLoadFinished(false);
						String errormsg = ErrorMessages.getErrorMessage(error,
								UserDetailsActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showToast(UserDetailsActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showToast(UserDetailsActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showToast(UserDetailsActivity.this,
										R.string.network_slow);
							}
						}
					}
				});
		requestQueue.add(fansListRequest);
	}
	
	/**
	 * Ends the pull animation, restores both directions, and clears fansLoading.
	 */
	private void onFansLoadFinished(boolean mode){
		if(fansListView != null){
			fansListView.onRefreshComplete();
			fansListView.setMode(Mode.BOTH);
		}
		fansLoading = false;
	}
	
	/**
	 * Fills the header once per onCreate. On code "1" it loads the avatar when the URL is
	 * non-empty, sets the nickname and job, shows the V icon for level "4", writes each count
	 * followed by its label string, and enables the avatar only for level "4".
	 */
	private void loadUserInfo(String userId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		personalCountRequest = new ProtocolRequest<ProtocolPersonalCenterCount>(
				this, "http://api.example/user/memberCenter.modi", params, ProtocolPersonalCenterCount.class,
				new Response.Listener<ProtocolPersonalCenterCount>() {
					@Override
					public void onResponse(ProtocolPersonalCenterCount response) {
						handleResponse(response);
					}

					public void handleResponse(ProtocolPersonalCenterCount response) {
						if (response != null) {
							ToastUtil.showToast(UserDetailsActivity.this,
									response.getResultMsg());
							String result = response.getResultCode();
							if (result.equals("1")) {
								if(StringUtils.isNotEmpty(response.getHeadIcon())){
									loadHeadIcon(response.getHeadIcon());
								}
								nickName = response.getNickName();
								nickNameView.setText(nickName);
								jobView.setText(response.getJob());
								if("4".equals(response.getLevel())){
									addVIcon.setVisibility(View.VISIBLE);
								}
								// Each count is joined to its label by string concatenation. For
								// example, a share count of 12 shows as 12 followed by the share
								// label text.
								shareCountView.setText(response.getShareCount()+getResources().getString(R.string.user_details_share));
								concernCountView.setText(response.getFocusCount()+getResources().getString(R.string.user_details_concern));
								fansCountView.setText(response.getFansCount()+getResources().getString(R.string.user_details_fans));
								if(response.getLevel().equals("4")){
									headIcon.setEnabled(true);
								}else{
									headIcon.setEnabled(false);
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					// Failures only toast. The header keeps its layout defaults and no retry is
					// scheduled.
					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error,
								UserDetailsActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showToast(UserDetailsActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showToast(UserDetailsActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showToast(UserDetailsActivity.this,
										R.string.network_slow);
							}
						}
					}
				});
		requestQueue.add(personalCountRequest);
	}
	
	/**
	 * Called from the unfollow dialog's confirm button. On code "1" the server's resultFlag
	 * becomes the new concernState: flag "1" shows the fans_ash cancel look, and any other flag
	 * shows the red follow look. The button stays enabled in both cases, and concernChanged is set
	 * so back returns RESULT_OK.
	 */
	private void followUser(String userId,String focusUserId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("focusUserId", focusUserId);
		ProtocolRequest<ProtocolConcern> http = new ProtocolRequest<ProtocolConcern>(
				this, "http://api.example/focus/addFocus.modi", params, ProtocolConcern.class,
				new Response.Listener<ProtocolConcern>() {
					@Override
					public void onResponse(ProtocolConcern response) {
						handleResponse(response);
					}

					public void handleResponse(ProtocolConcern response) {
						// Closes the indicator that the dialog's confirm button opened, before
						// looking at the response.
						dismissLoading();
						if (response != null) {
							ToastUtil.showToast(UserDetailsActivity.this,
									response.getResultMsg());
							String result = response.getResultCode();
							if (result.equals("1")) {
								concernFlag = response.getResultFlag();
								concernState = concernFlag;
								if(concernFlag.equals("1")){
									attentionButton.setBackgroundResource(R.drawable.fans_ash_button);
									attentionButton.setTextColor(getResources().getColorStateList(R.color.circle_red_button));
									attentionButton.setText(getResources().getString(R.string.cancel_concern));
								}else{
									attentionButton.setBackgroundResource(R.drawable.circle_red_button);
									attentionButton.setTextColor(getResources().getColorStateList(R.color.white));
									attentionButton.setText(getResources().getString(R.string.user_concern));
								}
								concernChanged = true;
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						String errormsg = ErrorMessages.getErrorMessage(error,
								UserDetailsActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showToast(UserDetailsActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showToast(UserDetailsActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showToast(UserDetailsActivity.this,
										R.string.network_slow);
							}
						}
					}
				});
		requestQueue.add(http);
	}
	
	/**
	 * Called when the follow button is tapped in a state other than "1" or "3". It sends the same
	 * addFocus request as followUser, but flag "1" disables the button with the circle_ash look,
	 * matching how initViews shows a followed profile. The request is kept in focusRequest so
	 * onDestroy can cancel it.
	 */
	private void followUserKeepState(String userId,String focusUserId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("focusUserId", focusUserId);
		focusRequest = new ProtocolRequest<ProtocolConcern>(
				this, "http://api.example/focus/addFocus.modi", params, ProtocolConcern.class,
				new Response.Listener<ProtocolConcern>() {
					@Override
					public void onResponse(ProtocolConcern response) {
						handleResponse(response);
					}

					public void handleResponse(ProtocolConcern response) {
						dismissLoading();
						if (response != null) {
							ToastUtil.showToast(UserDetailsActivity.this,
									response.getResultMsg());
							String result = response.getResultCode();
							if (result.equals("1")) {
								concernFlag = response.getResultFlag();
								concernState = concernFlag;
								if(concernFlag.equals("1")){
									attentionButton.setBackgroundResource(R.drawable.circle_ash_button);
									attentionButton.setTextColor(getResources().getColorStateList(R.color.circle_red_button));
									attentionButton.setText(getResources().getString(R.string.user_cancel_concern));
									//已关注状态，按钮不可点击
									attentionButton.setEnabled(false);
								}else{
									attentionButton.setBackgroundResource(R.drawable.circle_red_button);
									attentionButton.setTextColor(getResources().getColorStateList(R.color.white));
									attentionButton.setText(getResources().getString(R.string.user_concern));
								}
								// Makes back finish with RESULT_OK, so the profile that opened
								// this one refreshes its list.
								concernChanged = true;
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						String errormsg = ErrorMessages.getErrorMessage(error,
								UserDetailsActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showToast(UserDetailsActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showToast(UserDetailsActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showToast(UserDetailsActivity.this,
										R.string.network_slow);
							}
						}
					}
				});
		requestQueue.add(focusRequest);
	}
	
	/**
	 * Gives the share count the main colour, dims the other two, and refreshes the share list 200
	 * ms later. The follow and fan versions below do the same for their own page.
	 */
	private void highlightShareTab(){
		shareCountView.setTextColor(getResources().getColor(R.color.main_color));
		concernCountView.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
		fansCountView.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
		//每次切换tab都重新加载
		shareListView.postDelayed(new Runnable() {
			   @Override
			   public void run() {
			    shareListView.setRefreshing();
			   }
			  }, 200); 
	}
	
	private void highlightConcernTab(){
		shareCountView.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
		concernCountView.setTextColor(getResources().getColor(R.color.main_color));
		fansCountView.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
		//每次切换tab都重新加载
		concernListView.postDelayed(new Runnable() {
			   @Override
			   public void run() {
			    concernListView.setRefreshing();
			   }
			  }, 200); 
	}
	
	private void highlightFansTab(){
		shareCountView.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
		concernCountView.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
		fansCountView.setTextColor(getResources().getColor(R.color.main_color));
		//每次切换tab都重新加载
		fansListView.postDelayed(new Runnable() {
			   @Override
			   public void run() {
			    fansListView.setRefreshing();
			   }
			  }, 200); 
	}
	
	/**
	 * A new ImageLoader over the shared image cache loads the avatar. The background gets the same
	 * image only when the URL does not contain defaultLogoPath. ImageView.setAlpha(int) takes 0 to
	 * 255, so 40 gives about 16% opacity.
	 */
	private void loadHeadIcon(String url) {
		ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
		headIcon.setImageUrl(url, imageLoader);
		
		if(!url.contains(defaultLogoPath))
		{
			//如果不是默认头像，则给背景设置一下
			backgroundImage.setImageUrl(url, imageLoader);
			backgroundImage.setAlpha(40);
			backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}
	
	/**
	 * Back finishes with RESULT_OK when concernChanged is set, and otherwise exits without setting
	 * a result. It returns false for every key without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(concernChanged){
				finishWithResult();
			}else{
				exit();
			}
		}
		return false;
	}
	
	/**
	 * One debounced listener is shared by the back button, the follow button and the three counts.
	 * Tapping a count switches page only if that page is not already shown. The switch also fires
	 * onPageSelected, which schedules its own refresh, and any second load while one is pending is
	 * dropped by that list's loading flag.
	 */
	DebouncedClickListener clickListener  = new DebouncedClickListener() {    
        @Override    
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                	if(concernChanged){
        				finishWithResult();
        			}else{
        				exit();
        			}
                    break;
                case R.id.concern:
                	if(viewPager.getCurrentItem() != 1){
                		viewPager.setCurrentItem(1);
                    	concernListView.postDelayed(new Runnable() {
							   @Override
							   public void run() {
							    concernListView.setRefreshing();
							   }
							  }, 200); 
                	}
                	break;
                case R.id.share:
                	if(viewPager.getCurrentItem() != 0){
                		viewPager.setCurrentItem(0);
                    	shareListView.postDelayed(new Runnable() {
							   @Override
							   public void run() {
							    shareListView.setRefreshing();
							   }
							  }, 200); 
                	}
                	break;
                case R.id.fans:
                	if(viewPager.getCurrentItem() != 2){
                		viewPager.setCurrentItem(2);
                		fansListView.postDelayed(new Runnable() {
							   @Override
							   public void run() {
							    fansListView.setRefreshing();
							   }
							  }, 200); 
                	}
                	break;
                case R.id.attention_bt:
                	// States "1" and "3" are the followed cases in initViews, so the tap asks for
                	// confirmation before unfollowing. Any other state follows directly.
                	if(concernState.equals("1")||concernState.equals("3")) {
                		initNotificationManager();               		
                	} else {
                		followUserKeepState(app.getUid(), userId);
                	}
                	break;
                default:
                	break;
            }
        }    
    };  
	
	/**
	 * The intent is empty; only RESULT_OK matters to the opening profile, which uses it to reload
	 * the list the user came from.
	 */
	private void finishWithResult(){
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		exit();
	}
	 
	/**
	 * Codes 10 (fans) and 11 (follows) mean a nested profile has returned, and that profile's
	 * onCreate had reset the static concernChanged. This profile ORs back the value its onPause
	 * saved. For example, if it had followed someone (true) and the child changed nothing, false
	 * OR true restores true. On RESULT_OK the list matching the code reloads 200 ms later.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 10 || requestCode == 11) {
			concernChanged = concernChanged || savedConcernChanged;
		}
		switch (resultCode){
		 	case Activity.RESULT_OK: {
		 		if(requestCode == 10) {
		 			fansListView.postDelayed(new Runnable() {
						   @Override
						   public void run() {
						    fansListView.setRefreshing();
						   }
						  }, 200);
		 		} else if(requestCode == 11) {
		 			concernListView.postDelayed(new Runnable() {
						   @Override
						   public void run() {
						    concernListView.setRefreshing();
						   }
						  }, 200); 
			 	}
		 		break;
		 	}
		 	default: {
		 		break;
		 	}
		 }
		 
		 super.onActivityResult(requestCode, resultCode, data);
	 }
	
	@Override
	protected void onResume() {
		super.onResume();
		com.b.a.b_2.a("UserDetailsActivity");
		com.b.a.b_2.b(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.b.a.b_2.b("UserDetailsActivity");
		com.b.a.b_2.a(this);
		// Saves the static flag before a nested profile's onCreate can reset it; onActivityResult
		// merges it back when that profile returns.
		savedConcernChanged = concernChanged;
	}
	/**
	 * Runs after the view hierarchy is being torn down, so any list or header callback still
	 * pending must not reach these views.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		//解决返回时无法点击事件问题
		isNavigating = false;
		// Cancelling each stored request keeps Volley from delivering its response to this
		// finished activity. The queue is then stopped so no further requests are dispatched.
		if(shareRequest != null){
			shareRequest.cancel();
		}
		if(concernListRequest != null){
			concernListRequest.cancel();
		}
		if(fansListRequest != null){
			fansListRequest.cancel();
		}
		if(personalCountRequest != null){
			personalCountRequest.cancel();
		}
		if(focusRequest != null){
			focusRequest.cancel();
		}
		if(requestQueue != null){
			requestQueue.stop();
		}
	}
}
