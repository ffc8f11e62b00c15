/*
 * Shows one user's profile: a header filled from a member-center request, and three swipeable
 * pull-to-refresh lists of that user's shared coupons, concerns and fans. onCreate reads the user
 * id and flags from the intent extras, binds the header views, builds the three pager pages and
 * attaches each list's adapter to an in-memory list. Each list follows the same cycle: a pull-down
 * (or a tab switch, which triggers the refreshing state) calls refresh*, which sends a Volley
 * request with start 0. A pull-up calls loadMore*, which sends start equal to the current item
 * count. The response handler clears the list on refresh or appends on load-more, notifies the
 * adapter and resets the loading flag through finish*. onDestroy cancels any pending requests and
 * stops the shared queue.
 */
package com.elbezo.dd.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.analytics.agent.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolFocusList;
import com.elbezo.dd.http.protocols.ProtocolFocusList.FocusList;
import com.elbezo.dd.http.protocols.ProtocolMyCoupon;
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
 * Holds per-list loading and refreshing flags, the request objects and the backing lists; every
 * callback here runs on the main thread, so the flags need no locking.
 */
public class UserPhoneDetailsActivity extends BaseActivity {

	/**
	 * Public and static, so it is shared by every instance; onCreate resets it to false, and while
	 * it is true the back view finishes with RESULT_OK instead of calling exit().
	 */
	public static boolean returnToCaller = false;
	
	private DDApplication app;
	private boolean shareLoading;
	private boolean shareRefreshing;
	private boolean fansLoading;
	private boolean fansRefreshing;
	private boolean concernLoading;
	private boolean concernRefreshing;
	
	private RequestQueue requestQueue;
	/**
	 * The four requests are kept in fields only so onDestroy can cancel whichever ones were
	 * created.
	 */
	private ProtocolRequest<ProtocolMyCoupon> shareRequest;
	private ProtocolRequest<ProtocolFocusList> concernRequest;
	private ProtocolRequest<ProtocolFocusList> fansRequest;
	private ProtocolRequest<ProtocolPersonalCenterCount> centerRequest;
    
	/**
	 * Screen size is read in onCreate before initRefresh, because the concern and fans adapters
	 * take it as constructor arguments.
	 */
	private int screenWidth;
	private int screenHeight;
	
	// 标题栏
	private ImageView backButton;
	private CircleImageView headIcon;
	private NetworkImageView backgroundImage;
	private ImageView verifiedIcon;
	private TextView nickName;
	private TextView jobText;
	private TextView shareCountText;
	private TextView concernCountText;
	private TextView fansCountText;
	private TextView attentionButton;
	/**
	 * Read from the extra keyed "1"; initNotificationManager calls equals on it, so a missing
	 * extra throws there and the catch in onCreate skips the rest of setup.
	 */
	private String fromSelf;
	
	private ScllorTabView tabView;

	private ViewPager viewPager; 
	private List<View> pageViews; 
	
	// 下拉刷新列表
	private PullToRefreshListView shareList;
	private PullToRefreshListView concernList;
	private PullToRefreshListView fansList;
	
	// 列表
	private ListView shareListView;
	private ListView concernListView;
	private ListView fansListView;
	
	// 列表适配器
	private ShareCouponAdapter shareAdapter;
	private FansListAdapter concernAdapter;
	private FansNetworkListAdapter fansAdapter;

	// share数据
	private List<ProtocolMyCoupon.CouponAndCouponPoollist> coupons = new ArrayList<ProtocolMyCoupon.CouponAndCouponPoollist>();
	// concern数据
	private List<FocusList> concernItems = new ArrayList<FocusList>();
	// fans数据
	private List<FocusList> fansItems = new ArrayList<FocusList>();
	// 用户ID
	private String userId;
	
	// 关注状态
	private String concernState = "1";


