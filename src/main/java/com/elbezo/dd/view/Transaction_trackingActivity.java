/*
 * Shows two tabs of coupon consumption records in a ViewPager: a left page for status "3" and a
 * right page for status "5". Each page is a pull-to-refresh list filled from the same endpoint.
 * The radio tabs and the pager keep each other in sync, and choosing a tab puts that page's list
 * into its refreshing state after 200 ms. Each list has its own loading, refreshing and hasMore
 * flags. A refresh asks for start=0 and replaces the rows, a load-more asks from the current row
 * count and appends, and the finish methods clear the loading flag. onDestroy stops the queue and
 * cancels the last request of each tab.
 */
package com.elbezo.dd.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.Protocoltranc_track;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.Mode;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.view.adapter.TrancTrackAdapter;
import com.elbezo.dd.view.adapter.TrancTrackAdapter2;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消费追踪
 */
public class Transaction_trackingActivity extends BaseFragmentActivity implements OnClickListener{

	/**
	 * Tapping it ends the activity through onClick.
	 */
	private ImageView backButton;
	/** 封装了多个页卡，一个页卡页面是一个listview */
	private ViewPager pager;
	/** 两个tab切换按钮 => 未确认消费 已确认消费*/
	RadioButton firstTabButton,secondTabButton;
	/** 两个按钮的容器 */
	private RadioGroup tabGroup;
	/** 页卡列表 */
	private List<View> pageViews = new ArrayList<View>();
	/** 第一页卡的list view */
	private PullToRefreshListView leftListView;
	/** 第二页卡的list view */
	private PullToRefreshListView rightListView;
	/** http request queue */
	private RequestQueue requestQueue;

	/**
	 * Inner ListViews taken from getRefreshableView; the adapters and the load-more scroll
	 * listeners are attached to these, not to the pull-to-refresh wrappers.
	 */
	private ListView leftList,rightList;
	private TrancTrackAdapter2 leftAdapter;
	private TrancTrackAdapter rightAdapter;
	/**
	 * The response handlers change these lists in place and then notify the adapters that were
	 * built with these same list objects.
	 */
	private List<Protocoltranc_track.Coupon> leftCoupons = new ArrayList<Protocoltranc_track.Coupon>(),rightCoupons= new ArrayList<Protocoltranc_track.Coupon>() ;
	DDApplication app;
	/**
	 * Each new request overwrites the reference, so onDestroy cancels only the most recent request
	 * of each tab.
	 */
	ProtocolRequest<Protocoltranc_track> firstRequest,secondRequest ;
	/**
	 * Set when a request is issued and cleared in finishLeftLoading/finishRightLoading; refresh
	 * and load-more both return early while it is set, so each tab has at most one request
	 * pending.
	 */
	boolean firstLoading,secondLoading;
	/**
	 * Chooses how a successful response is applied: true (set by refresh) clears the list first,
	 * false (set by load-more) appends.
	 */
	boolean firstRefreshing,secondRefreshing;
	/**
	 * Start true; a successful empty page, a non-"1" result or a null response sets them false,
	 * while a network error sets them true again so scrolling can retry.
	 */
	boolean firstHasMore = true, secondHasMore = true;
	
