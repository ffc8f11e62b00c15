/*
 * Shows one recommended product's header (image, title, struck-through cost price, sale price,
 * vendor line, count) above a pull-to-refresh list of its sales records, fetched from the server
 * in batches. onCreate reads the product fields from intent extras and posts a refresh after 200
 * ms. Pulling down calls loadLatest, which starts at 0 and replaces the list. Pulling up calls
 * loadMore, which starts at the current size and appends. Both go through requestDetail, whose
 * listener fills the shared products list, binds the header, toggles an empty-state footer and
 * calls finishLoad, which clears the loading flag so the next request can go out.
 */
package com.elbezo.dd.view;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolFriendDetail;
import com.elbezo.dd.http.protocols.ProtocolFriendDetail.User;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.Mode;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.tools.FormatUtils;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.adapter.ProductAdapter2;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.OnViewClickListener;
import com.stats.analytics.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: CellshoppingDetailsActivity
 * @Description: 单品推荐详细页面
 */
public class CellshoppingDetailsActivity extends BaseActivity {
	private RequestQueue requestQueue;
	private ImageView backButton;
	private PullToRefreshListView pullListView;
	//顶上部分
	private View headerView;
	private ImageView couponImage;//商品图片
	private TextView couponTitle,sumCount,couponDescribe,failurePrice,sendPerson;
	/**
	 * Product fields copied from the intent extras in onCreate; bindDetail only displays them and
	 * never changes them.
	 */
	private String sspId,image,salePrice,costPrice,productName,count;
	//销售记录
	private List<User> products = new ArrayList<ProtocolFriendDetail.User>();
	private View footerView;// 页脚
	/**
	 * Tracks whether footerView is attached, so the response handler adds or removes it at most
	 * once per state change.
	 */
	private boolean footerShown = false; // 页脚视图是否在显示
	/**
	 * When true, the next successful response replaces products instead of appending to it.
	 */
	boolean refreshing;
	/**
	 * Guards against overlapping requests: set by loadLatest and loadMore, cleared only in
	 * finishLoad.
	 */
	boolean loading;
	private ListView listView;
	/**
	 * Holds only the latest request, which onDestroy cancels; each new call to requestDetail
	 * overwrites it.
	 */
	private ProtocolRequest<ProtocolFriendDetail> request;
	private ProductAdapter2 adapter;
	private DDApplication app;
	private ImageView shopperImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cell_shop_details);
		// Any exception thrown during setup, including from a missing extras bundle, is caught and
		// ignored.
		try {
			requestQueue = RequestManager.getInstance(this).getRequestQueue();
			initViews();
			app = (DDApplication)getApplication();
			Bundle b = getIntent().getExtras();
			sspId=b.getString("sspid");
			image=b.getString("image");
			salePrice=b.getString("salePrice");
			costPrice=b.getString("costPrice");
			productName=b.getString("productName");
			count=b.getString("count");
			pullListView.setMode(Mode.BOTH);
			pullListView.setOnRefreshListener(refreshListener);
			// onCreate makes no request itself, so the first page depends on this delayed
			// setRefreshing reaching refreshListener.
			pullListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					pullListView.setRefreshing();
				}
			}, 200);
		} catch (Exception e) {
		}
	}


	/**
	 * @Title: initViews
	 * @Description: 初始化控件
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		pullListView = (PullToRefreshListView)findViewById(R.id.listview);
		pullListView.setPullToRefreshOverScrollEnabled(false);
		headerView=LayoutInflater.from(this).inflate(R.layout.cell_shop_details_header, null);
		footerView = LayoutInflater.from(this).inflate(R.layout.cell_shop_details_footer, null);
		couponImage=(ImageView)headerView.findViewById(R.id.coupon_imageview);
		couponTitle=(TextView)headerView.findViewById(R.id.coupon_title);
		sumCount=(TextView)headerView.findViewById(R.id.sum_count);
		couponDescribe=(TextView)headerView.findViewById(R.id.coupon_describe);
		failurePrice=(TextView)headerView.findViewById(R.id.failure_price);
		sendPerson=(TextView)headerView.findViewById(R.id.send_persoon);
		shopperImage=(ImageView)headerView.findViewById(R.id.shopper);
		backButton.setOnClickListener(backListener);
		// Hidden until the first response arrives, when the response listener makes it visible.
		headerView.setVisibility(View.INVISIBLE);
		initList();
	}

	
	/**
	 * 初始化销售记录列表的ListView
	 */
	private void initList() {
		listView = pullListView.getRefreshableView();
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView after an adapter is set.
		listView.addHeaderView(headerView);
		adapter = new ProductAdapter2(this, products);
		listView.setAdapter(adapter);
	}

	
	
	/**
	 * 刷新销售记录
	 */
	private void loadLatest() {
		if (!loading) {
			loading = true;
			refreshing = true;
			if (app != null) {
				// Start 0 asks for the first batch; with refreshing set, the response clears the
				// old rows.
				requestDetail(app.getToken(), app.getUid(), sspId, 0);
			}
		}
	}

	/**
	 * 加载更多销售记录
	 */
	private void loadMore() {
		if (!loading) {
			refreshing = false;
			loading = true;
			if (app != null) {
				// Start is the number of rows already held. For example, with 20 loaded, start=20
				// requests the following records and the response appends them.
				requestDetail(app.getToken(), app.getUid(), sspId, products.size());
			}
		}
	}
	
	/**
	 * @Title: requestDetail
	 * @Description: 加载商品销售详情
	 */
	private void requestDetail(String token,String userid,String sspid,int start) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userid);
		params.put("sspId", sspid);
		params.put("start", start);
		request=new ProtocolRequest<ProtocolFriendDetail>(this,
				"https://c2.mall.example/share/saleDetail.modi", params,
				ProtocolFriendDetail.class,
				new Response.Listener<ProtocolFriendDetail>() {
					@Override
					@SuppressLint("NewApi")
					public void onResponse(ProtocolFriendDetail response) {
						if (response != null) {
							ToastUtil.showToast(CellshoppingDetailsActivity.this, response.getResultMsg());
							// Only result code "1" changes the list, but the header is still bound
							// and the toast still shows for other codes.
							if(response.getResultCode().equals("1")){
								if (refreshing) {
									products.clear();
								}
								List<User> userlist = (List<User>) response.getProductList();
								products.addAll(userlist);
								// The response's image path is handed to the adapter before the
								// list is redrawn.
								adapter.imagePath=response.getImagePath();
								adapter.notifyDataSetChanged();
							}
							headerView.setVisibility(View.VISIBLE);
							bindDetail(response);
							// The footer appears only while there are no records. An empty first
							// refresh adds it, and a later non-empty response removes it.
							if (products.size() > 0) {
								if (footerShown) {
									listView.removeFooterView(footerView);
									footerShown = false;
								}
							} else {
								if (!footerShown) {
									listView.addFooterView(footerView);
									footerShown = true;
								}
							}
						}
						// Runs even when the response is null, so the refresh indicator always
						// stops and loading is cleared.
						finishLoad();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
							// Only three known error keys produce a toast; any other message is
							// silently dropped before finishLoad.
							String errormsg = ErrorMessages.getErrorMessage(error, CellshoppingDetailsActivity.this);
							if (errormsg != null) {
								if (errormsg.equals("generic_error")) {
									ToastUtil.showToast(CellshoppingDetailsActivity.this, R.string.network_error);
								}
								if (errormsg.equals("no_internet")) {
									ToastUtil.showToast(CellshoppingDetailsActivity.this, R.string.unnetwork_connection);
								}
								if (errormsg.equals("generic_server_down")) {
									ToastUtil.showToast(CellshoppingDetailsActivity.this, R.string.network_slow);
								}
							}
							finishLoad();
						}
					});

			requestQueue.add(request);
	}
	
	
	/**
	 * @Title: bindDetail
	 * @Description: 绑定数据
	 */
	private void bindDetail(ProtocolFriendDetail response) {
		// The image is loaded only when the extras supplied a non-empty URL; otherwise the view
		// keeps its layout default.
		if (StringUtils.isNotEmpty(image)) {
			Glide.with(this).load(image).centerCrop()
					.placeholder(R.drawable.coupon_default_focus).crossFade()
					.into(couponImage);
		}
		String ss = "该商品由"+response.getVendorName()+"发货";
		couponTitle.setText(productName);
		// setFlags adds strike-through to the existing paint flag set.
		failurePrice.setText("¥"+costPrice);
		failurePrice.getPaint().setFlags(failurePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		couponDescribe.setText("¥"+salePrice);
		sendPerson.setText(FormatUtils.highlight(getApplicationContext(), ss,4,2));
		sumCount.setText(count);
		// The shopper badge is revealed only once a response has been bound.
		shopperImage.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 完成加载更多和刷新
	 */
	private void finishLoad() {
		// Mode is reset to BOTH and the refresh animation ended. The loading flag is cleared only
		// when the list view exists.
		if (pullListView != null) {
			pullListView.setMode(Mode.BOTH);
			pullListView.onRefreshComplete();
			loading = false;
		}
	}
	
	/**
	 * @Description: 点击事件
	 */
	OnViewClickListener backListener = new OnViewClickListener() {

		@Override
		public void onViewClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				exit();
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * 监听上拉和下拉刷新并完成相应操作
	 */
	PullToRefreshBase.OnListRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnListRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down gesture: reload from the first record.
			loadLatest();
		}

		@Override
		public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
			// Pull-up gesture: fetch the records after those already shown.
			loadMore();
		}
	};
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// This page-start call pairs with the page-end call in onPause under the same page name.
		Analytics.onPageStart("MyShareCouponDetailsActivity");
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd("MyShareCouponDetailsActivity");
		Analytics.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (request != null) {
			// A cancelled Volley request delivers to neither listener, so no callback touches this
			// activity's views after it is destroyed.
			request.cancel();
		}
	}
	
}
