/*
 * Lists the user's addresses in a pull-to-refresh list with a two-item swipe menu, letting the
 * user pick an address to return, open one for editing, set a default or delete one. The intent
 * extras set selectedId and mode: with mode "1" a tap returns the address as the result, with "0"
 * it opens ModifyAddressActivity, and with "" it does nothing. loadAddresses fetches the whole
 * list and replaces addresses. Swipe actions go through updateAddress, which patches the local
 * list only on success. Back navigation goes through finishWithSelection, and results from the add
 * (3) and edit (4) screens trigger a refresh or are passed straight through.
 */
package com.elbezo.dd.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolQuseryAddress;
import com.elbezo.dd.http.protocols.ProtocolQuseryAddress.AddrList;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.Mode;
import com.elbezo.dd.pulltorefresh.PullToRefreshdeleteListView;
import com.elbezo.dd.swipemenulistviews.SwipeMenu;
import com.elbezo.dd.swipemenulistviews.SwipeMenuCreator;
import com.elbezo.dd.swipemenulistviews.SwipeMenuItem;
import com.elbezo.dd.swipemenulistviews.SwipeMenuListView;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.adapter.AddressAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.OnViewClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：选择或管理地址
 */
public class ChooseAddressActivity extends BaseActivity{
	
	private PullToRefreshdeleteListView addressList;
	private SwipeMenuListView swipeList;
	private AddressAdapter addressAdapter;

	
	/**
	 * Shared by the adapter and all click handlers. Swipe-menu positions index it directly, while
	 * row clicks subtract one for the header.
	 */
	private List<AddrList> addresses = new ArrayList<AddrList>();
	/**
	 * Set true by loadAddresses and never reset in this class, so every successful response
	 * replaces the list.
	 */
	private boolean refreshing = false;
	boolean loading;
	
	private RequestQueue requestQueue;
	private DDApplication app;
	
