/*
 * Shows a shared coupon identified by the validateId extra and lets a logged-in user claim it. An
 * automatic pull-to-refresh fires shortly after creation and on each pull, loading the details;
 * the response decides which sub-layout is inflated into couponContentLayout: the claim record
 * list when any user entries exist, otherwise the coupon terms together with the claim button.
 * Claiming posts the user id and coupon id and, on result code "1", leaves the button disabled and
 * grayed. Views held from a sub-layout are valid only after the matching show…Layout call, so each
 * fill method runs right after its layout method.
 */
package com.elbezo.dd.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.stats.agent.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.http.protocols.ProtocolShareCouponDetails;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshScrollView;
import com.elbezo.dd.view.adapter.ReceiveRecordAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠券详情界面
 *
 */
public class ShareCouponDetailsActivity extends BaseActivity {

	private RequestQueue requestQueue;
	private ProtocolRequest<ProtocolShareCouponDetails> detailsRequest;
	private ProtocolRequest<ProtocolResultMsg> receiveRequest;

	private ImageView backButton;
	private PullToRefreshScrollView pullToRefreshScrollView;
	private ScrollView scrollView;
	private NetworkImageView couponImage;//优惠券缩略图
	private ImageView couponStatusImage;
	private NetworkImageView couponIcon;
	private View transparencyView;
	private LinearLayout contentLayout;
	private LinearLayout couponContentLayout;
	private TextView couponTitle;
	private TextView couponType;
	private TextView receiveButton;

	private ListView receiveRecordList;
	private ReceiveRecordAdapter receiveRecordAdapter;
	private TextView couponDate;
	private TextView couponCondition;
	private TextView couponMethod;

	private DDApplication app;
	/**
	 * Holds the last non-null details response, stored before its result code is checked.
	 */
	private ProtocolShareCouponDetails couponDetails;

