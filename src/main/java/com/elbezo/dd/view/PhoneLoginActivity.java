/*
 * Logs a user in with a phone number and an SMS code. Tapping send checks for an 11-character
 * number, disables the send view and requests a code; success starts a 60-second countdown that
 * relabels the view every second and re-enables it when done. Tapping login checks the fields,
 * verifies the code with one request and, only on resultCode "1", calls login, which copies the
 * returned profile into DDApplication, notifies the SessionManager callback, saves the user and
 * returns RESULT_OK. The remaining countdown is kept in a static field so a newly created screen
 * resumes it.
 */
package com.elbezo.dd.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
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
import com.elbezo.dd.R;
import com.elbezo.dd.account.UserDao;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolLogin;
import com.elbezo.dd.http.protocols.ProtocolMessageSms;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.utils.CodeKeyListener;
import com.elbezo.dd.helper.HandlerCountDownTimer;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.OnViewClickListener;

import java.util.HashMap;
import java.util.Map;

public class PhoneLoginActivity extends BaseActivity implements
		View.OnTouchListener {

	private InputMethodManager inputMethodManager;
	private EditText phoneEdit, codeEdit;
	private ImageView backView;
	private Button loginButton;
	private TextView sendSmsView;
	/**
	 * Static so it outlives this activity; exactly 60000 means no countdown is running, any other
	 * value is the time left at the last tick.
	 */
	public static long countdownMillis = 60000;
	private String phone, code;
	private HandlerCountDownTimer countdownTimer;
	private RequestQueue requestQueue;
	private ProtocolRequest<ProtocolMessageSms> sendSmsRequest;
	private ProtocolRequest<ProtocolResultMsg> pendingRequest;
	private ProtocolRequest<ProtocolLogin> loginRequest;
	private ProtocolRequest<ProtocolResultMsg> verifySmsRequest;
	/**
	 * Holds the id returned by a successful send request.
	 */
	private String messageSmsId = "";

	private DDApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_login);
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		app = (DDApplication) getApplication();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		requestQueue = RequestManager.getInstance(this).getRequestQueue();
		initViews();
		restoreCountdown();
	}

	private void initViews() {
		backView = (ImageView) findViewById(R.id.back);
		sendSmsView = (TextView) findViewById(R.id.send_sms);
		phoneEdit = (EditText) findViewById(R.id.phone);
		loginButton = (Button) findViewById(R.id.login_bt);
		codeEdit = (EditText) findViewById(R.id.verification_code);
		backView.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
		sendSmsView.setOnClickListener(clickListener);
		phoneEdit.setKeyListener(new CodeKeyListener());
		codeEdit.setKeyListener(new CodeKeyListener());
	}

	/**
	 * A field initializer, so it already exists when initViews attaches it during onCreate.
	 */
	OnViewClickListener clickListener = new OnViewClickListener() {

		@Override
		public void onViewClick(View v) {

			switch (v.getId()) {
			case R.id.back:
				exit();
				break;
			case R.id.send_sms:

				String mobile = phoneEdit.getText().toString();
				if (StringUtils.isEmpty(mobile)) {
					showToast(R.string.phone_unnull);
				} else if (mobile.length() != 11) {
					showToast(R.string.phone_length);
				} else {
					// Disabled before the request so repeated taps cannot send again; the error
					// paths or the countdown's end re-enable it.
					sendSmsView.setClickable(false);
					sendSms(app.getToken(), "", mobile, "7");
				}

				break;
			case R.id.login_bt:
				phone = phoneEdit.getText().toString();
				code = codeEdit.getText().toString();
				if (StringUtils.isEmpty(phone)) {
					showToast(R.string.phone_unnull);
				} else if (phone.length() != 11) {
					showToast(R.string.phone_length);
				} else if (StringUtils.isEmpty(code)) {
					showToast(R.string.code_unnull);
				} else {
					showLoading();
					// Login is not called here; it is chained from a successful verify response.
					verifySms(phone, code, "7");
				}
				break;
			default:
				break;
			}

		}
	};

	private void sendSms(String token, String userId, String mobile,
			String type) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", token);
		map.put("userId", userId);
		map.put("mobile", mobile);
		map.put("type", type);
		sendSmsRequest = new ProtocolRequest<ProtocolMessageSms>(this,
				"https://api.shop.example/messageSms/sendSms.modi", map,
				ProtocolMessageSms.class,
				new Response.Listener<ProtocolMessageSms>() {
					@Override
					public void onResponse(ProtocolMessageSms response) {
						if (response != null) {
							if (response.getResultCode().equals("1")) {
								// Counts down from countdownMillis in 1000 ms steps, posting ticks
								// and the finish to timerHandler.
								countdownTimer = new HandlerCountDownTimer(countdownMillis, 1000,
										timerHandler);
								countdownTimer.start();
								messageSmsId = response.getMessageSmsid();
							} else {
								sendSmsView.setClickable(true);
								sendSmsView.setText(getResources().getString(
										R.string.send_verification_code));
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						sendSmsView.setClickable(true);
						sendSmsView.setText(getResources().getString(
								R.string.send_verification_code));
					}
				});
		requestQueue.add(sendSmsRequest);
	}

	private void verifySms(final String mobile, String content, String type) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		map.put("content", content);
		map.put("type", type);

		verifySmsRequest = new ProtocolRequest<ProtocolResultMsg>(this,
				"https://api.shop.example/messageSms/selectSms.modi", map,
				ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {
					@Override
					public void onResponse(ProtocolResultMsg response) {
						// Hides the loading view even on success; login leaves it hidden and calls
						// dismissLoading again when it finishes.
						dismissLoading();
						if (response != null) {
							ToastUtil.show(PhoneLoginActivity.this, response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								try {
									// Uses the code field read at click time, with an empty
									// password and type "2".
									login(mobile, "", "2", code);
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
						String errormsg = ErrorMessages.getErrorMessage(error,
								PhoneLoginActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(PhoneLoginActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.show(PhoneLoginActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.show(PhoneLoginActivity.this,
										R.string.network_slow);
							}
						}
					}
				});

		requestQueue.add(verifySmsRequest);
	}

	// what == -1: countdown finished; what == 1: tick, obj holds the remaining millis
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				sendSmsView.setClickable(true);
				sendSmsView.setText(getResources().getString(
						R.string.send_verification_code));
				// Resetting to 60000 tells restoreCountdown that no timer needs resuming.
				countdownMillis = 60000;
				break;
			case 1:
				long millis = (Long) msg.obj;
				// Integer division of the remaining millis, so 45000 shows as 45 seconds.
				String text = String.format(PhoneLoginActivity.this.getString(R.string.once_again_to_get), millis/1000);
				sendSmsView.setText(text);
				// Stored on each tick so a screen opened later can resume from this point.
				countdownMillis = millis;
				sendSmsView.setClickable(false);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean flag = false;

		try {
			// If nothing has focus, getCurrentFocus() returns null, the exception is caught and
			// false is returned.
			flag = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return flag;
	}

	// resumes a countdown that was still running when the screen was left
	private void restoreCountdown() {
		// Any value other than 60000 was left by a tick, so a new timer continues from that
		// remaining time with the send view locked.
		if (countdownMillis != 60 * 1000) {
			sendSmsView.setClickable(false);
			countdownTimer = new HandlerCountDownTimer(countdownMillis, 1000, timerHandler);
			countdownTimer.start();
		}
	}

	private void login(String mobile, String password, String type,
			final String content) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		map.put("password", password);
		map.put("type", type);
		map.put("content", content);

		// On resultCode "1" the returned profile is copied into the application object and
		// persisted; other codes only toast the message.
		loginRequest = new ProtocolRequest<ProtocolLogin>(this,
				"https://api.shop.example/user/login.modi",
				map, ProtocolLogin.class,
				new Response.Listener<ProtocolLogin>() {

					@Override
					public void onResponse(ProtocolLogin response) {
						dismissLoading();
						if (response != null) {
							ToastUtil.show(PhoneLoginActivity.this,
									response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								DDApplication ac = (DDApplication) getApplication();
								if (ac != null) {
									try {
										ac.setUserId(response.getUserId());
										// The mobile number is read again from the phone field
										// rather than taken from the mobile parameter.
										ac.setMobile(phoneEdit.getText().toString());
										ac.setNickName(response.getNickName());
										ac.setHeadIcon(response.getHeadIcon());
										ac.setJob(response.getJob());
										ac.setLevel(response.getLevel());
										ac.setUserLevel(response.getUserLevel());
										ac.setHonor(response.getHonor());
										ac.setFocusCount(response.getFocusCount());
										ac.setFansCount(response.getFansCount());
										ac.setRecommendedCode(response.getRecommendedCode());
										ac.setVerificationCode(content);
										ac.setLoginType("2");
										ac.setToken(response.getToken());
										ac.setLoggedIn(true);
										// Called after setToken, so the callback receives the
										// token from this response.
										SessionManager.getInstance().getCallback()
												.onLogin(ac.getToken(), response.getUserId());

										SessionManager.getInstance().getCallback().refresh();

									} catch (Exception e) {
									}

								}
								// Runs only on resultCode "1", after the profile copy; UserDao
								// saves the updated application object before the screen closes.
								setAutoLogin(true);
								UserDao.save(PhoneLoginActivity.this, ac);
								finishLogin();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						String errormsg = ErrorMessages.getErrorMessage(error,
								PhoneLoginActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(PhoneLoginActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.show(PhoneLoginActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.show(PhoneLoginActivity.this,
										R.string.network_slow);
							}
						}
						dismissLoading();
					}
				});
		requestQueue.add(loginRequest);
	}

	private void finishLogin() {
		Intent intent = new Intent();
		// RESULT_OK with an empty intent lets the caller know the login succeeded.
		setResult(RESULT_OK, intent);
		exit();
	}

	@Override
	protected void onDestroy() {
		// Cancels outstanding requests and the timer so no callback touches this screen after
		// destruction; countdownMillis keeps its last tick value for the next instance.
		super.onDestroy();
		if (loginRequest != null)
			loginRequest.cancel();
		if (verifySmsRequest != null)
			verifySmsRequest.cancel();
		if (sendSmsRequest != null)
			sendSmsRequest.cancel();
		if (pendingRequest != null)
			pendingRequest.cancel();
		if (countdownTimer != null)
			countdownTimer.cancel();

	}

}
