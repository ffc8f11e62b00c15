/*
 * Shows the detail page for one refund application. It reads the application id from the launching
 * intent and posts it to the refund item endpoint with the session token, user id and status code
 * "6", then fills the page from the parsed ScRefundApply. Views are bound and the adapter is
 * attached to refundDetailList before the request is queued, since the response handler writes
 * into both. Goods rows come from that shared list. The progress times, ids, store, refund method
 * and a two-style amount text come from showRefundInfo. Both the title-bar back button and the
 * hardware back key leave through finishWithResult with RESULT_OK.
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

/**
 * 已处理
 *
 */
public class Refund_DetailActivity_Proceed extends BaseActivity {

    // 顶部进度条
    private TextView startRefund;
    private TextView auditPass;
    private TextView refundGood;
    private TextView shopperSure;
    private TextView refundFinish;

    // 退货状态
    private TextView refundState;

    // 退货订单的基本信息
    private TextView refundGoodNum;
    private TextView refundAmount;

    private TextView storeName;
    private TextView refundMoneyWay;
    private TextView refundGoodReason;
    private TextView reOrderNumber;

    private ListView listView;

    private DDApplication ddApplication;

    private RequestQueue requestQueue;

    private RefundDetailAdapter goodsAdapter;
    /**
     * Handed to the adapter in initAdapter; the success handler appends to this same instance and
     * then calls notifyDataSetChanged, so the field should not be reassigned after that.
     */
    private List<ScRefundApply.RefundDetailList> refundDetailList = new ArrayList<ScRefundApply.RefundDetailList>();

    /**
     * Stays empty when the launching intent carries no refundApplyId extra, and the request is
     * then still sent with the empty id.
     */
    private String refundApplyId = "";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refund_detail_proceed);
        ddApplication = (DDApplication) getApplication();
        requestQueue = RequestManager.getInstance(this).getRequestQueue();
        // initViews must run before initAdapter, which calls setAdapter on the listView that
        // initViews looks up; reversing them would hit a null listView.
        initViews();
        initTitleBar();
        initAdapter();
        try {
            // getExtras() returns null when the intent has no extras, so the chained call would
            // throw; the catch keeps the empty default instead of crashing.
            refundApplyId = getIntent().getExtras().getString("refundApplyId", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The loader is dismissed in both the success and error listeners, including when the
        // success response carries a result code other than "1".
        showLoading();
        // This screen sends status code "6"; the other two detail screens send "5" and "8" to the
        // same endpoint.
        requestRefundDetail(ddApplication.getToken(), ddApplication.getUid(), refundApplyId, "6");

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

        // The step widget is fixed at step 4 here and is not derived from the response.
        view.setCurrentStep(4);

    }

    /**
     * 初始化ListView
     */
    private void initAdapter() {
        goodsAdapter = new RefundDetailAdapter(Refund_DetailActivity_Proceed.this, refundDetailList);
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
     * Within this class only the back image is given this listener, so only its case does
     * anything.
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
     * Sets RESULT_OK with an empty intent for the calling screen, then calls the inherited exit().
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
        ProtocolRequest<ScRefundApply> http = new ProtocolRequest<ScRefundApply>(Refund_DetailActivity_Proceed.this, "https://api.shop.example/refundapply/item.modi", params, ScRefundApply.class,
                new Response.Listener<ScRefundApply>() {

                    @Override
                    public void onResponse(ScRefundApply response) {
                        dismissLoading();
                        // Only resultCode "1" counts as success; any other code leaves the page
                        // unfilled, with the loader already hidden.
                        if (response != null && response.getResultCode().equals("1")) {
                            // Appends rather than replaces, so rows already in the list stay and
                            // the new ones follow them.
                            refundDetailList.addAll(response.getRefundDetailList());
                            ListViewUtils.setListViewHeight(listView);
                            // imagePath is a static field of RefundDetailAdapter, so this value is
                            // shared by every adapter instance, including those of the other
                            // detail screens; it is assigned before notifyDataSetChanged so the
                            // refreshed rows see this response's value.
                            RefundDetailAdapter.imagePath = response.getImagePath();
                            goodsAdapter.notifyDataSetChanged();
                            showRefundInfo(response);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        // The error is mapped to a key; only generic_error, no_internet and
                        // generic_server_down produce a toast, and any other key or null shows
                        // nothing.
                        String errormsg = ErrorMessages.getErrorMessage(error, Refund_DetailActivity_Proceed.this);
                        if (errormsg != null) {
                            if (errormsg.equals("generic_error")) {
                                ToastUtil.show(Refund_DetailActivity_Proceed.this, R.string.network_error);
                            }
                            if (errormsg.equals("no_internet")) {
                                ToastUtil.show(Refund_DetailActivity_Proceed.this, R.string.unnetwork_connection);
                            }
                            if (errormsg.equals("generic_server_down")) {
                                ToastUtil.show(Refund_DetailActivity_Proceed.this, R.string.network_slow);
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
        // The four progress labels receive the apply, audit, user-goods and business-audit times.
        startRefund.setText(response.getApplyTime());
        auditPass.setText(response.getAuditTime());
        refundGood.setText(response.getUserGoodsTime());
        shopperSure.setText(response.getBusinessAuditTime());

        refundGoodNum.setText(response.getRefundApplyId());

        refundGoodReason.setText(response.getRefundReason());
        // The text is "¥" plus the formatted refund money plus the formatted
        // contain_refund_good_money string holding the fee. highlightPriceText needs a "(" in it,
        // and the only part not built from a price is that resource string.
        refundAmount.setText(highlightPriceText("¥" + FormatUtils.formatPrice(response.getRefundMoney()) + String.format(getResources().getString(R.string.contain_refund_good_money), FormatUtils.formatPrice(response.getRefundfee()))));
        storeName.setText(response.getSmName());
        refundMoneyWay.setText(response.getRefundWay());
        reOrderNumber.setText(response.getOrderId());

    }

    /**
     * 实现富文本
     * 
     * @param ss
     *            内容
     * @return
     */
    public Spannable highlightPriceText(String ss) {
        // Splits at the first "(". For "¥10.00(x)", indexOf gives 6, so characters 0–5 get
        // main_color at 18dp and characters 6–8 get text_auxiliary_color at 13dp. If ss has no
        // "(", indexOf returns -1 and setSpan throws IndexOutOfBoundsException.
        final Spannable WordtoSpan = new SpannableString(ss);
        // The color resources are read as strings and parsed with Color.parseColor. With
        // EXCLUSIVE_INCLUSIVE, text inserted at a span's end takes that span's color.
        WordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor(getResources().getString(R.color.main_color))), 0, ss.indexOf("("), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        WordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor(getResources().getString(R.color.text_auxiliary_color))), ss.indexOf("("), ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 字体大小
        WordtoSpan.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(this, 18.0f)), 0, ss.indexOf("("), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        WordtoSpan.setSpan(new AbsoluteSizeSpan(DensityUtils.dpToPx(this, 13.0f)), ss.indexOf("("), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return WordtoSpan;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with RESULT_OK, and the event is still passed on to
        // super.onKeyDown afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }

}
