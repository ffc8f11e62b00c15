/*
 * Shows the details of one refund application, with its step view set to step 2, and also fills in
 * the refund confirmation time. onCreate binds the views and the title bar, attaches an adapter to
 * the empty refundDetails list, and reads refundApplyId from the Intent. It then shows the loading
 * indicator and queues one request with refund status "7". When the result code is "1", rows are
 * appended to the shared list, the static adapter image path is set and the list is refreshed;
 * only then are the text fields filled from the same response. Errors map to one of three toasts,
 * and both back paths return RESULT_OK.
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
public class Refund_DetailActivity_Cancel_Finish extends BaseActivity {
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
	 * Same list object the adapter receives in setupAdapter; only the success handler adds to it.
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
		setContentView(R.layout.refund_detail_order_cancel_finish);
		app = (DDApplication) getApplication();
		requestQueue = RequestManager.getInstance(this).getRequestQueue();

		// listView is looked up here and used by setupAdapter, so this order cannot be swapped.
		initViews();

		initTitleBar();
		setupAdapter();
		try {
			// Missing extras make this lookup throw; the exception is only printed, and the id
			// keeps its initial value.
			refundApplyId = getIntent().getExtras().getString("refundApplyId","");
		} catch (Exception e) {
			e.printStackTrace();
		}
		showLoading();
		// The status string "7" is fixed for this screen; token and user id come from the
		// application object.
		requestRefundDetail(app.getToken(), app.getUid(), refundApplyId, "7");

	}

	private void setupAdapter() {
		adapter = new RefundDetailAdapter(Refund_DetailActivity_Cancel_Finish.this,refundDetails);
		listView.setAdapter(adapter);
		// The list is still empty here; rows appear after the success handler adds them and
		// notifies again.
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

		// Selects index 2 of the step view, one step further than the screen that sends status
		// "6".
		view.setCurrentStep(2);
	}

	/** 初始化头部 */
	private void initTitleBar() {
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		mBtnLeft.setBackgroundResource(R.drawable.back);
		mTitleCenter.setText(getResources().getString(R.string.my_order_refund_details));
		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);
		// The listener field is initialised before onCreate, so it is non-null at this point.
		mBtnLeft.setOnClickListener(clickListener);
	}

	/** 监听点击 */
	OnViewClickListener clickListener = new OnViewClickListener() {
		@Override
		public void onViewClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_img:
				// Same exit as the back key handled in onKeyDown.
				finishWithResult();
				break;
			default:
				break;
			}
		}
	};

	private void finishWithResult() {
		Intent intent = new Intent();
		// Only the result code RESULT_OK reaches the caller; the Intent carries no extras.
		setResult(RESULT_OK, intent);
		exit();
	}

	/**
	 * 查询退款详情
	 * */
	private void requestRefundDetail(String token, String user_id,String refundappid, String refundStatus) {
		// The four values are sent under the server's names, including the spelling
		// "refundapplyId".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", user_id);
		params.put("refundapplyId", refundappid);
		params.put("refundStatus", refundStatus);
		// ProtocolRequest parses the reply as ScRefundApply and calls exactly one of the listeners
		// that follow.
		ProtocolRequest<ScRefundApply> http = new ProtocolRequest<ScRefundApply>(this,"https://c2.mall.example/refundapply/item.modi",params,ScRefundApply.class,
				new Response.Listener<ScRefundApply>() {

					@Override
					public void onResponse(ScRefundApply response) {
						handleResponse(response);
					}

					public void handleResponse(ScRefundApply response) {

						// Runs before the result-code check, so the indicator closes on both
						// success and rejection.
						dismissLoading();
						// Any code other than "1", or a null response, leaves the screen empty
						// apart from the title bar.
						if (null != response&& response.getResultCode().equals("1")) {
							// Adds to the adapter's list rather than replacing it.
							refundDetails.addAll(response.getRefundDetailList());
							ListViewUtils.setListViewHeight(Refund_DetailActivity_Cancel_Finish.this.listView);
							// A static field, so the value is shared by every RefundDetailAdapter
							// instance; it is set before the refresh below so the redraw can use
							// it.
							RefundDetailAdapter.imagePath = response.getImagePath();
							adapter.notifyDataSetChanged();
							// Fills the text fields after the list refresh, from the same response
							// object.
							Refund_DetailActivity_Cancel_Finish.this.bindRefundData(response);
						}
					};
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						// Turns the Volley error into a key; only "generic_error", "no_internet"
						// and "generic_server_down" produce a toast.
						String errormsg = ErrorMessages.getErrorMessage(error,Refund_DetailActivity_Cancel_Finish.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showToast(Refund_DetailActivity_Cancel_Finish.this,R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showToast(Refund_DetailActivity_Cancel_Finish.this,R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showToast(Refund_DetailActivity_Cancel_Finish.this,R.string.network_slow);
							}
						}
						dismissLoading();
					}
				});
		// Only queues the request; the listeners run after onCreate has returned.
		requestQueue.add(http);
	}

	/**
	 * 绑定数据
	 * 
	 * @param response
	 * */

	private void bindRefundData(ScRefundApply response) {

		startRefund.setText(response.getApplyTime());// 发起退货申请日期
		refundGoodNum.setText(response.getRefundApplyId());// 退货商品编号
		refundGoodReason.setText(response.getRefundReason());// 退货原因
		// Currency sign plus the formatted refund money, with the whole string styled by
		// buildAmountSpan.
		refundAmount.setText(buildAmountSpan("¥"+ FormatUtils.formatPrice(response.getRefundMoney())));
		storeName.setText(response.getSmName());// 店铺名称
		refundMoneyWay.setText(response.getRefundWay());// 退款方式
		reOrderNumber.setText(response.getCourierOrderid());
		// Puts the refund confirmation time in the finish-step field, which the first detail
		// screen leaves unset.
		refundFinish.setText(response.getReundConfirmTime());
		reOrderNumber.setText(response.getOrderId());// 订单编号

	}

	/**
	 * 设置金额类中文字样式
	 * 
	 * @param ss 金额文本
	 * */
	public Spannable buildAmountSpan(String ss) {
		Spannable WordtoSpan = new SpannableString(ss);
		// The colour span covers the whole text, e.g. indices 0 to 6 for "¥12.50". The colour
		// resource must resolve to text that Color.parseColor accepts.
		WordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor(getResources().getString(R.color.main_color))), 0,ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// 18sp is converted to device pixels. Unlike the colour span, this span does not grow over
		// text appended at the end.
		WordtoSpan.setSpan(new AbsoluteSizeSpan(DensityUtils.spToPx(this, 18.0F)),0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return WordtoSpan;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set only for the back key, but every key still goes to the superclass,
		// whose return value is used.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}
}
