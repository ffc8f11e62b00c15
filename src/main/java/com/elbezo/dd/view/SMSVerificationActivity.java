/*
 * Runs the SMS code step: on open it either resumes a resend countdown left over from an earlier
 * instance or requests a new code, and the Next button sends the typed code with the server-issued
 * message id for checking. Resend throttling is shared through the static countdownMillis and
 * countdownLeftAt; countdownHandler updates the first on each tick and onDestroy stamps the
 * second, so reopening the screen within the window continues the countdown instead of sending
 * again. On a successful check the code and id go to LoginPasswordActivity and this screen closes.
 * Pending Volley requests are cancelled and the queue is stopped in onDestroy.
 */
package com.elbezo.dd.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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
import com.stats.agent.PageTracker;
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
 * 短信验证页面
 */
public class SMSVerificationActivity extends BaseActivity {

	/**
	 * Both requests are kept in fields so onDestroy can cancel whichever is still pending.
	 */
	private ProtocolRequest<ProtocolMessageSms> sendSmsRequest;
	private ProtocolRequest<ProtocolResultMsg> selectSmsRequest;
	private RequestQueue requestQueue;

	private ImageView closeButton;
	private TextView sendMsgText;
	private TextView sendSmsButton;
	private EditText verificationCodeInput;
	private Button nextButton;
	private InputMethodManager inputMethodManager;

	private DDApplication app;
	private HandlerCountDownTimer countDownTimer;
	/**
	 * Remaining countdown in milliseconds, static so it outlives this screen; the handler lowers
	 * it on each tick and sets it back to 60000, which startCountdown reads as no countdown in
	 * progress.
	 */
	public static long countdownMillis = 60 * 1000;
	/** When the last screen closed; a countdown goes on while no screen shows it. */
	private static long countdownLeftAt;


