/*
 * Shows a paged list of coupon pools for the current user: pulling down reloads from the start and
 * pulling up appends the next page. onCreate inflates the layout and wires the list, then puts it
 * into the refreshing state after a short delay. The refresh listener calls loadLatest or
 * loadMore, and both go through requestCoupons. Its Volley callbacks fill the shared coupons list
 * that the adapter draws. isLoading lets only one request run at a time, isRefreshing tells the
 * success callback whether to replace or append, and tapping a row opens the details screen with
 * that pool's id.
 */
package com.elbezo.dd.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elbezo.dd.R;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolCouponPool;
import com.elbezo.dd.http.protocols.ProtocolCouponPool.CouponPool;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.Mode;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.view.adapter.CouponPoolAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponListActivity extends BaseActivity {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so
	 * destroying an older instance does not wipe a newer one's reference.
	 */
	public static CouponListActivity currentInstance = null;
	private RequestQueue requestQueue;
	private ImageView backButton;
	private PullToRefreshListView pullToRefreshList;
	private ListView listView;
	private CouponPoolAdapter couponAdapter;
	/**
	 * isLoading is set by loadLatest or loadMore and cleared by finishLoading on both success and
	 * error; isRefreshing is chosen per request to decide between replacing and appending.
	 */
	boolean isRefreshing,isLoading;
	/**
	 * Shared with the adapter and changed in place, so the list shows new rows once
	 * notifyDataSetChanged is called.
	 */
	private List<ProtocolCouponPool.CouponPool> coupons = new ArrayList<ProtocolCouponPool.CouponPool>();
	private ProtocolRequest<ProtocolCouponPool> couponRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup failures are caught and printed, so the activity stays open instead of crashing.
		try {
			setContentView(R.layout.coupon_list);
			currentInstance = this;
			// Each instance gets its own queue, which onDestroy stops.
			requestQueue = Volley.newRequestQueue(this);
			initNotificationManager();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

		DebouncedClickListener backClickListener = new DebouncedClickListener() {
			
			@Override
			public void onDebouncedClick(View v) {
				switch (v.getId()) {
				case R.id.back:
					exit();
					break;

				}
			}
		};

		
	    
	    /**
	     * Must run after setContentView because it looks views up by id; setupList runs before the
	     * refresh listener is set, so the adapter exists before any response arrives.
	     */
	    private void initNotificationManager(){
	    	
	    	backButton=(ImageView) findViewById(R.id.back);
	    	
		pullToRefreshList=(PullToRefreshListView)findViewById(R.id.listview);
		// Allows both pull directions; finishLoading sets this again after every request.
		pullToRefreshList.setMode(Mode.BOTH);
		setupList();
		pullToRefreshList.setOnRefreshListener(refreshListener);
		// Enters the refreshing state 200 ms after setup rather than straight away inside
		// onCreate.
		pullToRefreshList.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshList.setRefreshing();
			}
		}, 200);
		backButton.setOnClickListener(backClickListener);
	    }	
	    private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down stamps the last-updated label with the current time of day before
				// reloading.
				SimpleDateFormat df = new SimpleDateFormat(":今天  HH:mm ");
				String date = df.format(new Date());
				pullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(date);
				loadLatest();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		};
		/**
		 * Sets the first label with year, month and time, and binds the adapter to the same
		 * coupons list that the callbacks fill.
		 */
		private void setupList(){
			SimpleDateFormat df = new SimpleDateFormat(":yy-MM HH:mm ");
			String date = df.format(new Date());
			pullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(date);
			listView = pullToRefreshList.getRefreshableView();
			couponAdapter =new CouponPoolAdapter(this, coupons);
			listView.setAdapter(couponAdapter);
			listView.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (view.getCount() > 2) {
						view.getLastVisiblePosition();
						view.getCount();
					}
				}
			});
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The clicked position is shifted down by one before indexing, so position 1
					// maps to coupons.get(0); any exception while opening the details screen is
					// swallowed.
					CouponPool coupon=coupons.get(position-1);
					
					try {
						Bundle bundle = new Bundle();
						bundle.putString("couponPoolId",coupon.getId());
					
						showActivity(CouponListActivity.this, DetailsFragment.class,bundle);
					} catch (Exception e) {}
				}
			});
			
		}
		/**
		 * Ignored while a request is running; it asks for offset 0 with isRefreshing true, so the
		 * success handler clears the old rows before adding the first page.
		 */
		private void loadLatest() {
			if (!isLoading) {
				isLoading = true;
				isRefreshing = true;
				DDApplication application =(DDApplication) getApplication();
				requestCoupons(application.getUid(), 0);
			}
		}
		/**
		 * The offset is the number of rows already held: with 20 coupons loaded, start is 20 and
		 * the result is appended.
		 */
		private void loadMore() {
			if (!isLoading) {
				isRefreshing = false;
				isLoading = true;
				DDApplication application =(DDApplication) getApplication();
				requestCoupons(application.getUid(), coupons.size());
			}
		}
		/**
		 * Any non-null response shows the server message, but only result code "1" changes the
		 * list; a null response goes straight to finishLoading.
		 */
		private void requestCoupons(String userId,int start){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", userId);
			params.put("start", start);
			couponRequest = new ProtocolRequest<ProtocolCouponPool>(CouponListActivity.this, "http://api.coupons.example/couponPool/list.modi",params,
					ProtocolCouponPool.class, new Response.Listener<ProtocolCouponPool>() {

					public void onResponse(ProtocolCouponPool response) {
						if (response != null) {
							ToastUtil.show(CouponListActivity.this, response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								if (isRefreshing) {
									coupons.clear();
								}
								// The image base path is stored in a static adapter field, so
								// every adapter instance shares it.
								CouponPoolAdapter.imageBaseUrl=response.getImagePath();
								List<ProtocolCouponPool.CouponPool> couponList = response.getCouponPoolList();
								coupons.addAll(couponList);
							}
						}
						// Runs for every response, whatever the code, so isLoading is always
						// released and the pull gesture works again.
						finishLoading(false);
						couponAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// The error is mapped to a key with a matching toast; unknown keys show
						// nothing, but loading still finishes.
						String errormsg = ErrorMessages.getErrorMessage(error, CouponListActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(CouponListActivity.this, R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.show(CouponListActivity.this, R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.show(CouponListActivity.this, R.string.network_slow);
							}
						}
						finishLoading(true);
					}
				});
			requestQueue.add(couponRequest);
		}
		/**
		 * Ends the refresh animation, restores both pull modes and releases isLoading.
		 */
		private void finishLoading(boolean mode){
			if(pullToRefreshList!=null){
				pullToRefreshList.onRefreshComplete();
				pullToRefreshList.setMode(Mode.BOTH);
			}
			isLoading=false;
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			com.b.a.b_2.a("CouponListActivity");
			com.b.a.b_2.b(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			com.b.a.b_2.b("CouponListActivity");
			com.b.a.b_2.a(this);
		}
		
		/**
		 * Only the latest request is held, so that one is cancelled, and the queue is stopped so
		 * no more callbacks are sent.
		 */
		@Override
		protected void onDestroy() {
			super.onDestroy();
			if (couponRequest!= null) {
				couponRequest.cancel();
			}
			if (requestQueue != null) {
				requestQueue.stop();
			}
			if (currentInstance == this) {
				currentInstance = null;
			}
		}

}
