/*
 * Shows one shared coupon's details and the users recorded against it inside a pull-from-start
 * scroll view. It receives two ids through intent extras written by `MyShareCouponActivity`, and
 * 200 ms after setup it enters the refreshing state; each `onRefresh` then requests the details
 * with the app's user id and those ids. On result code "1", `bindDetails` sets the status badge,
 * images, title and sale label. `showUsers` then either fills the user list or shows a hint, and
 * the content layout becomes visible. The user list is sized to its full height so that all rows
 * show inside the scroll view.
 */
package com.elbezo.dd.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.stats.tracking.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolShareCouponDetails;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshScrollView;
import com.elbezo.dd.view.adapter.ShareUserRecordAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.GreyImageCacheHolder;
import com.elbezo.dd.view.components.ImageCacheProvider;
import com.elbezo.dd.view.components.More_Recommend_ListView;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyShareCouponDetailsActivity extends BaseActivity {

	private RequestQueue _requestQueue;

	private ImageView _backButton;
	private ImageView _couponStatusView;

	private ImageView _transparencyView;
	private LinearLayout _contentLayout;
	private LinearLayout _recordHint;

	private PullToRefreshScrollView _scrollView;
	private More_Recommend_ListView _recommendList;
	private ScrollView _innerScrollView;

	private NetworkImageView _couponImage;
	private NetworkImageView _saleIconView;

	private TextView _titleView;
	private TextView _typeView;

	private ProtocolRequest<ProtocolShareCouponDetails> _detailsRequest;

	private String validateId;
	private String couponPoolId;
	private ShareUserRecordAdapter userAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_share_coupon_details);
		// Views are bound before the extras are read; if the extras are missing, the exception is
		// swallowed and both ids stay null, so the request sends null values.
		try {
			_requestQueue = Volley.newRequestQueue(this);
			initNotificationManager();
			Intent intent = getIntent();
			Bundle bun = intent.getExtras();
			// Keys match those written by the list screen, where "validateId" carries the pool id
			// and "couponPoolid" carries the father id.
			validateId = bun.getString("validateId");
			couponPoolId = bun.getString("couponPoolid");

		} catch (Exception e) {

		}

	}

	private void initNotificationManager() {

		this._backButton = (ImageView) findViewById(R.id.back);
		this._couponStatusView = (ImageView) findViewById(R.id.coupon_status);

		this._scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
		this._couponImage = (NetworkImageView) findViewById(R.id.coupon_imageview);
		this._saleIconView = (NetworkImageView) findViewById(R.id.coupon_icon);
		this._transparencyView = (ImageView) findViewById(R.id.view_transparency);
		this._contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		this._recordHint = (LinearLayout) findViewById(R.id.record_hint);

		this._titleView = (TextView) findViewById(R.id.coupon_title);
		this._typeView = (TextView) findViewById(R.id.coupon_type);
		this._recommendList = (More_Recommend_ListView) findViewById(R.id.listview);
		this._backButton.setOnClickListener(backClickListener);

		setupScrollView();
	}

	private void setupScrollView() {
		// Only pull-down is enabled because the details come back as a single response with no
		// paging.
		_scrollView
				.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		_scrollView.setOnRefreshListener(refreshListener);
		_innerScrollView = (ScrollView) _scrollView
				.getRefreshableView();

		// HH is the 24-hour field, so 14:05 shows as 14:05.
		String label = new SimpleDateFormat(":yy-MM HH:mm ").format(new Date());
		_scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
				label);

		_innerScrollView.setBackgroundColor(getResources().getColor(
				R.color.white));

		// The first load depends on this delayed refreshing state reaching `refreshListener`,
		// since `onCreate` sends no request itself.
		_scrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				_scrollView.setRefreshing();
			}

		}, 200);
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

	PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
			// Each pull re-requests the full details with the same two ids read in `onCreate`; if
			// the application object is null, no request is sent.
			DDApplication app = (DDApplication) getApplication();
			String label = new SimpleDateFormat(":\u4eca\u5929  HH:mm ")
					.format(new Date());
			_scrollView.getLoadingLayoutProxy()
					.setLastUpdatedLabel(label);
			if(app!=null){
			requestDetails(app.getUid(), validateId, couponPoolId);
			}
		}
	};

	private void requestDetails(String userid, String poll, String couponFatherId) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("userId", userid);
		args.put("couponPoolId", poll);
		args.put("couponFatherId", couponFatherId);

		_detailsRequest = new ProtocolRequest<ProtocolShareCouponDetails>(
				MyShareCouponDetailsActivity.this,
				"http://api.coupons.example/couponPool/itemtwo.modi", args,
				ProtocolShareCouponDetails.class,
				new Response.Listener<ProtocolShareCouponDetails>() {
					@Override
					public void onResponse(
							ProtocolShareCouponDetails response) {
						// Called before the response is inspected, so the indicator stops even
						// when the response is null or the result code is not "1".
						stopRefreshing();
						if (response != null) {
							ToastUtil.show(MyShareCouponDetailsActivity.this,
									response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								// Set before `bindDetails` so that the `ShareUserRecordAdapter`
								// created in `showUsers` already sees the new image base.
								ShareUserRecordAdapter.imageBaseUrl = response
										.getImagePath();
								bindDetails(response);
								// The content stays hidden until a successful response has been
								// bound.
								_contentLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error,
								MyShareCouponDetailsActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error"))
								ToastUtil.showRes(
										MyShareCouponDetailsActivity.this,
										R.string.network_error);
							if (errormsg.equals("no_internet"))
								ToastUtil
										.showRes(MyShareCouponDetailsActivity.this,
												R.string.unnetwork_connection);
							if (errormsg
									.equals("generic_server_down"))
								ToastUtil.showRes(MyShareCouponDetailsActivity.this,
										R.string.network_slow);
						}
						stopRefreshing();
					}
				});

		_requestQueue.add(_detailsRequest);
	}

	private void bindDetails(ProtocolShareCouponDetails details) {
		// Default loader uses the normal cache; the status checks below may replace it.
		ImageLoader loader = new ImageLoader(_requestQueue,
				ImageCacheProvider.getImageCache());

		String status = details.getCouponStatus();
		details.getCouponPool().getStatus();

		// An empty status keeps the normal-cache loader and leaves the overlay and badge as the
		// layout defines them.
		if (!StringUtils.isEmpty(status)) {
			// Statuses "4", "3" and "5" each pick their own badge drawable, load the main image
			// through the grey cache and show the overlay; any other non-empty value uses the
			// normal cache and hides the overlay.
			if (status.equals("4")) { 
				_couponStatusView
						.setBackgroundResource(R.drawable.grab_end_icon);
				loader = new ImageLoader(
						_requestQueue,
						GreyImageCacheHolder
								.getImageCache());
				_transparencyView.setVisibility(View.VISIBLE);
			} else if (status.equals("3")) {
				_couponStatusView.setBackgroundResource(R.drawable.expired_icon);
				loader = new ImageLoader(
						_requestQueue,
						GreyImageCacheHolder
								.getImageCache());
				_transparencyView.setVisibility(View.VISIBLE);
			} else if (status.equals("5")) {
				_couponStatusView.setBackgroundResource(R.drawable.sold_out);
				loader = new ImageLoader(
						_requestQueue,
						GreyImageCacheHolder
								.getImageCache());
				_transparencyView.setVisibility(View.VISIBLE);
			} else{
				loader = new ImageLoader(
						_requestQueue,
						ImageCacheProvider.getImageCache());
				_transparencyView.setVisibility(View.GONE);
			}
		}

		ProtocolShareCouponDetails.CouponPool couponPool = details
				.getCouponPool();

		// The sale icon always uses the normal cache, so only the main coupon image is affected by
		// the status.
		ImageLoader loaderForget = new ImageLoader(
				_requestQueue,
				ImageCacheProvider.getImageCache());
		_couponImage.setDefaultImageResId(R.drawable.coupon_default_focus);
		_couponImage.setErrorImageResId(R.drawable.coupon_default_focus);
		// The check runs on the joined string, so the URL is set when either part is non-empty;
		// for example base "" and logo "a.png" loads "a.png".
		if (StringUtils.isNotEmpty(details.getImagePath()
				+ couponPool.getLogo())) {
			_couponImage.setImageUrl(
					details.getImagePath()
							+ couponPool.getLogo(), loader);
		}

		_saleIconView.setDefaultImageResId(R.drawable.reduction);
		_saleIconView.setErrorImageResId(R.drawable.reduction);
		if (StringUtils.isNotEmpty(details.getImagePath()
				+ couponPool.getSaleIcon())) {
			_saleIconView.setImageUrl(
					details.getImagePath()
							+ couponPool.getSaleIcon(), loaderForget);
		}

		_titleView.setText(couponPool.getName());
		_typeView.setText(couponPool.getSaleLable());
		showUsers(details);
	}

	private void showUsers(ProtocolShareCouponDetails details) {
		List<ProtocolShareCouponDetails.User> list = details.getCouponAndUserlist();
		// An empty list shows the record hint instead of the list, and no adapter is created.
		if (list.size() > 0) {
			userAdapter = new ShareUserRecordAdapter(this,
					details.getCouponAndUserlist());
			_recommendList.setAdapter(userAdapter);
			// Runs after the adapter is set because `setListViewHeight` reads its row count from
			// the list's current adapter.
			setListViewHeight(_recommendList);
			_recommendList.setVisibility(View.VISIBLE);
		} else {
			_recordHint.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Measures every row and sets the list height to the sum plus the dividers; for example three
	 * rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px. It returns without change when
	 * the list or its adapter is null.
	 */
	public void setListViewHeight(ListView listView) {
		// 获取listview的adapter
		if (listView == null)
			return;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// A null convertView makes the adapter build a fresh row for each measurement, so all
			// rows are measured even though none are on screen.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Unlike the list screen this does not reset the mode, because this view only ever pulls from
	 * the start.
	 */
	private void stopRefreshing() {
		if (_scrollView != null) {
			_scrollView.onRefreshComplete();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("MyShareCouponDetailsActivity");
		PageTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd("MyShareCouponDetailsActivity");
		PageTracker.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the pending request keeps Volley from delivering it to this destroyed screen,
		// which would otherwise bind views that are no longer shown.
		super.onDestroy();
		if (_detailsRequest != null) {
			_detailsRequest.cancel();
		}
		if (_requestQueue != null) {
			_requestQueue.stop();
		}
	}
}
