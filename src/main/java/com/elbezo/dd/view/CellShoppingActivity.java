/*
 * Shows a pull-to-refresh list of products loaded page by page from the sale endpoint. Pulling
 * down calls refreshData, which asks for offset 0 and marks the reply to replace the list. Pulling
 * up calls loadMore, which asks from the current list size and appends the new rows. The isLoading
 * flag lets only one request run at a time, and setLoadingFinished clears it on both the success
 * and the error path. Tapping a row opens CellshoppingDetailsActivity with that product's fields
 * in a Bundle.
 */
package com.elbezo.dd.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.analytics.sdk.Analytics;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.Protocolfriends_buy;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.adapter.ShoppingAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.OnViewClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CellShoppingActivity extends BaseActivity {
	private RequestQueue requestQueue;
	private ImageView backButton;
	/**
	 * 下拉刷新列表
	 */
	private PullToRefreshListView listView;
	/**
	 * 适配器
	 */
	private ShoppingAdapter adapter;
	/**
	 * 数据
	 */
	private List<Protocolfriends_buy.ProductList> productList = new ArrayList<Protocolfriends_buy.ProductList>();
	/**
	 * Session holder. If it stays null, refreshData and loadMore send no request.
	 */
	private DDApplication app;
	/**
	 * ListView实体
	 */
	private ListView actualListView;
	/**
	 * 是否正在加载数据
	 */
	boolean isLoading, isRefreshing;
	/**
	 * 图片服务器地址
	 */
	private String imagePath = "";
	/**
	 * 查询申请数据
	 */
	private ProtocolRequest<Protocolfriends_buy> shoppingRequest;
	/***
	 * 没数据时显示的默认图片
	 */
	private ImageView emptyImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cell_shop);
		
		// A failure here is swallowed and leaves requestQueue or app null.
		try{
			requestQueue = RequestManager.getInstance(this).getRequestQueue();
			app = (DDApplication) getApplication();
		}catch(Exception e){
			
		}
		
		initViews();
	}
	

	private void initViews(){
		backButton=(ImageView) findViewById(R.id.back);
		listView=(PullToRefreshListView) findViewById(R.id.listview);
		
		 listView.setPullToRefreshOverScrollEnabled(false);
		 emptyImage = (ImageView)findViewById(R.id.gf_shop);
		 
		 backButton.setOnClickListener(clickListener);
		 
		 // BOTH turns on pull-down refresh and pull-up load-more; setLoadingFinished sets this
		 // mode again after each reply.
		 listView.setMode(PullToRefreshBase.Mode.BOTH);
		 initListView();
		 listView.setOnRefreshListener(refreshListener);
		 
		 // Puts the list into its refreshing state 200 ms after setup, once the list has been laid
		 // out.
		 listView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					listView.setRefreshing();		
				}
			}, 200);
	}
	
	private void updateEmptyView() {
		// Shows the placeholder whenever no products are held, for example after a refresh that
		// returned an empty page. A failed reply keeps the old rows, so the placeholder then
		// appears only if the list was already empty.
		if(productList.size() <= 0) {
			emptyImage.setVisibility(View.VISIBLE);
		} else {
			emptyImage.setVisibility(View.GONE);
		}
	}
	
