/*
 * Runs the SMS code step that comes before setting a withdrawal password. On create it shows the
 * masked mobile number, then either resumes a countdown left running or asks the server to send a
 * new code. When a send succeeds with result code "1", the returned SMS id is stored and a
 * HandlerCountDownTimer starts; its ticks reach timerHandler, which updates the resend label and
 * the static countdownMillis. Verifying posts the typed code with that stored id; on success both
 * are handed to OutputPasswordActivity in a Bundle and this screen closes. Because countdownMillis
 * is static, an unfinished countdown carries over to the next time this screen opens.
 */
package com.elbezo.dd.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tracking.agent.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.common.SensitiveInfoMasker;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.BlockedKeyListener;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.helper.HandlerCountDownTimer;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolMessageSms;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 提现短信验证
 * 
 */
public class OutPutSMSVerificationActivity extends BaseActivity {

	/**
	 * Created once in onCreate; the send and verify requests both go through this queue.
	 */
	private RequestQueue requestQueue;

	private InputMethodManager inputMethodManager;//管理输入状态

	/**
	 * Replaced each time a send succeeds or startCountdown resumes a countdown, so it refers only
	 * to the most recent timer.
	 */
	private HandlerCountDownTimer countDownTimer;

	private ProtocolRequest<ProtocolMessageSms> sendSmsRequest;
	private ProtocolRequest<ProtocolResultMsg> selectSmsRequest;

	private TextView smsSendMsgView;
	private TextView sendSmsView;

	private EditText verificationCodeInput;
	private Button nextButton;
	private ImageView closeView;

	/**
	 * Stays empty until a send succeeds; verifySms posts whatever value is here, so a verify
	 * before any successful send posts "".
	 */
	private String messageSmsId = ""; // 返回的短信标识

	private DDApplication app;

