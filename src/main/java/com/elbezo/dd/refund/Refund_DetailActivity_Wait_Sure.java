/*
 * Shows the detail screen for a return the merchant has confirmed. On creation it binds the views,
 * attaches the detail list adapter to an empty list, reads the refund apply id from the launching
 * intent, shows loading and queues one Volley request with refund status "4". A response with
 * result code "1" appends the detail rows, sets the adapter's shared image path, refreshes the
 * list and fills the timeline, courier and refund amount fields. Network errors dismiss loading
 * and show a toast for known error keys, while both back paths return RESULT_OK to the caller.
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

/**
 *	 商家已经确认退货  界面
 */
public class Refund_DetailActivity_Wait_Sure extends BaseActivity {
	private DDApplication app;
	private RequestQueue requestQueue;
    private ListView listView;
	private TextView refundGoodMoneyText;  //refund_good_money
	private TextView refundGoodReasonText;  //refund_good_reason
	private TextView refundGoodInfoText;  //refund_good_info
	private TextView refundGoodNumText; //refund_good_num
	private TextView refundStateText; //refund_state
	private TextView refundFinishText; //refund_finish
	private TextView shoperSureText; //shoper_sure
	private TextView refundGoodText;   //refund_good
	private TextView auditPassText;  //audit_pass
	private TextView startRefundText;  //start_refund
	private TextView refundGoodCourierText;   //refund_good_courier
	private TextView refundNumText;    //物流单号   refund_num

