/*
 * Shows a payment-failed screen for the order id from the intent, with a header holding that id
 * and a query-order button above a two-column list of recommended products fetched through Volley.
 * Tapping a product opens ShopDetailActivity, the query button opens the order list, and
 * return-home or back closes chosen activities before exit(). The recommendation request is kept
 * in a field so onDestroy can cancel it.
 */
package com.elbezo.dd.view;

import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolPayRecommned;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.adapter.RecommendAdapter;
import com.elbezo.dd.view.cart.SpCartActivity;
import com.elbezo.dd.view.components.AdapterWrapper;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.view.order.MyOrderFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Pay_resultFailedActivity extends BaseActivity implements View.OnClickListener {
	private TextView returnHomeView;
	private Button queryOrderButton;
	private TextView couponCodeView;
	private RequestQueue requestQueue;
	private String orderId;
	private ListView listView;
	private RecommendAdapter adapter;
	private View headerView;
	private LayoutInflater inflater;
	private DDApplication app;
	private ProtocolRequest request;
	boolean needClear;
	private AdapterWrapper<RecommendAdapter> recommendAdapter;
	private int screenWidth, screenHeight;
	/**
	 * Shared by the adapter, which draws from it, the response listener, which appends to it, and
	 * the item click handler, which indexes it by position.
	 */
	private List<ProtocolPayRecommned.Shop> shops = new ArrayList<ProtocolPayRecommned.Shop>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_result_failed);

		WindowManager wm = this.getWindowManager();

		app = (DDApplication) getApplication();

		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		requestQueue = RequestManager.getInstance(this).getRequestQueue();
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// A bundle without the key gives an empty string; no bundle leaves orderId null, which
			// is still sent with the request.
			orderId = b.getString("orderId", "");
		}
		// Volley delivers the reply on the main thread, so it cannot arrive before onCreate
		// returns and initViews has built the adapter the listener uses.
		loadRecommendations(app.getToken(), app.getUid(), orderId);
		initViews();

	}

	private void initViews() {
		inflater = getLayoutInflater();
		// Inflated without a parent, so its views are looked up through headerView, not through
		// findViewById on the activity.
		headerView = inflater.inflate(R.layout.payfailed_header, null);
		returnHomeView = (TextView) findViewById(R.id.Return_home_page);
		couponCodeView = (TextView) headerView.findViewById(R.id.coupon_dode);
		listView = (ListView) findViewById(R.id.GridView);
		// Must run after listView and headerView are assigned, since it attaches the header to the
		// list.
		initList();
		queryOrderButton = (Button) headerView.findViewById(R.id.query_order);

		returnHomeView.setOnClickListener(this);
		queryOrderButton.setOnClickListener(this);

		couponCodeView.setText(orderId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query_order:
			Analytics.onEvent(this, "Find_Pay_order");
			finishSingleActivityByClass(SpCartActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("order", 0);
			showActivity(this, MyOrderFragmentActivity.class, bundle);
			exit();
			break;

		case R.id.Return_home_page:
			try {
				finishSingleActivityByClass(SpCartActivity.class);
				finishSingleActivityByClass(ShopDetailActivity.class);
				finishSingleActivityByClass(MyOrderFragmentActivity.class);
				// Any exception here, such as no home activity being tracked, is caught so exit()
				// below still runs.
				ActivityTracker.getInstance().getHomeActivity().selectHomeTabDelayed();
			} catch (Exception e) {
				e.printStackTrace();
			}

			exit();
			break;

		}
	}

	private void initList() {
		// The header is added before setAdapter, which older Android versions require for
		// ListView.
		listView.addHeaderView(headerView);
		adapter = new RecommendAdapter(this, shops);
		recommendAdapter = new AdapterWrapper<RecommendAdapter>(getApplicationContext(), adapter);
		recommendAdapter.setNumColumns(2);
		listView.setAdapter(recommendAdapter);
		recommendAdapter.setOnItemClickListener(new AdapterWrapper.OnItemClickListener() {

			@Override
			public void onItemClick(int pos, int realPos) {
				try {
					Analytics.onEvent(Pay_resultFailedActivity.this, "Pay_recommend");
					finishSingleActivityByClass(SpCartActivity.class);
					// pos indexes shops directly; realPos is not used.
					ProtocolPayRecommned.Shop shop = shops.get(pos);
					Bundle b = new Bundle();
					b.putString("sspid", shop.getSspId());
					b.putString("sourceUserId", "");
					b.putString("skuId", "");
					b.putString("source", "");
					showActivity(Pay_resultFailedActivity.this, ShopDetailActivity.class, b);
					exit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void loadRecommendations(String token, String userId, String orderId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("orderId", orderId);

		request = new ProtocolRequest<ProtocolPayRecommned>(this,
				"http://api.shop.example/sellProduct/recommendList.modi", params,
				ProtocolPayRecommned.class, new Response.Listener<ProtocolPayRecommned>() {

					@Override
					public void onResponse(ProtocolPayRecommned response) {
						// Products are appended only for result code "1"; the adapter is refreshed
						// in every case, including a failed or null response.
						if (response != null && response.getResultCode().equals("1")) {
							if (needClear) {
								shops.clear();
							}
							adapter.imagePath = response.getImagePath();
							List<ProtocolPayRecommned.Shop> couponList = response.getRecommendProductList();
							if (couponList.size() > 0) {
								shops.addAll(couponList);
							}
						}
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// ErrorMessages maps the error to a key; only these three keys show a
						// toast, and any other error stays silent.
						String errormsg = ErrorMessages.getErrorMessage(error, Pay_resultFailedActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showMessageRes(Pay_resultFailedActivity.this, R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showMessageRes(Pay_resultFailedActivity.this, R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showMessageRes(Pay_resultFailedActivity.this, R.string.network_slow);
							}
						}
					}
				});
		requestQueue.add(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart("Receive_resultActivity");
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd("Receive_resultActivity");
		Analytics.onPause(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (request != null) {
			// Cancelling stops Volley from delivering the reply to listeners of a destroyed
			// activity.
			request.cancel();
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the cart and shop detail screens before this one; the method returns false
		// for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishSingleActivityByClass(SpCartActivity.class);
			finishSingleActivityByClass(ShopDetailActivity.class);
			exit();
		}
		return false;
	}

}
