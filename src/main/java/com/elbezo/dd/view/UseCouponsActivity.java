/*
 * Shows the signed-in user's coupons on three swipeable pages, one each for status "1", "2" and
 * "3", all fetched from the same list endpoint. A radio-button tab row and the ViewPager mirror
 * each other: checking a tab moves the pager, and settling on a page checks the matching tab and
 * puts that page's list into its refreshing state. Each page owns a pull-to-refresh list, a
 * backing coupon list, an adapter, a request field and two flags. Pulling down reloads from offset
 * 0 and replaces the data; pulling up requests from the current size and appends. Every request
 * goes through one Volley queue created in onCreate, and onDestroy cancels pending requests and
 * stops that queue.
 */
package com.elbezo.dd.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.analytics.tracker.PageTracker;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elbezo.dd.R;
import com.elbezo.dd.common.ActivityUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolMyCoupon;
import com.elbezo.dd.http.protocols.ProtocolMyCoupon.CouponAndCouponPoollist;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.Mode;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.view.adapter.CouponAdapter;
import com.elbezo.dd.view.adapter.CouponListAdapter;
import com.elbezo.dd.view.adapter.ExpiredCouponAdapter;
import com.elbezo.dd.view.adapter.ViewListPagerAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ScllorTabView;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UseCouponsActivity extends BaseActivity {

	/**
	 * The init calls depend on this order. initNotificationManager looks up the pager, tab strip
	 * and radio group that initTabs and initPages use, and initPages finds the three list views
	 * that setupRefresh configures. The queue and app are assigned first so they exist before any
	 * refresh callback can reach requestUnused, requestUsed or requestExpired.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.use_coupons);
		requestQueue = Volley.newRequestQueue(this);
		ActivityUtils.handleIntent(this, this.getIntent());
		this.app = (DDApplication) this.getApplication();
		this.initNotificationManager();
		this.initTabs();
		this.initPages();
		this.setupRefresh();
	}

	/**
	 * 返回键
	 */
	private ImageView backButton;
	/**
	 * 扫一扫按钮
	 */
	private ImageView qrCodeButton;// 扫描二维码按钮
	/**
	 * 标题选项组
	 */
	private RadioGroup tabGroup;
	/**
	 * 未使用标签
	 */
	private RadioButton unusedTabButton;
	/**
	 * 已使用标签
	 */
	private RadioButton usedTabButton;
	/**
	 * 已过期标签
	 */
	private RadioButton expiredTabButton;
	/**
	 * Indicator strip under the tabs. initTabs sets its tab count, and onPageScrolled moves it
	 * while the pager is dragged.
	 */
	private ScllorTabView tabView;
	
	private ViewPager viewPager;

	/**
	 * Page views in pager order: index 0 unused, 1 used, 2 expired. TabCheckedListener and
	 * PageChangeListener both rely on this same 0/1/2 order.
	 */
	private List<View> pageViews;

	/**
	 * 绑定事件,
	 */
	private void initNotificationManager() {
		backButton = (ImageView) findViewById(R.id.back);
		qrCodeButton = (ImageView) findViewById(R.id.qr_code);

		tabGroup = (RadioGroup) this.findViewById(R.id.group);
		unusedTabButton = (RadioButton) tabGroup
				.findViewById(R.id.without_the_use);
		usedTabButton = (RadioButton) tabGroup.findViewById(R.id.has_been_used);
		expiredTabButton = (RadioButton) tabGroup.findViewById(R.id.has_expired);
		
		tabView = (ScllorTabView) findViewById(R.id.scllorTabView);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
		// With a limit of 3 and only three pages, every page stays created while another is shown.
		// Each list therefore keeps its items and scroll position when the user swipes away and
		// back.
		viewPager.setOffscreenPageLimit(3); // 初始化三个页面

		backButton.setOnClickListener(clickListener);
		qrCodeButton.setOnClickListener(clickListener);
		// The listener is registered before the check call below, so the default selection also
		// goes through TabCheckedListener.
		tabGroup.setOnCheckedChangeListener(new TabCheckedListener());
		

		tabGroup.check(R.id.without_the_use);// 默认选择未使用的
		unusedTabButton.setTextColor(Color.WHITE);
	}
	
	private void initTabs(){
		// The count of 3 must match the pages built in initPages, and index 0 matches the page
		// selected first.
		this.tabView.setTabNum(3);
		this.tabView.setCurrentNum(0);
	}


	/**
	 * Maps a checked tab id to page index 0, 1 or 2, logs a tracking event and recolors the labels
	 * so that only the checked tab is white. A tap moves the pager, which calls onPageSelected and
	 * then tabGroup.check with the same id. RadioGroup ignores a check of the id that is already
	 * checked, so the two listeners do not loop.
	 */
	private class TabCheckedListener implements
			RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.without_the_use: // 未使用
				PageTracker.trackEvent(UseCouponsActivity.this,
						"Unuse_coupon");
				viewPager.setCurrentItem(0);
				unusedTabButton.setTextColor(Color.WHITE);
				usedTabButton.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
				expiredTabButton.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
				break;
			case R.id.has_been_used: // 已使用
				PageTracker.trackEvent(UseCouponsActivity.this,
						"Use_coupon");
				viewPager.setCurrentItem(1);
				usedTabButton.setTextColor(Color.WHITE);
				unusedTabButton.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
				expiredTabButton.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
				break;

			case R.id.has_expired: // 已过期
				PageTracker.trackEvent(UseCouponsActivity.this,
						"Overdue");
				viewPager.setCurrentItem(2);
				expiredTabButton.setTextColor(Color.WHITE);
				usedTabButton.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
				unusedTabButton.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
				break;
			}
		}
	}

	/**
	 * Keeps the tab row in step with swipes. Each selected page checks its tab and, through the
	 * matching select method, schedules setRefreshing on that page's list.
	 */
	public class PageChangeListener implements OnPageChangeListener {

		/**
		 * Only indexes 0 to 2 exist. Any other value matches no case and changes nothing.
		 */
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				selectUnusedTab();
				break;
			case 1:
				selectUsedTab();
				break;
			case 2:
				selectExpiredTab();
				break;
			}
		}

		/**
		 * Passes the left page index and the fraction scrolled toward the next page. For example,
		 * halfway from page 0 to page 1 gives 0 and 0.5, so the strip follows the finger.
		 */
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			tabView.updateIndicator(arg0, arg1);
		}

		public void onPageScrollStateChanged(int arg0) {
		}

	}

	/**
	 * The three layouts are inflated with no parent and handed to the pager through pageViews.
	 * Every layout uses the same id, R.id.listview, so each list is looked up on its own page view
	 * rather than on the activity.
	 */
	private void initPages() {
		pageViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();

		View withoutTheUseView = mInflater.inflate(R.layout.use_coupons_tab_one,
				null);
		View hasBeenUsedView = mInflater.inflate(R.layout.use_coupons_tab_two,
				null);
		View hasExpiredView = mInflater.inflate(R.layout.use_coupons_tab_three,
				null);

		unusedList = (PullToRefreshListView) withoutTheUseView
				.findViewById(R.id.listview);
		usedList = (PullToRefreshListView) hasBeenUsedView
				.findViewById(R.id.listview);
		expiredList = (PullToRefreshListView) hasExpiredView
				.findViewById(R.id.listview);

		pageViews.add(withoutTheUseView);
		pageViews.add(hasBeenUsedView);
		pageViews.add(hasExpiredView);

		viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
		viewPager.setCurrentItem(0);
		// The page listener is set after the adapter and setCurrentItem(0), so this first
		// selection does not trigger PageChangeListener or a second refresh.
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * Each list accepts both a pull-down (refresh) and a pull-up (load more). Only the unused list
	 * is put into its refreshing state here; the other two reach that state when their page is
	 * selected.
	 */
	private void setupRefresh() {
		unusedList.setMode(Mode.BOTH);
		initUnusedList();
		unusedList.setOnRefreshListener(unusedRefreshListener);

		// Deferred by 200 ms through the view's message queue instead of called inline during
		// onCreate.
		unusedList.postDelayed(new Runnable() {

			@Override
			public void run() {
				unusedList.setRefreshing();
			}
		}, 200);

		usedList.setMode(Mode.BOTH);
		initUsedList();
		usedList.setOnRefreshListener(usedRefreshListener);

		expiredList.setMode(Mode.BOTH);
		initExpiredList();
		expiredList.setOnRefreshListener(expiredRefreshListener);
	}

	// ==========================弹出二维码扫描=========================================
	DebouncedClickListener clickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			// The back button and the scan icon share this listener; it dispatches on the clicked
			// view's id, and any other id does nothing.
			switch (v.getId()) {
			case R.id.back:
				exit();
				break;
			case R.id.qr_code:
				PageTracker.trackEvent(UseCouponsActivity.this,
						"scan");
				showActivity(UseCouponsActivity.this, CaptureActivity.class);
				break;
			}
		}
	};

	// ************************* 未使用 ******************************

	private PullToRefreshListView unusedList;
	/**
	 * Shared by all three pages; onDestroy stops it.
	 */
	private RequestQueue requestQueue;
	/**
	 * request对象
	 */
	private ProtocolRequest<ProtocolMyCoupon> unusedRequest;	
	private CouponAdapter unusedAdapter;
	/**
	 * The same list object is handed to the adapter and changed only in place (clear and addAll),
	 * so the adapter always sees the current data.
	 */
	private List<CouponAndCouponPoollist> unusedCoupons = new ArrayList<CouponAndCouponPoollist>();
	private ListView unusedListView;

	/**
	 * 刷新监听
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> unusedRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		// A pull-down stamps the last-updated label with the current time of day, then reloads the
		// page from offset 0.
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			@SuppressLint("SimpleDateFormat")	String label = new SimpleDateFormat(":今天  HH:mm ")
					.format(new Date());

			unusedList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			refreshUnused();
		}

		// A pull-up appends the next batch after the coupons already shown.
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadMoreUnused();
		}
	};

	/**
	 * Binds the list to its adapter and installs click handling. The initial label uses a
	 * year-month pattern until the first pull-down replaces it with the time of day.
	 */
	private void initUnusedList() {
		unusedListView = unusedList.getRefreshableView();
		unusedAdapter = new CouponAdapter(UseCouponsActivity.this, unusedCoupons);
		String label = new SimpleDateFormat(":yy-MM HH:mm ").format(new Date());

		unusedList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		unusedListView.setAdapter(unusedAdapter);

		// This scroll callback only reads the last visible position and the item count; it stores
		// nothing and changes no state.
		unusedListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view.getCount() > 2) {
					view.getLastVisiblePosition();
					view.getCount();
				}

			}
		});

		unusedListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The position is reduced by one before indexing unusedCoupons, so row
					// position 1 maps to coupon 0. Any exception from the lookup or the launch,
					// such as an out-of-range index, is printed instead of crashing.
					CouponAndCouponPoollist coupon = unusedCoupons
							.get(position - 1);
					// The details screen gets the pool id under "validateId", the coupon id under
					// "couponPoolid" and the status under "2". Changing a key or its pairing
					// changes what that screen receives.
					Bundle bundle = new Bundle();
					bundle.putString("validateId", coupon.getCouponPoolId());
					bundle.putString("couponPoolid", coupon.getCouponId());
					bundle.putString("2", coupon.getStatus());
					showActivity(UseCouponsActivity.this,
							ReceiveCouponDetailsActivity.class, bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * unusedLoading blocks a second request while one is in flight and is cleared only in
	 * finishUnusedLoad. unusedRefreshing tells the response handler whether to replace
	 * unusedCoupons (true) or append to it (false).
	 */
	boolean unusedRefreshing = false;
	boolean unusedLoading = false;

	/**
	 * Ignored while a load is running, so a pull-down during a load-more sends no second request.
	 */
	private void refreshUnused() {
		if (!unusedLoading) {
			unusedLoading = true;
			unusedRefreshing = true;
			if (app != null) {
				requestUnused(app.getUid(), "1", "", 0);
			}
		}
	}

	/**
	 * Uses the current item count as the offset. With 20 coupons shown, start is 20 and the
	 * results are appended after them.
	 */
	private void loadMoreUnused() {
		if (!unusedLoading) {
			unusedRefreshing = false;
			unusedLoading = true;
			if (app != null) {
				requestUnused(app.getUid(), "1", "", unusedCoupons.size());
			}
		}
	}

	/**
	 * Builds the parameter map and queues one request. Volley delivers the listeners on the main
	 * thread, so they may touch the list and adapter directly.
	 */
	private void requestUnused(String userId, String status, String created,
			int start) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("status", status);
		params.put("created ", created);
		params.put("start", start);

		/** 未使用(status="1")的网络请求 */
		unusedRequest = new ProtocolRequest<ProtocolMyCoupon>(
				UseCouponsActivity.this, "https://c.shop.example/coupon/couponList.modi", params,
				ProtocolMyCoupon.class, // 协议类
				new Response.Listener<ProtocolMyCoupon>() {

					// The server message is shown for any non-null response, and the load is
					// finished whatever the result code. Only code "1" changes the data.
					public void onResponse(ProtocolMyCoupon response) {
						if (response != null) {
							ToastUtil.showText(UseCouponsActivity.this,
									response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								// This is a static field, so one image prefix is shared by every
								// CouponAdapter and is replaced by each successful response.
								CouponAdapter.imagePrefix = response
										.getImagePath(); // 图片的前缀

								// Clearing only on a refresh keeps earlier batches during a
								// load-more. For example, 20 shown plus 10 returned gives 30 after
								// a load-more but 10 after a refresh.
								if (unusedRefreshing) { // 刷新列表
									unusedCoupons.clear();
								}
								List<CouponAndCouponPoollist> couponList = response
										.getCouponAndCouponPoollist();
								unusedCoupons.addAll(couponList);

							}
						}
						finishUnusedLoad(false);
						unusedAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {

					// Maps the Volley error to a key and shows one of three localized messages.
					// Any other key, or null, shows nothing. The load is finished in every case,
					// so the list leaves its refreshing state and the loading flag is cleared.
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error,
								UseCouponsActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showTextRes(UseCouponsActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showTextRes(UseCouponsActivity.this,
										R.string.unnetwork_connection);
							}

							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showTextRes(UseCouponsActivity.this,
										R.string.network_slow);
							}
						}
						finishUnusedLoad(true);
					}
				});

		requestQueue.add(unusedRequest);
	}

	/**
	 * Ends the refresh animation and sets the mode back to BOTH so both pull directions work
	 * again. Clearing the flag last lets refreshUnused and loadMoreUnused send requests again.
	 */
	private void finishUnusedLoad(boolean scrollToTop) {
		if (unusedList != null) {
			unusedList.onRefreshComplete();
			unusedList.setMode(Mode.BOTH);
		}
		unusedLoading = false;
	}

	// ************************* 已使用 ******************************
	private PullToRefreshListView usedList;
	private ProtocolRequest<ProtocolMyCoupon> usedRequest;
	private List<CouponAndCouponPoollist> usedCoupons = new ArrayList<CouponAndCouponPoollist>();
	private CouponListAdapter usedAdapter;
	private ListView usedListView;

	/**
	 * 刷新监听
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> usedRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			@SuppressLint("SimpleDateFormat")	String label = new SimpleDateFormat(":今天  HH:mm ")
					.format(new Date());

			usedList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			refreshUsed();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadMoreUsed();
		}
	};

	/**
	 * Same binding as initUnusedList, but with CouponListAdapter over usedCoupons. Clicks use the
	 * same position-minus-one lookup and bundle keys.
	 */
	private void initUsedList() {
		usedListView = usedList.getRefreshableView();
		usedAdapter = new CouponListAdapter(UseCouponsActivity.this, usedCoupons);
		String label = new SimpleDateFormat(":yy-MM HH:mm ").format(new Date());

		usedList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		usedListView.setAdapter(usedAdapter);

		usedListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view.getCount() > 2) {
					view.getLastVisiblePosition();
					view.getCount();
				}

			}
		});

		usedListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					CouponAndCouponPoollist coupon = usedCoupons
							.get(position - 1);
					Bundle bundle = new Bundle();
					bundle.putString("validateId", coupon.getCouponPoolId());
					bundle.putString("couponPoolid", coupon.getCouponId());
					bundle.putString("2", coupon.getStatus());
					showActivity(UseCouponsActivity.this,
							ReceiveCouponDetailsActivity.class, bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	boolean usedRefreshing = false;
	boolean usedLoading = false;

	/**
	 * Same guard and flag rules as refreshUnused, with status "2" and offset 0.
	 */
	private void refreshUsed() {
		if (!usedLoading) {
			usedLoading = true;
			usedRefreshing = true;
			if (app != null) {
				requestUsed(app.getUid(), "2", "", 0);
			}
		}
	}

	/**
	 * The offset is the current size of usedCoupons, so new results continue after the rows
	 * already shown.
	 */
	private void loadMoreUsed() {
		if (!usedLoading) {
			usedRefreshing = false;
			usedLoading = true;
			if (app != null) {
				requestUsed(app.getUid(), "2", "", usedCoupons.size());
			}
		}
	}

	private void requestUsed(String userId, String status, String created,
			int start) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("status", status);
		params.put("created ", created);
		params.put("start", start);

		/** 已使用(status="2")的网络请求 */
		usedRequest = new ProtocolRequest<ProtocolMyCoupon>(
				UseCouponsActivity.this, "https://c.shop.example/coupon/couponList.modi", params,
				ProtocolMyCoupon.class, // 协议类
				new Response.Listener<ProtocolMyCoupon>() {

					// Same handling as the unused page, except that the image prefix goes into
					// CouponListAdapter's static imageBaseUrl.
					public void onResponse(ProtocolMyCoupon response) {
						if (response != null) {
							ToastUtil.showText(UseCouponsActivity.this,
									response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								CouponListAdapter.imageBaseUrl = response
										.getImagePath(); // 图片的前缀

								if (usedRefreshing) { // 刷新列表
									usedCoupons.clear();
								}
								List<CouponAndCouponPoollist> couponList = response
										.getCouponAndCouponPoollist();
								usedCoupons.addAll(couponList);

							}
						}
						finishUsedLoad(false);
						usedAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {

					// Same error mapping as the unused page. finishUsedLoad always runs, so
					// usedLoading cannot stay set after a failure.
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error,
								UseCouponsActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showTextRes(UseCouponsActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showTextRes(UseCouponsActivity.this,
										R.string.unnetwork_connection);
							}

							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showTextRes(UseCouponsActivity.this,
										R.string.network_slow);
							}
						}
						finishUsedLoad(true);
					}
				});

		requestQueue.add(usedRequest);
	}

	/**
	 * Resets the used list's refresh state and mode, then clears usedLoading.
	 */
	private void finishUsedLoad(boolean scrollToTop) {
		if (usedList != null) {
			usedList.onRefreshComplete();
			usedList.setMode(Mode.BOTH);
		}
		usedLoading = false;
	}

	// ************************* 已过期 ******************************
	private PullToRefreshListView expiredList;
	private ProtocolRequest<ProtocolMyCoupon> expiredRequest;
	private List<CouponAndCouponPoollist> expiredCoupons = new ArrayList<CouponAndCouponPoollist>();
	private ExpiredCouponAdapter expiredAdapter;
	private ListView expiredListView;

	/**
	 * 刷新监听
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> expiredRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			@SuppressLint("SimpleDateFormat")	String label = new SimpleDateFormat(":今天  HH:mm ")
					.format(new Date());

			expiredList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			refreshExpired();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadMoreExpired();
		}
	};

	/**
	 * Same setup as the other two pages, with ExpiredCouponAdapter. No item click listener is
	 * installed, so tapping an expired coupon opens nothing.
	 */
	private void initExpiredList() {
		expiredListView = expiredList.getRefreshableView();
		expiredAdapter = new ExpiredCouponAdapter(UseCouponsActivity.this,
				expiredCoupons);
		String label = new SimpleDateFormat(":yy-MM HH:mm ").format(new Date());

		expiredList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		expiredListView.setAdapter(expiredAdapter);

		expiredListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view.getCount() > 2) {
					view.getLastVisiblePosition();
					view.getCount();
				}

			}
		});
	}

	boolean expiredRefreshing = false;
	boolean expiredLoading = false;

	/**
	 * Same guard as the other refresh methods, with status "3" and offset 0.
	 */
	private void refreshExpired() {
		if (!expiredLoading) {
			expiredLoading = true;
			expiredRefreshing = true;
			if (app != null) {
				requestExpired(app.getUid(), "3", "", 0);
			}
		}
	}

	/**
	 * The offset equals the number of expired coupons already loaded.
	 */
	private void loadMoreExpired() {
		if (!expiredLoading) {
			expiredRefreshing = false;
			expiredLoading = true;
			if (app != null) {
				requestExpired(app.getUid(), "3", "", expiredCoupons.size());
			}
		}
	}

	private void requestExpired(String userId, String status, String created,
			int start) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("status", status);
		params.put("created ", created);
		params.put("start", start);

		/** 已过期(status="3")的网络请求 */
		expiredRequest = new ProtocolRequest<ProtocolMyCoupon>(
				UseCouponsActivity.this, "https://c.shop.example/coupon/couponList.modi", params,
				ProtocolMyCoupon.class, // 协议类
				new Response.Listener<ProtocolMyCoupon>() {

					// Same handling as the other pages; a successful response also sets
					// ExpiredCouponAdapter's static imageBaseUrl.
					public void onResponse(ProtocolMyCoupon response) {
						if (response != null) {
							ToastUtil.showText(UseCouponsActivity.this,
									response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								ExpiredCouponAdapter.imageBaseUrl = response
										.getImagePath(); // 图片的前缀

								if (expiredRefreshing) { // 刷新列表
									expiredCoupons.clear();
								}
								List<CouponAndCouponPoollist> couponList = response
										.getCouponAndCouponPoollist();
								expiredCoupons.addAll(couponList);
							}
						}
						// This runs for any response, including a result code other than "1", so
						// the pull-to-refresh state always ends.
						finishExpiredLoad(false);
						expiredAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error,
								UseCouponsActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showTextRes(UseCouponsActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showTextRes(UseCouponsActivity.this,
										R.string.unnetwork_connection);
							}

							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showTextRes(UseCouponsActivity.this,
										R.string.network_slow);
							}
						}
						finishExpiredLoad(true);
					}
				});

		requestQueue.add(expiredRequest);
	}

	/**
	 * Resets the expired list's refresh state and mode, then clears expiredLoading.
	 */
	private void finishExpiredLoad(boolean scrollToTop) {
		if (expiredList != null) {
			expiredList.onRefreshComplete();
			expiredList.setMode(Mode.BOTH);
		}
		expiredLoading = false;
	}

	/**
	 * Used for getUid when building requests. While it is null, the refresh and load-more methods
	 * send nothing.
	 */
	private DDApplication app;

	/**
	 * Called from onPageSelected for page 0. Checking the tab is a no-op for RadioGroup if that
	 * tab is already checked. Each visit to the page schedules setRefreshing 200 ms later.
	 */
	private void selectUnusedTab() {
		tabGroup.check(R.id.without_the_use);
		unusedTabButton.setTextColor(Color.WHITE);
		usedTabButton.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
		expiredTabButton.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
		unusedList.postDelayed(new Runnable() {

			@Override
			public void run() {
				unusedList.setRefreshing();
			}
		}, 200);
	}

	/**
	 * Page-1 counterpart of selectUnusedTab: it makes the used tab the only white label and
	 * schedules setRefreshing on usedList.
	 */
	private void selectUsedTab() {
		tabGroup.check(R.id.has_been_used);
		usedTabButton.setTextColor(Color.WHITE);
		unusedTabButton.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
		expiredTabButton.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
		usedList.postDelayed(new Runnable() {

			@Override
			public void run() {
				usedList.setRefreshing();
			}
		}, 200);
	}

	/**
	 * Page-2 counterpart: it makes the expired tab the only white label and schedules
	 * setRefreshing on expiredList.
	 */
	private void selectExpiredTab() {
		tabGroup.check(R.id.has_expired);
		expiredTabButton.setTextColor(Color.WHITE);
		usedTabButton.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
		unusedTabButton.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
		expiredList.postDelayed(new Runnable() {

			@Override
			public void run() {
				expiredList.setRefreshing();
			}
		}, 200);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page is tracked between onResume and onPause under this name, so the string in
		// onPause must match it.
		PageTracker.startPage("UseCouponsActivity"); // 统计页面
		PageTracker.resume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.endPage("UseCouponsActivity");
		PageTracker.pause(this);
	}

	/**
	 * Volley does not deliver responses for a cancelled request, so cancelling keeps the listeners
	 * from touching views after destroy. All steps share one try block whose exceptions are
	 * discarded, so a throw skips the remaining cleanup without notice.
	 */
	protected void onDestroy() {
		super.onDestroy();
		try {
			unusedList.removeAllViews();
			usedList.removeAllViews();
			expiredList.removeAllViews();
			viewPager.removeAllViews();
			if (unusedRequest != null) {
				unusedRequest.cancel();
			}
			if (usedRequest != null) {
				usedRequest.cancel();
			}
			if (expiredRequest != null) {
				expiredRequest.cancel();
			}
			requestQueue.stop();
		} catch (Exception e) {

		}
	}
}