private void initListView(){
		
		// Stamps the current time on the label when the list is built; onPullDownToRefresh
		// replaces it with its own format on each pull.
		SimpleDateFormat sdf = new SimpleDateFormat(":yy-MM HH:mm ");		
		String str = sdf.format(new Date());
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(str);
		
		actualListView = (ListView)listView.getRefreshableView();
		adapter = new ShoppingAdapter(this, productList);
		actualListView.setAdapter(adapter);
		
		actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				if(view.getCount() > 2) {
					view.getLastVisiblePosition();
					view.getCount();
				}
			}
		});
		
		//设置监听
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {		
				try{
					// The list position is reduced by one before indexing productList, so position
					// 1 maps to index 0. Position 0 or an index out of range throws, and the catch
					// ignores it.
					Protocolfriends_buy.ProductList coupon = productList.get(position - 1);
					Bundle bundle = new Bundle();
					bundle.putString("sspid", coupon.getSspId());
					bundle.putString("salePrice", coupon.getSalePrice());
					bundle.putString("costPrice", coupon.getCostPrice());
					bundle.putString("productName", coupon.getProductName());
					bundle.putString("count", coupon.getCount());
					// imagePath is the server prefix from the latest successful reply, so the
					// picture address is that prefix followed by the item's picUrl.
					bundle.putString("image", imagePath + coupon.getPicUrl());
					showActivity(CellShoppingActivity.this,CellshoppingDetailsActivity.class,bundle);
				}catch(Exception e){}
			}
			
		});
	}
	
	/**
	 * 刷新数据
	 * 
	 * @return void
	 */
	private void refreshData() {
		// Ignored while a request is running, so pulling during a load-more does not start a
		// second request.
		if(!isLoading) {
			isLoading = true;
			// isRefreshing tells the reply handler to clear the old rows before adding the new
			// page.
			isRefreshing = true;
			
			if(app != null)
				requestShoppingList(app.getToken(), app.getUid(), 0);
			}
		}
	
	/**
	 * 加载更多数据
	 * 
	 * @return void
	 */
	private void loadMore() {
		if(!isLoading) {
			isRefreshing = false;
			isLoading = true;
			if(app != null)
			requestShoppingList(app.getToken(), app.getUid(), productList.size());	
		}
	}
	
	private void requestShoppingList(String token, String userId, int start) {
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("start", start);
		
		shoppingRequest = new ProtocolRequest<Protocolfriends_buy>(
				this, "http://api.shop.example/share/sale.modi",params,
				Protocolfriends_buy.class, new Response.Listener<Protocolfriends_buy>() {
					@Override
					public void onResponse(Protocolfriends_buy response) {
						if(response != null) {
							// The server's message is toasted for every non-null reply, whatever
							// its result code.
							ToastUtil.showText(CellShoppingActivity.this, response.getResultMsg());
							
							// Only code "1" changes the list. Other codes keep the current rows
							// and only update the placeholder.
							if(response.getResultCode().equals("1")) {
								if(isRefreshing) {
									productList.clear();
								}
								imagePath = response.getImagePath();
								// The prefix is also set on the static field
								// ShoppingAdapter.imagePath.
								ShoppingAdapter.imagePath = response.getImagePath();
								List<Protocolfriends_buy.ProductList> couponList = response.getProductList();
								productList.addAll(couponList);
								setLoadingFinished(true);
								updateEmptyView();
							}else {
								updateEmptyView();
		
							 }
						}
						// Runs for every reply, null or not, so the spinner stops and isLoading is
						// cleared before the rows are redrawn.
						setLoadingFinished(false);
						adapter.notifyDataSetChanged();
					}  
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Maps the Volley error to a key. Only the three keys below show a toast;
						// any other key, or null, shows nothing.
						String errormsg=ErrorMessages.getErrorMessage(error, CellShoppingActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showTextRes(CellShoppingActivity.this, R.string.network_error);
							}

							if (errormsg.equals("no_internet")) {
								ToastUtil.showTextRes(CellShoppingActivity.this,R.string.unnetwork_connection);
							}

							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showTextRes(CellShoppingActivity.this,R.string.network_slow);
							}
						}
						// Clears isLoading after a failure as well, so the next pull can retry.
						setLoadingFinished(true);
					}
				});	
		requestQueue.add(shoppingRequest);
	}
	
	/**
	 * 设置加载完毕
	 * 
	 * @return void
	 */
	private void setLoadingFinished(boolean mode) {
		// Stops the refresh animation and turns both pull directions back on, then clears
		// isLoading so the next pull is accepted.
		if(listView != null) {
			listView.onRefreshComplete();
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		isLoading = false;
	}
	
	//监听单击事件
	OnViewClickListener clickListener = new OnViewClickListener() {

		@Override
		public void onViewClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				//退出
				exit();
			break;
			default:
				break;
			}
		}
	};	
	
	/**
	 * 监听刷新和加载更多
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Stamps the label with the time of this pull before the first page is fetched.
			SimpleDateFormat sdf = new SimpleDateFormat(":今天  HH:mm ");
			String str = sdf.format(new Date());
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(str);
			refreshData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadMore();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart("MyShareCouponActivity");
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd("MyShareCouponActivity");
		Analytics.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// Cancels the pending list request so its listeners do not run on this destroyed
			// screen; any exception here is ignored.
			listView.removeAllViews();
			if(shoppingRequest != null) {
				shoppingRequest.cancel();
			}
		}catch(Exception e){
			
		}
		
	}
}
