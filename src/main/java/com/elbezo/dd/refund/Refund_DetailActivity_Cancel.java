/*
 * Shows the details of one refund application, with its step view set to step 1. onCreate binds
 * the views, sets up the title bar and an adapter over the empty refundDetails list, and reads
 * refundApplyId from the launching Intent. It then shows the loading indicator and queues a single
 * Volley request with refund status "6". When the result code is "1", the response fills the text
 * fields, is appended to the shared list and sets the static image path on the adapter; on
 * failure, the error key picks a toast. The title-bar back button and the back key both set
 * RESULT_OK before leaving.
 */
package com.elbezo.dd.refund;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ScRefundApply;
import com.elbezo.dd.tools.FormatUtils;
import com.elbezo.dd.utils.DensityUtils;
import com.elbezo.dd.utils.ListViewUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.BaseActivity;
import com.elbezo.dd.view.adapter.RefundDetailAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.XLHStepView;
import com.elbezo.dd.widget.OnViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 退款详情页面
 * 
 */
public class Refund_DetailActivity_Cancel extends BaseActivity {
	private DDApplication app;
	private TextView refundGoodNum;
	private TextView refundState;
	private TextView refundFinish;
	private TextView startRefund;
	private TextView refundAmount;
	private TextView storeName;
	private TextView refundMoneyWay;
	private TextView refundGoodReason;
	private TextView reOrderNumber;
	private ListView listView;
	private RequestQueue requestQueue;
	private RefundDetailAdapter adapter;
	/**
	 * Backing list handed to the adapter in setupAdapter. It starts empty and only a successful
	 * response fills it, so the list has no rows until then.
	 */
	private List<ScRefundApply.RefundDetailList> refundDetails = new ArrayList<ScRefundApply.RefundDetailList>();

	// 退款申请编号，由启动的Intent传入
	private String refundApplyId = "";

	/**
	 * Suppresses lint's API-level check for this method.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_detail_order_cancel);
		app = (DDApplication) getApplication();
		requestQueue = RequestManager.getInstance(this).getRequestQueue();

		// Must run before setupAdapter, because setupAdapter uses listView, which stays null until
		// initViews looks it up.
		initViews();

		initTitleBar();
		setupAdapter();
		try {
			// If the Intent has no extras, this lookup throws; the exception is only printed, and
			// refundApplyId keeps its initial value.
			refundApplyId = getIntent().getExtras().getString("refundApplyId",
					"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// One of the two response callbacks hides this indicator again.
		showLoading();
		// Token and user id come from the application object; this screen always sends the fixed
		// status string "6".
		requestRefundDetail(app.getToken(), app.getUid(), refundApplyId, "6");

	}

	private void setupAdapter() {
		adapter = new RefundDetailAdapter(Refund_DetailActivity_Cancel.this,
				refundDetails);
		listView.setAdapter(adapter);
		// There are no rows yet; the refresh that shows data happens in the response handler.
		adapter.notifyDataSetChanged();
	}

	/** 初始化views */
	private void initViews() {
		XLHStepView view = (XLHStepView) this.findViewById(R.id.zidingyi);
		view.requestFocus();
		startRefund = (TextView) findViewById(R.id.start_refund);
		refundFinish = (TextView) findViewById(R.id.refund_finish);
		refundState = (TextView) findViewById(R.id.refund_state);
		refundGoodNum = (TextView) findViewById(R.id.refund_good_num);
		refundAmount = (TextView) findViewById(R.id.refund_amount);
		storeName = (TextView) findViewById(R.id.store_name);
		refundMoneyWay = (TextView) findViewById(R.id.refund_money_way);
		refundGoodReason = (TextView) findViewById(R.id.refund_good_reason);
		reOrderNumber = (TextView) findViewById(R.id.re_order_number);

		listView = (ListView) findViewById(R.id.listview);
		listView.setFocusable(false);

		// Highlights index 1 of the custom step view; the other two detail screens pass 2 and 5.
		view.setCurrentStep(1);
	}