	private RefundDetailAdapter listAdapter; //ListView Adapter
	/**
	 * Backing list for listAdapter; it is filled only by appending from a successful response and
	 * is never cleared.
	 */
	private List<ScRefundApply.RefundDetailList>refundDetailList=new ArrayList<ScRefundApply.RefundDetailList>();
	/**
	 * Stays empty when the intent carries no extras, and the request is then sent with that empty
	 * id.
	 */
	private String refundApplyId="";
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initAdapter, because initAdapter calls setAdapter on the
		// listView that initViews assigns.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_detail_wait_sure);
		app = (DDApplication) getApplication();
		requestQueue = RequestManager.getInstance(this).getRequestQueue();
		initViews();
		initTitleBar();
		initAdapter();
		try{
			// A null getExtras() result throws inside the try; the exception is caught and
			// refundApplyId keeps its "" default.
			refundApplyId=getIntent().getExtras().getString("refundApplyId","");
		}catch(Exception e){
			e.printStackTrace();
		};
		showLoading();
		// Status "4" asks the endpoint for the merchant-confirmed stage, while the review screen
		// sends "1".
		requestDetail(app.getToken(),app.getUid(),refundApplyId,"4");
	}

	private void initAdapter() {
		listAdapter=new RefundDetailAdapter(this, refundDetailList);
		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}

	private void initViews() {
		// Focus goes to the step view, and the list is made non-focusable below so it does not
		// take focus away.
		XLHStepView view = (XLHStepView) findViewById(R.id.zidingyi);
		view.requestFocus();
		startRefundText=(TextView)findViewById(R.id.start_refund); //申请退货时间
		auditPassText=(TextView)findViewById(R.id.audit_pass);   //通过审核时间
		refundGoodText=(TextView)findViewById(R.id.refund_good);   // 确认收货时间
		shoperSureText=(TextView)findViewById(R.id.shoper_sure);   // 商家确认退货
		refundFinishText=(TextView)findViewById(R.id.refund_finish);  //退款完成
		refundStateText=(TextView)findViewById(R.id.refund_state);      //refund_state
		refundGoodNumText=(TextView)findViewById(R.id.refund_good_num);   //退货单号
		refundGoodInfoText=(TextView)findViewById(R.id.refund_good_info);   //退货信息
		refundGoodCourierText=(TextView)findViewById(R.id.refund_good_courier);    //快递公司
		refundGoodReasonText=(TextView)findViewById(R.id.refund_good_reason);  //退货原因
		refundNumText=(TextView)findViewById(R.id.refund_num);          //运单号
		refundGoodMoneyText=(TextView)findViewById(R.id.refund_good_money); //退款金额
		listView=(ListView)findViewById(R.id.listview);
		listView.setFocusable(false);
		// Marks step 3 in the progress indicator, two steps past the review screen's step 1.
		view.setCurrentStep(3);
	}

	private void initTitleBar() {
		/** 获取并赋值给相应的按钮和文本 */
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		mBtnLeft.setBackgroundResource(R.drawable.back);
		mTitleCenter.setText(getResources().getString(
				R.string.my_order_refund_details));
		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(clickListener);
	}
	/**
	 * Handles only the back icon's id; other views fall through to default with no action.
	 */
	OnViewClickListener clickListener=new OnViewClickListener() {
		@Override
		public void onViewClick(View view) {
			switch (view.getId()) {
			case R.id.btn_left_img:
				finishWithResult();
				break;
			default:
				break;
			}
		}
	};
	// 返回上一层
	private void finishWithResult() {
		// An empty intent carries no data back, so the caller sees only RESULT_OK.
		Intent intent=new Intent();
		setResult(RESULT_OK, intent);
		exit();
	}
	private void requestDetail(String token, String userId,
			String refundapplyId, String refundStatus) {
		// Keys, including the lowercase "refundapplyId", are sent exactly as written and must
		// match the server's parameter names.
		Map<String, Object>params=new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("refundapplyId", refundapplyId);
		params.put("refundStatus", refundStatus);
		ProtocolRequest<ScRefundApply>http=
				new ProtocolRequest<ScRefundApply>(this, "http://api.shop.example/refundapply/item.modi", params, ScRefundApply.class,
				new Response.Listener<ScRefundApply>() {
					@Override
					public void onResponse(ScRefundApply response) {
						dismissLoading();
						if(response!=null){
							// Responses with any other result code only dismiss loading; the
							// screen keeps its empty fields.
							if(response.getResultCode().equals("1")){
								// Appends rather than replaces, so a repeated successful response
								// would add its rows again.
								refundDetailList.addAll(response.getRefundDetailList());
								ListViewUtils.setListViewHeight(listView);
								// Sets a class-level field on the adapter, so every
								// RefundDetailAdapter sees this image path.
								RefundDetailAdapter.imagePath=response.getImagePath();
								listAdapter.notifyDataSetChanged();
								// fillDetail reads only the response object, not the list, so its
								// order relative to the list refresh does not matter.
								fillDetail(response);
							}
						}
						
					}
				}, errorListener);
		requestQueue.add(http);
		
	}
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissLoading();
			// A null key, or any key other than the three checked below, shows no toast.
			String errormsg = ErrorMessages.getErrorMessage(error,
					Refund_DetailActivity_Wait_Sure.this);
			if (errormsg != null) {
				if (errormsg.equals("generic_error")) {
					ToastUtil.showToast(Refund_DetailActivity_Wait_Sure.this,
							R.string.network_error);
				}
				if (errormsg.equals("no_internet")) {
					ToastUtil.showToast(Refund_DetailActivity_Wait_Sure.this,
							R.string.unnetwork_connection);
				}
				if (errormsg.equals("generic_server_down")) {
					ToastUtil.showToast(Refund_DetailActivity_Wait_Sure.this,
							R.string.network_slow);
				}
			}
			dismissLoading();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets RESULT_OK and exits, then still hands the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Copies the timeline times, return number, reason and courier details from the response
	 * straight into their text views, with no empty checks and no hidden sections.
	 */
	private void fillDetail(ScRefundApply response) {
		startRefundText.setText(response.getApplyTime());  //申请退货时间
		auditPassText.setText(response.getAuditTime());    //审核时间
		refundGoodText.setText(response.getUserGoodsTime());     //用户寄出时间
		refundGoodNumText.setText(response.getRefundApplyId());   //退货单号
		refundGoodReasonText.setText(response.getRefundReason());  //退货原因
		refundGoodCourierText.setText(response.getCourierName());   //快递公司
		refundNumText.setText(response.getCourierOrderid());   //运单号
		// Prefixes the yuan sign (U+00A5) to the fee as formatted by FormatUtils.formatPrice.
		refundGoodMoneyText.setText("\u00a5"+FormatUtils.formatPrice(response.getRefundfee()));  //退款金额
	}
}
