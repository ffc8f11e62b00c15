/*
 * Shows the detail screen for a returned item whose refund is awaiting review. On creation it
 * binds the views, attaches the picture grid and detail list adapters to two empty lists, reads
 * the refund apply id from the launching intent, shows a loading indicator and queues one Volley
 * request with refund status "1". A response whose result code is "1" appends to those same lists,
 * sets the adapters' shared image path, fills the text fields and refreshes both views. Network
 * errors dismiss loading and show a toast chosen by error key, while both back paths return
 * RESULT_OK to the caller.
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
 *	 已经退货 待审核的退款详情  界面
 */
public class Refund_DetailActivity_Wait_Audit extends BaseActivity {
	private DDApplication app;
	private RequestQueue requestQueue;
	private ListView listView;
	private MyGridView gridView;   //主要用来加载图片
	private TextView commentText;
	private TextView refundReasonText; //refund_good_reason
	private TextView goodStateText;  //good_state
	private TextView refundGoodInfoText;  //refund_good_info
	private TextView refundGoodNumText; //refund_good_num
	private TextView refundStateText; //refund_state
	private TextView refundFinishText; //refund_finish
	private TextView shoperSureText; //shoper_sure
	private TextView refundGoodText;   //refund_good
	private TextView auditPassText;  //audit_pass
	private TextView startRefundText;  //start_refund

	private PictureGridAdapter gridAdapter;  //图片Adapter
	private RefundDetailAdapter listAdapter; //ListView Adapter
	private LinearLayout refundTextWidthLayout;  //refund_text_width_layout
	private LinearLayout commentLayout; //comment_layout
	
	/**
	 * Backing list handed to listAdapter in initAdapters; the response handler appends to this
	 * same list and then notifies the adapter.
	 */
	private List<ScRefundApply.RefundDetailList>refundDetailList=new ArrayList<ScRefundApply.RefundDetailList>();
	/**
	 * Backing list for gridAdapter, filled only from a successful response; fillDetail uses its
	 * size to show or hide the picture section.
	 */
	private List<String> refundPictures=new ArrayList<String>(); //退货图片的路径
	/**
	 * Stays empty when the intent has no extras, and the request is then sent with an empty id.
	 */
	private String refundApplyId="";
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initViews assigns gridView and listView, which initAdapters
		// dereferences, so swapping them would throw a NullPointerException.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_detail_wait_audit);
		app = (DDApplication) getApplication();
		requestQueue = RequestManager.getInstance(this).getRequestQueue();
		initViews();
		initTitleBar();
		initAdapters();
		// getExtras() can return null; the resulting exception is caught and logged, leaving
		// refundApplyId as "".
		try{
			refundApplyId=getIntent().getExtras().getString("refundApplyId","");
		}catch(Exception e){
			e.printStackTrace();
		};
		showLoading();
		// Status "1" selects the awaiting-review record for this screen; the merchant-confirmed
		// screen sends "4" to the same endpoint.
		requestDetail(app.getToken(),app.getUid(),refundApplyId,"1");
	}

	private void initAdapters() {
		gridAdapter=new PictureGridAdapter(
				Refund_DetailActivity_Wait_Audit.this,
				refundPictures);
		gridView.setAdapter(gridAdapter);
		gridAdapter.notifyDataSetChanged();
		
		listAdapter=new RefundDetailAdapter(this, refundDetailList);
		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
	}

	private void initViews() {
		// The step view takes focus first, and the grid and list below are made non-focusable so
		// they do not take it away.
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
		goodStateText=(TextView)findViewById(R.id.good_state);    //good_state
		refundReasonText=(TextView)findViewById(R.id.refund_good_reason);  //退货原因
		commentText=(TextView)findViewById(R.id.comment);          //comment
		gridView=(MyGridView)findViewById(R.id.gridview);
		// A transparent selector keeps grid cells from showing a highlight when pressed.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView=(ListView)findViewById(R.id.listview);
		refundTextWidthLayout=(LinearLayout)findViewById(R.id.refund_text_width_layout);
		commentLayout=(LinearLayout)findViewById(R.id.comment_layout);
		gridView.setFocusable(false);
		listView.setFocusable(false);
		// Marks step 1 in the refund progress indicator.
		view.setCurrentStep(1);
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
	 * Only the title-bar back icon is wired to this listener; any other id falls through to
	 * default and does nothing.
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
		// An empty intent is returned, so the caller only learns RESULT_OK and gets no data.
		Intent intent=new Intent();
		setResult(RESULT_OK, intent);
		exit();
	}
	private void requestDetail(String token, String userId,
			String refundapplyId, String refundStatus) {
		// Parameter keys are sent as written, including the lowercase "refundapplyId", so they
		// must match the server's names exactly.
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
							// Any result code other than "1" leaves the lists and text fields
							// untouched; loading has already been dismissed above.
							if(response.getResultCode().equals("1")){
								// The lists are appended to, not replaced, so each successful
								// response adds its items to whatever is already there.
								refundPictures.addAll(response.getRefundPictures()); //图片集合
								refundDetailList.addAll(response.getRefundDetailList()); //退款详情集合
								// These assignments go to class-level fields, so the image path is
								// shared by every user of these adapters, not just this screen.
								RefundDetailAdapter.imagePath=response.getImagePath();
								PictureGridAdapter.imagePath=response.getImagePath();
								// Runs after the pictures are added because fillDetail reads
								// refundPictures.size() to decide whether the picture section is
								// visible.
								fillDetail(response);  //填充具体数据
								ListViewUtils.setListViewHeight(listView);
								listAdapter.notifyDataSetChanged();
								gridAdapter.notifyDataSetChanged();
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
			// The helper maps the error to a key string; a null result or any key other than the
			// three below shows no toast.
			String errormsg = ErrorMessages.getErrorMessage(error,
					Refund_DetailActivity_Wait_Audit.this);
			if (errormsg != null) {
				if (errormsg.equals("generic_error")) {
					ToastUtil.showToast(Refund_DetailActivity_Wait_Audit.this,
							R.string.network_error);
				}
				if (errormsg.equals("no_internet")) {
					ToastUtil.showToast(Refund_DetailActivity_Wait_Audit.this,
							R.string.unnetwork_connection);
				}
				if (errormsg.equals("generic_server_down")) {
					ToastUtil.showToast(Refund_DetailActivity_Wait_Audit.this,
							R.string.network_slow);
				}
			}
			dismissLoading();
		}
	};
	/**
	 * Fills the text fields and toggles the optional sections. A blank user remark hides the
	 * comment layout. With zero pictures, size() < 1 holds and the picture section is set to GONE;
	 * with one picture it is shown.
	 */
	private void fillDetail(ScRefundApply response) {
		startRefundText.setText(response.getApplyTime());
		goodStateText.setText(response.getGoodsStatus());  //商品状态
		refundReasonText.setText(response.getRefundReason());   //退货理由（退货原因）
		if(StringUtils.isEmpty(response.getUserRemark())){
			commentLayout.setVisibility(View.GONE);
		}else{
			commentLayout.setVisibility(View.VISIBLE);
			commentText.setText(response.getUserRemark());   //退货备注
		}
		if(refundPictures.size()<1){
			refundTextWidthLayout.setVisibility(View.GONE);
		}else{
			refundTextWidthLayout.setVisibility(View.VISIBLE);
		}
		refundGoodNumText.setText(response.getRefundApplyId());  //申请单号
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first sets RESULT_OK and exits, then still passes the event on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}
}
