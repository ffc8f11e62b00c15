/*
 * Resets a password by phone in three steps: the number is checked with the server, a verification
 * SMS is sent, and the code and new password are submitted. The send button goes through
 * checkMobile, and only result code "2" leads on to sendSms. A successful send starts a countdown
 * whose messages reach timerHandler, which relabels the button and saves the time left in the
 * static countdownMillis. Because that field outlives the activity, reopening the screen
 * mid-countdown resumes it through resumeCountdown. Submission checks the fields locally and then
 * calls updatePassword, which closes the screen on success.
 */
package com.elbezo.dd.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.BlockedKeyListener;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.helper.HandlerCountDownTimer;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolMessageSms;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.util.HashMap;
import java.util.Map;

public class ForgetPassword extends BaseActivity  implements OnTouchListener{
	private RequestQueue requestQueue;
	private ImageView backButton;
	private TextView sendSmsButton;
	private LinearLayout formLayout;
	private ScrollView scrollView;
	private EditText phoneInput,codeInput,passwordInput;
	private Button submitButton;
	private InputMethodManager inputMethodManager;
	private HandlerCountDownTimer countdownTimer;
	private ProtocolRequest<ProtocolResultMsg> updatePasswordRequest;
	private ProtocolRequest<ProtocolMessageSms> sendSmsRequest;
	private ProtocolRequest<ProtocolResultMsg> checkMobileRequest;
	/**
	 * Verification id from the last successful sendSms; it stays empty until then and is sent as
	 * validateId on submit.
	 */
	private String smsId="";
	
