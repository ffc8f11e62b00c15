/*
 * Changes the account's mobile number in two steps. The send-SMS link validates the new number and
 * calls requestSmsCode, whose success starts a countdown timer and stores the returned
 * messageSmsId. The confirm button then sends the new number, the typed code and that id through
 * requestUpdateMobile. Countdown ticks arrive in countdownHandler, which rewrites the link text
 * and saves the remaining time in the static countdownMillis. A later instance of this screen
 * therefore resumes an unfinished countdown from onCreate via resumeCountdown.
 */
package com.elbezo.dd.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.b.a.b_2;
import com.elbezo.dd.R;
import com.elbezo.dd.common.SensitiveInfoMasker;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.BlockedKeyListener;
import com.elbezo.dd.helper.HandlerCountDownTimer;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolMessageSms;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.widget.DebouncedClickListener;
import com.elbezo.dd.dialog.MessageDialog;

import java.util.HashMap;
import java.util.Map;

public class ModificationPhoneActivity extends BaseActivity {

	private ImageView backView;
	private TextView sendSmsText;
	private TextView oldPhoneText;
	private EditText newPhoneEdit;
	private EditText codeEdit;
	private Button confirmButton;
	private InputMethodManager inputMethodManager;
	private RequestQueue requestQueue;
	/**
	 * Assigned in onCreate after initNotificationManager, before any click can reach the listener
	 * that reads it.
	 */
	private DDApplication app;
	private HandlerCountDownTimer countDownTimer;
	/**
	 * Stays empty until an SMS request succeeds; confirming before that sends the empty id to the
	 * update call.
	 */
	private String messageSmsId = "";
	private ProtocolRequest<ProtocolMessageSms> smsRequest;
	private ProtocolRequest<ProtocolResultMsg> updateMobileRequest;
	/**
	 * Static, so it is shared by every instance and lives as long as the process; 60000 is the
	 * idle value, and resumeCountdown and the handler's -1 case both depend on that exact number.
	 */
	public static long countdownMillis = 60000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modification_phone);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		requestQueue = Volley.newRequestQueue(this);
		initNotificationManager();
		app = (DDApplication) getApplication();
		// Must follow initNotificationManager, which looks up oldPhoneText, and the app assignment
		// above; the number is shown masked.
		oldPhoneText.setText(SensitiveInfoMasker.maskPhone(app.getMobile()));
		resumeCountdown();
	}

	@Override
	protected void onResume() {
		super.onResume();
		b_2.a("ModificationPhoneActivity");
		b_2.b(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			b_2.b("ModificationPhoneActivity");
			b_2.a(this);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 页面控件初始化
	 */

	private void initNotificationManager() {
		backView = (ImageView) findViewById(R.id.back);
		oldPhoneText = (TextView) findViewById(R.id.oid_phone);
		sendSmsText = (TextView) findViewById(R.id.send_sms);
		newPhoneEdit = (EditText) findViewById(R.id.new_phone);
		codeEdit = (EditText) findViewById(R.id.verification_code);
		confirmButton = (Button) findViewById(R.id.confirm_bt);

		backView.setOnClickListener(clickListener);
		sendSmsText.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);

		newPhoneEdit.setKeyListener(new BlockedKeyListener());
		codeEdit.setKeyListener(new BlockedKeyListener());
	}

	DebouncedClickListener clickListener = new DebouncedClickListener() {

		@Override
		public void onDebouncedClick(View v) {
			switch (v.getId()) {

			case R.id.back:
				exit();
				break;

			case R.id.send_sms:
				String mobile = newPhoneEdit.getText().toString();
				// The length must be exactly 11: a 10-digit entry shows new_phone_length and no
				// SMS is requested.
				if (StringUtils.isEmpty(mobile)) {
					showToast(R.string.new_phone_unnull);
				} else if (mobile.length() != 11) {
					showToast(R.string.new_phone_length);
				} else {
					// The link is disabled before the request so repeated taps cannot send a
					// second SMS; it is re-enabled on a failed result, on a network error or when
					// the countdown ends.
					sendSmsText.setClickable(false);
					requestSmsCode(app.getUid(), mobile, "4");
				}

				break;

			case R.id.confirm_bt:
				// 新手机号码
				String newmobile = newPhoneEdit.getText().toString();
				String content = codeEdit.getText().toString();

				if (StringUtils.isEmpty(newmobile)) {
					showToast(R.string.new_phone_unnull);
				} else if (newmobile.length() != 11) {
					showToast(R.string.new_phone_length);
				} else if (StringUtils.isEmpty(content)) {
					showToast(R.string.code_unnull);
				} else {
					/**
					 * 请求修改手机号码接口
					 */
					showLoading();
					if (app != null){
						requestUpdateMobile(app.getUid(), newmobile, content, messageSmsId);
					}
				}

				break;

			default:
				break;
			}
		}
	};

	private void requestSmsCode(final String userId, final String mobile,final String type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("mobile", mobile);
		params.put("type", type);
		smsRequest = new ProtocolRequest<ProtocolMessageSms>(this,"https://api.example/messageSms/sendSms.modi", params, ProtocolMessageSms.class,
				new Response.Listener<ProtocolMessageSms>() {

					@Override
					public void onResponse(ProtocolMessageSms response) {
						if (response != null) {

							// The timer runs for the current countdownMillis with 1000 ms steps; a
							// result other than "1" restores the link, and a null response leaves
							// it disabled.
							if (response.getResultCode().equals("1")) {
								countDownTimer = new HandlerCountDownTimer(
										countdownMillis, 1000, countdownHandler);
								countDownTimer.start();
								messageSmsId = response.getMessageSmsid();
							} else {
								sendSmsText.setClickable(true);
								sendSmsText.setText(getResources().getString(
										R.string.send_verification_code));
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						sendSmsText.setClickable(true);
						sendSmsText.setText(getResources().getString(
								R.string.send_verification_code));
					}
				});
		requestQueue.add(smsRequest);
	}

	/**
	 * The handler treats what 1 as a tick carrying the remaining milliseconds as a Long, and what
	 * -1 as the end of the countdown; other codes are ignored.
	 */
	Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				long l = (Long) msg.obj;
				// Integer division truncates: 42999 ms shows as 42, which is parsed back to a Long
				// for the format argument.
				String t = l / 1000 + "";
				String s = String.format(getString(R.string.once_again_to_get),
						Long.valueOf(t));
				sendSmsText.setText(s);
				// Saving each tick into the static field is what lets resumeCountdown continue
				// from the same point in a new instance.
				countdownMillis = l;
				sendSmsText.setClickable(false);
				break;
			case -1:
				sendSmsText.setClickable(true);
				sendSmsText.setText(getResources().getString(
						R.string.send_verification_code));
				// Returning to the idle value stops a new instance from resuming the finished
				// countdown.
				countdownMillis = 60000;

				break;

			default:
				break;
			}
		};
	};

	private void resumeCountdown() {
		// Restarts only when the saved value has moved off 60000: a value of 35000 starts a
		// 35-second timer with the link disabled.
		if (countdownMillis != 60000) {
			sendSmsText.setClickable(false);
			countDownTimer = new HandlerCountDownTimer(countdownMillis, 1000,
					countdownHandler);
			countDownTimer.start();

		}
	}
	
	private void requestUpdateMobile(String userId, String newmobile,String content,String messageSmsid){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("userId", userId);
		params.put("newmobile", newmobile);
		params.put("content", content);
		params.put("messageSmsid", messageSmsid);
		updateMobileRequest = new ProtocolRequest<ProtocolResultMsg>(this, "https://api.example/user/updateMobile.modi", params, ProtocolResultMsg.class, new Response.Listener<ProtocolResultMsg>() {

			@Override
			public void onResponse(ProtocolResultMsg response) {
				dismissLoading();
				if(response!=null){
					// On success the only action is finishEarly on the running timer, and the
					// screen stays open; any other result shows the server message in a dialog.
					if(response.getResultCode().equals("1")){
						if(countDownTimer != null){
							countDownTimer.finishEarly();
						}
					}else{
						MessageDialog prompt = new MessageDialog(ModificationPhoneActivity.this, response.getResultMsg());
						prompt.show();
					}
					
				}
			}	
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error only hides the loading indicator, with no message shown.
				dismissLoading();
			}
		});
		requestQueue.add(updateMobileRequest);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (smsRequest != null) {
			smsRequest.cancel();
		}
		if (updateMobileRequest != null) {
			updateMobileRequest.cancel();
		}
		// The queue is created unconditionally in onCreate, so no null check is needed here.
		requestQueue.stop();
		// Cancelling the timer stops ticks to this instance's handler; countdownMillis keeps its
		// last tick value, so the next instance resumes from it.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
}
