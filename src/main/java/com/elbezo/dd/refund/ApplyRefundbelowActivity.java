/*
 * Shows a notice for a refund request that goes beyond what can be applied for, built from a
 * message passed in by the caller, and lets the user open the pending-review detail screen for the
 * same request id. The id and message come from the saved state when the screen is re-created, or
 * from the launching intent otherwise. onSaveInstanceState writes them back under the same two
 * keys. The title back image, the back key and a RESULT_OK from the detail screen all leave
 * through finishWithResult, so each of these exits returns RESULT_OK.
 */
package com.elbezo.dd.refund;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.view.BaseActivity;
import com.elbezo.dd.view.components.DDApplication;

/**
 * 超出申请订单
 * */
public class ApplyRefundbelowActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView applyReturnText;
	private Button checkRefundButton;
	private RelativeLayout refundInfoLayout;
	private String orderDetailId="";
	private String msg;
	private DDApplication app;
	private RequestQueue requestQueue;
	private int screenWidth;
	private int screenHeight;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes priority over the intent so a re-created screen keeps its earlier
		// values; here a missing key yields null rather than "".
		if(savedInstanceState != null){
			orderDetailId = savedInstanceState.getString("orderdetailid");
			msg=savedInstanceState.getString("msg");
		}else{
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// Only the id gets an empty-string default; msg stays null when the extras lack
				// it.
				orderDetailId = bundle.getString("orderdetailid", "");
				msg=bundle.getString("msg");
			}
		}
		setContentView(R.layout.applyrefund_below);
		
		app = (DDApplication) getApplication();
		requestQueue = RequestManager.getInstance(this).getRequestQueue();
		WindowManager wm = this.getWindowManager();
		@SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
			screenWidth = display.getWidth(); 
			screenHeight = display.getHeight();
		

		initTitleBar();

		initViews();
		setupData();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("orderdetailid", orderDetailId);
		outState.putString("msg", msg);
	}

	private void initTitleBar() {
		// 头部设置
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);

		mBtnLeft.setBackgroundResource(R.drawable.back);

		mTitleCenter
				.setText(getResources().getString(R.string.after_sales));

		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);


		mBtnLeft.setOnClickListener(this);
	}

	/**
	 * 初始化view实例
	 */
	private void initViews() {
		applyReturnText = (TextView) findViewById(R.id.data_applyreturn);
		checkRefundButton = (Button) findViewById(R.id.check_refund_order);
		refundInfoLayout = (RelativeLayout) findViewById(R.id.apply_refound_info);
	}

	/**
	 * 将数据适配在
	 */
	private void setupData() {
		checkRefundButton.setOnClickListener(this);
		// The message is inserted into the beyond_number template, and buildStyledText counts its
		// span offsets from the start and end of this formatted text.
		String merchant = String.format(getResources().getString(R.string.beyond_number),
				 msg);
				applyReturnText.setText(buildStyledText(merchant));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**
		 * 查看退货申请单 跳转到申请退货状态页面
		 */
		case R.id.check_refund_order:
			Bundle bundle_a = new Bundle();
			// The detail screen reads the id under refundApplyId, so the order detail id is passed
			// under that key; request code 13 is not checked when the result returns.
			bundle_a.putString("refundApplyId", orderDetailId);
			showActivityForResult(ApplyRefundbelowActivity.this,
					Refund_DetailActivity_Wait_Audit.class, bundle_a, 13);

			break;
		case R.id.btn_left_img:
			finishWithResult();		
			break;
		}

	}

	// 此处是查看退货信息的跳转结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any RESULT_OK from a started screen also closes this one and passes RESULT_OK further
		// up.
		if (resultCode == RESULT_OK) {
			finishWithResult();
		}
	}

	private void finishWithResult() {

		Intent data = new Intent();
		setResult(RESULT_OK, data);
		exit();
	}
	/**
	 * Colors and enlarges characters from index 4 up to length minus 13, end exclusive; for
	 * example, a 30-character string gets indices 4 through 16 styled. If the string is shorter
	 * than 17 characters, the end falls before the start and setSpan throws. A color string that
	 * cannot be parsed also throws. In both cases the catch returns the text unstyled.
	 */
	private SpannableString buildStyledText(String aCategory) {
		SpannableString spannableString = new SpannableString(aCategory);
		try {
			spannableString
					.setSpan(
							new ForegroundColorSpan(Color
									.parseColor(getResources().getString(R.color.main_color))), 4,
											aCategory.length()-13,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The size is 20 density-independent units because the second argument is true.
			spannableString.setSpan(new AbsoluteSizeSpan(20, true), 4,
							aCategory.length()-13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		} catch (Exception e) {
			e.printStackTrace();

		}

		return spannableString;

	}
	/**
	 * 拦截返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets RESULT_OK first, and the event then still goes to the superclass
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}
}
