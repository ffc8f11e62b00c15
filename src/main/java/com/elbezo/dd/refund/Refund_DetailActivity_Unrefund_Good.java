/*
 * Shows the detail page for a refund application requested with status code "8", with a three-step
 * progress view and a return-goods contact block. The application id from the launching intent is
 * posted to the refund item endpoint with the session token and user id. The parsed ScRefundApply
 * fills the progress times, receiver name, phone, postcode, address, application id and close
 * reason. Its goods rows go into refundDetailList, which the adapter displays. Views are bound and
 * the adapter attached before the request is queued, and both back paths leave with RESULT_OK.
 */
package com.elbezo.dd.refund;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * 
 * @Description: 退货商品详情页面
 * 
 */
public class Refund_DetailActivity_Unrefund_Good extends BaseActivity {

	// 顶部进度条
	private TextView startRefund;
	private TextView auditPass;
	private TextView refundFinish;

	// 退货状态
	private TextView refundState;
	
	//退货地址
	private TextView receivePerson;
	private TextView receiverPhone;
    private TextView zipCode;
	private TextView receiveGoodAddress;

	// 商品退货商品的退货信息
	private TextView refundGoodNum;
	private TextView closeReason;

	private ListView listView;
	
	private DDApplication ddApplication;
	
	private RequestQueue requestQueue;
	
	private RefundDetailAdapter goodsAdapter;
	/**
	 * Handed to the adapter in initAdapter; the success handler appends to this instance before
	 * notifying the adapter.
	 */
	private List<ScRefundApply.RefundDetailList> refundDetailList = new ArrayList<ScRefundApply.RefundDetailList>();
	
	/**
	 * Empty unless the launching intent has a refundApplyId extra.
	 */
	private String refundApplyId = "";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_detail_unrefund_good);
		ddApplication = (DDApplication) getApplication();
        requestQueue = RequestManager.getInstance(this).getRequestQueue();
		initViews();
		initTitleBar();
		// Must follow initViews, which assigns the listView that initAdapter attaches to.
		initAdapter();
		try {
            // A null extras bundle throws here and the exception is swallowed, leaving the id
            // empty.
            refundApplyId = getIntent().getExtras().getString("refundApplyId", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		showLoading();
		// Status code "8" is this screen's value; the other two detail screens send "6" and "5".
		requestRefundDetail(ddApplication.getToken(), ddApplication.getUid(), refundApplyId, "8");

	}

	/**
     * 初始化控件
     */
	private void initViews() {
		XLHStepView view = (XLHStepView) findViewById(R.id.zidingyi);
		view.requestFocus();
		startRefund = (TextView) findViewById(R.id.start_refund);
		auditPass = (TextView) findViewById(R.id.audit_pass);
		refundFinish = (TextView) findViewById(R.id.refund_finish);

		refundState = (TextView) findViewById(R.id.refund_state);
		
		receivePerson = (TextView) findViewById(R.id.receive_person);
		receiverPhone = (TextView) findViewById(R.id.phone);
		
		refundGoodNum = (TextView) findViewById(R.id.refund_good_num);
		closeReason = (TextView) findViewById(R.id.close_reason);
		
		receiveGoodAddress = (TextView) findViewById(R.id.receive_good_address);
		zipCode= (TextView) findViewById(R.id.zip_code);

		listView = (ListView) findViewById(R.id.listview);
		listView.setFocusable(false);

		// Step 3 here, against 4 on the other two detail screens; the step is not taken from the
		// response.
		view.setCurrentStep(3);

	}
	
	/**
     * 初始化ListView
     */
    private void initAdapter() {
        goodsAdapter = new RefundDetailAdapter(Refund_DetailActivity_Unrefund_Good.this, refundDetailList);
        listView.setAdapter(goodsAdapter);
        goodsAdapter.notifyDataSetChanged();
    }

	/**
     * 初始化顶部工具条
     */
	private void initTitleBar() {
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		mBtnLeft.setBackgroundResource(R.drawable.back);
		mTitleCenter.setText(getResources().getString(R.string.my_order_refund_details));
		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(backListener);
	}

	/**
	 * Within this class only the back image is wired to this listener.
	 */
	OnViewClickListener backListener = new OnViewClickListener() {

		@Override
		public void onViewClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_img:
				finishWithResult();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sets RESULT_OK with an empty intent, then calls the inherited exit().
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		exit();
	}
	
	/**
     * 
     * 请求退货详情
     */
    private void requestRefundDetail(String token, String userId, String refundapplyId, String refundStatus) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("userId", userId);
        params.put("refundapplyId", refundapplyId);
        params.put("refundStatus", refundStatus);
        ProtocolRequest<ScRefundApply> http = new ProtocolRequest<ScRefundApply>(Refund_DetailActivity_Unrefund_Good.this, "https://api.shop.example/refundapply/item.modi", params, ScRefundApply.class,
                new Response.Listener<ScRefundApply>() {

                    @Override
                    public void onResponse(ScRefundApply response) {
                        dismissLoading();
                        // Success requires resultCode "1"; otherwise only the loader is hidden and
                        // the page stays empty.
                        if (response != null && response.getResultCode().equals("1")) {
                            refundDetailList.addAll(response.getRefundDetailList());
                            // A static path shared by every adapter instance, assigned before
                            // notifyDataSetChanged.
                            RefundDetailAdapter.imagePath = response.getImagePath();
                            // The text fields are filled before the list height is set and the
                            // adapter refreshed; the row data is already appended by this point.
                            showRefundInfo(response);
                            ListViewUtils.setListViewHeight(listView);
                            goodsAdapter.notifyDataSetChanged();

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        // Only three error keys produce a toast; any other key, or null, is
                        // silent.
                        String errormsg = ErrorMessages.getErrorMessage(error, Refund_DetailActivity_Unrefund_Good.this);
                        if (errormsg != null) {
                            if (errormsg.equals("generic_error")) {
                                ToastUtil.show(Refund_DetailActivity_Unrefund_Good.this, R.string.network_error);
                            }
                            if (errormsg.equals("no_internet")) {
                                ToastUtil.show(Refund_DetailActivity_Unrefund_Good.this, R.string.unnetwork_connection);
                            }
                            if (errormsg.equals("generic_server_down")) {
                                ToastUtil.show(Refund_DetailActivity_Unrefund_Good.this, R.string.network_slow);
                            }
                        }
                        dismissLoading();

                    }
                });

        requestQueue.add(http);

    }
    
    /**
     * 填充退货信息
     * 
     * @param response
     */
    private void showRefundInfo(ScRefundApply response) {
        startRefund.setText(response.getApplyTime());
        auditPass.setText(response.getAuditTime());
        // The third progress label takes the user-no-goods time; this screen shows no business
        // audit time.
        refundFinish.setText(response.getUserNogoodsTime());

        // The return-goods receiver, mobile, postcode and address fill the address block.
        receivePerson.setText(response.getReturnGoodsUser());
        receiverPhone.setText(response.getReturnGoodsMobile());
        zipCode.setText(response.getReturnGoodsCode());
        receiveGoodAddress.setText(response.getReturnGoodsAddress());
        
        refundGoodNum.setText(response.getRefundApplyId());
        // Uses getCloseReason, unlike the refuse screen, which shows the business audit reason in
        // its close-reason label.
        closeReason.setText(response.getCloseReason());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with RESULT_OK, and the event still reaches super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }


}