	/**
	 * Static so it survives the activity; 60000 means no countdown is running, and any other value
	 * is the time left at the last tick.
	 */
	public static long countdownMillis=60000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard starts hidden and the window resizes when it opens, so the scrollable form
		// stays reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		requestQueue = Volley.newRequestQueue(this);
		initNotificationManager();
		// Must follow initNotificationManager, because it uses sendSmsButton.
		resumeCountdown();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		com.b.a.b_2.a("ForgetPassword");
		com.b.a.b_2.b(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			com.b.a.b_2.b("ForgetPassword");
			com.b.a.b_2.a(this);
			// getCurrentFocus returns null when no view has focus; the exception that follows is
			// caught so onPause still finishes.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * One listener serves back, send and submit, dispatched by view id; each failed check shows a
     * toast and breaks out of the switch.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {
		
		@Override
		public void onDebouncedClick(View v) {
			String phone ="";
			String code="";
			String password="";
			switch (v.getId()) {
			case R.id.back:
				exit();
				break;
			case R.id.send_sms:
				phone=phoneInput.getText().toString();
				if(StringUtils.isEmpty(phone)){
				    showToast(R.string.phone_unnull);
				    break;
			      }
					
				// Exactly 11 characters are required: a 10-digit number shows the length toast and
				// no request is sent.
				if(phone.length()!=11 ){
				    showToast(R.string.phone_length);
				    break;
				}
				// Disabled before the network check so repeated taps cannot start parallel checks;
				// the failure paths of checkMobile and sendSms enable it again.
				sendSmsButton.setClickable(false);
				checkMobile(phone);
				break;
			case R.id.submit_bt:
				phone=phoneInput.getText().toString();
				code=codeInput.getText().toString();
				password=passwordInput.getText().toString();
				// Checks run in order (phone empty, phone length, code, password), and the first
				// one that fails stops the submission.
				if(StringUtils.isEmpty(phone)){
				    showToast(R.string.phone_unnull);
				    break;
			      }
					
				if(phone.length()!=11 ){
				    showToast(R.string.phone_length);
				    break;
				}
				if(StringUtils.isEmpty(code)){
				    showToast(R.string.code_unnull);
				    break;
				}
				if(StringUtils.isEmpty(password)){
				    showToast(R.string.pass_unnull);
				    break;
				}
				showLoading();
				// userId and oldPassword are sent empty; smsId comes from the most recent
				// successful SMS send.
				updatePassword("",phone,"",password,code,smsId);
				break;
			}
		}
	};
	private void initNotificationManager(){
		backButton=(ImageView) findViewById(R.id.back);
		sendSmsButton=(TextView) findViewById(R.id.send_sms);
		formLayout=(LinearLayout) findViewById(R.id.forget_layout);
		scrollView=(ScrollView)findViewById(R.id.scrollView);
		phoneInput=(EditText) findViewById(R.id.phone);
		codeInput=(EditText) findViewById(R.id.verification_code);
		passwordInput=(EditText) findViewById(R.id.login_password);
		submitButton=(Button)findViewById(R.id.submit_bt);
		backButton.setOnClickListener(clickListener);
		sendSmsButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		// Touching the form background or the scroll area hides the keyboard.
		formLayout.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);
		phoneInput.setKeyListener(new BlockedKeyListener());
		codeInput.setKeyListener(new BlockedKeyListener());
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isOpen = false;
		try {
			isOpen = inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpen;
	}
	private void updatePassword(String userId,String mobile ,String oldPassword, String newPassword,String validateCode , String validateId){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("mobile", mobile);
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);
		params.put("validateCode", validateCode);
		params.put("validateId", validateId);
		
		updatePasswordRequest = new ProtocolRequest<ProtocolResultMsg>(this, "http://api.coupons.example/user/updatePassword.modi", params,
			ProtocolResultMsg.class, new Response.Listener<ProtocolResultMsg>() {

			@Override
			public void onResponse(ProtocolResultMsg response) {
				// The loading dialog is dismissed for every response, including null.
				dismissLoading();
				if (response != null) {
					ToastUtil.show(ForgetPassword.this, response.getResultMsg());
					// Only code "1" stops the countdown and closes the screen; other codes keep
					// the form open with the server message shown.
					if (response.getResultCode().equals("1")) {
						if(countdownTimer!=null){
							countdownTimer.finishEarly();
						}
						exit();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				 dismissLoading();
				 ToastUtil.show(ForgetPassword.this, R.string.network_error);
			}
		});
		requestQueue.add(updatePasswordRequest);
	}
	private void sendSms(String userId, String mobile,String type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("mobile", mobile);
		params.put("type", type);
		sendSmsRequest = new ProtocolRequest<ProtocolMessageSms>(this, "http://api.coupons.example/messageSms/sendSms.modi", params,
				ProtocolMessageSms.class, new Response.Listener<ProtocolMessageSms>() {

					@Override
					public void onResponse(ProtocolMessageSms response) {
						if (response != null) {
							ToastUtil.show(ForgetPassword.this, response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								// Starts a new countdown from countdownMillis (normally 60000)
								// that ticks every 1000 ms through timerHandler, and keeps the
								// returned id for submission.
								countdownTimer=new HandlerCountDownTimer(countdownMillis, 1000, timerHandler);
								countdownTimer.start();
								smsId=response.getMessageSmsid();
							} else {
								sendSmsButton.setClickable(true);
								sendSmsButton.setText(getResources().getString(R.string.send_verification_code));
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						sendSmsButton.setClickable(true);
						sendSmsButton.setText(getResources().getString(R.string.send_verification_code));
					}
				});
		requestQueue.add(sendSmsRequest);
	}
	/**
	 * If the previous screen left 42000 ms, the button is disabled and the countdown restarts from
	 * 42000; at 60000 nothing starts.
	 */
	private void resumeCountdown() {
		if (countdownMillis != 60000) {
			sendSmsButton.setClickable(false);
			countdownTimer=new HandlerCountDownTimer(countdownMillis, 1000, timerHandler);
			countdownTimer.start();
		}
	}
	/**
	 * Message 1 carries the milliseconds left as a Long in obj; message -1 ends the countdown.
	 */
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				long millisUntilFinished = (Long) msg.obj;
				// Whole seconds are shown: 42000 ms left formats 42 into the label.
				String text = String.format(getString(R.string.once_again_to_get), (Long) (millisUntilFinished / 1000));
				sendSmsButton.setText(text);
				countdownMillis = millisUntilFinished;
				sendSmsButton.setClickable(false);
				break;
			case -1:
				sendSmsButton.setClickable(true);
				sendSmsButton.setText(getResources().getString(R.string.send_verification_code));
				// Going back to 60000 marks that no countdown is running, so the next
				// resumeCountdown does nothing.
				countdownMillis = 60000;
				break;
			}
		}
	};
	private void checkMobile(final String mobile){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		checkMobileRequest = new ProtocolRequest<ProtocolResultMsg>(this, "http://api.coupons.example/user/selectByMobile.modi", params,
			ProtocolResultMsg.class, new Response.Listener<ProtocolResultMsg>() {

			@Override
			public void onResponse(ProtocolResultMsg response) {
				if (response != null) {
					// Only result code "2" moves on to sending the SMS; any other code shows the
					// server message and lets the user try again.
					if (response.getResultCode().equals("2")) {
						sendSms("",mobile,"3");
					} else {
						ToastUtil.show(ForgetPassword.this, response.getResultMsg());
						sendSmsButton.setClickable(true);
					}
					}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				sendSmsButton.setClickable(true);
				String errormsg = ErrorMessages.getErrorMessage(error, ForgetPassword.this);
				if(errormsg!=null){
					if(errormsg.equals("generic_error")){
					    ToastUtil.show(ForgetPassword.this, R.string.network_error);
					}
					if(errormsg.equals("no_internet")){
					    ToastUtil.show(ForgetPassword.this, R.string.unnetwork_connection);
					}
					if(errormsg.equals("generic_server_down")){
					    ToastUtil.show(ForgetPassword.this, R.string.network_slow);
					}
				}
			}
		});
		requestQueue.add(checkMobileRequest);
		
	}
	/**
	 * Cancels all three requests and the countdown; countdownMillis keeps its last tick, so a new
	 * instance resumes from there.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updatePasswordRequest!= null) {
			updatePasswordRequest.cancel();
		}
		if (sendSmsRequest!= null) {
			sendSmsRequest.cancel();
		}
		if (checkMobileRequest!= null) {
			checkMobileRequest.cancel();
		}
		if (countdownTimer!= null) {
			countdownTimer.cancel();
		}
	}
	
	
	
}
