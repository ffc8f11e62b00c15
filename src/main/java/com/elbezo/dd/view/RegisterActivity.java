/*
 * Runs the registration screen, where the user enters a phone number, an SMS code, a password and
 * an optional recommend word. Tapping send checks the number with selectByMobile and, only if the
 * server answers "1", requests an SMS and starts a countdown. The countdown reports through
 * timerHandler into the static countdownDuration, so a new instance resumes it in
 * restoreCountdown. Tapping register validates the fields, checks the code with selectSms, and on
 * success opens the next screen with request code 4. A RESULT_OK from that screen closes this one
 * too.
 */
package com.elbezo.dd.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.analytics.agent.PageTracker;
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
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.SMSBroadcastReceiver;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The lint suppression is needed because timerHandler is an anonymous Handler subclass that holds
 * a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity implements View.OnTouchListener {

	private LinearLayout registerLayout;
	private LinearLayout headLayout;
	private ScrollView scrollView;
	private ImageView backButton;
	private TextView sendSmsView;
	private EditText recommendEdit, phoneEdit, codeEdit, passwordEdit;
	private Button registerButton;
	private TextView agreementView;
	private SMSBroadcastReceiver smsReceiver;
	private ProtocolRequest<ProtocolMessageSms> sendSmsRequest;
	private ProtocolRequest<ProtocolResultMsg> selectByMobileRequest, selectSmsRequest;
	/**
	 * The first four are captured when register is tapped and read later in the verifySms
	 * response; validateId stays "" unless an SMS send succeeded in this instance.
	 */
	private String phone, validateCode, loginPassword, recommend, validateId = "";
	private InputMethodManager inputMethodManager;
	// Remaining countdown time, kept across activity instances
	public static long countdownDuration = 60 * 1000;
	/**
	 * Created either after a successful send or by restoreCountdown, always with the current
	 * countdownDuration, a 1000 ms step and timerHandler.
	 */
	private HandlerCountDownTimer countdownTimer;
	private RequestQueue requestQueue;
	private DDApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		this.app = (DDApplication) this.getApplication();
		// Keeps the keyboard hidden on entry and resizes the window when it opens, so the fields
		// inside the ScrollView can still be scrolled into view.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		this.requestQueue = Volley.newRequestQueue(this);
		// The receiver must exist before initNotificationManager runs, because that method sets
		// its listener.
		this.smsReceiver = new SMSBroadcastReceiver();

		initNotificationManager();
		// Runs after the views are bound, because it disables sendSmsView when a countdown is
		// still pending.
		restoreCountdown();
	}

	private void initNotificationManager() {
		this.registerLayout = (LinearLayout) findViewById(R.id.register_layout);
		this.headLayout = (LinearLayout) findViewById(R.id.head_layout);
		this.scrollView = (ScrollView) findViewById(R.id.scrollView);
		this.backButton = (ImageView) findViewById(R.id.back);
		this.sendSmsView = (TextView) findViewById(R.id.send_sms);
		this.recommendEdit = (EditText) findViewById(R.id.recommend_word);

		this.phoneEdit = (EditText) findViewById(R.id.phone);
		this.codeEdit = (EditText) findViewById(R.id.verification_code);
		this.passwordEdit = (EditText) findViewById(R.id.login_password);
		this.agreementView = (TextView) findViewById(R.id.agreement);
		this.registerButton = (Button) findViewById(R.id.register_bt);

		this.backButton.setOnClickListener(clickListener);
		this.sendSmsView.setOnClickListener(clickListener);
		this.agreementView.setOnClickListener(clickListener);
		this.registerButton.setOnClickListener(clickListener);
		this.registerLayout.setOnTouchListener(this);
		this.scrollView.setOnTouchListener(this);
		this.phoneEdit.setKeyListener(new BlockedKeyListener());
		this.codeEdit.setKeyListener(new BlockedKeyListener());
		this.smsReceiver.setListener(new SMSBroadcastReceiver.SmsCodeCallback() { //自动读取验证码
			@Override
			public void onMessageReceived(String message) {
				try {
					// Pauses whichever thread runs the callback for two seconds before filling the
					// code field; any exception, interruption included, is printed and the field
					// is left as it was.
					Thread.currentThread();
					Thread.sleep(2000L);
					codeEdit.setText(extractCode(message));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		try {
			// getCurrentFocus() can return null, and the resulting exception is caught so the
			// method returns false; a true result (keyboard actually hidden) reports the touch as
			// consumed.
			result = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	DebouncedClickListener clickListener = new DebouncedClickListener() {

		@Override
		public void onDebouncedClick(View view) {
			switch (view.getId()) {
			case R.id.back:
				exit();
				break;

			// A send tap is refused unless the phone is non-empty and exactly 11 characters long,
			// so a 10-character entry is rejected before any request.
			case R.id.send_sms:
				String mobile = phoneEdit.getText().toString();

				if (StringUtils.isEmpty(mobile)) {
					showToast(R.string.phone_unnull);
					break;
				}

				if (mobile.length() != 11) {
					showToast(R.string.phone_length);
					break;
				}

				// The view is made unclickable before the request so repeated taps cannot start
				// parallel sends; the response and error handlers re-enable it when no code gets
				// sent.
				sendSmsView.setClickable(false);
				checkMobileAndSend(mobile);

				break;

			// Checks run in a fixed order and stop at the first failure, so only one toast is
			// shown: phone, then code, then password presence, length of at least 6 and the
			// StringUtils password rule.
			case R.id.register_bt:
				phone = phoneEdit.getText().toString();
				validateCode = codeEdit.getText().toString();
				loginPassword = passwordEdit.getText().toString();
				recommend = recommendEdit.getText().toString();

				if (StringUtils.isEmpty(phone)) {
					showToast(R.string.phone_unnull);
					break;
				}

				if (phone.length() != 11) {
					showToast(R.string.phone_length);
					break;
				}

				if (StringUtils.isEmpty(validateCode)) {
					showToast(R.string.code_unnull);
					break;
				}

				if (StringUtils.isEmpty(loginPassword)) {
					showToast(R.string.pass_unnull);
					break;
				}

				if (loginPassword.length() < 6) {
					showToast(R.string.pass_length);
					break;
				}

				if (!StringUtils.isValidPassword(loginPassword)) {
					showToast(R.string.check_password);
					break;
				}

				// The loading indicator is closed by both the success and error handlers of
				// verifySms.
				showLoading();
				verifySms(app.getUid(), phone, validateCode, "1");
				break;

			case R.id.agreement:
				showActivity(RegisterActivity.this, ServiceAgreementActivity.class);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Called only after the mobile check passes, with an empty userId and type "1".
	 */
	private void sendSms(String userId, final String mobile, String type) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("mobile", mobile);
		params.put("type", type);

		this.sendSmsRequest = new ProtocolRequest<ProtocolMessageSms>(this, "http://api.example/messageSms/sendSms.modi", params, ProtocolMessageSms.class,
			new Response.Listener<ProtocolMessageSms>() {
				@Override
				public void onResponse(ProtocolMessageSms response) {
					if (response != null) {
						// Result code "1" starts the countdown from countdownDuration (60000
						// unless a previous countdown left less) and stores the SMS id for the
						// next screen; any other code restores the send button.
						if (response.getResultCode().equals("1")) {
							countdownTimer = new HandlerCountDownTimer(countdownDuration, 1000L, timerHandler);
							countdownTimer.start();
							validateId = response.getMessageSmsid(); //验证ID
						} else {
							sendSmsView.setClickable(true);
							sendSmsView.setText(getResources().getString(R.string.send_verification_code));
						}
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					sendSmsView.setClickable(true);
					sendSmsView.setText(getResources().getString(R.string.send_verification_code));
				}

			});

		this.requestQueue.add(this.sendSmsRequest);
	}

	private void checkMobileAndSend(final String mobile) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);

		this.selectByMobileRequest = new ProtocolRequest<ProtocolResultMsg>(this, "http://api.example/user/selectByMobile.modi", params, ProtocolResultMsg.class,
			new Response.Listener<ProtocolResultMsg>() {
				@Override
				public void onResponse(ProtocolResultMsg response) {
					if (response != null) {

						if (response.getResultCode().equals("1")) {
							// Only result code "1" from the mobile check leads to an SMS being
							// sent; otherwise the server's message is shown and the button
							// re-enabled.
							sendSms("", mobile, "1");
						} else {
							ToastUtil.show(RegisterActivity.this, response.getResultMsg());
							sendSmsView.setClickable(true);
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					sendSmsView.setClickable(true); //设置可以再点击

					// The error is mapped to a key; only the three keys below produce a toast, and
					// any other key or null shows nothing.
					String errormsg = ErrorMessages.getErrorMessage(error, RegisterActivity.this);
					if (errormsg != null) {
						if (errormsg.equals("generic_error")) {
							ToastUtil.show(RegisterActivity.this, R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.show(RegisterActivity.this, R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							ToastUtil.show(RegisterActivity.this, R.string.network_slow);
						}
					}
				}

			});

		this.requestQueue.add(this.selectByMobileRequest);
	}

	/**
	 * content carries the code the user typed; the server's answer decides whether registration
	 * may continue.
	 */
	private void verifySms(String userId, String mobile, String content, String type) {
		Log.e("wy", "userId:" + userId);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("mobile", mobile);
		params.put("content", content);
		params.put("type", type);

		this.selectSmsRequest = new ProtocolRequest<ProtocolResultMsg>(this, "http://api.example/messageSms/selectSms.modi", params, ProtocolResultMsg.class,
			new Response.Listener<ProtocolResultMsg>() {
				@Override
				public void onResponse(ProtocolResultMsg response) {
					dismissLoading();
					if (response != null) {
						// The server message is shown whatever the result code, and only code "1"
						// moves on.
						ToastUtil.show(RegisterActivity.this, response.getResultMsg());
						if (response.getResultCode().equals("1")) {
							try {
								Bundle bundle = new Bundle();
								bundle.putString("phone", phone);
								bundle.putString("validateCode1", validateCode);
								bundle.putString("loginPassword", loginPassword);
								bundle.putString("validateId", validateId);
								bundle.putString("recommend", recommend);
								// Request code 4 is what onActivityResult checks to close this
								// screen once the next step reports success.
								showActivityForResult(RegisterActivity.this, Register_personinfoActivity.class, bundle, 4);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					String errormsg = ErrorMessages.getErrorMessage(error, RegisterActivity.this);
					if (errormsg != null) {
						if (errormsg.equals("generic_error")) {
							ToastUtil.show(RegisterActivity.this, R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.show(RegisterActivity.this, R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							ToastUtil.show(RegisterActivity.this, R.string.network_slow);
						}
					}
				}

			});

		this.requestQueue.add(this.selectSmsRequest);
	}

	/**
	 * 60000 acts as the "no countdown running" value: the finish message resets to it and each
	 * tick overwrites it. If a previous instance left, say, 42000, this instance disables the
	 * button and counts down the remaining 42 seconds.
	 */
	private void restoreCountdown() {
		if (countdownDuration != 60 * 1000) {
			sendSmsView.setClickable(false);
			countdownTimer = new HandlerCountDownTimer(countdownDuration, 1000L, timerHandler);
			countdownTimer.start();
		}
	}

	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String text;
			switch (msg.what) {
			// The finish message re-enables sending, restores the label and resets the static
			// value so the next send starts a full minute.
			case -1:
				sendSmsView.setClickable(true);
				sendSmsView.setText(getResources().getString(R.string.send_verification_code));
				countdownDuration = 60 * 1000;
				break;
			case 1:
				// The tick carries the remaining milliseconds as a Long; 42350 shows as 42 by
				// integer division and is saved so a recreated screen can resume from it.
				long millisUntilFinished = (Long) msg.obj;
				text = String.format(RegisterActivity.this.getString(R.string.once_again_to_get), millisUntilFinished / 1000L);
				sendSmsView.setText(text);
				countdownDuration = millisUntilFinished;
				sendSmsView.setClickable(false);
				break;
			}
		}
	};

	public String extractCode(String message) {
		// Matches exactly six digits not touching other digits. The loop keeps the last such run,
		// so "code 123456" gives "123456", while "1234567" matches nothing and returns "".
		Pattern continuousNumberPattern = Pattern.compile("(?<![0-9])([0-9]{6})(?![0-9])");
		Matcher m = continuousNumberPattern.matcher(message);
		String dynamicPassword = "";
		while (m.find()) {
			dynamicPassword = m.group();
		}
		return dynamicPassword;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// RESULT_OK is passed on to this activity's caller before closing, so that caller also
			// learns registration finished.
			if (requestCode == 4) {
				Intent i = new Intent();
				setResult(RESULT_OK, i);
				exit();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Wrapped because getCurrentFocus() may be null when hiding the keyboard.
			PageTracker.onPageEnd("RegisterActivity");
			PageTracker.onPause(this);
			this.inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("RegisterActivity");
		PageTracker.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling pending requests keeps their listeners from touching views of a destroyed
		// activity. countdownDuration keeps its last tick value, so the next instance resumes from
		// it.
		if (this.sendSmsRequest != null) {
			this.sendSmsRequest.cancel();
		}
		if (this.selectByMobileRequest != null) {
			this.selectByMobileRequest.cancel();
		}
		if (this.selectSmsRequest != null) {
			this.selectSmsRequest.cancel();
		}
		if (this.countdownTimer != null) {
			this.countdownTimer.cancel();
		}
	}
}
