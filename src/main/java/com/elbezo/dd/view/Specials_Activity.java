/*
 * Lets the signed-in user enter a member card number and bind it to their account for an offer
 * whose mileage and end date arrive as intent extras. onCreate reads mile and endTime, with saved
 * state taking precedence, then fills three texts from formatted string resources and attaches one
 * click listener to the back and confirm buttons. Confirm checks the input and then calls
 * bindCard, which posts token, user id and number through the shared Volley queue. The reply's
 * status picks one of three MessageDialogs, and each branch first dismisses the other two kinds.
 * Network failures become toasts.
 */
package com.elbezo.dd.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.dd.R;
import com.elbezo.dd.dialog.MessageDialog;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolZyhBind;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.OnViewClickListener;

import java.util.HashMap;
import java.util.Map;

public class Specials_Activity extends BaseActivity {
	private RequestQueue requestQueue;
	private MessageDialog bindSuggestDialog;
	private MessageDialog participateDialog;
	private MessageDialog participateCardDialog;
	private DDApplication app;
	private EditText cardInput;
	/**
	 * Mile is substituted into the welfare, content and bind-suggest texts, and endTime into the
	 * date text.
	 */
	private String mile;
	private String endTime;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specilas);
		Bundle bundle = getIntent().getExtras();
		try {
			// The queue is assigned before the bundle is touched, so it is set even if reading the
			// extras throws.
			requestQueue = RequestManager.getInstance(this).getRequestQueue();
			// The two-argument getString yields "" when the key is absent. A null bundle, from an
			// intent without extras, throws here and is caught, leaving both fields null.
			this.mile = bundle.getString("mile", "");
			this.endTime = bundle.getString("endTime", "");
			// After recreation the saved values replace the extras. The one-argument getString
			// returns null for a missing key.
			if (savedInstanceState != null) {
				this.mile = savedInstanceState.getString("mile");
				this.endTime = savedInstanceState.getString("endTime");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		app = ((DDApplication) getApplication());
		initViews();
	}

	private void initViews() {
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		TextView zyh_welfare = (TextView) findViewById(R.id.zyh_welfare);
		TextView zyh_data = (TextView) findViewById(R.id.zyh_data);
		TextView zyh_content = (TextView) findViewById(R.id.zyh_content);
		cardInput = (EditText) findViewById(R.id.zyh_card);
		Button confirm = (Button) findViewById(R.id.confirm);

		// Each resource is a format string, and its placeholder receives mile or endTime.
		zyh_welfare.setText(String.format(getResources().getString(
				R.string.zyh_welfare), mile));
		zyh_content.setText(String.format(getResources().getString(
				R.string.zyh_content), mile));
		zyh_data.setText(String.format(
				getResources().getString(R.string.zyh_data), endTime));

		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setBackgroundResource(R.drawable.back);
		mTitleCenter.setText(getResources().getString(R.string.zyh_title_center));
		mBtnLeft.setOnClickListener(clickListener);
		confirm.setOnClickListener(clickListener);

	}

	/**
	 * The listener is created with the activity, but it only takes effect once initViews attaches
	 * it.
	 */
	OnViewClickListener clickListener = new OnViewClickListener() {

		@Override
		public void onViewClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_img:
				exit();
				break;
			case R.id.confirm:
				// The text is read at click time, so it holds whatever the user last typed.
				final String zyh_card_num = cardInput.getText().toString();
				if (StringUtils.isEmpty(zyh_card_num)) {
					ToastUtil
							.show(getApplicationContext(), getResources().getString(
									R.string.zyh_card_unnull));
					return;
				}
				// Only the length is checked. Twelve characters pass and thirteen are rejected.
				if (zyh_card_num.length() > 12) {					
					ToastUtil.show(getApplicationContext(), getResources()
							.getString(R.string.card_numm_unsure));
					return;
				}
				// The loader is closed by dismissLoading in both the success and the error
				// callback of bindCard.
				showLoading();
				bindCard(app.getToken(), app.getUid(), zyh_card_num);
			default:
				break;
			}
		}
	};

	/**
	 * memberNumber is final so that the anonymous response listener can capture it for building
	 * dialog text.
	 */
	private void bindCard(String token, String userId,final String memberNumber) {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("token", token);
		params.put("userId", userId);
		params.put("memberNumber", memberNumber);

		ProtocolRequest<ProtocolZyhBind> http = new ProtocolRequest<ProtocolZyhBind>(
				this, "https://c2.api-host.example/userAccountBound/accountBound.modi", params, ProtocolZyhBind.class,
				new Response.Listener<ProtocolZyhBind>() {

					@Override
					public void onResponse(ProtocolZyhBind response) {
						// The loader is closed before any checks, so it also goes away on a null
						// response.
						dismissLoading();
						if (response != null) {
							// A result code other than "1" shows the server's resultMsg as a toast
							// instead of a dialog.
							if (response.getResultCode().equals("1")) {
								// last four digits of the entered card number
								String memberNumberlast = memberNumber
										.substring(
												Math.max(0, memberNumber.length()
														- 4),
												memberNumber.length());
								// Math.max keeps a short number whole, so "123" stays "123" and
								// "1234567" gives "4567". A status other than 1, 2 or 3 opens no
								// dialog.
								if (response.getStatus().equals("1")) {
									if (participateDialog != null) {
										participateDialog.dismiss();
									}
									if (participateCardDialog != null) {
										participateCardDialog.dismiss();
									}
									// For status 1, the text joins two formatted strings, one
									// taking the last four digits and one taking mile. The status
									// itself is handed to the dialog.
									bindSuggestDialog = new MessageDialog(
											Specials_Activity.this,
											String.format(
													getResources().getString(
															R.string.bind_suggest),
													memberNumberlast)
													+ String.format(
															getResources().getString(
																	R.string.bind_suggest1),
															mile), 
															response.getStatus());
									bindSuggestDialog.show();
								} else if (response.getStatus().equals("2")) {									
									if (bindSuggestDialog != null) {
										bindSuggestDialog.dismiss();
									}
									if (participateCardDialog != null) {
										participateCardDialog.dismiss();
									}
									// For status 2, a fixed participate message is shown with no
									// number in it.
									participateDialog = new MessageDialog(
											Specials_Activity.this,
											getResources().getString(
													R.string.participate),
											response.getStatus());
									participateDialog.show();
								}else if (response.getStatus().equals("3")) {									
									if (bindSuggestDialog != null) {
										bindSuggestDialog.dismiss();
									}
									if (participateDialog != null) {
										participateDialog.dismiss();
									}
									// For status 3, only the last four digits are inserted into
									// the participate_card text.
									participateCardDialog = new MessageDialog(
											Specials_Activity.this,
											String.format(getResources().getString(
													R.string.participate_card),
													memberNumberlast),
											response.getStatus());
									participateCardDialog.show();
								}
							} else {
								ToastUtil.show(getApplicationContext(),
										response.getResultMsg());
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only the keys generic_error, no_internet and generic_server_down produce
						// a toast. A null or different key is silent.
						String errormsg = ErrorMessages.getErrorMessage(error,
								Specials_Activity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showRes(Specials_Activity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showRes(Specials_Activity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showRes(Specials_Activity.this,
										R.string.network_slow);
							}
						}
						// The loader is dismissed after any toast, whatever the error key.
						dismissLoading();
					}
				});
		// The request runs asynchronously, and Volley delivers both callbacks on the main thread.
		requestQueue.add(http);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are the ones onCreate reads back from savedInstanceState.
		outState.putString("mile", mile);
		outState.putString("endTime", endTime);
	}

	@Override
	public void onSaveInstanceState(Bundle outState,
			PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		// The persistable overload writes the same two keys into outState.
		outState.putString("mile", mile);
		outState.putString("endTime", endTime);
	}
}