	/**
	 * Id returned with a successfully sent code; each successful send replaces it, and it is
	 * posted along with the typed code when verifying.
	 */
	private String messageSmsId = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_verification);
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		// Views must be bound here before sendMsgText is filled below.
		initNotificationManager();

		app=(DDApplication) getApplication();
		requestQueue = Volley.newRequestQueue(this);//初始化请求队列

		String phone = app.getMobile();
		String sendMsg = getString(R.string.sms_verification_send);
		String phone2 = SensitiveInfoMasker.maskPhone(phone);
		// The masked phone number fills the format slot of the string resource.
		String text = String.format(sendMsg, phone2);
		sendMsgText.setText(text);

		//开启倒计时
		startCountdown();
	}

	private void initNotificationManager() {
		closeButton=(ImageView) findViewById(R.id.close);
		sendMsgText=(TextView) findViewById(R.id.sms_send_msg);
		sendSmsButton = (TextView) findViewById(R.id.send_sms);
		verificationCodeInput = (EditText) findViewById(R.id.verification_code);
		nextButton=(Button) findViewById(R.id.next);
		closeButton.setOnClickListener(clickListener);
		sendSmsButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		verificationCodeInput.setKeyListener(new BlockedKeyListener());
		verificationCodeInput.requestFocus();

		//设置定时器
		Timer timer = new Timer();
		// One-shot task that opens the soft keyboard for the focused code field after a 500 ms
		// delay.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager =
						(InputMethodManager)verificationCodeInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(verificationCodeInput, 0);
			}
		}, 500);
	}

	/**
	 * 页面监听事件
	 */
	DebouncedClickListener clickListener=new DebouncedClickListener(){
		@Override
		public void onDebouncedClick(View v) {
			switch(v.getId()){
				case R.id.send_sms:
					// Disabled before sending so repeated taps cannot queue more sends; only the
					// response or error handlers make it clickable again.
					sendSmsButton.setClickable(false);
					requestSmsCode(app.getUid(),app.getMobile(),"2");//请求验证码
					break;
				case R.id.next:
					String code=verificationCodeInput.getText().toString();
					// Empty input only shows a toast, so no request is made and no loading
					// indicator is shown.
					if (StringUtils.isEmpty(code)) {
						showToast(R.string.code_unnull);
						return;
					}
					showLoading();
					verifySmsCode(app.getUid(),app.getMobile(),code,messageSmsId,"2");//验证验证码
					break;
				case R.id.close:
					exit();
					overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
					break;
				default:
					break;
			}
		}
	};

	// 统计页面结束并隐藏软键盘
	@Override
	protected void onPause() {
		super.onPause();
		try {
			PageTracker.onPageEnd("SMSVerificationActivity");
			PageTracker.onActivityPaused(this);
			// getCurrentFocus() can return null when nothing has focus; the catch absorbs that
			// exception as well as any tracker failure.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 发送验证码
	 */
	private void requestSmsCode(String userId, String mobile, String type) {

		Map<String ,Object> params = new HashMap<>();
		params.put("userId", userId);
		params.put("mobile", mobile);
		params.put("type", type);
		sendSmsRequest = new ProtocolRequest<ProtocolMessageSms>(this, "https://api.coupon-app.example/messageSms/sendSms.modi", params, ProtocolMessageSms.class,
				new Response.Listener<ProtocolMessageSms>() {
					@Override
					public void onResponse(ProtocolMessageSms messageSms) {
						handleSendSmsResponse(messageSms);
					}
					public void handleSendSmsResponse(ProtocolMessageSms messageSms) {
						// Result code "1" starts a new countdown and records the message id; any
						// other code restores the resend button's text and clickability.
						if (messageSms != null) {
							//提示服务器返回的信息
							ToastUtil.show(SMSVerificationActivity.this, messageSms.getResultMsg());
							// 开启倒计时
							if (messageSms.getResultCode().equals("1")) {
								// Uses countdownMillis, which is 60000 here unless a countdown is
								// already under way.
								countDownTimer = new HandlerCountDownTimer(countdownMillis, 1000, countdownHandler);
								countDownTimer.start();
								messageSmsId = messageSms.getMessageSmsid();
							}else {
								sendSmsButton.setClickable(true);
								sendSmsButton.setText(getResources().getString(R.string.send_verification_code));
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error, SMSVerificationActivity.this);
						// The error is mapped to a key, and only three keys give a toast; in every
						// case the resend button is made usable again.
						if (errormsg.equals("generic_error")) {
							ToastUtil.show(SMSVerificationActivity.this, R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.show(SMSVerificationActivity.this, R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							ToastUtil.show(SMSVerificationActivity.this, R.string.network_slow);
						}
						sendSmsButton.setClickable(true);
						sendSmsButton.setText(getResources().getString(R.string.send_verification_code));
					}
				});
		requestQueue.add(sendSmsRequest);
	}

	/**
	 * 验证验证码
	 */
	private void verifySmsCode(String userId, String mobile, String content, String messageSmsId, String type) {

		Map<String ,Object> params = new HashMap<>();
		params.put("userId", userId);
		params.put("mobile", mobile);
		params.put("content", content);
		params.put("messageSmsId",messageSmsId);
		params.put("type", type);
		selectSmsRequest = new ProtocolRequest<ProtocolResultMsg>(this, "https://api.coupon-app.example/messageSms/selectSms.modi", params, ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {
					@Override
					public void onResponse(ProtocolResultMsg result) {
						handleSelectSmsResponse(result);
					}

					public void handleSelectSmsResponse(ProtocolResultMsg result) {
						// Dismissed first so the loading indicator clears whatever the outcome.
						dismissLoading();
						if (result != null) {
							//提示服务器返回的信息
							ToastUtil.show(SMSVerificationActivity.this, result.getResultMsg());
							if (result.getResultCode().equals("1")) {
								// Ends any running countdown before leaving, since verification
								// has succeeded.
								if (countDownTimer != null) {
									countDownTimer.finishEarly();
								}
								Bundle bundle=new Bundle();
								// content and messageSmsId are the enclosing method's parameters,
								// captured by this anonymous listener.
								bundle.putString("validateCode", content);
								bundle.putString("validateId", messageSmsId);
								showActivity(SMSVerificationActivity.this, LoginPasswordActivity.class, bundle);
								overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
								exit();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						ToastUtil.show(SMSVerificationActivity.this, R.string.network_error);
					}
				});
		requestQueue.add(selectSmsRequest);
	}

	/**
	 * 倒计时停留
	 */
	Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 carries the remaining milliseconds; for 42999 the text shows 42
				// (integer division) and countdownMillis becomes 42999, so a later screen can
				// resume from it.
				long second = (long) msg.obj;
				String countdownText = String.format(getString(R.string.once_again_to_get), second/1000);
				sendSmsButton.setText(countdownText);
				countdownMillis = second;
				sendSmsButton.setClickable(false);
				break;
			case -1:
				// Message -1 restores the button and sets countdownMillis back to 60000.
				sendSmsButton.setClickable(true);
				sendSmsButton.setText(getResources().getString(R.string.send_verification_code));
				countdownMillis = 60 * 1000;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 判断定时器
	 */
	private void startCountdown() {
		// Example: the last tick stored 45000 and the previous screen closed 20000 ms ago, so left
		// is 25000 and the timer resumes without a new send; if left is 0 or less, or
		// countdownMillis is 60000, a new code is requested.
		long left = countdownMillis - (SystemClock.elapsedRealtime() - countdownLeftAt);
		if (countdownMillis != 60 * 1000 && left > 0) {
			sendSmsButton.setClickable(false);
			countDownTimer = new HandlerCountDownTimer(left, 1000, countdownHandler);
			countDownTimer.start();
		} else {
			countdownMillis = 60 * 1000;
			sendSmsButton.setClickable(false);
			// The button stays unclickable until the send response or error handler, or the
			// countdown's -1 message, re-enables it.
			requestSmsCode(app.getUid(),app.getMobile(),"2");
		}
	}

	// 返回键关闭页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen with the slide-out animation; the method returns false for
			// every key.
			exit();
			overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
		}
		return false;
	}

	/**
	 * 统计页面开始
	 */
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("SMSVerificationActivity");
		PageTracker.onActivityResumed(this);
	}

	/**
	 * 关闭请求
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sendSmsRequest != null) {
			sendSmsRequest.cancel();
		}
		if (selectSmsRequest != null) {
			selectSmsRequest.cancel();
		}
		requestQueue.stop();
		if (countDownTimer != null) {
			countDownTimer.cancel();
			// Stamped only when a timer was created, and paired with the countdownMillis value
			// stored by its last tick.
			countdownLeftAt = SystemClock.elapsedRealtime();
		}
	}
}