	/**
	 * Handling page change.
	 */
	private class TabPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * 同步tab按钮与当前页卡
		 */
		@Override
		public void onPageSelected(int arg0) {
			// Pager position 0 maps to rb1 and 1 to rb2. When the checked id actually changes,
			// check() also runs TabSelectListener, so a swipe to a page also schedules
			// setRefreshing on that page's list.
			switch (arg0) {
			case 0:
				tabGroup.check(R.id.rb1);
				firstTabButton.setTextColor(0xffffffff);
				secondTabButton.setTextColor(getResources().getColor(R.color.title_color));
				break;
			case 1:
				tabGroup.check(R.id.rb2);
				firstTabButton.setTextColor(getResources().getColor(R.color.title_color));
				secondTabButton.setTextColor(0xffffffff);
				break;
			}
		}
	}

	/**
	 * on checked changed event
	 */
	private class TabSelectListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Moves the pager, swaps the tab text colours, and 200 ms later calls setRefreshing on
			// the list of the chosen page.
			switch (checkedId) {

			case R.id.rb1:
				pager.setCurrentItem(0);
				firstTabButton.setTextColor(0xffffffff);
				secondTabButton.setTextColor(getResources().getColor(R.color.title_color));
				leftListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						leftListView.setRefreshing();
					}
				}, 200);
				break;
			case R.id.rb2:
				pager.setCurrentItem(1);
				firstTabButton.setTextColor(getResources().getColor(R.color.title_color));
				secondTabButton.setTextColor(0xffffffff);
				rightListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						rightListView.setRefreshing();
					}
				}, 200);
				break;
			}
		}
	}

	/**
	 * Serves the fixed list of page views. Each view is its own key object, which isViewFromObject
	 * compares by identity, and saveState keeps nothing.
	 */
	public class TabPagerAdapter extends android.support.v4.view.PagerAdapter {

		/** list of view */
		public List<View> views;

		/**
		 * @param views
		 *            list of view
		 */
		public TabPagerAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * destroy item
		 */
		@Override
		public void destroyItem(View v, int position, Object arg2) {
			((ViewPager) v).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		/**
		 * number of views
		 */
		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * initialize view
		 */
		@Override
		public Object instantiateItem(View v, int position) {

			((ViewPager) v).addView(views.get(position), 0);
			// Returns the view itself as the key that isViewFromObject later matches.
			return views.get(position);
		}

		/**
		 * check view from object
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue is created before setupListViews, whose delayed refresh sends requests through
		// it.
		requestQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.transaction_fragment);
		app=(DDApplication) getApplication();
		backButton = (ImageView) findViewById(R.id.back);
		pager = (ViewPager) findViewById(R.id.viewPager);
		tabGroup = (RadioGroup) findViewById(R.id.group);
		firstTabButton = (RadioButton) tabGroup.findViewById(R.id.rb1);
		secondTabButton = (RadioButton) tabGroup.findViewById(R.id.rb2);

		LayoutInflater mInflater = getLayoutInflater();
		View without_confirm = mInflater.inflate(R.layout.transaction_fragmentone, null);
		View hasBeen_confirm = mInflater.inflate(R.layout.transaction_fragmenttwo, null);
		leftListView = (PullToRefreshListView) without_confirm.findViewById(R.id.trans_listview_left);
		rightListView = (PullToRefreshListView) hasBeen_confirm.findViewById(R.id.trans_listview_right);

		// A limit of 3 is more than the two pages, so both page views stay attached while swiping
		// and neither list is torn down.
		pager.setOffscreenPageLimit(3);
		pageViews.add(without_confirm);
		pageViews.add(hasBeen_confirm);

		pager.setAdapter(new TabPagerAdapter(pageViews));
		pager.setOnPageChangeListener(new TabPageChangeListener());
		tabGroup.setOnCheckedChangeListener(new TabSelectListener());
		// Called after the listener is set; if rb1 was not already checked, this runs
		// TabSelectListener for page 0.
		tabGroup.check(R.id.rb1);
		firstTabButton.setTextColor(0xffffffff);

		setupListViews();
		backButton.setOnClickListener(this);
	}

	/**
	 * 两个list view滚动监听
	 */
	private void setupListViews() {
		// the first list view
		leftListView.setMode(Mode.BOTH);
		// Both lists get their adapter, last-updated label and scroll listener here. Mode.BOTH
		// enables pull-down (refresh) and pull-up (load more) on each.
		setupRightList();
		leftListView.setOnRefreshListener(leftRefreshListener);
		// Only the left list gets an initial delayed setRefreshing here.
		leftListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				leftListView.setRefreshing();
			}
		}, 200);

		// the second
		rightListView.setMode(Mode.BOTH);
		setupLeftList();
		rightListView.setOnRefreshListener(rightRefreshListener);
	}

	/**
	 * left list view scroll event
	 */
	private void setupLeftList() {
		// The first last-updated label is the current time; each pull-down replaces it with the
		// format in the refresh listener.
		String label = new SimpleDateFormat(":yy-MM HH:mm ").format(new Date());
		leftListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		leftList = leftListView.getRefreshableView();
		leftAdapter = new TrancTrackAdapter2(this, leftCoupons);
		leftList.setAdapter(leftAdapter);
		// 显示 的最后两条的时候 加载更多
		leftList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Unless the last page was empty, loads more once one of the last two rows is visible;
				// with 10 rows, that is when position 8 shows. Lists of two rows or fewer never load more
				// by scrolling.
				if (firstHasMore && view.getCount() > 2 && view.getLastVisiblePosition() >= view.getCount() - 2)
					loadMoreLeft();
			}

		});
	}

	/**
	 * right list view scroll event
	 */
	private void setupRightList() {
		String label = new SimpleDateFormat(":yy-MM HH:mm ").format(new Date());
		rightListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		rightList = rightListView.getRefreshableView();
		rightAdapter = new TrancTrackAdapter(this, rightCoupons);
		rightList.setAdapter(rightAdapter);
		// 显示 的最后两条的时候 加载更多
		rightList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Same rule as the left list, gated on secondHasMore: with 10 rows, position 8
				// becoming visible triggers loadMoreRight.
				if (secondHasMore && view.getCount() > 2 && view.getLastVisiblePosition() >= view.getCount() - 2)
					loadMoreRight();
			}

		});

	}

	/**
	 * left list 下拉刷新
	 */
	private OnRefreshListener2<ListView> leftRefreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The label is updated before each pull-down request is issued.
			String label = new SimpleDateFormat(":\u4eca\u5929  HH:mm ").format(new Date());
			leftListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			refreshLeft();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up goes through the same guarded loadMoreLeft as scrolling, so both paths
			// cannot stack requests.
			Transaction_trackingActivity.this.loadMoreLeft();
		}

	};
	/**
	 * right list 下拉刷新
	 */
	private OnRefreshListener2<ListView> rightRefreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String label = new SimpleDateFormat(":\u4eca\u5929  HH:mm ").format(new Date());
			rightListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			refreshRight();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			Transaction_trackingActivity.this.loadMoreRight();
		}

	};
	/**
	 * 刷新第一页list 个数据
	 */
	private void refreshLeft() {
		// A refresh is dropped while a load-more for this tab is still pending, and vice versa.
		if (firstLoading)
			return;
		firstLoading = true;
		firstRefreshing = true;
		// status=3 定义为未确认的消费
		requestLeftCoupons(app.getUid(), "", 0, "3");
	}
	/**
	 * load more on scroll 
	 */
	private void loadMoreLeft() {
		if (firstLoading)
			return;
		// The guard comes first, so a pending refresh's firstRefreshing=true is not overwritten
		// and its response still replaces the list.
		firstRefreshing = false;
		firstLoading = true;
		// Later pages start at the current count, while refreshLeft starts at 0; with 10
		// coupons loaded, the next request asks for start=10.
		requestLeftCoupons(app.getUid(), "", leftCoupons.size(), "3");// status=3
																		// 定义为未确认的消费
	}

	/** 查询 第一页卡的数据 请求获取 */
	private void requestLeftCoupons(String userId, String rank, int start, String status) {
		 // rank is always sent empty; start is the row offset and status picks the tab's record
		 // kind.
		 Map<String,Object> params=new HashMap<String, Object>();
         params.put("userId", userId);
		 params.put("rank", rank);
		 params.put("start", start);
		 params.put("status", status);
		 
		 firstRequest = new ProtocolRequest<Protocoltranc_track>(this,
				 "https://c.coupon.example/cash/coupon.modi",
				 params,
				 Protocoltranc_track.class,
				 new Response.Listener<Protocoltranc_track>() {
					public void handleResponse(Protocoltranc_track response) {
						// Any non-null response shows its message. Rows are applied only for
						// result code "1"; any other code or a null response leaves the list
						// unchanged and stops scroll loading until a later success.
						dismissLoadingDialog();
						boolean hasMore = false;
						if (response != null) {
							ToastUtil.show(Transaction_trackingActivity.this, response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								// On refresh the old rows are dropped, so with 10 rows shown and 3
								// returned, 3 remain. On load-more 10+3=13 remain.
								if (firstRefreshing)
									leftCoupons.clear();
								leftCoupons.addAll(response.getCouponList());
								hasMore = !response.getCouponList().isEmpty();
							}
						}
						// The loading flag is cleared before the adapter is told about the new
						// rows.
						finishLeftLoading(hasMore);
						leftAdapter.notifyDataSetChanged();
					}
					@Override
					public void onResponse(Protocoltranc_track response) {
						handleResponse(response);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request keeps the current rows and allows another load-more
						// attempt.
						finishLeftLoading(true);
						dismissLoadingDialog();
					}
				});
		// The request runs asynchronously; both listeners end by calling finishLeftLoading.
		requestQueue.add(firstRequest);
	}

	/**
	 * 刷新第二页list 个数据
	 */
	private void refreshRight() {
		if (secondLoading)
			return;
		secondLoading = true;
		// Marks this as a replacing request, so the response clears rightCoupons before adding.
		secondRefreshing = true;
		// status=5 定义为已经期间的消费
		requestRightCoupons(app.getUid(), "", 0, "5");
	}

	/**
	 * load more on scroll 
	 */
	private void loadMoreRight() {
		if (secondLoading)
			return;
		secondLoading = true;
		// Here the loading flag is set before the refreshing flag, but the early return above
		// still keeps a pending refresh's flag intact.
		secondRefreshing = false;
		// Same offset rule as the left list: start is the current count, and refreshRight
		// uses 0.
		requestRightCoupons(app.getUid(), "", rightCoupons.size(), "5");// status=5
																			// 定义为已经期间的消费

	}

	/** 查询 第二页卡的数据 请求获取 */
	private void requestRightCoupons(String userId, String rank, int start, String status) {
		 Map<String,Object> params=new HashMap<String, Object>();
         params.put("userId", userId);
		 params.put("rank", rank);
		 params.put("start", start);
		 params.put("status", status);
		 
		 secondRequest = new ProtocolRequest<Protocoltranc_track>(this,
				 "https://c.coupon.example/cash/coupon.modi",
				 params,
				 Protocoltranc_track.class,
				 new Response.Listener<Protocoltranc_track>() {
			public void handleResponse(Protocoltranc_track response) {
				dismissLoadingDialog();
				boolean hasMore = false;
				if (response != null) {
					ToastUtil.show(Transaction_trackingActivity.this, response.getResultMsg());
					// Same handling as the left list: only result code "1" changes rightCoupons,
					// and an empty page sets secondHasMore false.
					if (response.getResultCode().equals("1")) {
						if (secondRefreshing)
							rightCoupons.clear();
						rightCoupons.addAll(response.getCouponList());
						hasMore = !response.getCouponList().isEmpty();
					}
				}
				finishRightLoading(hasMore);
				rightAdapter.notifyDataSetChanged();
			}

			@Override
			public void onResponse(Protocoltranc_track response) {

				handleResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// As on the left, an error leaves the rows unchanged and re-enables scroll
				// loading.
				finishRightLoading(true);
				dismissLoadingDialog();
			}
		});
		requestQueue.add(secondRequest);
	}

	/**
	 * 返回监听
	 */
	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 第一页流加载完毕.
	 */
	private void finishLeftLoading(boolean hasMore) {
		// Hides the refresh header and restores both pull directions so the next pull-down or
		// pull-up is accepted.
		if (leftListView != null) {
			leftListView.onRefreshComplete();
			leftListView.setMode(Mode.BOTH);
		}
		firstHasMore = hasMore;
		// Cleared last, after hasMore is recorded, which lets the next refresh or load-more
		// through its guard.
		firstLoading = false;
	}

	/**
	 * 第二页流加载完毕.
	 */
	private void finishRightLoading(boolean hasMore) {
		if (rightListView != null) {
			rightListView.onRefreshComplete();
			rightListView.setMode(Mode.BOTH);
		}
		secondHasMore = hasMore;
		secondLoading = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.b.a.b_2.a("Transaction_trackingActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.b.a.b_2.b("Transaction_trackingActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue is stopped before the views are cleared and the requests are cancelled. Any
		// exception inside the following block is ignored.
		requestQueue.stop();
		try{
		rightListView.removeAllViews();
		leftListView.removeAllViews();
		pager.removeAllViews();
		pager = null;
		if (firstRequest != null)
			firstRequest.cancel();
		if (secondRequest != null)
			secondRequest.cancel();
		}catch(Exception e){
			
		}

	}
}
