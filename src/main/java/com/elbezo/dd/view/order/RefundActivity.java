/*
 * Lists the after-sales applications for one order detail id, fetched page by page from the server
 * through Volley. A delayed setRefreshing call starts the screen in the refresh state. Pull-down
 * requests from offset 0 and replaces the rows, while pull-up requests from the current row count
 * and appends. The loading flag keeps one request in flight, and refreshing picks replace or
 * append. The response handlers update the adapter, the empty-state image and the refresh widget.
 * Tapping a row opens a detail screen chosen by its refund way and status, and the adapter's
 * callback opens a goods-information screen.
 */
package com.elbezo.dd.view.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.dd.R;
import com.elbezo.dd.callback.RefundItemListener;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocollRefundInfoList;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.refund.Refund_DetailActivity_Audit_Pass;
import com.elbezo.dd.refund.Refund_DetailActivity_Audit_UnPass;
import com.elbezo.dd.refund.Refund_DetailActivity_Cancel;
import com.elbezo.dd.refund.Refund_DetailActivity_Cancel_Finish;
import com.elbezo.dd.refund.Refund_DetailActivity_Finish;
import com.elbezo.dd.refund.Refund_DetailActivity_Proceed;
import com.elbezo.dd.refund.Refund_DetailActivity_Refuse;
import com.elbezo.dd.refund.Refund_DetailActivity_Unrefund_Good;
import com.elbezo.dd.refund.Refund_DetailActivity_Wait_Audit;
import com.elbezo.dd.refund.Refund_DetailActivity_Wait_Sure;
import com.elbezo.dd.refund.Refund_Good_Infomation;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.BaseActivity;
import com.elbezo.dd.view.adapter.RefundListAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.OnViewClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RefundActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, RefundItemListener {
	private RequestQueue requestQueue;
	private PullToRefreshListView listView;
	private ListView refreshableList;
	private RefundListAdapter adapter;
	private ProtocolRequest<ProtocollRefundInfoList> request;
	private ImageView emptyView;
	private DDApplication app;
	/**
	 * Rows handed to the adapter; responses clear and extend this list in place before calling
	 * notifyDataSetChanged.
	 */
	private List<ProtocollRefundInfoList.RefundList> refunds = new ArrayList<ProtocollRefundInfoList.RefundList>();
	/**
	 * Last successful response, kept for its courier name in showGoodsInfo. It starts as an empty
	 * object so that call has an object to read before any response arrives.
	 */
	private ProtocollRefundInfoList refundInfo = new ProtocollRefundInfoList();
	private String orderDetailId = "";
	/**
	 * loading blocks overlapping requests. refreshing tells the success handler to clear the rows
	 * before adding the new ones.
	 */
	boolean loading;
	boolean refreshing;
	/**
	 * Request code for the goods-information screen; detail screens use their status number
	 * instead.
	 */
	private final int refundRequestCode = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved state wins over the intent, so a recreated activity queries the same order; with
		// no extras at all, the id keeps its initial value.
		if (savedInstanceState != null) {
			orderDetailId = savedInstanceState.getString("orderdetailid");
		} else {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				orderDetailId = bundle.getString("orderdetailid");
			}
		}
		super.onCreate(savedInstanceState);
		if (app == null)
			app = (DDApplication) this.getApplication();

		setContentView(R.layout.refund);
		requestQueue = RequestManager.getInstance(this).getRequestQueue();
		initTitleBar();
		initViews();
		startDelayedRefresh();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("orderdetailid", orderDetailId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initTitleBar() {
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);

		mBtnLeft.setBackgroundResource(R.drawable.back);
		mTitleCenter.setText(this.getResources().getString(
				R.string.refund_customer_service));
		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(backListener);
	}

	private void initViews() {
		emptyView = (ImageView) findViewById(R.id.refund_null);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.setPullToRefreshOverScrollEnabled(false);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(refreshListener);
		initListView();
	}

	private void startDelayedRefresh() {
		// After 300 ms puts the list into its refreshing state; no request is sent from here
		// directly.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshing();
			}
		}, 300);

	}

	private void initListView() {
		// Stamps the last-updated label with the time the screen is built; each pull-down stamps
		// it again.
		String ss = new SimpleDateFormat(":yy-MM HH:mm ")
				.format(new Date());
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(ss);
		refreshableList = listView.getRefreshableView();
		refreshableList.setOnItemClickListener(this);
		refreshableList.setItemsCanFocus(true);
		adapter = new RefundListAdapter(this, refunds, this);
		refreshableList.setAdapter(adapter);
	}

	private void refresh() {
		if (!loading) {
			loading = true;
			refreshing = true;
			// With no logged-in user no request is made. The indicator is closed and loading is
			// cleared so later pulls still run.
			if (app != null && app.isLoggedIn())
				requestRefundList(app.getToken(), app.getUid(), 0,
						orderDetailId);
			else {
				listView.onRefreshComplete();
				loading = false;
			}
		}
	}

	private void loadMore() {
		if (!loading) {
			refreshing = false;
			loading = true;
			// The offset is the number of rows already held; e.g. 20 loaded rows request start 20.
			// refreshing is false, so the result is appended.
			requestRefundList(app.getToken(), app.getUid(), refunds.size(),
					orderDetailId);
		}
	}

	/**
	 * Puts token, user id, offset and order id into a ProtocolRequest parsed as
	 * ProtocollRefundInfoList and queues it. Both the success and error paths end the refresh
	 * state and clear loading before handling the result.
	 */
	private void requestRefundList(String token, String userId, int start,
			String orderDetailId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("start", start);
		params.put("orderDetailId", orderDetailId);
		request = new ProtocolRequest<ProtocollRefundInfoList>(this,
				"https://api.shop.example/refundapply/list.modi", params,
				ProtocollRefundInfoList.class,
				new Response.Listener<ProtocollRefundInfoList>() {
					@Override
					public void onResponse(ProtocollRefundInfoList response) {
						dismissLoading();
						finishLoading();
						this.handleResponse(response);
					}

					public void handleResponse(
							ProtocollRefundInfoList response) {

						if (response != null) {

							// The server's message is shown for any non-null response, whether it
							// succeeded or not.
							ToastUtil.showToast(RefundActivity.this,
									response.getResultMsg());
							// Only result code "1" changes the data: a refresh empties the rows
							// first, new rows are appended, and the adapter gets the response's
							// image path. Any other code keeps the rows and only rechecks the
							// empty view.
							if (response.getResultCode().equals("1")) {

								refundInfo = response;
								if (this != null) {

									if (refreshing)
										refunds.clear();
									refunds.addAll(response.getList());
									updateEmptyView();
								}
								adapter.setImagePath(response.getImagePath());
								adapter.notifyDataSetChanged();
							} else {
								updateEmptyView();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						finishLoading();
						// The error is mapped to a key, and only three keys show a toast; any
						// other error is silent.
						String errormsg = ErrorMessages.getErrorMessage(
								error, RefundActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error"))
								ToastUtil.showToast(RefundActivity.this,
										R.string.network_error);
							if (errormsg.equals("no_internet"))
								ToastUtil.showToast(RefundActivity.this,
										R.string.unnetwork_connection);
							if (errormsg.equals("generic_server_down"))
								ToastUtil.showToast(RefundActivity.this,
										R.string.network_slow);
						}
					}
				});
		requestQueue.add(request);
	}

	/**
	 * The placeholder image is visible only while no rows are held.
	 */
	private void updateEmptyView() {
		if (refunds.size() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private void finishLoading() {
		if (listView != null) {
			listView.onRefreshComplete();
			// After the first response the list switches from pull-down only to both directions,
			// which lets loadMore run.
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		loading = false;
	}

	OnViewClickListener backListener = new OnViewClickListener() {
		@Override
		public void onViewClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_img:
				exit();
				break;
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String ss = new SimpleDateFormat(":今天  HH:mm ")
					.format(new Date());
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(ss);
			refresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadMore();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is one past the refunds index: position 1 reads refunds.get(0).
		String refundStatus = refunds.get(position - 1).getRefundStatus(); // 申请状态
		String refundway = refunds.get(position - 1).getRefundWay(); // 售后服务类型
		Bundle bundle = new Bundle();
		bundle.putString("refundApplyId", refunds.get(position - 1)
				.getRefundapplyId());
		// Way "1" opens a screen only for statuses "6" and "7", and way "2" covers "1" to "8"; any
		// other combination opens nothing. Each request code equals the status number.
		if (refundway.equals("1")) { // 退款
			if (refundStatus.equals("6")) { // 退款中
				showActivityForResult(this, Refund_DetailActivity_Cancel.class,
						bundle, 6);
			} else if (refundStatus.equals("7")) { // 退款完成-申请已关闭
				showActivityForResult(this,
						Refund_DetailActivity_Cancel_Finish.class, bundle, 7);
			}
		} else if (refundway.equals("2")) { // 退换货
			switch (refundStatus) {
			case "1": // 待审核
				showActivityForResult(this,
						Refund_DetailActivity_Wait_Audit.class, bundle, 1);
				break;
			case "2": // 审核不通过
				showActivityForResult(this,
						Refund_DetailActivity_Audit_UnPass.class, bundle, 2);
				break;
			case "3": // 审核通过
				showActivityForResult(this,
						Refund_DetailActivity_Audit_Pass.class, bundle, 3);
				break;
			case "4": // 等待买家确认
				showActivityForResult(this,
						Refund_DetailActivity_Wait_Sure.class, bundle, 4);
				break;
			case "5": // 不同意退换货
				showActivityForResult(this, Refund_DetailActivity_Refuse.class,
						bundle, 5);
				break;
			case "6": // 进行中
				showActivityForResult(this,
						Refund_DetailActivity_Proceed.class, bundle, 6);
				break;
			case "7": // 申请关闭/退换货完成
				showActivityForResult(this, Refund_DetailActivity_Finish.class,
						bundle, 7);
				break;
			case "8": // 不同意退货
				showActivityForResult(this,
						Refund_DetailActivity_Unrefund_Good.class, bundle, 8);
				break;
			}
		}
	}

	@Override
	public void showGoodsInfo(int position) {
		// Called from the adapter with a direct refunds index, unlike the shifted position in
		// onItemClick.
		String refundapplyid = refunds.get(position).getRefundapplyId();
		String courierName = refundInfo.getCourierName();
		String refundReasons = refunds.get(position).getRefundReasons(); // 说明
		String refundReason = refunds.get(position).getRefundReason(); // 原因
		Bundle bundle = new Bundle();
		bundle.putString("refundApplyId", refundapplyid);
		bundle.putString("courierName", courierName);
		// The description goes under "value" and the reason under "key".
		bundle.putString("value", refundReasons);
		bundle.putString("key", refundReason);

		showActivityForResult(this, Refund_Good_Infomation.class, bundle,
				refundRequestCode);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Adds nothing to the base behaviour, so returning from a detail screen does not reload
		// the list.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
