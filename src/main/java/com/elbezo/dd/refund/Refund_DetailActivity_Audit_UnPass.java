/*
 * Shows a refund request whose review was not passed. On create it fetches the request with status
 * "2" and fills in the apply and audit times, goods status, refund reason, an optional user
 * remark, the close reason, a photo grid and the item list. The photo and item lists belong to
 * this activity and are handed to their adapters once in initAdapters; the response then appends
 * to them and notifies the adapters. The title back image and the back key both return RESULT_OK
 * to the caller.
 */
package com.elbezo.dd.refund;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ScRefundApply;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.utils.ListViewUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.BaseActivity;
import com.elbezo.dd.view.adapter.PictureGridAdapter;
import com.elbezo.dd.view.adapter.RefundDetailAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.MyGridView;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.XLHStepView;
import com.elbezo.dd.widget.OnViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 退货申请详情页 审核失败
 */
public class Refund_DetailActivity_Audit_UnPass extends BaseActivity {
	private TextView startRefundText; // 申请退货
	private TextView refundFinishText; // 关闭本次退货
	private TextView refundStateText; // 申请状态
	private TextView closeReasonText;// 关闭原因
	private TextView refundGoodNumText; // 申请编号
	private TextView refundGoodInfoText;// 收货信息
	private TextView goodStateText;// 货物状态
	private TextView refundReasonText;// 填写退货原因
	private TextView commentText;// 问题描述
	private MyGridView pictureGridView;// 问题照片

	private ListView detailListView;
	private LinearLayout commentLayout;
	private LinearLayout refundTextWidthLayout;
	private DDApplication app;
	private RequestQueue requestQueue;
	private PictureGridAdapter pictureAdapter;
	/**
	 * Given to its adapter in initAdapters; the success response appends to this same instance.
	 */
	private List<ScRefundApply.RefundDetailList> refundDetailList = new ArrayList<ScRefundApply.RefundDetailList>();
	private RefundDetailAdapter detailAdapter;
	/**
	 * Besides feeding the grid, its size decides in fillRefundInfo whether the photo section is
	 * shown.
	 */
	private List<String> refundPictures = new ArrayList<String>();
	private String refundApplyId = "";

	/**
	 * 页面初始化
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_detail_audit_unpass);
		app = (DDApplication) getApplication();
		requestQueue = RequestManager.getInstance(this).getRequestQueue();

		initViews();
		initTitleBar();
		initAdapters();

		try {
			// getExtras() returns null without extras; the catch then keeps the id as "", and the
			// request is still sent.
			refundApplyId = this.getIntent().getExtras()
					.getString("refundApplyId", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		showLoading();
		// "2" is the status this screen sends; the passed-review screen sends "3" to the same
		// endpoint.
		loadRefundDetail(app.getToken(), app.getUid(), refundApplyId, "2");
	}

	/**
	 * 初始化view实例
	 */
	private void initViews() {
		XLHStepView xView = (XLHStepView) findViewById(R.id.zidingyi);
		xView.requestFocus();
		startRefundText = (TextView) findViewById(R.id.start_refund);
		refundFinishText = (TextView) findViewById(R.id.refund_finish);
		refundStateText = (TextView) findViewById(R.id.refund_state);
		closeReasonText = (TextView) findViewById(R.id.close_reason);
		refundGoodNumText = (TextView) findViewById(R.id.refund_good_num);
		refundGoodInfoText = (TextView) findViewById(R.id.refund_good_info);
		goodStateText = (TextView) findViewById(R.id.good_state);
		refundReasonText = (TextView) findViewById(R.id.refund_good_reason);
		commentText = (TextView) findViewById(R.id.comment);
		pictureGridView = (MyGridView) findViewById(R.id.gridview);
		// 设置GridView的ListSelector不可见
		pictureGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		detailListView = (ListView) findViewById(R.id.listview);
		commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
		refundTextWidthLayout = (LinearLayout) findViewById(R.id.refund_text_width_layout);
		pictureGridView.setFocusable(false);
		detailListView.setFocusable(false);
		xView.setCurrentStep(2); // 设置第几步
	}

	/**
	 * Both adapters are bound to empty lists before the fetch starts, so the screen shows empty
	 * lists until the response arrives.
	 */
	private void initAdapters() {
		pictureAdapter = new PictureGridAdapter(this, refundPictures);
		pictureGridView.setAdapter(pictureAdapter);
		pictureAdapter.notifyDataSetChanged();

		detailAdapter = new RefundDetailAdapter(this, refundDetailList);
		detailListView.setAdapter(detailAdapter);
		detailAdapter.notifyDataSetChanged();
	}