	/**
	 * Order matters: the layout must be set before any findViewById, views must be bound before
	 * initTabs and initPages use tabView and viewPager, and the screen size must be known before
	 * initRefresh builds the adapters. Any exception is only printed, so the activity can stay
	 * half-initialised.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_details);
		
		try {
			returnToCaller = false;
			
			app = (DDApplication) getApplication();
			
			requestQueue = Volley.newRequestQueue(this);
			
			// 获取用户ID、关注状态和来源标志
            Bundle bundle = this.getIntent().getExtras();
            userId = bundle.getString("userId");
            concernState = bundle.getString("CONCERN_STATE");
            fromSelf = bundle.getString("1");
            
            // 获取屏幕的宽度和高度
			WindowManager manager = this.getWindowManager(); 			
			Display display = manager.getDefaultDisplay(); 
			screenWidth = display.getWidth(); 
			screenHeight = display.getHeight();
			
			// 初始化标题栏
			initNotificationManager();
			
			// 初始化TabView
			initTabs();
			
			// 初始化ViewPager
			initPages();
			
			// 设置刷新
			initRefresh();
			
			// Header request runs independently of the list requests and shares the same queue.
			loadCenterInfo(userId);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	// 初始化标题栏及控件
	private void initNotificationManager() {
		
		// 初始化标题栏
		backButton = (ImageView) findViewById(R.id.back);
		headIcon = (CircleImageView) findViewById(R.id.head_icon);
		backgroundImage = (NetworkImageView) findViewById(R.id.background_imageview);
		attentionButton = (TextView) findViewById(R.id.attention_bt);
		verifiedIcon = (ImageView) findViewById(R.id.add_v);
		nickName = (TextView) findViewById(R.id.nick_name);
		shareCountText = (TextView) findViewById(R.id.share);
		jobText = (TextView) findViewById(R.id.job_name);
		concernCountText = (TextView) findViewById(R.id.concern);
		fansCountText = (TextView) findViewById(R.id.fans);	
	
		tabView = (ScllorTabView) findViewById(R.id.scllorTabView);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// With three pages, a limit of 3 keeps every page attached, so a list keeps its scroll
		// position and data when the user swipes away and back.
		viewPager.setOffscreenPageLimit(3);
		
		backButton.setOnClickListener(onClickListener);
		shareCountText.setOnClickListener(onClickListener);
		concernCountText.setOnClickListener(onClickListener);
		fansCountText.setOnClickListener(onClickListener);
		
		headIcon.setDefaultImageResId(R.drawable.head_portrait120);
		headIcon.setErrorImageResId(R.drawable.head_portrait120);
		
		// 个人信息页面屏蔽 关注 按钮
		if(fromSelf.equals("1")){
			attentionButton.setVisibility(View.GONE);
		}
	}
	
    // 初始化TabView
    private void initTabs(){
    	// Three tabs, one per pager page, starting on the first (share).
    	tabView.setTabNum(3);
    	tabView.setCurrentNum(0);
    	tabView.setSelectedColor(getResources().getColor(R.color.main_color));
    }
	
	// 初始化页面
	private void initPages(){
		
		// 初始化ViewPager页面
		pageViews = new ArrayList<View>(); 
		LayoutInflater mInflater = getLayoutInflater();   
		
		// Inflated with no parent; the pager adapter attaches them when it lays out pages.
		View shareView = mInflater.inflate(R.layout.user_details_share, null);
		View concernView = mInflater.inflate(R.layout.user_details_concern, null);
		View fansView = mInflater.inflate(R.layout.user_details_fans, null);
				
		// All three layouts use the same R.id.listview id, so each lookup must be done on its own
		// inflated view rather than on the activity.
		shareList = (PullToRefreshListView) shareView.findViewById(R.id.listview);
		concernList = (PullToRefreshListView) concernView.findViewById(R.id.listview);
		fansList = (PullToRefreshListView) fansView.findViewById(R.id.listview);
				
		// 添加到页面集合中
		pageViews.add(shareView); 
		pageViews.add(concernView); 
		pageViews.add(fansView); 
		
		// 设置初始页面
		viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		
	}
	
	/**
	 * Mode.BOTH enables pull-down (reload from start 0) and pull-up (load the next page) on all
	 * three lists. Only the share list is put into the refreshing state at startup; the concern
	 * and fans lists first load when their tab is selected.
	 */
	private void initRefresh() {
		
		shareList.setMode(Mode.BOTH);
		
		initShareList();
		shareList.setOnRefreshListener(shareRefreshListener);
		// Posted with a 200 ms delay so the list has been laid out before it enters the refreshing
		// state, which the pull-down listener answers with refreshShare.
		shareList.postDelayed(new Runnable() {

			public void run() {
				shareList.setRefreshing();
			}
		}, 200);
		
		concernList.setMode(Mode.BOTH);
		
		initConcernList();
		concernList.setOnRefreshListener(concernRefreshListener);

		fansList.setMode(Mode.BOTH);
		
		initFansList();
		fansList.setOnRefreshListener(fansRefreshListener);

	}
	