	/** 初始化头部 */
	private void initTitleBar() {
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		mBtnLeft.setBackgroundResource(R.drawable.back);
		mTitleCenter.setText(getResources().getString(
				R.string.my_order_refund_details));
		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);
		// clickListener is a field initialised before onCreate runs, so it is already set when it
		// is attached here.
		mBtnLeft.setOnClickListener(clickListener);
	}

	/** 监听点击 */
	OnViewClickListener clickListener = new OnViewClickListener() {
		@Override
		public void onViewClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_img:
				// Same exit path as the back key in onKeyDown.
				finishWithResult();
				break;
			default:
				break;
			}
		}
	};

	private void finishWithResult() {
		Intent intent = new Intent();
		// The caller gets only RESULT_OK and an Intent with no extras.
		setResult(RESULT_OK, intent);
		exit();
	}

	/**
	 * 查询退款详情
	 * */
	private void requestRefundDetail(String token, String user_id,
			String refundappid, String refundStatus) {
		// Every value is sent under the server's parameter names; note the key spelling
		// "refundapplyId".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", user_id);
		params.put("refundapplyId", refundappid);
		params.put("refundStatus", refundStatus);
		// ProtocolRequest parses the reply into ScRefundApply and then calls one of the two
		// listeners below.
		ProtocolRequest<ScRefundApply> http = new ProtocolRequest<ScRefundApply>(
				this, "https://c2.mall.example/refundapply/item.modi", params, ScRefundApply.class,
				new Response.Listener<ScRefundApply>() {

					@Override
					public void onResponse(ScRefundApply response) {
						handleResponse(response);
					}

					public void handleResponse(ScRefundApply response) {

						// Hidden first, so the indicator goes away whatever the result code is.
						dismissLoading();
						// Only result code "1" counts as success; a null response or any other
						// code leaves the fields and list as they were.
						if (null != response
								&& response.getResultCode().equals("1")) {
							Refund_DetailActivity_Cancel.this.bindRefundData(response);
							// Appends rather than replaces, into the same list object the adapter
							// was built with.
							refundDetails.addAll(response.getRefundDetailList());
							ListViewUtils
									.setListViewHeight(Refund_DetailActivity_Cancel.this.listView);
							// imagePath is static, so every RefundDetailAdapter instance shares
							// this value; it is set before notifyDataSetChanged so the redraw can
							// use it.
							RefundDetailAdapter.imagePath = response
									.getImagePath();
							adapter.notifyDataSetChanged();
						}
					};
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						// The helper reduces the Volley error to a key; only the three keys below
						// show a toast, and a null or unknown key shows nothing.
						String errormsg = ErrorMessages.getErrorMessage(
								error, Refund_DetailActivity_Cancel.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil
										.showToast(
												Refund_DetailActivity_Cancel.this,
												R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil
										.showToast(
												Refund_DetailActivity_Cancel.this,
												R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil
										.showToast(
												Refund_DetailActivity_Cancel.this,
												R.string.network_slow);
							}
						}
						dismissLoading();
					}
				});
		// This only queues the request; both callbacks run later, after onCreate has returned.
		requestQueue.add(http);
	}

	/**
	 * 绑定数据
	 * 
	 * @param response
	 * */

	private void bindRefundData(ScRefundApply response) {

		// 发起退货申请日期
		startRefund.setText(response.getApplyTime());

		// 退货商品编号
		refundGoodNum.setText(response.getRefundApplyId());

		// 退货原因
		refundGoodReason.setText(response.getRefundReason());

		// 店铺名称
		storeName.setText(response.getSmName());
		// 退款方式
		refundMoneyWay.setText(response.getRefundWay());

		// 订单编号
		reOrderNumber.setText(response.getOrderId());

		// Prefixes the currency sign to the formatted refund money, and buildAmountSpan then
		// styles the whole string.
		refundAmount.setText(buildAmountSpan("¥"
				+ FormatUtils.formatPrice(response.getRefundMoney())));
	}

	/**
	 * 设置金额类中文字样式
	 * 
	 * @param ss 金额文本
	 * */
	public Spannable buildAmountSpan(String ss) {
		// Colours and enlarges the whole string: for a six-character text such as "¥12.50", both
		// spans cover indices 0 to 6. The colour resource is read as text and parsed, so it must
		// resolve to a string Color.parseColor accepts.
		Spannable WordtoSpan = new SpannableString(ss);
		WordtoSpan
				.setSpan(
						new ForegroundColorSpan(Color.parseColor(getResources()
								.getString(R.color.main_color))), 0,
						ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// 18sp is converted to pixels for this device. Being EXCLUSIVE_EXCLUSIVE, this size span
		// does not grow over text inserted at either end, while the EXCLUSIVE_INCLUSIVE colour
		// span above would cover text appended at the end.
		WordtoSpan.setSpan(new AbsoluteSizeSpan(DensityUtils.spToPx(this, 18.0F)),
				0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return WordtoSpan;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key sets the result first; every key, back included, then goes to the
		// superclass, whose return value is used.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}
}
