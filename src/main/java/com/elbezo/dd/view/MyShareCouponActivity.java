/*
 * Shows the signed-in user's shared coupons in a pull-to-refresh list that can be pulled from
 * either end. On creation it wires the back button and the list, then after 200 ms puts the list
 * into its refreshing state; pulling down reloads from offset 0 and replaces the rows, while
 * pulling up asks for the next page and appends it. The `_loading` and `_clearOnLoad` flags are
 * set before each request, the shared response handler reads them, and `stopRefreshing` resets
 * `_loading` after both success and error. Tapping a row opens `MyShareCouponDetailsActivity` with
 * two ids taken from that coupon.
 */
package com.elbezo.dd.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.stats.tracking.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolMyCoupon;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.view.adapter.MyShareCouponAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyShareCouponActivity extends BaseActivity {
	private RequestQueue _requestQueue;
	private ImageView _backButton;
	private PullToRefreshListView _pullListView;
	private ListView _listView;
	private MyShareCouponAdapter _couponAdapter;
	private DDApplication _app;
	/**
	 * Passed to the adapter when it is built; the response handler clears or appends to this list
	 * and then calls `notifyDataSetChanged`.
	 */
	private List<ProtocolMyCoupon.CouponAndCouponPoollist> coupons = new ArrayList<ProtocolMyCoupon.CouponAndCouponPoollist>();
	/**
	 * True while a request is in flight, so `refresh` and `loadMore` ignore further pulls until
	 * `stopRefreshing` clears it.
	 */
	boolean _loading;
	/**
	 * Tells the shared response handler whether to empty `coupons` before adding the new page:
	 * true for a pull-down, false for a pull-up.
	 */
	boolean _clearOnLoad;
	private ProtocolRequest<ProtocolMyCoupon> _myCouponRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_share_coupon);

		// If either call throws, the field stays null; `refresh` and `loadMore` check `_app` for
		// null before sending a request.
		try {
			_requestQueue = Volley.newRequestQueue(this);
			_app = (DDApplication) getApplication();
		} catch (Exception e) {

		}
		initNotificationManager();

	}

	private void initNotificationManager() {

		this._backButton = (ImageView) findViewById(R.id.back);
		_pullListView = (PullToRefreshListView) this
				.findViewById(R.id.listview);

		_backButton.setOnClickListener(backClickListener);

		_pullListView.setMode(PullToRefreshBase.Mode.BOTH);

		setupList();

		_pullListView.setOnRefreshListener(refreshListener);
		// Nothing else in `onCreate` sends a request, so the first load depends on this delayed
		// refreshing state reaching `refreshListener`.
		_pullListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				_pullListView.setRefreshing();
			}

		}, 200);
	}

	private void setupList() {
		// HH is the 24-hour field, so 14:05 shows as 14:05.
		String label = new SimpleDateFormat(":yy-MM HH:mm ").format(new Date());
		_pullListView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(label);
		_listView = _pullListView.getRefreshableView();
		_couponAdapter = new MyShareCouponAdapter(this, coupons);
		_listView.setAdapter(_couponAdapter);

		_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (view.getCount() > 2) {
					int lastIndex = view.getLastVisiblePosition();
					int count = view.getCount();
				}

			}
		});
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The row position is shifted down by one before indexing, so row 1 maps to
					// `coupons[0]`; an index out of range throws, the catch swallows it, and no
					// screen opens.
					ProtocolMyCoupon.CouponAndCouponPoollist couponList = (ProtocolMyCoupon.CouponAndCouponPoollist) coupons
							.get(position - 1);
					Bundle bundle = new Bundle();
					// These keys must match what the details screen reads from its extras: the
					// pool id goes under "validateId" and the father id under "couponPoolid".
					bundle.putString("validateId", couponList.getCouponPoolId());
					bundle.putString("couponPoolid",
							couponList.getCouponFatherId());
					showActivity(MyShareCouponActivity.this,
							MyShareCouponDetailsActivity.class, bundle);
				} catch (Exception e) {

				}
			}
		});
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
	 * onPullDownToRefresh stamps the label and reloads from the start; onPullUpToRefresh appends the next page.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Pull-down replaces the date label set in `setupList` with a fixed prefix followed by
			// the current HH:mm.
			String label = new SimpleDateFormat(":\u4eca\u5929  HH:mm ")
					.format(new Date());
			_pullListView.getLoadingLayoutProxy()
					.setLastUpdatedLabel(label);
			refresh();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			loadMore();
		}
	};

	private void refresh() {

		if (!_loading) {
			_loading = true;
			_clearOnLoad = true;
			if(_app!=null){
			// Start offset 0 with empty status and created filters; `_clearOnLoad` makes the
			// handler discard the old rows.
			requestCoupons(_app.getUid(), "", "", 0);
			}
		}
	}

	private void loadMore() {
		if (!_loading) {
			_clearOnLoad = false;
			_loading = true;
			if(_app!=null){
			// The paging offset is the loaded count, so 20 loaded coupons send start 20.
			// Refresh always sends 0.
			requestCoupons(_app.getUid(), "", "", coupons.size());
			}
		}
	}

	private void requestCoupons(String userId, String status, String create,
			int start) {

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("userId", userId);
		params.put("status", status);
		params.put("created ", create);
		params.put("start", start);

		_myCouponRequest = new ProtocolRequest<ProtocolMyCoupon>(
				MyShareCouponActivity.this,
				"http://api.coupons.example/coupon/sharecouponList.modi", params,
				ProtocolMyCoupon.class,
				new Response.Listener<ProtocolMyCoupon>() {
					@Override
					public void onResponse(ProtocolMyCoupon response) {
						if (response != null) {
							ToastUtil.show(MyShareCouponActivity.this,
									response.getResultMsg());
							// The message toast shows for any non-null response, but the list
							// changes only when the result code is "1".
							if (response.getResultCode().equals("1")) {
								// Example: after a refresh with 20 rows loaded, a pull-up sends
								// start 20 and keeps those 20 rows, while a pull-down sends 0 and
								// clears them first.
								if (_clearOnLoad) {

									coupons.clear();
								}
								// Static, so every `MyShareCouponAdapter` uses the image base from
								// the latest successful response.
								MyShareCouponAdapter.imageBaseUrl = response
										.getImagePath();
								List<ProtocolMyCoupon.CouponAndCouponPoollist> couponList = response
										.getCouponAndCouponPoollist();
								coupons.addAll(couponList);
							}
						}
						// Runs whether the response was null, failed or succeeded, so `_loading`
						// is always reset and the next pull can load.
						stopRefreshing(false);
						_couponAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only the three known keys produce a toast; any other key, or null, shows
						// nothing, but refreshing still stops below.
						String errormsg = ErrorMessages.getErrorMessage(error,
								MyShareCouponActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error"))
								ToastUtil
										.showRes(MyShareCouponActivity.this,
												R.string.network_error);
							if (errormsg.equals("no_internet"))
								ToastUtil
										.showRes(MyShareCouponActivity.this,
												R.string.unnetwork_connection);
							if (errormsg
									.equals("generic_server_down"))
								ToastUtil.showRes(MyShareCouponActivity.this,
										R.string.network_slow);
						}
						stopRefreshing(true);
					}
				});

		_requestQueue.add(_myCouponRequest);

	}

	/**
	 * Ends the pull indicator, restores pulling from both ends, and clears `_loading` so `refresh`
	 * and `loadMore` accept the next pull.
	 */
	private void stopRefreshing(boolean reenableMode) {
		if (_pullListView != null) {
			_pullListView.onRefreshComplete();
			_pullListView
					.setMode(PullToRefreshBase.Mode.BOTH);
		}
		_loading = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("MyShareCouponActivity");
		PageTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd("MyShareCouponActivity");
		PageTracker.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			_pullListView.removeAllViews();
			if (_myCouponRequest != null) {
				_myCouponRequest.cancel();
			}
			if (_requestQueue != null) {
				_requestQueue.stop();
			}

		} catch (Exception e) {

		}

	}

}
