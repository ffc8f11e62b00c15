/*
 * Lets the user pay one order, whose id and amount come from the launching intent or saved state,
 * choosing WeChat or Alipay with radio buttons that set payWay. The pay button asks PayRequester
 * for a signed order, and the reply comes back on payHandler as message 1 (WeChat) or 2 (Alipay).
 * An Alipay reply is turned into an order string and passed to PayRequester.startAlipay, whose
 * outcome returns on the same handler as message 3. WeChat outcomes arrive as a broadcast with
 * action "1", caught by payResultReceiver, which is registered in onCreate and unregistered in
 * onDestroy. Message 3 and the broadcast each open a success, failure or order-list screen and
 * then call exit().
 */
package com.elbezo.dd.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elbezo.dd.R;
import com.elbezo.dd.http.protocols.ProtocolAlipay;
import com.elbezo.dd.http.protocols.ProtocolWxPay;
import com.elbezo.dd.pay.PayRequester;
import com.elbezo.dd.tools.FormatUtils;
import com.elbezo.dd.utils.alipay.PayResult;
import com.elbezo.dd.utils.alipay.PayUtils;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.view.order.MyOrderFragmentActivity;
import com.elbezo.dd.widget.OnViewClickListener;
import com.elbezo.dd.wxapi.WXPayEntryActivity;

public class OrderPayActivity extends BaseActivity {

	private LinearLayout wechatPayLayout;
	private LinearLayout alipayLayout;
	private LinearLayout unionpayLayout;
	private TextView queryOrderView;
	private TextView amountPaidView;
	private Button payButton;
	private RadioGroup payGroup;
	private RadioButton wechatRadio, alipayRadio, unionpayRadio;
	private String orderId;
	/**
	 * 1 selects WeChat and 2 Alipay; it starts at 1 to match the radio button checked in
	 * initViews, and picking unionpay leaves the previous value in place.
	 */
	private int payWay = 1;
	/**
	 * Only displayed here, and carried across recreation through onSaveInstanceState.
	 */
	private double orderPaid;

	OnViewClickListener actionListener = new OnViewClickListener() {

		@Override
		public void onViewClick(View v) {

			switch (v.getId()) {
			case R.id.query_order:
				showActivity(OrderPayActivity.this, MyOrderFragmentActivity.class);
				exit();
				break;

			case R.id.order_pay:
				DDApplication app = (DDApplication) getApplication();
				// When the user is not logged in, a pay click does nothing and shows no message.
				if (app != null && app.isLoggedIn()) {
					if (payWay == 1) {
						IWXAPI api;
						boolean supportApi = true;
						api = WXAPIFactory.createWXAPI(OrderPayActivity.this, "");
						// The installed WeChat app reports its supported API level; below this
						// constant the user gets only an error toast and no order is requested.
						if (api.getWXAppSupportAPI() < 0x22000001) {
							supportApi = false;
						}
						if (!supportApi) {
							ToastUtil.showMessage(OrderPayActivity.this, getString(R.string.wx_error));
						} else {
							// The loading indicator shown here is dismissed at the top of
							// payHandler.handleMessage when the reply arrives.
							showLoading();
							PayRequester.requestWxPayOrder(OrderPayActivity.this, payHandler, app.getToken(),
									app.getUid(), orderId);
						}
					} else if (payWay == 2) {
						showLoading();
						PayRequester.requestAlipayOrder(OrderPayActivity.this, payHandler, app.getToken(),
								app.getUid(), orderId, "");
					}
				}
				break;

			}
		}
	};