	/**
	 * Static, so it is shared by every instance of this screen. Exactly 60000 is the idle
	 * sentinel. Each tick stores the time left and the end message resets it to 60000. Example:
	 * leaving the screen with 42 s left stores about 42000, and reopening resumes from 42000
	 * instead of sending another SMS.
	 */
	public static long countdownMillis = 60 * 1000L;//剩余倒计时，60秒表示未在倒计时


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_verification);
		//用于隐藏软键盘
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Binds the view fields, so it must come after setContentView and before smsSendMsgView is
		// used below.
		initNotificationManager();
		app = (DDApplication)getApplication();
		requestQueue = Volley.newRequestQueue(this);//volley
		// The phone number is masked before it is put into the "code sent" text.
		String text = String.format(getString(R.string.sms_verification_send),
				SensitiveInfoMasker.maskPhone(app.getMobile()));
		smsSendMsgView.setText(text);
		//检查计时是否在进行中
		startCountdown();
	}


	/*获取各类资源*/
	private void initNotificationManager() {
		// Looks up the views and attaches the one shared click listener to close, resend and next.
		closeView = (ImageView)findViewById(R.id.close);
		smsSendMsgView = (TextView)findViewById(R.id.sms_send_msg);
		sendSmsView = (TextView)findViewById(R.id.send_sms);
		verificationCodeInput = (EditText)findViewById(R.id.verification_code);
		nextButton = (Button)findViewById(R.id.next);
		closeView.setOnClickListener(clickListener);
		sendSmsView.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);

		verificationCodeInput.setKeyListener(new BlockedKeyListener());
		verificationCodeInput.requestFocus();
		//延迟弹出软键盘
		Timer timer = new Timer();
		// The keyboard request runs 500 ms later on a Timer thread, after the focused code field
		// has had time to attach to the window.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager =
						(InputMethodManager) verificationCodeInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(verificationCodeInput, 0);
			}
		}, 500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			PageTracker.onPageEnd("OutPutSMSVerificationActivity");
			PageTracker.onPaused(this);
			// If no view has focus, getCurrentFocus() returns null and the exception is caught
			// below; the tracking calls above it have already run.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	/*按钮点击事件*/
	DebouncedClickListener clickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			// Close leaves with the same slide-down animation as the back key in onKeyDown.
			switch (v.getId()) {
				case R.id.close:  // 关闭页面
					exit();
					overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
					break;

				case R.id.send_sms:  // 发送验证码
					// Made unclickable before the request so that repeated taps cannot queue
					// duplicate sends; the response listeners make it clickable again on failure.
					sendSmsView.setClickable(false);
					sendVerificationSms(app.getUid(), app.getMobile(), "6");
					break;

				case R.id.next: // 下一步
					String code = verificationCodeInput.getText().toString();
					// An empty code shows a toast and sends nothing, and no loading indicator is
					// shown.
					if (!StringUtils.isEmpty(code)) {
						showLoading();
						// Sends the id from the last successful send; the loading shown here is
						// dismissed in both verify listeners.
						verifySms(app.getUid(), app.getMobile(), code, messageSmsId, "6");
					} else {
						showToast(R.string.code_unnull);
					}
					break;
			}
		}
	};



	/*发送验证码后，剩余验证码时间的提示显示，一个handler处理消息队列*/

	Handler timerHandler = new Handler() {
		// Expects msg.what -1 when the countdown ends, or 1 on each tick with the remaining
		// milliseconds as a Long in msg.obj.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case -1: // 倒计时结束
					sendSmsView.setClickable(true);
					sendSmsView.setText(getResources().getString(R.string.send_verification_code));
					// Restoring the sentinel makes the next startCountdown send a fresh SMS
					// instead of resuming.
					countdownMillis = 60 * 1000L;
					break;
				case 1: // 倒计时进行中
					long millisUntilFinished = (Long) msg.obj;
					// Integer division drops the fraction, so 42999 ms left shows as 42 seconds.
					String text = String.format(getString(R.string.once_again_to_get), millisUntilFinished / 1000);
					sendSmsView.setText(text);
					countdownMillis = millisUntilFinished;
					sendSmsView.setClickable(false);
					break;
			}
		}
	};

	//发送验证码到获取的手机号上
	private void sendVerificationSms(String userId, String mobile, final String type) {
		// Posts userId, mobile and type. Only result code "1" starts the countdown and keeps the
		// SMS id; any other code or a network error makes the send view usable again.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("mobile", mobile);
		params.put("type", type);

		sendSmsRequest = new ProtocolRequest<ProtocolMessageSms>(OutPutSMSVerificationActivity.this,
				"http://api.example/messageSms/sendSms.modi", params, ProtocolMessageSms.class,
				new Response.Listener<ProtocolMessageSms>() {
					public void onResponse(final ProtocolMessageSms response) {
						if (response != null) {
							//提示服务端返回的消息
							ToastUtil.show(OutPutSMSVerificationActivity.this, response.getResultMsg());
							//成功时保存短信验证码的ID，验证时需要
							if (response.getResultCode().equals("1")) {
								// 开始倒计时
								countDownTimer = new HandlerCountDownTimer(countdownMillis, 1000, timerHandler);
								// Starts from countdownMillis, which is normally the 60000
								// sentinel here, so a fresh send counts down a full minute at 1 s
								// ticks.
								countDownTimer.start();
								// Kept in the field because verifySms must send it back together
								// with the typed code.
								messageSmsId = response.getMessageSmsid();
							} else {
								// On a failed send no countdown runs, so the label and
								// clickability are restored here instead of by timerHandler.
								sendSmsView.setClickable(true);
								sendSmsView.setText(getResources().getString(R.string.send_verification_code));
							}

						}
					}
				}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				//如果短信验证码获取不成功，就应该保证用户可以继续点击按钮
				String errormsg = ErrorMessages.getErrorMessage(error, OutPutSMSVerificationActivity.this);
				if (errormsg.equals("generic_error")) {
					ToastUtil.show(OutPutSMSVerificationActivity.this, R.string.network_error);
				}
				;
				if (errormsg.equals("no_internet")) {
					ToastUtil.show(OutPutSMSVerificationActivity.this, R.string.unnetwork_connection);
				}
				;
				if (errormsg.equals("generic_server_down")) {
					ToastUtil.show(OutPutSMSVerificationActivity.this, R.string.network_slow);
				}
				// Runs for every error so the user can always try to send again.
				sendSmsView.setClickable(true);
				sendSmsView.setText(getResources().getString(R.string.send_verification_code));
			}
		});
		requestQueue.add(sendSmsRequest);
	}

	//输入验证码如果是正确的，进入下一个setting password的界面
	private void verifySms(String userId, String mobile, final String content, final String messageSmsId, String type) {
		// Posts the typed code with the stored SMS id and type. On result "1" it moves on to the
		// password screen; on any other code only the server message is shown.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("mobile", mobile);
		params.put("content", content);
		params.put("messageSmsId", messageSmsId);
		params.put("type", type);

		selectSmsRequest = new ProtocolRequest<ProtocolResultMsg>(OutPutSMSVerificationActivity.this,
				"http://api.example/messageSms/selectSms.modi", params, ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {
					public void onResponse(final ProtocolResultMsg response) {
						// Dismissed first so the loading indicator clears whatever the response
						// holds.
						dismissLoading();
						if (response != null) {
							ToastUtil.show(OutPutSMSVerificationActivity.this, response.getResultMsg());
							try {
								if (response.getResultCode().equals("1")) {
									//短信验证码输入正确之后，取消倒计时
									if(countDownTimer != null) {
										countDownTimer.finishEarly();
									}
									// 跳到输入密码页面
									Bundle bundle = new Bundle();
									// These keys must match the ones OutputPasswordActivity reads
									// from its extras.
									bundle.putString("validateCode", content);
									bundle.putString("validateId", messageSmsId);

									showActivity(OutPutSMSVerificationActivity.this, OutputPasswordActivity.class, bundle);
									overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
									// Closes this screen after starting the next one, so going
									// back from the password screen does not return here.
									exit();
								}
							} catch (Exception e) {

							}
						}
					}
				}, new Response.ErrorListener() {
			// Network errors only hide the loading indicator; no message is shown and the user can
			// tap next again.
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
			}
		});
		requestQueue.add(selectSmsRequest);
	}

	/*检测是否是正在倒数中,如果不是就发送GET验证码的请求*/
	private void startCountdown() {
		// Any value other than the 60000 sentinel means an earlier countdown is still pending, so
		// it resumes from that value instead of sending another SMS.
		if (countdownMillis != 60 * 1000L) { // 正在计数
			sendSmsView.setClickable(false);
			countDownTimer = new HandlerCountDownTimer(countdownMillis, 1000,
					timerHandler);
			countDownTimer.start();
		} else {
			// Disabled before the automatic send for the same reason as a tapped send: the
			// listeners re-enable it if sending fails.
			sendSmsView.setClickable(false);
			sendVerificationSms(app.getUid(), app.getMobile(), "6");
		}
	}

	/*重写Android back按钮事件*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the same animation as the close view; false is returned for every key.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				exit();
				overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
				break;
		}
		return false;

	}
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("OutPutSMSVerificationActivity");
		PageTracker.onResumed(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//移除
		if (sendSmsRequest != null) {
			// Cancelling a Volley request keeps its listeners from running after this screen is
			// destroyed.
			sendSmsRequest.cancel();
		}//移除
		if (selectSmsRequest != null) {
			selectSmsRequest.cancel();
		}
	}
}
