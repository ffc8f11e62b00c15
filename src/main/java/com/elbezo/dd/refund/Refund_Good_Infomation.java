/*
 * Collects return-shipping details for a refund application and posts them to the server. onCreate
 * reads the refund status, reason, comma-separated courier company names and application id from
 * the launching intent, then builds the views, title bar, company list and default field states. A
 * single click listener handles the back button, company selection, focus on the two input fields
 * and submission. Submission checks the entered text, sends six form fields through a Volley
 * queue, and on result code "1" returns RESULT_OK to the caller and exits. Fees above 15 open a
 * notice dialog, and feeHandler closes it again.
 */
package com.elbezo.dd.refund;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.dd.R;
import com.elbezo.dd.dialog.RefundFeeDialog;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.BaseActivity;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.CompanyPopupWindow;
import com.elbezo.dd.widget.OnViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Refund_Good_Infomation extends BaseActivity {
	private Button submitButton;
	private TextView goodsReasonText;
	private CompanyPopupWindow companyPopup;
	private RelativeLayout selectCompanyLayout, refundFeeLayout;
	private EditText courierNumInput, courierFeeInput, courierNameInput;
	/**
	 * Filled by splitting the courierName extra. Its indices match the positions the company popup
	 * reports to onItemSelected.
	 */
	List<String> companyNames = new ArrayList<String>();
	private InputMethodManager imm;
	private DDApplication app;
	private boolean pendingFlag = false;
	private String lastCode = "";
	private RequestQueue requestQueue;
	/**
	 * Taken from the "key" extra. It decides whether the fee row is shown and which validation
	 * branch submit takes.
	 */
	private String refundStatus = "";
	private String refundReason = "";
	private String courierNames = "";
	private String refundApplyId = "";
	private String courierCompany = "";
	/**
	 * A new dialog is built each time a fee above 15 is seen. feeHandler dismisses whichever
	 * instance was built last.
	 */
	private RefundFeeDialog feeDialog;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_good_info);
		requestQueue = RequestManager.getInstance(this).getRequestQueue();
		// The popup receives the companyNames list object before loadCompanyNames fills it further
		// down in onCreate.
		initCompanyPopup();
		app = (DDApplication) this.getApplication();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// If the intent has no extras, bundle is null and the NullPointerException is caught here.
		// The four string fields then keep their "" defaults.
		try {
			Bundle bundle = getIntent().getExtras();
			this.refundStatus = bundle.getString("key", "");
			this.refundReason = bundle.getString("value", "");
			this.courierNames = bundle.getString("courierName", "");
			this.refundApplyId = bundle.getString("refundApplyId", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// initViews must run after the extras are read, because it uses refundStatus for the fee
		// row. initDefaults must run after initViews, because it uses the views it finds.
		initViews();
		initTitleBar();
		loadCompanyNames();
		initDefaults();
	}

	/**
	 * For example, "A,B" adds two entries, "A" and "B", while an empty string adds none. Each call
	 * appends to the list, so the click handler only calls it again when the list is still empty.
	 */
	private void loadCompanyNames() {
		if (!courierNames.equals("")) {
			String company[] = courierNames.split(",");
			for (int i = 0; i < company.length; i++) {
				companyNames.add(company[i]);
			}
		}
	}

	private void initViews() {
		goodsReasonText = (TextView) findViewById(R.id.refund_goods_reason);
		selectCompanyLayout = (RelativeLayout) findViewById(R.id.select_company_name);
		refundFeeLayout = (RelativeLayout) findViewById(R.id.refund_fee);
		courierNumInput = (EditText) findViewById(R.id.courier_num);
		courierFeeInput = (EditText) findViewById(R.id.refund_courier_money);
		courierNameInput = (EditText) findViewById(R.id.text_courier_name);
		selectCompanyLayout.setOnClickListener(clickListener);
		courierFeeInput.setOnClickListener(clickListener);
		courierNumInput.setOnClickListener(clickListener);
		submitButton = (Button) findViewById(R.id.submit_refund_info);
		submitButton.setOnClickListener(clickListener);
		courierFeeInput.addTextChangedListener(textWatcher);
		// Only statuses 4 to 7 show the courier fee field
		if (refundStatus.equals("4") || refundStatus.equals("5")
				|| refundStatus.equals("6") || refundStatus.equals("7")) {
			refundFeeLayout.setVisibility(View.VISIBLE);
		} else {
			refundFeeLayout.setVisibility(View.GONE);
		}
	}

	private void initTitleBar() {
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		mBtnLeft.setBackgroundResource(R.drawable.back);
		mTitleCenter.setText(getResources().getString(R.string.refund_info));
		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(clickListener);
	}

	private void initDefaults() {
		// With focus disabled, the first tap reaches clickListener. The click handler then makes
		// the field focusable and opens the keyboard.
		courierNumInput.setFocusable(false);
		courierFeeInput.setFocusable(false);
		goodsReasonText.setText(refundReason);
	}

	private void initCompanyPopup() {
		companyPopup = new CompanyPopupWindow(this, companyNames);
		companyPopup
				.setOnItemSelectedListener(new CompanyPopupWindow.OnItemSelectedListener() {
					@Override
					public void onItemSelected(int position) {
						// Guards the list lookup, so a position outside companyNames only prints a
						// stack trace and leaves the name field unchanged.
						try {
							courierNameInput.setText(companyNames
									.get(position));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		companyPopup.init();
	}

	private void showCompanyPopup() {
		// Prevents a second show while the popup is open. The submit button is used only as the
		// anchor for placing the popup at the bottom of its window.
		if (!companyPopup.isShowing()) {
			companyPopup.setAnimationStyle(R.style.PopupAnimation);
			companyPopup.showAtLocation((View) findViewById(R.id.submit_refund_info),
					Gravity.BOTTOM, 0, 0);
		}
	}

	OnViewClickListener clickListener = new OnViewClickListener() {
		@Override
		public void onViewClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_img:
				imm.hideSoftInputFromWindow(courierNumInput.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(courierFeeInput.getWindowToken(), 0);
				exit();
				break;
			case R.id.select_company_name:
				imm.hideSoftInputFromWindow(courierNumInput.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(courierFeeInput.getWindowToken(), 0);
				// With an empty list this tap only retries the parsing, so the popup can open on
				// the next tap if names were found.
				if (companyNames.size() > 0) {
					showCompanyPopup();
				} else {
					loadCompanyNames();
				}
				break;
			case R.id.courier_num:
				courierNumInput.setFocusable(true);
				courierNumInput.setFocusableInTouchMode(true);
				courierNumInput.requestFocus();
				imm.showSoftInput(courierNumInput, 2);
				break;
			case R.id.refund_courier_money:
				ToastUtil.showToast(Refund_Good_Infomation.this, "");
				courierFeeInput.setFocusable(true);
				courierFeeInput.setFocusableInTouchMode(true);
				courierFeeInput.requestFocus();
				imm.showSoftInput(courierFeeInput, 2);
				break;
			case R.id.submit_refund_info:
				imm.hideSoftInputFromWindow(courierNumInput.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(courierFeeInput.getWindowToken(), 0);
				// Company name and courier order number are required in both branches. Only
				// statuses 4 to 7 add the fee limit, and an empty fee is still allowed.
				String courierFee = courierFeeInput.getText().toString();
				String courierOrderid = courierNumInput.getText().toString();
				courierCompany = courierNameInput.getText().toString();
				if (refundStatus.equals("4") || refundStatus.equals("5")
						|| refundStatus.equals("6") || refundStatus.equals("7")) {
					if (StringUtils.isEmpty(courierCompany)) {
						ToastUtil.showToast(Refund_Good_Infomation.this,
								getResources().getString(
										R.string.please_courier_company));
						return;
					}
					if (StringUtils.isEmpty(courierOrderid)) {
						ToastUtil.showToast(Refund_Good_Infomation.this,
								getResources().getString(
										R.string.please_courier_num));
						return;
					}
					// Fees above 15 are refused with a notice dialog
					if (!courierFee.toString().equals("")
							&& Double.parseDouble(courierFee.toString()) > 15) {
						// Example: "20" parses to 20.0, which is above 15, so the dialog opens and
						// nothing is sent. "15" passes this check.
						feeDialog = new RefundFeeDialog(Refund_Good_Infomation.this, getResources().getString(R.string.refund_good_fee), feeHandler);
						feeDialog.show();
						return;
					}
				} else {
					if (StringUtils.isEmpty(courierCompany)) {
						ToastUtil.showToast(Refund_Good_Infomation.this,
								getResources().getString(
										R.string.please_courier_company));
						return;
					}
					if (StringUtils.isEmpty(courierOrderid)) {
						ToastUtil.showToast(Refund_Good_Infomation.this,
								getResources().getString(
										R.string.please_courier_num));
						return;
					}
				}
				// The loading indicator stays up until one of the two listeners in
				// submitCourierInfo dismisses it.
				showLoading();
				submitCourierInfo(app.getToken(), app.getUid(),
						courierCompany, courierOrderid,
						courierFee, refundApplyId);
				break;
			}
		}
	};
	
	/**
	 * This handler is passed to every RefundFeeDialog built here. A message with what == 1
	 * dismisses the current dialog, and other codes are ignored.
	 */
	Handler feeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				feeDialog.dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Sends the token, user id, courier name, order number, fee as typed (possibly empty) and the
	 * application id as one parameter map. The response is parsed as ProtocolResultMsg.
	 */
	private void submitCourierInfo(String token, String userId,
			String courierName, String courierOrderid, String courierFee,
			String refundApplyId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("courierName", courierName);
		params.put("courierOrderid", courierOrderid);
		params.put("courierFee", courierFee);
		params.put("refundApplyId", refundApplyId);
		ProtocolRequest<ProtocolResultMsg> request = new ProtocolRequest<ProtocolResultMsg>(
				this, "https://api.shop.example/refundapply/courier.modi", params,
				ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {
					@Override
					public void onResponse(ProtocolResultMsg response) {
						dismissLoading();
						// Only result code "1" counts as success. Any other code, or a null
						// response, just hides the loading indicator and leaves the screen open
						// with no message.
						if (response != null && response.getResultCode().equals("1")) {
							ToastUtil.showToast(
									getApplicationContext(),
									response.getResultMsg());
							finishWithResult();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						// The error is mapped to one of three known keys, each with its own toast.
						// Any other key, or null, shows nothing.
						String errormsg = ErrorMessages.getErrorMessage(error,
								Refund_Good_Infomation.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil
										.showToast(Refund_Good_Infomation.this,
												R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil
										.showToast(Refund_Good_Infomation.this,
												R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil
										.showToast(Refund_Good_Infomation.this,
												R.string.network_slow);
							}
						}
						dismissLoading();
					}
				});
		requestQueue.add(request);
	}

	/**
	 * An empty intent with RESULT_OK tells the launching activity that the courier details were
	 * accepted.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		exit();
	}

	/**
	 * Checks the fee on every edit, so an amount above 15 is flagged while typing, before submit
	 * is pressed.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Example: typing "16" shows the dialog and disables the field. afterTextChanged runs
			// after this method for the same edit and enables the field again.
			if (!s.toString().equals("")
					&& Double.parseDouble(s.toString()) > 15) {
				feeDialog = new RefundFeeDialog(Refund_Good_Infomation.this, getResources().getString(R.string.refund_good_fee), feeHandler);
				feeDialog.show();
				courierFeeInput.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Enables the field before each change, so a field disabled by an earlier edit can
			// take input again.
			courierFeeInput.setEnabled(true);
		}

		@Override
		public void afterTextChanged(Editable s) {
			courierFeeInput.setEnabled(true);
		}
	};

}
