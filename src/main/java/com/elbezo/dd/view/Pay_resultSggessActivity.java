/*
 * Shows the screen after a successful payment: a list header with the order id and a button to the
 * order list, and below it a two-column grid of recommended products fetched from the server.
 * onCreate reads the order id from the intent, builds the views and wrapper adapter, then issues
 * the recommendation request. The shops list is shared between the adapter and the response
 * listener, which appends to it and refreshes the adapter. Each navigation action (home, order
 * list, product detail, back key) first closes the cart screen and then exits this one.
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.b.a.b_2;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolPayRecommned;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.adapter.RecommendAdapter2;
import com.elbezo.dd.view.cart.SpCartActivity;
import com.elbezo.dd.view.components.AdapterWrapper;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.view.order.MyOrderFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Pay_resultSggessActivity extends BaseActivity implements
		View.OnClickListener {
	private int screenHeight;
	private TextView returnHomeView, couponCodeView;
	private String orderId;
	private Button queryOrderButton;
	private View headerView;
	private LayoutInflater inflater;
	private ListView listView;
	private RecommendAdapter2 adapter;
	/**
	 * Defaults to false; only when true does a successful response clear shops before adding the
	 * new items instead of appending to them.
	 */
	boolean clearBeforeLoad;
	private AdapterWrapper<RecommendAdapter2> headerAdapter;
	/**
	 * Given to the adapter at construction and filled by the recommendation response; item clicks
	 * index into it by position.
	 */
	private List<ProtocolPayRecommned.Shop> shops = new ArrayList<ProtocolPayRecommned.Shop>();
	private ProtocolRequest<ProtocolPayRecommned> recommendRequest;
	private int screenWidth;
	private RequestQueue requestQueue;
	private DDApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		// Setup failures are only printed, so the screen can still open with some views unset.
		try {

			WindowManager wm = this.getWindowManager();
			app = (DDApplication) getApplication();

			Display display = wm.getDefaultDisplay();

			screenWidth = display.getWidth();
			screenHeight = display.getHeight();

			requestQueue = RequestManager.getInstance(this).getRequestQueue();

			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// A missing key yields "" here, but with no extras at all orderId stays null and
				// is sent that way.
				orderId = bundle.getString("orderId", "");
			}

			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Outside the try, so the request goes out even if setup threw; it relies on app and
		// requestQueue having been assigned above.
		loadRecommend(app.getToken(), app.getUid(), orderId);

	}

	private void initViews() {

		inflater = getLayoutInflater();
		// Inflated with no parent because it becomes a list header; its children must be looked up
		// through headerView rather than the activity.
		headerView = inflater.inflate(R.layout.pay_result_header, null);

		returnHomeView = (TextView) findViewById(R.id.Return_home_page);

		couponCodeView = (TextView) headerView.findViewById(R.id.coupon_dode);

		listView = (ListView) findViewById(R.id.GridView);
		// Needs listView and headerView already assigned, since it attaches the header and
		// adapter.
		initList();
		queryOrderButton = (Button) headerView.findViewById(R.id.query_order);

		returnHomeView.setOnClickListener(this);
		queryOrderButton.setOnClickListener(this);

		couponCodeView.setText(orderId);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.Return_home_page:
			try {
				// Closes the cart, product detail and order list screens before the session
				// callback returns home; any exception is caught, so exit() still runs.
				finishSingleActivityByClass(SpCartActivity.class);
				finishSingleActivityByClass(ShopDetailActivity.class);
				finishSingleActivityByClass(MyOrderFragmentActivity.class);
				SessionManager.getInstance().getCallback().returnHome();
			} catch (Exception e) {
				e.printStackTrace();
			}
			exit();
			break;
		case R.id.query_order:
			b_2.a(this, "Find_Pay_order");
			finishSingleActivityByClass(SpCartActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("order", 0);
			showActivity(this, MyOrderFragmentActivity.class, bundle);
			exit();
			break;
		default:
			break;
		}

	}

	private void initList() {

		listView.addHeaderView(headerView);

		adapter = new RecommendAdapter2(this, shops);
		headerAdapter = new AdapterWrapper<RecommendAdapter2>(
				getApplicationContext(), adapter);
		// Products are laid out two per row beneath the header.
		headerAdapter.setNumColumns(2);
		listView.setAdapter(headerAdapter);

		headerAdapter
				.setOnItemClickListener(new com.elbezo.dd.view.components.AdapterWrapper.OnItemClickListener() {

					@Override
					public void onItemClick(int pos, int realPos) {
						b_2.a(Pay_resultSggessActivity.this, "Pay_recommend");
						finishSingleActivityByClass(SpCartActivity.class);
						// The wrapper's pos indexes shops directly; realPos is not used.
						ProtocolPayRecommned.Shop shop = shops.get(pos);
						Bundle bundle = new Bundle();
						bundle.putString("sspid", shop.getSspId());
						bundle.putString("sourceUserId", "");
						bundle.putString("skuId", "");
						bundle.putString("source", "");
						showActivity(
								Pay_resultSggessActivity.this,
								ShopDetailActivity.class, bundle);
						exit();

					}
				});

	}

	/**
	 * Posts token, userId and orderId; the response's result message is toasted whenever a
	 * response arrives, but the list only grows when resultCode is "1".
	 */
	private void loadRecommend(String token, String userId, String orederid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", token);
		map.put("userId", userId);
		map.put("orderId", orederid);
		recommendRequest = new ProtocolRequest<ProtocolPayRecommned>(this,
				"http://api.shop.example/sellProduct/recommendList.modi", map,
				ProtocolPayRecommned.class,
				new Response.Listener<ProtocolPayRecommned>() {

					@Override
					public void onResponse(ProtocolPayRecommned response) {
						if (response != null) {
							ToastUtil.show(getApplicationContext(),
									response.getResultMsg());
						}
						if (response != null
								&& response.getResultCode().equals("1")) {
							if (clearBeforeLoad) {
								shops.clear();
							}
							// Set before the items are added, so the refresh below renders them
							// with this image path.
							adapter.imagePath = response.getImagePath();
							List<ProtocolPayRecommned.Shop> couponList = response
									.getRecommendProductList();
							if (couponList.size() > 0) {
								shops.addAll(couponList);
							}

						}
						// Called for every response, including failed ones, so the grid always
						// redraws.
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only the three known keys show a toast; any other key, or null, fails
						// silently.
						String errormsg = ErrorMessages.getErrorMessage(error,
								Pay_resultSggessActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil
										.show(Pay_resultSggessActivity.this,
												R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil
										.show(Pay_resultSggessActivity.this,
												R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.show(Pay_resultSggessActivity.this,
										R.string.network_slow);
							}
						}
					}
				});
		// Kept in a field so onDestroy can cancel it if the screen closes before it completes.
		requestQueue.add(recommendRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		b_2.a("Receive_resultActivity");
		b_2.b(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		b_2.b("Receive_resultActivity");
		b_2.a(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the recommendation callback so it cannot touch this activity's views after
		// destruction.
		if (recommendRequest != null) {
			recommendRequest.cancel();
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the cart and product detail screens and then this one; false is returned for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishSingleActivityByClass(SpCartActivity.class);
			finishSingleActivityByClass(ShopDetailActivity.class);
			exit();
		}
		return false;
	}

}
