/*
 * Shows the order summary for a verified cart and lets the user choose or add a delivery address
 * and optionally request an invoice. It then submits the order; on success it opens
 * OrderPayActivity and removes the ordered SKUs from the locally cached cart. The cart field is
 * the shared state. onCreate loads it and onSaveInstanceState stores it. Address results (request
 * code 3 from NewAddressActivity, 2 from ChooseAddressActivity) rewrite its address fields, and
 * the payment click reads its address id. products, taken from the cart, feeds both the list
 * adapter and the joined request parameters. submitRequest is kept so onDestroy can cancel it.
 */
package com.elbezo.dd.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.stats.agent.Analytics;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.parser.JsonParser;
import com.elbezo.dd.http.protocols.ProtocolSelectScCart;
import com.elbezo.dd.http.protocols.ProtocolSelectScCart.Cartlist;
import com.elbezo.dd.http.protocols.ProtocolSelectScCart.Cartlist.Productlist;
import com.elbezo.dd.http.protocols.ProtocolSubmitOrder;
import com.elbezo.dd.http.protocols.ProtocolVerifyScCart;
import com.elbezo.dd.http.protocols.ProtocolVerifyScCart.Product;
import com.elbezo.dd.tools.FormatUtils;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.utils.ListViewUtils;
import com.elbezo.dd.utils.PrefsUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.adapter.ProductListAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.view.components.switchbutton.SwitchButton;
import com.elbezo.dd.widget.OnViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderConfirmationActivity extends BaseActivity implements
		OnTouchListener {
	private ScrollView scrollView;
	private SwitchButton invoiceSwitch;
	private LinearLayout invoiceLayout;
	private LinearLayout addressLayout;
	private RelativeLayout orderLayout;
	private TextView addAddressButton;
	private TextView usernameText;
	private TextView receivingAddressText;
	private TextView orderNumText;
	private TextView orderAmountPaidText;
	private TextView paymentAmountText;
	private EditText invoiceTitleEdit;
	private TextView invoiceDetailText;
	private TextView deliveryText;
	private TextView paymentButton;
	private ListView productListView;
	private InputMethodManager inputMethodManager;

	private ProductListAdapter productAdapter;
	/**
	 * Replaced with the cart's list in onCreate; it stays empty when no cart could be read.
	 */
	private List<Product> products = new ArrayList<>();
	/**
	 * Summed once from products in fillOrderSummary and shown as the item count.
	 */
	private int totalCount = 0;
	private double totalPrice = 0;

	private ProtocolVerifyScCart cart;

	private RequestQueue requestQueue;
	private ProtocolRequest<ProtocolSubmitOrder> submitRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved state takes precedence over the intent extras. onSaveInstanceState stores the cart
		// after address changes, so a recreated screen keeps the chosen address.
		try {
			if (savedInstanceState != null) {
				cart = (ProtocolVerifyScCart) savedInstanceState
						.getSerializable("cart");
				products = cart.getList();
			} else {
				Bundle bundle = this.getIntent().getExtras();
				if (bundle != null) {
					cart = (ProtocolVerifyScCart) bundle.getSerializable("cart");
					products = cart.getList();
				} else {
					// Launched without extras the screen is closed, but setup below still runs
					// with cart left null.
					exit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		requestQueue = RequestManager.getInstance(this).getRequestQueue();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_confirmation);

		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initTitleBar();
		initViews();
		fillOrderSummary();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the pending submit keeps its listeners from touching views after the activity
		// is gone.
		if (submitRequest != null) {
			submitRequest.cancel();
		}
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			inputMethodManager.hideSoftInputFromWindow(
					this.invoiceTitleEdit.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the cart including any address picked in onActivityResult.
		outState.putSerializable("cart", cart);
	}

	private void initTitleBar() {
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		mBtnLeft.setBackgroundResource(R.drawable.back);
		mTitleCenter.setText(getResources().getString(R.string.order_confirm));
		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(clickListener);
	}

	private void fillOrderSummary() {
		productAdapter = new ProductListAdapter(this, products);
		productListView.setAdapter(productAdapter);
		ListViewUtils.setListViewHeight(productListView);
		// Adds up counts and line totals. For example, products with counts 2 and 1 and totals
		// 10.0 and 5.5 give totalCount 3 and totalPrice 15.5.
		for (int i = 0; i < products.size(); i++) {
			Product order = products.get(i);
			totalCount += order.getCount();
			totalPrice += order.getGoodsTotalPrice();
		}

		orderNumText.setText(String.format(getString(R.string.order_num),
				totalCount + ""));
		orderAmountPaidText.setText(String.format(
				getString(R.string.order_money),
				FormatUtils.formatPrice(totalPrice)));
		// The paid amount is the same product total; no fee or discount is applied here.
		paymentAmountText.setText(String.format(getString(R.string.order_money),
				FormatUtils.formatPrice(totalPrice)));
		showAddress(cart);
	}

	/**
	 * 显示收件人地址
	 * 
	 * @param p
	 */
	private void showAddress(ProtocolVerifyScCart p) {
		// An address id above zero means an address is set; the payment check uses the same rule
		// (id <= 0 blocks submission).
		if (p != null && p.getAddressId() > 0) {
			addAddressButton.setVisibility(View.GONE);
			addressLayout.setVisibility(View.VISIBLE);

			// The spaces visually separate name and mobile on one line.
			usernameText.setText(p.getName() + "           " + p.getMobile());
			receivingAddressText.setText(p.getAddress());
		} else {
			addAddressButton.setVisibility(View.VISIBLE);
			addressLayout.setVisibility(View.GONE);

			usernameText.setText("");
			receivingAddressText.setText("");
		}
	}

	private void initViews() {
		orderLayout = (RelativeLayout) findViewById(R.id.order_layout);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		productListView = (ListView) findViewById(R.id.listview);
		invoiceSwitch = (SwitchButton) findViewById(R.id.switchButton);
		invoiceLayout = (LinearLayout) findViewById(R.id.invoice_layout);
		addAddressButton = (TextView) findViewById(R.id.add_address);
		addressLayout = (LinearLayout) findViewById(R.id.address_layout);
		usernameText = (TextView) findViewById(R.id.username);
		receivingAddressText = (TextView) findViewById(R.id.receiving_address);

		orderNumText = (TextView) findViewById(R.id.order_num);
		orderAmountPaidText = (TextView) findViewById(R.id.order_amount_paid);
		invoiceTitleEdit = (EditText) findViewById(R.id.order_invoice_title);
		invoiceDetailText = (TextView) findViewById(R.id.invoice_detail);
		deliveryText = (TextView) findViewById(R.id.order_delivery);
		paymentAmountText = (TextView) findViewById(R.id.payment_amount_paid);
		paymentButton = (TextView) findViewById(R.id.payment);

		paymentButton.setOnClickListener(clickListener);
		addAddressButton.setOnClickListener(addressClickListener);
		addressLayout.setOnClickListener(addressClickListener);

		productListView.setFocusable(false);

		// Checked means no invoice. Starting checked hides the invoice layout, and on payment the
		// invoice fields are then sent empty. Unchecking shows the layout and forces the keyboard
		// up for the title.
		invoiceSwitch.setChecked(true);
		invoiceSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							invoiceLayout.setVisibility(View.GONE);
							inputMethodManager.hideSoftInputFromWindow(
									invoiceTitleEdit.getWindowToken(), 0); // 强制隐藏键盘
							invoiceTitleEdit.setCursorVisible(false);
						} else {
							Analytics.logEvent(OrderConfirmationActivity.this,
									"Invoice_btn");
							invoiceLayout.setVisibility(View.VISIBLE);
							invoiceTitleEdit.requestFocus();
							inputMethodManager.showSoftInput(invoiceTitleEdit,
									InputMethodManager.SHOW_FORCED);
							invoiceTitleEdit.setCursorVisible(true);
						}
					}
				});

		orderLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// 高度差较大时认为软键盘已弹出
						int heightDiff = orderLayout.getRootView().getHeight()
								- orderLayout.getHeight();
						// A gap of more than 100 pixels between the root view and this layout is
						// taken to mean the soft keyboard is showing. The title cursor is shown
						// only then.
						if (heightDiff > 100) {
							invoiceTitleEdit.setCursorVisible(true);
						} else {
							invoiceTitleEdit.setCursorVisible(false);
						}
					}
				});
	}

	OnViewClickListener clickListener = new OnViewClickListener() {
		@Override
		public void onViewClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_img:
				exit();
				break;
			case R.id.payment:
				inputMethodManager.hideSoftInputFromWindow(
						invoiceTitleEdit.getWindowToken(), 0);
				DDApplication ac = (DDApplication) getApplication();
				// When not logged in, the click only hides the keyboard and submits nothing.
				if (ac != null && ac.isLoggedIn()) {
					Analytics.logEvent(OrderConfirmationActivity.this,
							"Submit_order");
					// Builds three parallel lists with FormatUtils.append, one entry per product
					// in list order. removeOrderedItemsFromCart later splits skuIds on commas.
					String skuIds = "";
					String counts = "";
					String sourceUserIds = "";
					for (int i = 0; i < products.size(); i++) {
						Product p = products.get(i);
						skuIds = FormatUtils.append(skuIds, p.getSkuId());
						counts = FormatUtils.append(counts + "", p.getCount()
								+ "");
						sourceUserIds = FormatUtils.append(sourceUserIds,
								p.getSourceUserId());
					}

					String invoiceTitle = "";
					String invoiceDetail = "";
					// The title is required only when an invoice is requested (switch off), with
					// at least 2 characters, so "A" is rejected.
					if (!invoiceSwitch.isChecked()) {
						invoiceTitle = invoiceTitleEdit.getText().toString();
						invoiceDetail = invoiceDetailText.getText().toString();
						if (StringUtils.isEmpty(invoiceTitle)) {
							ToastUtil.show(OrderConfirmationActivity.this,
									R.string.input_tnvoice_title);
							return;
						}
						if (invoiceTitle.length() < 2) {
							ToastUtil.show(OrderConfirmationActivity.this,
									R.string.invoice_title_length_error);
							return;
						}
					}

					// Checked after the invoice fields, so invoice problems are reported before a
					// missing address.
					if (cart.getAddressId() <= 0) {
						ToastUtil.show(OrderConfirmationActivity.this,
								R.string.fill_in_the_consignee);
						return;
					}

					showLoading();
					// Disabled until one of the submit listeners re-enables it, which blocks
					// repeat submissions while a request is pending.
					paymentButton.setClickable(false);
					// payType is always 0 from this screen.
					submitOrder(ac.getToken(), ac.getUid(), skuIds, counts,
							cart.getAddressId(), 0, invoiceTitle,
							invoiceDetail, sourceUserIds);
				}

				break;
			default:
				break;
			}
		}
	};

	OnViewClickListener addressClickListener = new OnViewClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_address:
				Analytics.logEvent(OrderConfirmationActivity.this,
						"Address_select");
				showActivityForResult(OrderConfirmationActivity.this,
						NewAddressActivity.class, 3);
				break;
			case R.id.address_layout:
				Analytics.logEvent(OrderConfirmationActivity.this,
						"Address_select");
				// 0 is sent when there is no cart. The "ismodify" flag "1" goes with request code
				// 2.
				int addressId = 0;
				if (cart != null) {
					addressId = cart.getAddressId();
				}
				Bundle bundle = new Bundle();
				bundle.putInt("id", addressId);
				bundle.putString("ismodify", "1");
				showActivityForResult(OrderConfirmationActivity.this,
						ChooseAddressActivity.class, bundle, 2);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isHide = false;
		try {
			// Hides the keyboard for whichever view has focus. With no focused view the resulting
			// exception is caught and false is returned. Returning true consumes the touch.
			isHide = inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isHide;
	}

	private void submitOrder(String token, String userId, final String skuIds,
			String counts, int addressId, int payType, String invoiceTitle,
			String invoiceContent, String sourceUserIds) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("skuIds", skuIds);
		params.put("counts", counts);
		params.put("addressId", addressId);
		params.put("payType", payType);
		params.put("invoiceTitle", invoiceTitle);
		params.put("invoiceContent", invoiceContent);
		params.put("sourceUserIds", sourceUserIds);

		submitRequest = new ProtocolRequest<ProtocolSubmitOrder>(this,
				"https://c2.mall.example/order/submitorder.modi", params, ProtocolSubmitOrder.class,
				new Response.Listener<ProtocolSubmitOrder>() {
					@Override
					public void onResponse(ProtocolSubmitOrder response) {
						dismissLoading();
						paymentButton.setClickable(true);
						if (response != null) {
							ToastUtil.show(OrderConfirmationActivity.this,
									response.getResultMsg());
							// Checks resultCode for null before comparing it with "1".
							if (response.getResultCode() != null
									&& response.getResultCode().equals("1")) {
								// Prunes the cached cart before leaving, using the SKU list
								// captured when the order was sent.
								removeOrderedItemsFromCart(skuIds);

								Bundle bundle = new Bundle();
								bundle.putString("orderId",
										response.getOrderId());
								// The pay screen gets the server's total, not the locally summed
								// totalPrice.
								bundle.putDouble("orderPaid",
										response.getTotalMoney());
								showActivity(OrderConfirmationActivity.this,
										OrderPayActivity.class, bundle);
								exit();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						paymentButton.setClickable(true);
						dismissLoading();
						// The error is mapped to a key; three known keys get specific toasts and
						// any other result shows nothing.
						String errormsg = ErrorMessages.getErrorMessage(
								error, OrderConfirmationActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(
										OrderConfirmationActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.show(
										OrderConfirmationActivity.this,
										R.string.unnetwork_connection);

							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.show(
										OrderConfirmationActivity.this,
										R.string.network_slow);
							}
						}
					}
				});
		requestQueue.add(submitRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Both address screens return the same id, name, mobile and address extras, so one
			// branch updates the cart and redraws.
			case 2:
			case 3:
				// A missing id becomes 0, which showAddress treats as no address.
				cart.setAddressId(data.getIntExtra("id", 0));
				cart.setName(data.getStringExtra("name"));
				cart.setMobile(data.getStringExtra("mobile"));
				cart.setAddress(data.getStringExtra("address"));
				showAddress(cart);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 移除已经下单的商品
	 * 
	 * @param skuIds
	 */
	private void removeOrderedItemsFromCart(String skuIds) {
		try {
			// The cached cart is a JSON string stored in preferences under "cartData" and parsed
			// into ProtocolSelectScCart.
			String cartData = (String) PrefsUtils.getValue(this, "cartData",
					null);
			if (!StringUtils.isEmpty(cartData)) {
				ProtocolSelectScCart ssc = (ProtocolSelectScCart) JsonParser
						.parse(cartData, ProtocolSelectScCart.class);
				if (ssc != null) {
					// For each ordered SKU, every shop group is scanned and a product with a
					// matching SKU is dropped. A group left empty is removed from the list.
					String[] sourceStrArray = skuIds.split(",");
					for (int i = 0; i < sourceStrArray.length; i++) {
						String skuid = sourceStrArray[i];
						for (int j = 0; j < ssc.getCartslist().size(); j++) {
							Cartlist cart = ssc.getCartslist().get(j);
							for (int e = 0; e < cart.getProductlist().size(); e++) {
								Productlist productlist = cart.getProductlist()
										.get(e);
								if (productlist != null
										&& productlist.getSkuId().equals(skuid)) {
									cart.getProductlist().remove(e);
									if (cart.getProductlist().size() == 0) {
										ssc.getCartslist().remove(j);
									}
								}
							}
						}
					}

					// Writes the pruned cart back, or an empty string once no groups remain.
					if (ssc != null && ssc.getCartslist().size() > 0) {
						String text = com.alibaba.fastjson.JSON
								.toJSONString(ssc);
						PrefsUtils.putValue(this, "cartData", text);
					} else {
						PrefsUtils.putValue(this, "cartData", "");
					}
				}
			}
		} catch (Exception e) {
			// Failures here are only logged; the order has already been submitted.
			e.printStackTrace();
		}
	}
}