	/**
	 * Id of the address the caller had selected. It becomes -1 after any successful swipe update
	 * of that same address, which makes finishWithSelection return a fallback.
	 */
	private int selectedId;
	private String mode;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_address);
		Bundle b = getIntent().getExtras();
		if(b!=null){
			selectedId = b.getInt("id", 0);
			mode = b.getString("ismodify","");
		}
		// The queue and app must be set, and initList must have created addressAdapter, before
		// loadAddresses uses them.
		requestQueue = RequestManager.getInstance(this).getRequestQueue();
		app = (DDApplication)getApplication();
		initViews();
		initList();
		loadAddresses();
	}

	private void initViews(){
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		TextView mRightText = (TextView) findViewById(R.id.btn_right_text);
	
		mRightText.setText(getResources().getString(R.string.new_address));
		mBtnLeft.setBackgroundResource(R.drawable.back);
	
		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);
		mRightText.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(clickListener);
		mRightText.setOnClickListener(clickListener);
		// Mode "0" means managing addresses; any other value gets the select-address title.
		if(mode.equals("0")){
			mTitleCenter.setText(getResources().getString(R.string.good_address));
		}else{
			mTitleCenter.setText(getResources().getString(R.string.select_address));
		}
	}
	
	private void initList(){
		addressList = (PullToRefreshdeleteListView)findViewById(R.id.choose_listView);
		addressList.setPullToRefreshOverScrollEnabled(false);
		// Only pull-down is enabled, which is why onLoadMore below does nothing.
		addressList.setMode(Mode.PULL_FROM_START);
		addressList.setOnRefreshListener(refreshListener);
		setupSwipeMenu();
	}
	
    private void setupSwipeMenu(){
		// HH is the 24-hour field, so 14:05 shows as 14:05.
		String str =":yy-MM HH:mm ";
    	SimpleDateFormat sdf = new SimpleDateFormat(str);
    	String date = sdf.format(new Date());
    	addressList.getLoadingLayoutProxy().setLastUpdatedLabel(date);
		swipeList = addressList.getRefreshableView();	
		addressAdapter = new AddressAdapter(getApplicationContext(), addresses);
		swipeList.setAdapter(addressAdapter);
		// Every row gets two items: index 0 sets the default and index 1 deletes, matching the
		// switch in the click listener below.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(246, 164, 61)));
				// 60 dp converts by screen density; for example, at density 2.0 each item is 120
				// px wide.
				openItem.setWidth(dpToPx(60));
				openItem.setTitle(getResources().getString(R.string.reset_default_address));
				openItem.setTitleSize(13);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				deleteItem.setWidth(dpToPx(60));
				deleteItem.setTitle(getResources().getString(R.string.delete));
				deleteItem.setTitleSize(13);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		swipeList.setMenuCreator(creator);
		swipeList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				AddrList add = addresses.get(position);
				switch (index) {
				case 0:
					showLoading();
					// Set-default request: isDefault "1" and isDel "1", so the response marks this
					// row as default and keeps it.
					updateAddress(app.getToken(),app.getUid(),"1",add.getName(),add.getMobile(),add.getAddress(),add.getAddressId(),"1",position);
					break;
				case 1:
					showLoading();
					// Delete request: isDel "0", which the response handler treats as removal of
					// this row.
					updateAddress(app.getToken(),app.getUid(),"0",add.getName(),add.getMobile(),add.getAddress(),add.getAddressId(),"0",position);
					break;
				}
			}
		});
		swipeList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 列表带有下拉头，位置需减一
				AddrList add = addresses.get(position-1);
				if(mode.equals("")){
				}else{
					// Select mode: hand the tapped address back to the caller and close.
					if(mode.equals("1")){
						returnAddress(add);
					}else if(mode.equals("0")){
						// Without a space the whole text is the address and the detail is
						// empty. For "A B 12号" this gives address
						// "A B" and detail " 12号", with the leading space kept.
						int i = add.getAddress().lastIndexOf(" ");
						if (i < 0) i = add.getAddress().length();
						String address = add.getAddress().substring(0, i);
						String detail_address = add.getAddress().substring(i,add.getAddress().length());
						Bundle b = new Bundle();
						b.putString("name", add.getName());
						b.putString("phone", add.getMobile());
						b.putString("address", address);
						b.putString("detail_address", detail_address);
						b.putString("isdefault", add.getIsDefault());
						b.putInt("addressid", add.getAddressId());
						// Request code 4 makes onActivityResult refresh the list when the edit
						// returns RESULT_OK.
						showActivityForResult(ChooseAddressActivity.this, ModifyAddressActivity.class,b,4);
					}
				}
			}
			
		});
	}
	
	OnViewClickListener clickListener = new OnViewClickListener() {

		@Override
		public void onViewClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_img:
				// 结束页面
				finishWithSelection();
				break;
			case R.id.btn_right_text:
				// 切换到添加地址
				Bundle b = new Bundle();
				// Forwards mode so the new-address screen knows whether this is a selection flow;
				// request code 3 is handled in onActivityResult.
				b.putString("ismodify", mode);
				showActivityForResult(ChooseAddressActivity.this, NewAddressActivity.class, b, 3);
				break;
			}
		}
	};
		
	private PullToRefreshBase.OnListRefreshListener<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnListRefreshListener<SwipeMenuListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			// On a manual pull, the label shows the time with a fixed prefix instead of the year
			// and month used at setup.
			String str = ":今天  HH:mm ";
    		SimpleDateFormat sdf = new SimpleDateFormat(str);
    		String date = sdf.format(new Date());
    		addressList.getLoadingLayoutProxy().setLastUpdatedLabel(date);
			loadAddresses();
		}

		@Override
		public void onLoadMore(PullToRefreshBase<SwipeMenuListView> refreshView) {
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; cancelled sub-screens leave the list as it is.
		switch (resultCode) {
		case RESULT_OK:
			if(requestCode==4){
				addressList.postDelayed(new Runnable() {
					@Override
					public void run() {
						addressList.setRefreshing();
					}
				}, 200);
			}
			if(requestCode==3){
				// In select mode, the new address's result data is passed straight back to this
				// screen's caller and the screen closes. Otherwise the list refreshes to show the
				// added address.
				if(mode.equals("1")){
					setResult(RESULT_OK, data);
					exit();
				}else{
					addressList.postDelayed(new Runnable() {
						@Override
						public void run() {
							addressList.setRefreshing();
						}
					}, 200);
				}
			}
			break;
		}
		// super is called for every result, whether or not it was handled above.
		super.onActivityResult(requestCode, resultCode, data);
	};
	
	/**
	 * Sends no paging parameter, so each call fetches the user's full address list.
	 */
	private void requestAddresses(String token,String userid) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userid);
			
		ProtocolRequest<ProtocolQuseryAddress> http2 = new ProtocolRequest<ProtocolQuseryAddress>(
				this, "https://c2.mall.example/address/selectAddress.modi",
				params, ProtocolQuseryAddress.class,
				new Response.Listener<ProtocolQuseryAddress>() {

					@Override
					public void onResponse(ProtocolQuseryAddress response) {
						// Matches the showLoading in loadAddresses on both the success and error
						// paths.
						dismissLoading();
						if (response != null) {
							ToastUtil.showToast(getApplicationContext(), response.getResultMsg());
							if(response.getResultCode().equals("1")){
								if (refreshing) {
									addresses.clear();
								}											
								// An empty list from the server leaves addresses empty, because a
								// refresh has already cleared it.
								if (response.getList().size() > 0) {
									addresses.addAll(response.getList());
								} 
							}
							// The adapter is notified even when the result code is not "1", so the
							// view reflects the current list either way.
							addressAdapter.notifyDataSetChanged();
						}
						finishLoad();
					}
					
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
							dismissLoading();
							finishLoad();
							String errormsg = ErrorMessages.getErrorMessage(error, ChooseAddressActivity.this);
							if (errormsg != null) {
								if (errormsg.equals("generic_error")) {
									ToastUtil.showToast(ChooseAddressActivity.this, R.string.network_error);
								}
								if (errormsg.equals("no_internet")) {
									ToastUtil.showToast(ChooseAddressActivity.this, R.string.unnetwork_connection);
								}
								if (errormsg.equals("generic_server_down")) {
									ToastUtil.showToast(ChooseAddressActivity.this, R.string.network_slow);
								}
							}
						}
					});
		requestQueue.add(http2);
	}
	
	private void updateAddress(String token, String userid, String isDefault, String name,String mobile,String address,int addressId,String isDel,final int position) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userid);
		params.put("isDefault", isDefault);
		params.put("name", name);
		params.put("mobile", mobile);
		params.put("address", address);
		params.put("addressId", addressId);
		params.put("isDel", isDel);
			
		ProtocolRequest<ProtocolQuseryAddress> http3 = new ProtocolRequest<ProtocolQuseryAddress>(
				this, "https://c2.mall.example/address/updateAddress.modi",
				params, ProtocolQuseryAddress.class,
				new Response.Listener<ProtocolQuseryAddress>() {
					
					@Override
					public void onResponse(ProtocolQuseryAddress response) {
						dismissLoading();
						if (response != null) {
							// Only a successful result changes local state. This path shows no
							// toast and does not call finishLoad.
							if(response.getResultCode().equals("1")){
								if(isDefault.equals("1")){
									// Moves the default marker to the swiped row without
									// refetching the list.
									addressAdapter.setDefault(position);
									addressAdapter.notifyDataSetChanged();
								}
								if(isDel.equals("0")){
									// Removes the row at the position captured when the menu item
									// was tapped.
									addresses.remove(position);
									addressAdapter.notifyDataSetChanged();
								}
								// Clearing the selection makes finishWithSelection fall back to
								// the first remaining address.
								if(selectedId==addressId){
									selectedId = -1;
								}
							}
						}
					}
					
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						String errormsg = ErrorMessages.getErrorMessage(error, ChooseAddressActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showToast(ChooseAddressActivity.this, R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showToast(ChooseAddressActivity.this, R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showToast(ChooseAddressActivity.this, R.string.network_slow);
							}
						}
					}
				});
		requestQueue.add(http3);
	}
	
	/**
	 * The result extras are id, name, mobile and address, the same keys as the empty fallback in
	 * finishWithSelection.
	 */
	private void returnAddress(AddrList add){
		Intent intent = new Intent();
		intent.putExtra("id",add.getAddressId());
		intent.putExtra("name",add.getName());
		intent.putExtra("mobile",add.getMobile());
		intent.putExtra("address",add.getAddress());
		setResult(RESULT_OK, intent);
		exit();
	}
	
	private void loadAddresses() {
		refreshing = true;
		loading = true;
		if (app != null) {
			// Clears any marked default row before the list is refetched.
			addressAdapter.setDefault(-1);//不默认选中
			requestAddresses(app.getToken(),app.getUid());
		}
		// Called even when app is null, in which case no request is sent to dismiss it.
		showLoading();
	}
	
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	/**
	 * 完成当前页面并回传信息给上一个Activity
	 */
	private void finishWithSelection() {
		// A result is set only when the selection was cleared. With addresses left, the first is
		// returned; with none, an empty result with id 0 is returned. Otherwise the screen closes
		// without setting a result.
		if (selectedId == -1) {
			if(addresses.size()>0) {
				AddrList add = addresses.get(0);
				returnAddress(add);
			}else{
				Intent intent = new Intent();
				intent.putExtra("id",0);
				intent.putExtra("name","");
				intent.putExtra("mobile","");
				intent.putExtra("address","");
				setResult(RESULT_OK, intent);
			}
		} 
		exit();
	}
	
	/**
	 * 完成加载更多和刷新
	 */
	private void finishLoad() {
		if (addressList != null) {
			// Stops the refresh animation and restores pull-down-only mode.
			addressList.onRefreshComplete();
			addressList.setMode(Mode.PULL_FROM_START);
		}
		loading = false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//按下返回键
			finishWithSelection();
		}
		// Returns false for every key, including back after finishWithSelection has already run.
		return false;
	}
}