	/**
	 * Coupon id from the intent extras, sent as couponId both when loading and when claiming.
	 */
	private String validateId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_coupon_details);

		requestQueue = Volley.newRequestQueue(this);
		app = (DDApplication) getApplication();

		initNotificationManager();
		try {
			// Missing extras throw here; the exception is caught and validateId stays null, so
			// null is sent as the coupon id.
			validateId = getIntent().getExtras().getString("validateId");
		} catch (Exception e) {
			e.printStackTrace();
		}

		setupPullToRefresh();
	}

	private void initNotificationManager() {
		// A failed lookup or cast stops this block, leaving the remaining fields null.
		try {
			backButton = (ImageView) findViewById(R.id.back);
			pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
			couponImage = (NetworkImageView) findViewById(R.id.coupon_imageview);
			couponIcon = (NetworkImageView) findViewById(R.id.coupon_icon);
			couponStatusImage = (ImageView) findViewById(R.id.coupon_status);
			transparencyView = findViewById(R.id.view_transparency);
			contentLayout = (LinearLayout) findViewById(R.id.content_layout);
			couponContentLayout = (LinearLayout) findViewById(R.id.coupon_content);
			couponTitle = (TextView) findViewById(R.id.coupon_title);
			couponType = (TextView) findViewById(R.id.coupon_type);
			receiveButton = (TextView) findViewById(R.id.receive);
			backButton.setOnClickListener(clickListener);
			receiveButton.setOnClickListener(clickListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 下拉刷新列表
	 */
	private void setupPullToRefresh() {
		// 设置刷新模式
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 设置刷新监听
		pullToRefreshScrollView.setOnRefreshListener(refreshListener);
		// 设置lastRefreshTime标签
		SimpleDateFormat sdf=new SimpleDateFormat(":yy-MM-dd HH:mm ");
		Date date=new Date();
		String time=sdf.format(date);
		pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(time);
		scrollView = pullToRefreshScrollView.getRefreshableView();
		scrollView.setBackgroundColor(getResources().getColor(R.color.white));
		// Starts a refresh 200 ms after setup, which runs refreshListener and the first load; no
		// data is requested before then.
		pullToRefreshScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshScrollView.setRefreshing(); //自动刷新
			}
		}, 200);
	}

	/**
	 * 显示优惠券详情
	 */
	private void showCouponDetailsLayout() {
		// Clears the previous sub-layout so repeated refreshes do not stack views; couponDate,
		// couponCondition and couponMethod are rebound to the new inflated views.
		couponContentLayout.removeAllViews();
		View couponDetailsLayout = LayoutInflater.from(this).inflate(R.layout.share_coupon_detailed_introduction, null);

		couponDate = (TextView) couponDetailsLayout.findViewById(R.id.coupon_date);
		couponCondition = (TextView) couponDetailsLayout.findViewById(R.id.coupon_condition);
		couponMethod = (TextView) couponDetailsLayout.findViewById(R.id.coupon_method);

		couponContentLayout.addView(couponDetailsLayout);
	}

	/**
	 * 显示优惠券领取记录
	 */
	private void showReceiveRecordLayout() {
		// Same swap as showCouponDetailsLayout; receiveRecordList points at the new list each
		// time.
		couponContentLayout.removeAllViews();
		View receiveRecordLayout = LayoutInflater.from(this)
				.inflate(R.layout.share_coupon_receive_record, null);
		receiveRecordList = (ListView) receiveRecordLayout.findViewById(R.id.listview);

		couponContentLayout.addView(receiveRecordLayout);
	}

	/**
	 * 监听事件
	 */
	DebouncedClickListener clickListener=new DebouncedClickListener(){
		@Override
		public void onDebouncedClick(View v) {
			switch(v.getId()){
			case R.id.back:
				exit();
				break;
			case R.id.receive:
				app = (DDApplication) getApplication();
				// Users who are not logged in go to LoginActivity and no claim request is made.
				if (app.isLoggedIn() && null != app) {
					showLoading();
					receiveCoupon(app.getUid(), validateId);
				}else {
					showActivity(ShareCouponDetailsActivity.this, LoginActivity.class);
					overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 下拉刷新接口
	 */
	PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// Each pull updates the label to today's hour and minute before loading.
			SimpleDateFormat sdf=new SimpleDateFormat(":今天  HH:mm ");
			Date date=new Date();
			String time=sdf.format(date);
			pullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(time);
			app = (DDApplication) getApplication();
			// The source parameter is always "1" here.
			loadCouponDetails(app.getUid(), validateId, "1");
		}
	};

	/**
	 * 加载优惠券详情
	 */
	private void loadCouponDetails(String userId, String couponId, String source) {
		Map<String, Object> params = new HashMap<>();
		params.put("userId", userId);
		params.put("couponId", couponId);
		params.put("source", source);

		detailsRequest = new ProtocolRequest<ProtocolShareCouponDetails>(this, "http://api.coupon-app.example/couponPool/itemtwo.modi", params, ProtocolShareCouponDetails.class,
				new Response.Listener<ProtocolShareCouponDetails>() {
					@Override
					public void onResponse(ProtocolShareCouponDetails couponDetails) {
						handleCouponDetails(couponDetails);
					}

					public void handleCouponDetails(ProtocolShareCouponDetails couponDetails) {
						// Ends the refresh indicator before anything else; the error path does the
						// same.
						stopRefresh();
						if (couponDetails != null) {
							ShareCouponDetailsActivity.this.couponDetails = couponDetails;

							//提示服务器返回的信息
							ToastUtil.show(ShareCouponDetailsActivity.this, couponDetails.getResultMsg());
							if (couponDetails.getResultCode().equals("1")) {
								// Static base URL shared by ReceiveRecordAdapter, set before the
								// adapter is built in showReceiveRecords.
								ReceiveRecordAdapter.imageBaseUrl = couponDetails.getImagePath();
								List<ProtocolShareCouponDetails.User> list = couponDetails.getCouponAndUserlist();
								System.out.println(list.size()+"集合长度");
								// Example: 3 user entries show the record list and hide the claim
								// button; an empty list shows the coupon terms with the claim
								// button.
								if (list.size() > 0) {// 有领取记录，显示领取记录
									showReceiveRecordLayout();
									showReceiveRecords(couponDetails);
								} else {// 无领取记录，显示优惠券信息
									showCouponDetailsLayout();
									showCouponInfo(couponDetails);
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error, ShareCouponDetailsActivity.this);
						if (errormsg.equals("generic_error")) {
							ToastUtil.show(ShareCouponDetailsActivity.this, R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.show(ShareCouponDetailsActivity.this, R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							ToastUtil.show(ShareCouponDetailsActivity.this, R.string.network_slow);
						}
						stopRefresh();
					}
				});
		requestQueue.add(detailsRequest);
	}

	/**
	 * 领取优惠券接口
	 */
	private void receiveCoupon(String userId, String couponId) {
		Map<String, Object> params = new HashMap<>();
		params.put("userId", userId);
		params.put("couponId", couponId);

		receiveRequest = new ProtocolRequest<ProtocolResultMsg>(this, "http://api.coupon-app.example/coupon/insertCoupon.modi", params, ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {
					@Override
					public void onResponse(ProtocolResultMsg resultMsg) {
						handleReceiveResult(resultMsg);
					}

					public void handleReceiveResult(ProtocolResultMsg resultMsg) {
						// Loading is dismissed first on success; the error handler dismisses it
						// after its toast.
						dismissLoading();
						if (resultMsg != null) {
							//提示服务器返回的信息
							ToastUtil.show(ShareCouponDetailsActivity.this, resultMsg.getResultMsg());
							if (resultMsg.getResultCode().equals("1")) {
								// The button stays unclickable for the rest of this screen; a
								// later refresh can make it visible again but does not restore
								// clickability.
								receiveButton.setClickable(false);
								receiveButton.setBackgroundColor(getResources().getColor(R.color.text_auxiliary_color));
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error, ShareCouponDetailsActivity.this);
						if (errormsg.equals("generic_error")) {
							ToastUtil.show(ShareCouponDetailsActivity.this, R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.show(ShareCouponDetailsActivity.this, R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							ToastUtil.show(ShareCouponDetailsActivity.this, R.string.network_slow);
						}
						dismissLoading();
					}
				});
		requestQueue.add(receiveRequest);
	}


	/**
	 * 显示优惠券领取记录
	 */
	private void showReceiveRecords(ProtocolShareCouponDetails couponDetails) {
		// A new adapter is created for each response and attached to the freshly inflated
		// ListView.
		receiveRecordAdapter = new ReceiveRecordAdapter(this, couponDetails.getCouponAndUserlist());
		receiveRecordList.setAdapter(receiveRecordAdapter);
		receiveRecordAdapter.notifyDataSetChanged();
		contentLayout.setVisibility(View.VISIBLE);
		receiveButton.setVisibility(View.GONE);
	}

	/**
	 * 显示优惠券详情
	 */
	private void showCouponInfo(ProtocolShareCouponDetails couponDetails) {
		ProtocolShareCouponDetails.CouponPool c = couponDetails.getCouponPool();
		// These TextViews exist only after showCouponDetailsLayout has run for this response.
		couponDate.setText(c.getEndValidityPeriod());
		couponCondition.setText(c.getLimitCondition());
		couponMethod.setText(c.getUseMethod());
		
		contentLayout.setVisibility(View.VISIBLE);
		receiveButton.setVisibility(View.VISIBLE);
	}

	private void stopRefresh() {
		// Guards against the view being missing after a failed lookup.
		if (pullToRefreshScrollView != null) {
			pullToRefreshScrollView.onRefreshComplete();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("ShareCouponDetailsActivity");
		PageTracker.onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd("ShareCouponDetailsActivity");
		PageTracker.onActivityPaused(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling pending requests keeps their listeners from running on a destroyed screen.
		if (detailsRequest != null) {
			detailsRequest.cancel();
		}
		if (receiveRequest != null) {
			receiveRequest.cancel();
		}
		// The queue is null only if onCreate did not reach its creation.
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}

}