	/**
	 * Tapping anywhere on a payment row checks that row's radio button, which fires the group's
	 * change listener and so updates payWay.
	 */
	OnViewClickListener selectListener = new OnViewClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.we_chat_pay:
				wechatRadio.setChecked(true);
				break;
			case R.id.alipay:
				alipayRadio.setChecked(true);
				break;
			}
		}
	};

	/**
	 * msg.what tells the reply apart and fixes the type msg.obj is cast to: 1 is ProtocolWxPay, 2
	 * is ProtocolAlipay, 3 is the raw Alipay result string.
	 */
	Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including the Alipay outcome (3), which was not preceded by
			// showLoading.
			dismissLoading();
			switch (msg.what) {
			case 1:
				ProtocolWxPay wxpay = (ProtocolWxPay) msg.obj;
				if (wxpay != null) {
					ToastUtil.showMessage(OrderPayActivity.this, wxpay.getResultMsg());
					// Only result code "1" goes on to WeChat; the app id from the reply is stored
					// on the application and payType set before startWxPay is called.
					if (wxpay.getResultCode().equals("1")) {
						WXPayEntryActivity.payType = 1;
						DDApplication app = (DDApplication) getApplication();
						app.setWxAppId(wxpay.getAppid());
						PayRequester.startWxPay(OrderPayActivity.this, wxpay);
					}
				}
				break;
			case 2:
				ProtocolAlipay proApl = (ProtocolAlipay) msg.obj;
				if (proApl != null) {
					ToastUtil.showMessage(OrderPayActivity.this, proApl.getResultMsg());
					if (proApl.getResultCode().equals("1")) {
						String orderInfo = PayUtils.getOrderInfo(proApl);
						String sign = proApl.getSign();
						// For example, order info a=1 with sign S gives a=1&sign="S"& followed by
						// the sign-type fragment from PayUtils.
						String info = orderInfo + "&sign=\"" + sign + "\"&" + PayUtils.getSignType();
						// payHandler is passed again so the payment outcome comes back to this
						// handler as message 3.
						PayRequester.startAlipay(OrderPayActivity.this, payHandler, info);
					} else {
						// A result code other than "1", like a null reply below, sends the user to
						// the failure screen with the order id.
						Bundle bundle = new Bundle();
						bundle.putString("orderId", orderId);
						showActivity(OrderPayActivity.this, Pay_resultFailedActivity.class, bundle);
						exit();
					}
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("orderId", orderId);
					showActivity(OrderPayActivity.this, Pay_resultFailedActivity.class, bundle);
					exit();
				}

				break;
			case 3:
				// PayResult parses the raw string Alipay returned.
				PayResult payResult = new PayResult((String) msg.obj);

				payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// "9000" opens the success screen, "8000" shows a confirmation toast and opens the
				// order list, "6001" opens the order list silently, and anything else opens the
				// failure screen.
				if (TextUtils.equals(resultStatus, "9000")) {
					Bundle bundle = new Bundle();
					bundle.putString("orderId", orderId);
					showActivity(OrderPayActivity.this, Pay_resultSggessActivity.class, bundle);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					ToastUtil.showMessageRes(OrderPayActivity.this, R.string.pay_results_confirm);
					Bundle bundle = new Bundle();
					// Same "order" 0 extra that the failure screen's query button passes to the
					// order list.
					bundle.putInt("order", 0);
					showActivity(OrderPayActivity.this, MyOrderFragmentActivity.class, bundle);
				} else if (TextUtils.equals(resultStatus, "6001")) {
					Bundle bundle = new Bundle();
					bundle.putInt("order", 0);
					showActivity(OrderPayActivity.this, MyOrderFragmentActivity.class, bundle);
				} else {
					// any other status is shown as a failed payment
					Bundle bundle = new Bundle();
					bundle.putString("orderId", orderId);
					showActivity(OrderPayActivity.this, Pay_resultFailedActivity.class, bundle);
				}
				// Runs for every status, so this screen closes once any Alipay outcome is handled.
				exit();
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restored state wins over intent extras; with neither, orderId stays null and orderPaid
		// 0.
		if (savedInstanceState != null) {
			orderId = savedInstanceState.getString("orderId");
			orderPaid = savedInstanceState.getDouble("orderPaid");
		} else {
			Bundle b = getIntent().getExtras();
			if (b != null) {
				orderId = b.getString("orderId");
				orderPaid = b.getDouble("orderPaid");
			}
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_pay);

		initViews();
		registerPayReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(payResultReceiver);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("orderId", orderId);
		savedInstanceState.putDouble("orderPaid", orderPaid);
	}

	private void initViews() {
		queryOrderView = (TextView) findViewById(R.id.query_order);
		amountPaidView = (TextView) findViewById(R.id.order_amount_paid);
		payButton = (Button) findViewById(R.id.order_pay);
		wechatPayLayout = (LinearLayout) findViewById(R.id.we_chat_pay);
		alipayLayout = (LinearLayout) findViewById(R.id.alipay);
		unionpayLayout = (LinearLayout) findViewById(R.id.unionpay);
		payGroup = (RadioGroup) findViewById(R.id.pay);
		wechatRadio = (RadioButton) findViewById(R.id.radio_weChat_pay);
		alipayRadio = (RadioButton) findViewById(R.id.radio_alipay);
		unionpayRadio = (RadioButton) findViewById(R.id.radio_unionpay);

		wechatPayLayout.setOnClickListener(selectListener);
		alipayLayout.setOnClickListener(selectListener);
		unionpayLayout.setOnClickListener(selectListener);
		payButton.setOnClickListener(actionListener);
		queryOrderView.setOnClickListener(actionListener);
		// The default is checked before the listener is attached, so it neither logs a Pay_way
		// event nor changes payWay.
		payGroup.check(wechatRadio.getId());
		payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Analytics.onEvent(OrderPayActivity.this, "Pay_way");
				switch (checkedId) {
				case R.id.radio_weChat_pay:
					payWay = 1;
					break;
				case R.id.radio_alipay:
					payWay = 2;
					break;
				case R.id.radio_unionpay:
					break;
				}
			}
		});

		// The amount formatted by FormatUtils.formatPrice is inserted into the order_money format
		// string.
		String paid = String.format(getString(R.string.order_money), FormatUtils.formatPrice(orderPaid));
		amountPaidView.setText(paid);
	}

	/**
	 * Type 5 with errCode 0 opens success, -2 opens the order list with no extras, and every other
	 * code opens failure; any other type opens the order list. Missing extras read as type -1
	 * (order list) or, for type 5, code -100 (failure).
	 */
	private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("1")) {
				int type = intent.getIntExtra("type", -1);
				int code = intent.getIntExtra("errCode", -100);
				Bundle b = new Bundle();
				b.putString("orderId", orderId);
				if (type == 5) {
					if (code == 0) {
						showActivity(OrderPayActivity.this, Pay_resultSggessActivity.class, b);
					} else if (code == -2) {
						showActivity(OrderPayActivity.this, MyOrderFragmentActivity.class);
					} else if (code == -4) {
						showActivity(OrderPayActivity.this, Pay_resultFailedActivity.class, b);
					} else if (code == -1) {
						showActivity(OrderPayActivity.this, Pay_resultFailedActivity.class, b);
					} else if (code == -3) {
						showActivity(OrderPayActivity.this, Pay_resultFailedActivity.class, b);
					} else if (code == -5) {
						showActivity(OrderPayActivity.this, Pay_resultFailedActivity.class, b);
					} else {
						showActivity(OrderPayActivity.this, Pay_resultFailedActivity.class, b);
					}
				} else {
					showActivity(OrderPayActivity.this, MyOrderFragmentActivity.class);
				}

			}
			// Outside the action check, so exit() follows any intent this receiver gets.
			exit();
		}
	};

	/**
	 * Called once from onCreate; the matching unregister is in onDestroy.
	 */
	public void registerPayReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("1");
		registerReceiver(payResultReceiver, myIntentFilter);
	}

}