	/**
	 * 点击事件
	 */
	OnViewClickListener buttonClickListener = new OnViewClickListener() {

		@Override
		public void onViewClick(View v) {
			// Only the title back image is routed here, and it always finishes with RESULT_OK.
			switch (v.getId()) {
			case R.id.btn_left_img:
				finishWithResult();
				break;

			}
		}
	};

	/**
	 * 标题栏配置
	 */
	private void initTitleBar() {
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		mBtnLeft.setBackgroundResource(R.drawable.back);
		mTitleCenter.setText(getResources().getString(
				R.string.my_order_refund_details));
		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(buttonClickListener);
	}

	private void finishWithResult() {

		Intent data = new Intent();
		setResult(RESULT_OK, data);
		exit();
	}

	/**
	 * 加载
	 * 
	 * @param refundapplyId
	 *            退货申请单id
	 * @param refundStatus
	 *            退单状态
	 */
	private void loadRefundDetail(String token, String userId,
			String refundapplyId, String refundStatus) {
		// Same endpoint and parameter names as the passed-review screen; only refundStatus
		// differs.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("refundapplyId", refundapplyId);
		params.put("refundStatus", refundStatus);
		ProtocolRequest<ScRefundApply> http = new ProtocolRequest<ScRefundApply>(
				Refund_DetailActivity_Audit_UnPass.this,
				"https://c2.shop.example/refundapply/item.modi", params,
				ScRefundApply.class, new Response.Listener<ScRefundApply>() {

					@Override
					public void onResponse(ScRefundApply response) {
						dismissLoading();
						// A null response or a result code other than "1" only dismisses the
						// loading indicator.
						if (response != null
								&& response.getResultCode().equals("1")) {// 成功
							// Any exception in the success branch, such as a null list passed to
							// addAll, is printed and skips the remaining steps, which can leave
							// the screen partly filled.
							try {
								// Pictures are appended before fillRefundInfo runs, because it
								// reads refundPictures.size() to show or hide the photo section.
								refundPictures
										.addAll(response.getRefundPictures());
								refundDetailList.addAll(response
										.getRefundDetailList());
								// Both imagePath fields are static, so each value is shared by
								// every instance of its adapter.
								RefundDetailAdapter.imagePath = response
										.getImagePath();
								PictureGridAdapter.imagePath = response
										.getImagePath();
								fillRefundInfo(response);
								// Sizes the list from its rows only after they have been added.
								ListViewUtils.setListViewHeight(detailListView);
								detailAdapter.notifyDataSetChanged();
								pictureAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						String errormsg = ErrorMessages.getErrorMessage(error,
								Refund_DetailActivity_Audit_UnPass.this);
						// Only the three known error keys show a toast; any other key, or null,
						// shows nothing.
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil
										.show(Refund_DetailActivity_Audit_UnPass.this,
												R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil
										.show(Refund_DetailActivity_Audit_UnPass.this,
												R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil
										.show(Refund_DetailActivity_Audit_UnPass.this,
												R.string.network_slow);
							}
						}
						dismissLoading();
					}
				});
		requestQueue.add(http);
	}

	/**
	 * 填充数据
	 * 
	 * @param respons
	 *            请求响应参数
	 */
	private void fillRefundInfo(ScRefundApply respons) {
		startRefundText.setText(respons.getApplyTime()); // 申请退货时间
		refundFinishText.setText(respons.getAuditTime());// 审核时间
		goodStateText.setText(respons.getGoodsStatus());// 货物状态
		refundReasonText.setText(respons.getRefundReason());// 退货原因

		// 如果问题描述为空,则隐藏
		if (StringUtils.isEmpty(respons.getUserRemark())) {
			commentLayout.setVisibility(View.GONE);
		} else {
			commentLayout.setVisibility(View.VISIBLE);
			commentText.setText(respons.getUserRemark());
		}
		// With zero pictures the photo section is hidden; with one or more it is shown.
		if (refundPictures.size() < 1) {
			refundTextWidthLayout.setVisibility(View.GONE);
		} else {
			refundTextWidthLayout.setVisibility(View.VISIBLE);
		}

		refundGoodNumText.setText(respons.getRefundApplyId()); // 退货申请单编号
		closeReasonText.setText(respons.getAuditReason());// 关闭原因
	}

	/**
	 * 拦截返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets RESULT_OK first, and the event then still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}
}
