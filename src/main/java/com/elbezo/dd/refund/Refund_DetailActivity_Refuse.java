/*
 * Shows the detail page for a refund application requested with status code "5". The application
 * id from the launching intent is posted to the refund item endpoint with the session token and
 * user id, and the parsed ScRefundApply fills the page. After the views are bound and the adapter
 * is attached to refundDetailList, the request is queued. Its success handler sets the static
 * image path, appends goods rows, refreshes the list and fills the text fields. Besides the
 * progress times, the page shows the courier name and number, the fee and the business audit
 * reason; both back paths leave with RESULT_OK.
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
import com.elbezo.dd.tools.FormatUtils;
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

public class Refund_DetailActivity_Refuse extends BaseActivity {

    // 顶部进度条
    private TextView startRefund;
    private TextView auditPass;
    private TextView refundGood;
    private TextView shopperSure;

    // 退货状态
    private TextView refundState;

    // 退货人的退货信息
    private TextView refundGoodNum;
    private TextView closeReason;
    private TextView refundGoodInfo;
    private TextView courierName;
    private TextView refundGoodReason;
    private TextView refundNum;
    private TextView refundGoodMoney;

    private ListView listView;

    private DDApplication ddApplication;

    private RequestQueue requestQueue;

    private RefundDetailAdapter goodsAdapter;
    /**
     * The same instance the adapter receives in initListView; the success handler appends into it
     * and then notifies the adapter.
     */
    private List<ScRefundApply.RefundDetailList> refundDetailList = new ArrayList<ScRefundApply.RefundDetailList>();

    /**
     * Empty unless the launching intent carries a refundApplyId extra; the request is sent either
     * way.
     */
    private String refundApplyId = "";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ddApplication = (DDApplication) getApplication();
        requestQueue = RequestManager.getInstance(this).getRequestQueue();
        // setContentView must precede initViews, since every findViewById there needs the inflated
        // layout; the application and queue lookups above do not depend on it.
        setContentView(R.layout.refund_detail_wait_refuse);
        initViews();
        initTitleBar();
        // initListView uses the listView assigned in initViews, so this order must hold.
        initListView();
        try {
            // Throws when getExtras() is null; the catch keeps the id empty and the request still
            // goes out.
            refundApplyId = getIntent().getExtras().getString("refundApplyId", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        showLoading();
        // Status code "5" separates this screen's request from the "6" and "8" sent by the other
        // two detail screens.
        requestRefundDetail(ddApplication.getToken(), ddApplication.getUid(), refundApplyId, "5");

    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        goodsAdapter = new RefundDetailAdapter(Refund_DetailActivity_Refuse.this, refundDetailList);
        listView.setAdapter(goodsAdapter);
        goodsAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        XLHStepView view = (XLHStepView) findViewById(R.id.zidingyi);
        view.requestFocus();
        startRefund = (TextView) findViewById(R.id.start_refund);
        auditPass = (TextView) findViewById(R.id.audit_pass);
        refundGood = (TextView) findViewById(R.id.refund_good);
        shopperSure = (TextView) findViewById(R.id.shoper_sure);

        refundState = (TextView) findViewById(R.id.refund_state);

        refundGoodNum = (TextView) findViewById(R.id.refund_good_num);
        closeReason = (TextView) findViewById(R.id.close_reason);
        refundGoodInfo = (TextView) findViewById(R.id.refund_good_info);
        courierName = (TextView) findViewById(R.id.refund_good_courier);
        refundGoodReason = (TextView) findViewById(R.id.refund_good_reason);
        refundNum = (TextView) findViewById(R.id.refund_num);
        refundGoodMoney = (TextView) findViewById(R.id.refund_good_money);

        listView = (ListView) findViewById(R.id.listview);
        listView.setFocusable(false);

        // Clears the first progress label until showRefundInfo fills it with the apply time.
        startRefund.setText("");
        // Fixed at step 4, independent of the response.
        view.setCurrentStep(4);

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
     * Within this class only the back image uses this listener, so only that case acts.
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
        ProtocolRequest<ScRefundApply> http = new ProtocolRequest<ScRefundApply>(Refund_DetailActivity_Refuse.this, "https://api.shop.example/refundapply/item.modi", params, ScRefundApply.class,
                new Response.Listener<ScRefundApply>() {

                    @Override
                    public void onResponse(ScRefundApply response) {
                        dismissLoading();
                        // Any result code other than "1" leaves the page unfilled, with the loader
                        // already hidden.
                        if (response != null && response.getResultCode().equals("1")) {
                            // A static field shared by every RefundDetailAdapter instance; it is
                            // set before notifyDataSetChanged so the refresh uses this response's
                            // path.
                            RefundDetailAdapter.imagePath = response.getImagePath();
                            // Appends, so rows already in the list are kept ahead of the new ones.
                            refundDetailList.addAll(response.getRefundDetailList());
                            ListViewUtils.setListViewHeight(listView);
                            goodsAdapter.notifyDataSetChanged();
                            showRefundInfo(response);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        // Only generic_error, no_internet and generic_server_down map to toasts;
                        // other keys and null stay silent.
                        String errormsg = ErrorMessages.getErrorMessage(error, Refund_DetailActivity_Refuse.this);
                        if (errormsg != null) {
                            if (errormsg.equals("generic_error")) {
                                ToastUtil.show(Refund_DetailActivity_Refuse.this, R.string.network_error);
                            }
                            if (errormsg.equals("no_internet")) {
                                ToastUtil.show(Refund_DetailActivity_Refuse.this, R.string.unnetwork_connection);
                            }
                            if (errormsg.equals("generic_server_down")) {
                                ToastUtil.show(Refund_DetailActivity_Refuse.this, R.string.network_slow);
                            }
                        }
                        dismissLoading();

                    }
                });

        requestQueue.add(http);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key triggers finishWithResult and is still forwarded to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 填充退货信息
     * 
     * @param response
     */
    private void showRefundInfo(ScRefundApply response) {
        startRefund.setText(response.getApplyTime());
        auditPass.setText(response.getAuditTime());
        refundGood.setText(response.getUserGoodsTime());
        shopperSure.setText(response.getBusinessAuditTime());

        refundGoodNum.setText(response.getRefundApplyId());

        refundGoodReason.setText(response.getRefundReason());
        // The courier name and courier order id go into the two shipping labels. refundGoodMoney
        // shows only the fee, prefixed with "¥", not the refund money.
        courierName.setText(response.getCourierName());
        refundNum.setText(response.getCourierOrderid());
        refundGoodMoney.setText("¥" + FormatUtils.formatPrice(response.getRefundfee()));
        // The close-reason label shows the business audit reason here, whereas the
        // unrefunded-goods screen uses getCloseReason.
        closeReason.setText(response.getBusinessAuditReason());
        closeReason.setText(response.getBusinessAuditReason());
    }


}
