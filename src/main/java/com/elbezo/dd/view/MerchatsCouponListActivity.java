/*
 * Shows a pull-to-refresh list of coupon pools for one shop. onCreate takes the initial list and
 * the shop id (RefValue) from the intent extras, and the adapter is bound to that same couponPools
 * object. Pulling down reloads from offset 0 and pulling up requests from offset
 * couponPools.size(). Both go through requestCoupons, whose success listener clears the list on
 * reload, appends the returned items and notifies the adapter. The isRefreshing flag keeps a
 * second pull from sending a request until onLoadFinished clears it. Tapping an item opens
 * DetailsFragment with the pool id.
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
import com.b.a.b_2;
import com.elbezo.dd.R;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolCouponPool;
import com.elbezo.dd.http.protocols.ProtocolCouponPool.CouponPool;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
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

public class MerchatsCouponListActivity  extends  BaseActivity{
	/**
	 * Replaced in onCreate by the list from the extras; the adapter holds that object, so later
	 * updates must clear and add in place and then call notifyDataSetChanged, or the adapter would
	 * keep showing the old list.
	 */
	private ArrayList<CouponPool> couponPools = new ArrayList<ProtocolCouponPool.CouponPool>();
	private CouponPoolAdapter couponAdapter;
	private ImageView backView;
	private PullToRefreshListView pullRefreshListView;
	  private ListView listView;
	  /**
	   * isRefreshing is set by loadFirstPage and loadNextPage and cleared in onLoadFinished on
	   * both success and error; isReload tells the success listener whether to clear before
	   * appending.
	   */
	  boolean isRefreshing;
	  boolean isReload;
	  private RequestQueue requestQueue;
	  private ProtocolRequest<ProtocolCouponPool> couponRequest;
	   /**
	    * Shop id read from the "RefValue" extra and sent as the shopId parameter on every page
	    * request.
	    */
	   private String refValue;
	     /**
	      * Refers to the most recently created instance; it is set in onCreate and cleared in onDestroy.
	      */
	     public  static MerchatsCouponListActivity activeInstance=null;
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.coupon_list);
	try {
		// Assigned first inside the try, so activeInstance is set even if reading the extras
		// throws.
		activeInstance=this;
		Bundle bundle=getIntent().getExtras();
		couponPools=(ArrayList<CouponPool>) bundle.getSerializable("list");
		refValue=bundle.getString("RefValue");
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	  
	  // Created outside the try, so the queue exists whether or not the extras could be read.
	  requestQueue=Volley.newRequestQueue(this);
	  
	  // Must run after the extras are read, because initListView binds the adapter to the
	  // couponPools field as it stands at that moment.
	  initNotificationManager();

	}
	
	private void initNotificationManager() {
		backView = (ImageView) findViewById(R.id.back);
		  pullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		  
		  
		  // BOTH enables pulling down and pulling up, which map to the two callbacks of
		  // refreshListener.
		  pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		  initListView();
		  
		  pullRefreshListView.setOnRefreshListener(refreshListener);
		  backView.setOnClickListener(backClickListener);
		}
	
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// "HH" is the 24-hour field, so 15:05 and 03:05 print differently.
			SimpleDateFormat formatter = new SimpleDateFormat(":今天  HH:mm ");
			String ss = formatter.format(new Date());
			pullRefreshListView.getLoadingLayoutProxy()
					.setLastUpdatedLabel(ss);
			loadFirstPage();
			
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadNextPage();
			
		}
	};
	
	
	
	
	private void initListView() {
		// The first label uses a year-month pattern; each pull down replaces it with the pattern
		// built in onPullDownToRefresh.
		SimpleDateFormat formatter = new SimpleDateFormat(":yy-MM HH:mm ");
		String ss = formatter.format(new Date());
		pullRefreshListView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(ss);
		
		listView=pullRefreshListView.getRefreshableView();
		couponAdapter = new CouponPoolAdapter(this, couponPools);
		listView.setAdapter(couponAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view.getCount() > 2) {
					int last = view.getLastVisiblePosition();
					int count = view.getCount();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of couponPools indices, so a tap at position 1
				// reads index 0.
				CouponPool conpon = couponPools.get(position - 1);
				try {
					Bundle bundle=new Bundle();
					bundle.putString("couponPoolId", conpon.getId());
					showActivity(MerchatsCouponListActivity.this,DetailsFragment.class, bundle);
				} catch (Exception e) {
				}
				
			}
		});
	}
	
	/**
	 * 点击返回键关闭当前页面
	 */
	DebouncedClickListener backClickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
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
	 *加载第一页 
	 */
	
	private void loadFirstPage(){
		 // A pull while a request is already running sends nothing; the running request's
		 // onLoadFinished releases the flag.
		 if(!isRefreshing){
			 isRefreshing=true;
			 isReload=true;
			 //请求数据
			 DDApplication app=(DDApplication) getApplication();
			 requestCoupons(app.getUid(), 0, refValue);
		 }
	}
	private void loadNextPage(){
		 if(!isRefreshing){
			 isReload=false;
			 isRefreshing=true;
			
			 //请求数据
			 DDApplication app=(DDApplication) getApplication();
			 // The offset is the number of items already held: with 20 pools loaded the request
			 // sends start=20, and the result is appended.
			 requestCoupons(app.getUid(), couponPools.size(), refValue);
		 }
	}
	
	private void requestCoupons(String userId, int start,String shopId){
		Map<String,Object> params = new HashMap<String,Object>();
		  params.put("userId", userId);
		  params.put("start", start);
		  params.put("shopId", shopId);
		  couponRequest=new ProtocolRequest<ProtocolCouponPool>(MerchatsCouponListActivity.this,
				  "http://api.example/positionManager/indexShop.modi", params, ProtocolCouponPool.class,
					new Response.Listener<ProtocolCouponPool>() {

					@Override
					public void onResponse(ProtocolCouponPool response) {
						// On a non-null response the server message is always toasted, but the
						// list changes only for result code "1"; onLoadFinished and
						// notifyDataSetChanged run even for a null response.
						if (response != null) {
							ToastUtil.show(MerchatsCouponListActivity.this, response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								if (isReload)
									couponPools.clear();
								// imageBaseUrl is a static on the adapter class, so each
								// successful response sets it for every adapter instance.
								CouponPoolAdapter.imageBaseUrl = response.getImagePath();
								List<CouponPool> couponList = response
										.getCouponPoolList();
								couponPools.addAll(couponList);

							}
						}
						onLoadFinished(false);
						couponAdapter.notifyDataSetChanged();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error,MerchatsCouponListActivity.this);
                          // A null message skips all toasts, and so does any key other than these
                          // three; onLoadFinished still runs.
                          if(errormsg != null){
                        	  if(errormsg.equals("generic_error")){
              			    	ToastUtil.show(MerchatsCouponListActivity.this, R.string.network_error);
              			     }
              			    if(errormsg.equals("no_internet")){
              			    	ToastUtil.show(MerchatsCouponListActivity.this, R.string.unnetwork_connection);
              			     }
              			    if(errormsg.equals("generic_server_down")){
              			    	ToastUtil.show(MerchatsCouponListActivity.this, R.string.network_slow);
              			    }
                          }
						onLoadFinished(true);
					}
				});
				requestQueue.add(couponRequest);
	}
	
	@SuppressWarnings("unused")
	private void onLoadFinished(boolean isLoadfail) {
		if (pullRefreshListView != null) {
			pullRefreshListView.onRefreshComplete();
			pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		isRefreshing = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		b_2.a("CouponListActivity");
		b_2.b(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		b_2.b("CouponListActivity");
		b_2.a(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is cleared only when a request was ever created; the request is cancelled so
		// its listener does not touch the list or adapter afterwards.
		if(couponRequest!=null){
			couponPools.clear();
			couponRequest.cancel();
		}
		if(requestQueue!=null){
			requestQueue.stop();
		}
		// Cleared only while this instance is still the one referenced, so destroying an older
		// instance does not null a newer one's reference.
		if(activeInstance==this){
			activeInstance=null;
		}
	}

}