	/**
	 * 分享列表
	 */
    private void initShareList() {
		// Initial last-updated label from the current time; the pull-down listener later replaces
		// it with its own format.
		String label = new SimpleDateFormat(":yy-MM HH:mm ")
				.format(new Date());
		shareList.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		shareListView = shareList.getRefreshableView();
		
		// The adapter reads coupons directly, so later changes to that list show up after
		// notifyDataSetChanged.
		shareAdapter = new ShareCouponAdapter(this, coupons);			
		shareListView.setAdapter(shareAdapter);

		// 设置滚动事件
		shareListView.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView absListView, int scrollState) {}

			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (absListView.getCount() > 2) {
					absListView.getLastVisiblePosition();
					absListView.getCount();
				}
			}
		});

		// 设置点击事件
		shareListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}
		});
	}
	
	
	/**
	 * 刷新分享列表
	 */
	private void refreshShare() {
		if (shareLoading == false) {
			shareLoading = true;
			shareRefreshing = true;
			loadShares(userId, 0);
		}
	}
	
	/**
	 * 加载更多分享
	 */
	private void loadMoreShare() {
		
		if (shareLoading == false) {
			shareRefreshing = false;
			shareLoading = true;
			// Offset paging: with 20 coupons already shown, the next request asks for start = 20.
			loadShares(userId, coupons.size());
		}
	}	
	
	// 加载分享列表
	private void loadShares(String userId, int start) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("start", start);
		
		// Volley delivers both the listener and the error listener on the main thread, so they can
		// touch views and the coupon list directly.
		shareRequest = new ProtocolRequest<ProtocolMyCoupon>(this, "http://api.appserver.example/coupon/sharecouponList.modi", params, ProtocolMyCoupon.class,
				new Response.Listener<ProtocolMyCoupon>() {
					
					@Override
					public void onResponse(ProtocolMyCoupon response) {
						handleResponse(response);
					}
		
					// Handle the returned data and refresh the ShareCouponAdapter
					public void handleResponse(ProtocolMyCoupon response) {

						if (response != null) {
							// The server's message is toasted for every non-null response,
							// whatever its result code.
							ToastUtil.showToast(UserPhoneDetailsActivity.this,response.getResultMsg());						
							if (response.getResultCode().equals("1")) {
								if(shareRefreshing){
									// Only a pull-down clears old items; a pull-up appends to what
									// is already shown.
									coupons.clear();
								}
								// Static field, so the image base path applies to every
								// ShareCouponAdapter instance.
								ShareCouponAdapter.imageBaseUrl = response.getImagePath();
								List<ProtocolMyCoupon.CouponAndCouponPoollist> couponList = response.getCouponAndCouponPoollist();
								coupons.addAll(couponList);
								// A page shorter than 20 items is treated as the last page.
								if(couponList.size() < 20){
									finishShareLoading(false);
								}else{
									finishShareLoading(true);
								}
								
							}
						}

						// Runs for every response, including a null one or a result code other
						// than "1", so the loading flag is always cleared and the refresh
						// indicator hidden.
						finishShareLoading(true);
						shareAdapter.notifyDataSetChanged();
					}

				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {

						// Cleared before the message lookup so the list can be pulled again even
						// when no toast is shown.
						finishShareLoading(false);
						
						// ErrorMessages turns the Volley error into a key; only the three keys
						// below show a toast, and any other key or null shows nothing.
						String errormsg = ErrorMessages.getErrorMessage(error,
								UserPhoneDetailsActivity.this);

						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showToast(UserPhoneDetailsActivity.this,R.string.network_error);	
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showToast(UserPhoneDetailsActivity.this,R.string.unnetwork_connection);	
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showToast(UserPhoneDetailsActivity.this,R.string.network_slow);	
							}
						}

					}
				});
		
		requestQueue.add(shareRequest);
	}

	// 完成刷新
	private void finishShareLoading(boolean mode) {
		
		if (shareList != null) {
			shareList.onRefreshComplete();
			shareList.setMode(Mode.BOTH);
		}
		shareLoading = false;
	}


	/**
	 * 关注列表
	 */
    private void initConcernList() {
		String label = new SimpleDateFormat(":yy-MM HH:mm ")
				.format(new Date());
		concernList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		
		concernListView = concernList.getRefreshableView();

		// Same pattern as the share list, but this adapter also receives the screen size read in
		// onCreate.
		concernAdapter = new FansListAdapter(this, concernItems, screenWidth, screenHeight);
		concernListView.setAdapter(concernAdapter);

		// 设置滚动事件
		concernListView.setOnScrollListener(new OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {}

			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (absListView.getCount() > 2) {
					absListView.getLastVisiblePosition();
					absListView.getCount();
				}
				
			}
		});

		// 设置点击事件
		concernListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
			}
		});
	}
	
	/**
	 * 刷新关注列表
	 */
	private void refreshConcern() {
		if (concernLoading == false) {
			concernLoading = true;
			concernRefreshing = true;
	
			if (app != null) {
				// Flag "1" selects the concern list and flag "2" (in refreshFans) the fans list;
				// both send the viewed userId plus the application's uid as fuserId and an empty
				// keyword.
				loadConcerns(userId, app.getUid(), "", "1", 0);
			}
		}
		
	}
	
	/**
	 * 加载更多关注列表
	 */
	private void loadMoreConcern() {
		
		if (concernLoading == false) {
			concernRefreshing = false;
			concernLoading = true;
	
			if (app != null) {
				// Next concern page starts after the items already loaded, e.g. 40 loaded gives
				// start = 40.
				loadConcerns(userId, app.getUid(), "", "1",  concernItems.size());
			}
		}
	}	

	// 加载关注列表
	private void loadConcerns(String userId, String fuserId, String keywords, String flag, int start) {
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("fuserId", fuserId);
		params.put("keywords", keywords);
		params.put("flag", flag);
		params.put("start", start);
		
		// Same endpoint as loadFans; only the flag parameter and the target list differ.
		concernRequest = new ProtocolRequest<ProtocolFocusList>(this, "http://api.appserver.example/focus/focusList.modi", params, ProtocolFocusList.class,
				new Response.Listener<ProtocolFocusList>() {
					
					@Override
					public void onResponse(ProtocolFocusList response) {
						handleResponse(response);
					}
		
					// Handle the returned data and refresh the concern adapter
					public void handleResponse(ProtocolFocusList response) {

						if (response != null) {
							ToastUtil.showToast(UserPhoneDetailsActivity.this,response.getResultMsg());						
							if (response.getResultCode().equals("1")) {
								// Static field, shared by every FansListAdapter instance.
								FansListAdapter.imageBaseUrl = response.getImagePath();
								
								if(concernRefreshing){
									concernItems.clear();
								}

								// Appended only on result code "1"; concernRefreshing decided
								// above whether the old items were dropped first.
								List<FocusList> couponList = response.getFocusList();
								concernItems.addAll(couponList);
								if(couponList.size() < 20){
									finishConcernLoading(false);
								}else{
									finishConcernLoading(true);
								}
								
							}
						}

						// Always reached, so concernLoading is reset whether or not the response
						// succeeded.
						finishConcernLoading(true);
						concernAdapter.notifyDataSetChanged();
					}

				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {

						// Resets the loading flag first so the user can retry by pulling again.
						finishConcernLoading(false);
						
						String errormsg = ErrorMessages.getErrorMessage(error,
								UserPhoneDetailsActivity.this);

						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showToast(UserPhoneDetailsActivity.this,R.string.network_error);	
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showToast(UserPhoneDetailsActivity.this,R.string.unnetwork_connection);	
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showToast(UserPhoneDetailsActivity.this,R.string.network_slow);	
							}
						}

					}
				});
		
		requestQueue.add(concernRequest);
	}

	// 完成刷新
	private void finishConcernLoading(boolean mode) {
		if (concernList != null) {
			concernList.onRefreshComplete();
			concernList.setMode(Mode.BOTH);
		}
		concernLoading = false;
	}


	/**
	 * 粉丝列表
	 */
    private void initFansList() {		
		String label = new SimpleDateFormat(":yy-MM HH:mm ")
				.format(new Date());
		fansList.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		fansListView = fansList.getRefreshableView();
		// The fans list uses FansNetworkListAdapter rather than FansListAdapter, sized with the
		// same screen dimensions.
		fansAdapter = new FansNetworkListAdapter(this, fansItems, screenWidth, screenHeight);
		fansListView.setAdapter(fansAdapter);

		// 设置滚动事件
		fansListView.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView absListView, int scrollState) {}

			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (absListView.getCount() > 2) {
					absListView.getLastVisiblePosition();
					absListView.getCount();
				}
			}
		});

		// 设置点击事件
		fansListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	
			}
		});
	}
	
	/**
	 * 刷新粉丝列表
	 */
	private void refreshFans() {
		if (fansLoading == false) {
			fansLoading = true;
			fansRefreshing = true;
	
			if (app != null) {
				// Flag "2" asks the shared focus-list endpoint for fans instead of concerns.
				loadFans(userId, app.getUid(), "", "2", 0);
			}
		}
	}
	
	/**
	 * 加载更多粉丝列表
	 */
	private void loadMoreFans() {
		
		if (fansLoading == false) {
			fansRefreshing = false;
			fansLoading = true;
	
			if (app != null) {
				// Load-more offset equals the number of fans already shown.
				loadFans(userId, app.getUid(), "", "2",  fansItems.size());
			}
		}
	}	

	// 加载粉丝列表
	private void loadFans(String userId, String fuserId, String keywords, String flag, int start) {
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("fuserId", fuserId);
		params.put("keywords", keywords);
		params.put("flag", flag);
		params.put("start", start);
		
		fansRequest = new ProtocolRequest<ProtocolFocusList>(this, "http://api.appserver.example/focus/focusList.modi", params, ProtocolFocusList.class,
				new Response.Listener<ProtocolFocusList>() {
					
					@Override
					public void onResponse(ProtocolFocusList response) {
						handleResponse(response);
					}
		
					// Handle the returned data and refresh the fans adapter
					public void handleResponse(ProtocolFocusList response) {

						if (response != null) {
							ToastUtil.showToast(UserPhoneDetailsActivity.this,response.getResultMsg());						
							if (response.getResultCode().equals("1")) {
								// Static field, so it sets the image base path for every
								// FansNetworkListAdapter.
								FansNetworkListAdapter.imageBaseUrl = response.getImagePath();
								
								if(fansRefreshing){
									fansItems.clear();
								}

								List<FocusList> couponList = response.getFocusList();
								fansItems.addAll(couponList);
								if(couponList.size() < 20){
									finishFansLoading(false);
								}else{
									finishFansLoading(true);
								}
								
							}
						}

						// Always reached, so fansLoading is cleared and the indicator hidden for
						// every response.
						finishFansLoading(true);
						fansAdapter.notifyDataSetChanged();
					}

				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {

						finishFansLoading(false);
						
						String errormsg = ErrorMessages.getErrorMessage(error,
								UserPhoneDetailsActivity.this);

						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showToast(UserPhoneDetailsActivity.this,R.string.network_error);	
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showToast(UserPhoneDetailsActivity.this,R.string.unnetwork_connection);	
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showToast(UserPhoneDetailsActivity.this,R.string.network_slow);	
							}
						}

					}
				});
		
		requestQueue.add(fansRequest);
	}

	// 完成刷新
	private void finishFansLoading(boolean mode) {
		// Mirrors finishShareLoading for the fans list.
		if (fansList != null) {
			fansList.onRefreshComplete();
			fansList.setMode(Mode.BOTH);
		}
		fansLoading = false;
	}


	/**
	 * 加载基本信息
	 */
	private void loadCenterInfo(String userId) {
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		
		centerRequest = new ProtocolRequest<ProtocolPersonalCenterCount>(this, "http://api.appserver.example/user/memberCenter.modi", params, ProtocolPersonalCenterCount.class,
				new Response.Listener<ProtocolPersonalCenterCount>() {
					
					@Override
					public void onResponse(ProtocolPersonalCenterCount response) {
						handleResponse(response);
					}
		
					// Handle the returned data and fill in the user info
					public void handleResponse(ProtocolPersonalCenterCount response) {

						if (response != null) {
							ToastUtil.showToast(UserPhoneDetailsActivity.this,response.getResultMsg());						
							if (response.getResultCode().equals("1")) {
				
								// With an empty icon URL the default image set in
								// initNotificationManager stays visible.
								if(StringUtils.isNotEmpty(response.getHeadIcon())){
									loadHeadIcon(response.getHeadIcon());
								}
			
								nickName.setText(response.getNickName());
								jobText.setText(response.getJob());
								// Level "4" shows the verified mark; for other levels the icon
								// keeps its layout visibility.
								if ("4".equals(response.getLevel())){
									verifiedIcon.setVisibility(View.VISIBLE);
								}
								
								// Count plus a localized suffix, e.g. a share count of 12 gives
								// "12" followed by the share label text.
								shareCountText.setText(response.getShareCount() + getResources().getString(R.string.user_details_share));
								concernCountText.setText(response.getFocusCount() + getResources().getString(R.string.user_details_concern));
								fansCountText.setText(response.getFansCount() + getResources().getString(R.string.user_details_fans));
								
								// 只有level为4的用户头像可点击
								if (response.getLevel().equals("4")){
									headIcon.setEnabled(true);
								}else{
									headIcon.setEnabled(false);
								}
							}
						}

					}

				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						
						// The header request has no state to reset, so its error path only shows
						// the mapped toast.
						String errormsg = ErrorMessages.getErrorMessage(error,
								UserPhoneDetailsActivity.this);

						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showToast(UserPhoneDetailsActivity.this,R.string.network_error);	
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showToast(UserPhoneDetailsActivity.this,R.string.unnetwork_connection);	
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showToast(UserPhoneDetailsActivity.this,R.string.network_slow);	
							}
						}

					}
				});
		
		requestQueue.add(centerRequest);
	}
	
	// ViewPager滑动页面响应事件
	public class PageChangeListener implements OnPageChangeListener {
		   
        @Override  
        public void onPageScrollStateChanged(int id) {} 
   
		@Override  
        public void onPageScrolled(int position, float offset, int arg2) {
			// Position is the left page and offset the fraction toward the next, e.g. halfway from
			// share to concern gives position 0 and offset 0.5.
			tabView.updateIndicator(position, offset);
        }
   
        @Override  
        public void onPageSelected(int position) {
   
            // Positions follow the pageViews order built in initPages; each selection schedules a
            // full reload of that page's list.
            switch (position) {
            		case 0:
            			showShareTab();
            			break;
                    case 1:
                       showConcernTab();
                       break;   
                    case 2:
                    	showFansTab();
                       break;
            }
        }   
    } 
    
    // 页签处理
 	private void showShareTab() {

 		// 修改字体颜色
 		shareCountText.setTextColor(getResources().getColor(R.color.main_color));
 		concernCountText.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
 		fansCountText.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
 	
 		// Delayed 200 ms like the initial load, so the page has settled before the list enters its
 		// refreshing state and the pull-down listener reloads it.
 		shareList.postDelayed(new Runnable() {

 			public void run() {
 				shareList.setRefreshing();
 			}
 		}, 200);			
 		
 	}
 	
 	/**
 	 * Highlights the concern count label and reloads the concern list, mirroring showShareTab.
 	 */
 	private void showConcernTab() {
 		  		
 		// 修改字体颜色
 		shareCountText.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
 		concernCountText.setTextColor(getResources().getColor(R.color.main_color));
 		fansCountText.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
 			
 		concernList.postDelayed(new Runnable() {

 			public void run() {
 				concernList.setRefreshing();
 			}
 		}, 200);	
 	}
 	
 	/**
 	 * Highlights the fans count label and reloads the fans list, mirroring showShareTab.
 	 */
 	private void showFansTab() {
 		
 		// 修改字体颜色
 		shareCountText.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
 		concernCountText.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
 		fansCountText.setTextColor(getResources().getColor(R.color.main_color));
 	
 		fansList.postDelayed(new Runnable() {

 			public void run() {
 				fansList.setRefreshing();
 			}
 		}, 200);	
 			
 	}
 	
 	
 	/**
	 * Load head icon and background image
	 *
	 * @param iconUrl
	 */	
	private void loadHeadIcon(String iconUrl){
	    
	    //获得ImageLoader对象
		ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
	    
	    //绑定图片
	    headIcon.setImageUrl(iconUrl, imageLoader); 
	    // Uses the same loader and URL as the head icon.
	    backgroundImage.setImageUrl(iconUrl, imageLoader);
	    
	    //设置透明度
	    backgroundImage.setAlpha(40);
	    
	    backgroundImage.setScaleType(ScaleType.CENTER_CROP);
	}
 	
	// 刷新监听器
	private PullToRefreshBase.OnRefreshListener2<ListView> shareRefreshListener
    		= new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = new SimpleDateFormat(":今天  HH:mm ").format(new Date());
			shareList.getLoadingLayoutProxy().setLastUpdatedLabel(
					label);

			refreshShare();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadMoreShare();
		}
	};	

	// 刷新监听器
	private PullToRefreshBase.OnRefreshListener2<ListView> concernRefreshListener
    		= new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Label is rebuilt from the current time on every pull-down, just before
			// refreshConcern runs.
			String label = new SimpleDateFormat(":今天  HH:mm ").format(new Date());
			concernList.getLoadingLayoutProxy().setLastUpdatedLabel(
					label);

			refreshConcern();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadMoreConcern();				
		}
	};	
	
	// 刷新监听器
	private PullToRefreshBase.OnRefreshListener2<ListView> fansRefreshListener
    		= new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Label is rebuilt from the current time on every pull-down, just before refreshFans
			// runs.
			String label = new SimpleDateFormat(":今天  HH:mm ").format(new Date());
			fansList.getLoadingLayoutProxy().setLastUpdatedLabel(
					label);

			refreshFans();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadMoreFans();				
		}
	};	
	
	
	/**
	 * Debounced handler shared by the back view and the three count labels; the labels double as
	 * tab buttons.
	 */
	DebouncedClickListener onClickListener = new DebouncedClickListener(){
	    public void onDebouncedClick(View v) {
	        // 处理防止重复点击事件
	        switch(v.getId())
	        {
	        case R.id.back:
	        	
	        	// When returnToCaller is set, the activity returns RESULT_OK to its caller instead
	        	// of taking the plain exit path.
	        	if(returnToCaller) {
	        		finishWithResult();
	        		return;
	        	}						
				exit();
	        	
	            break;
	            
	        case R.id.concern:
	        	// Acts only when another page is showing; setCurrentItem also reaches
	        	// onPageSelected, which schedules the same delayed refresh, and the loading flag
	        	// keeps a second request from being sent while the first is pending.
	        	if (viewPager.getCurrentItem() != 1) {
	    			viewPager.setCurrentItem(1);
	    			
	    			concernList.postDelayed(new Runnable() {

	     			   	public void run() {
	     			   		concernList.setRefreshing();
	     			   	}
	     		   	}, 200);
				}
	        	break;
	    		
	        case R.id.share:
	        	// Same switch-and-reload for the share page, position 0.
	        	if (viewPager.getCurrentItem() != 0) {
	    			viewPager.setCurrentItem(0);
	    			
	    			shareList.postDelayed(new Runnable() {

	     			   	public void run() {
	     			   		shareList.setRefreshing();
	     			   	}
	     		   	}, 200);
		   		}
	        	break;
	        case R.id.fans:
	        	// Same switch-and-reload for the fans page, position 2.
	        	if (viewPager.getCurrentItem() != 2) {
	    			viewPager.setCurrentItem(2);
	    			
	    			fansList.postDelayed(new Runnable() {

			  			   	public void run() {
			  			   		fansList.setRefreshing();
			  			   	}
			  		   	}, 200);
		   	   }
	        	break;
	         }
	    }
	};
    
    /**
     * The back key always finishes with RESULT_OK, regardless of returnToCaller; false is returned
     * for every key, reporting it as unhandled.
     */
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        finishWithResult();
		}
		return false;
    }
    
    /**
     * Sets RESULT_OK with an empty intent before exit(), so the caller receives a result but no
     * extras.
     */
    private void finishWithResult() {
    	
    	Intent intent = new Intent();
        setResult(RESULT_OK, intent);
    	exit();
    }

    /**
     * Page start and end use the same name string so the tracker can pair onResume with onPause.
     */
    @Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("UserPhoneDetailsActivity");

		PageTracker.onResume(this);
	}

    @Override
    protected void onPause() {
    	super.onPause();
    	PageTracker.onPageEnd("UserPhoneDetailsActivity");
    	PageTracker.onPause(this);
    }

    /**
     * Cancelling the pending requests means Volley will not deliver their callbacks, so no handler
     * touches this destroyed activity's views; the queue is stopped afterwards because it was
     * created per activity in onCreate.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// 关闭网络请求
    	if (shareRequest != null) {
    		shareRequest.cancel();
		}
    	if (concernRequest != null) {
    		concernRequest.cancel();
		}
    	if (fansRequest != null) {
    		fansRequest.cancel();
		}
    	if (centerRequest != null) {
    		centerRequest.cancel();
		}
    	if (requestQueue != null) {
    		requestQueue.stop();
    	}
    }
	
	
}
