/*
 * Runs an SMS code check before the real-name change screen: opening sends a code to the stored
 * mobile or resumes a running countdown, the user types the code, and the server checks it against
 * the id the send returned. Sending and checking are two Volley requests whose listeners update
 * the screen and the static countdown state. A HandlerCountDownTimer posts tick and finish
 * messages to timerHandler, which relabels the resend button and records the remaining time in
 * countdownMillis. onDestroy stamps countdownLeftAt so resumeOrSendCode can subtract the time
 * spent away, then either resume the countdown or send a fresh code.
 */
package com.elbezo.dd.view;

import com.elbezo.dd.common.SensitiveInfoMasker;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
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
import java.util.Timer;
import java.util.TimerTask;

public class SMSVerification_RealnameActivity extends BaseActivity {
    private ImageView closeButton;
    private TextView smsSendMessageView;
    private TextView sendSmsButton;
    private EditText codeInput;
    private Button nextButton;
    private InputMethodManager inputMethodManager;
    private RequestQueue requestQueue;
    private DDApplication app;
    private HandlerCountDownTimer countDownTimer;
    /**
     * Id returned by a successful send and passed back with the typed code; it stays empty until a
     * send returns result code "1".
     */
    private String messageSmsId = "";
    // Remaining countdown time; static so a running countdown resumes when the screen is reopened
    public static long countdownMillis = 60000;
    /** When the last screen closed; a countdown goes on while no screen shows it. */
    private static long countdownLeftAt;
    private ProtocolRequest<ProtocolMessageSms> sendSmsRequest;
    private ProtocolRequest<ProtocolResultMsg> verifySmsRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_verification);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initViews();
        app = (DDApplication) getApplication();
        requestQueue = RequestManager.getInstance(this).getRequestQueue();
        // Only a masked form of the mobile number is shown in the prompt text.
        String text = String.format(getString(R.string.sms_verification_send), SensitiveInfoMasker.maskPhone(app.getMobile()));
        smsSendMessageView.setText(text);
        // Runs after initViews and after app is set, because it reads app and disables
        // sendSmsButton.
        resumeOrSendCode();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.close);
        smsSendMessageView = (TextView) findViewById(R.id.sms_send_msg);
        sendSmsButton = (TextView) findViewById(R.id.send_sms);
        codeInput = (EditText) findViewById(R.id.verification_code);
        nextButton = (Button) findViewById(R.id.next);

        closeButton.setOnClickListener(clickListener);
        sendSmsButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        // CodeKeyListener decides which keys the code field accepts.
        codeInput.setKeyListener(new CodeKeyListener());
        codeInput.requestFocus();

        // The keyboard request runs once, 500 ms after the views are set up, on the Timer's own
        // background thread rather than the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        codeInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(codeInput, 0);
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            Analytics.onPageEnd("SMSVerification_RealnameActivity");
            Analytics.onPause(this);
            // getCurrentFocus returns null when no view has focus; the resulting exception, like
            // any other here, is printed and ignored so pausing goes on.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.close:
                    exit();
                    overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
                    break;
                case R.id.send_sms:
                    // The button stays unclickable until the send fails, is refused, or the
                    // countdown finishes.
                    sendSmsButton.setClickable(false);
                    // Resending passes type "5", as the automatic send on opening does.
                    requestSendSms(app.getToken(), app.getUid(), app.getMobile(), "5");
                    break;
                case R.id.next:
                    // An empty field shows a toast and sends nothing; any non-empty text goes to
                    // the server unchanged, together with whatever messageSmsId the last
                    // successful send stored.
                    String code = codeInput.getText().toString();
                    if (!StringUtils.isEmpty(code)) {
                        showLoading();
                        requestVerifySms(app.getToken(), app.getUid(),
                                app.getMobile(), code,
                                messageSmsId, "5");
                    } else {
                        showToast(R.string.code_unnull);
                    }
                    break;
            }
        }
    };

    private void requestSendSms(String token, String userId, String mobile, String type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("userId", userId);
        params.put("mobile", mobile);
        params.put("type", type);
        sendSmsRequest = new ProtocolRequest<ProtocolMessageSms>(SMSVerification_RealnameActivity.this, "https://api.example/messageSms/sendSms.modi", params,
                ProtocolMessageSms.class, new Response.Listener<ProtocolMessageSms>() {
            @Override
            public void onResponse(ProtocolMessageSms response) {
                if (response != null) {
                    ToastUtil.showMessage(SMSVerification_RealnameActivity.this, response.getResultMsg());
                    // The countdown starts only for result code "1".
                    if (response.getResultCode().equals("1")) {
                        // Counts down from countdownMillis with one tick every 1000 ms, and the
                        // ticks reach timerHandler.
                        countDownTimer = new HandlerCountDownTimer(countdownMillis, 1000, timerHandler);
                        countDownTimer.start();
                        messageSmsId = response.getMessageSmsid();
                    } else {
                        // A refused send re-enables the button so the user can retry at once
                        // instead of waiting out a countdown.
                        sendSmsButton.setClickable(true);
                        sendSmsButton.setText(getResources().getString(R.string.send_verification_code));
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // ErrorMessages maps the Volley error to a key; only the three keys checked get a
                // toast and any other key shows nothing, but the button is re-enabled in every
                // case.
                String errormsg = ErrorMessages.getErrorMessage(arg0, SMSVerification_RealnameActivity.this);
                if (errormsg.equals("generic_error")) {
                    ToastUtil.showMessageRes(SMSVerification_RealnameActivity.this, R.string.network_error);
                }
                if (errormsg.equals("no_internet")) {
                    ToastUtil.showMessageRes(SMSVerification_RealnameActivity.this, R.string.unnetwork_connection);
                }
                if (errormsg.equals("generic_server_down")) {
                    ToastUtil.showMessageRes(SMSVerification_RealnameActivity.this, R.string.network_slow);
                }

                sendSmsButton.setClickable(true);
                sendSmsButton.setText(getResources().getString(R.string.send_verification_code));
            }
        });
        requestQueue.add(sendSmsRequest);
    }

    private void requestVerifySms(String token, String userId, String mobile, String content,
                                  String messageSmsId, String type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("userId", userId);
        params.put("mobile", mobile);
        params.put("content", content);
        params.put("messageSmsId", messageSmsId);
        params.put("type", type);

        verifySmsRequest = new ProtocolRequest<ProtocolResultMsg>(SMSVerification_RealnameActivity.this, "https://api.example/messageSms/selectSms.modi", params,
                ProtocolResultMsg.class, new Response.Listener<ProtocolResultMsg>() {
            @Override
            public void onResponse(ProtocolResultMsg response) {
                dismissLoading();
                if (response != null) {
                    ToastUtil.showMessage(SMSVerification_RealnameActivity.this, response.getResultMsg());

                    // Only result code "1" leaves the screen; any other code just shows the
                    // server's message and keeps the user here to retry.
                    if (response.getResultCode().equals("1")) {
                        if (countDownTimer != null)
                            countDownTimer.cancel();
                        // Resetting to 60000 marks no countdown in progress, so the next opening
                        // of this screen sends a new code instead of resuming the old timer.
                        countdownMillis = 60000;
                        showActivity(SMSVerification_RealnameActivity.this, Modify_RealNameActivity.class);
                        overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
                        exit();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A failed check only hides the loading indicator; no message is shown and the
                // typed code stays in the field.
                dismissLoading();
            }
        });
        requestQueue.add(verifySmsRequest);
    }

    /**
     * 60000 means no countdown is in progress; the finish message and a verified code reset it to that
     * value. For example, leaving with 42000 ms left and reopening 10 s later restarts the timer
     * from 32000 without sending a new SMS; reopening after 42 s or more sends one.
     */
    private void resumeOrSendCode() {
        // elapsedRealtime keeps counting during deep sleep, so time away is measured even if the
        // device slept; on the first opening countdownLeftAt is 0 and countdownMillis is 60000, so
        // the else branch sends a code.
        long left = countdownMillis - (SystemClock.elapsedRealtime() - countdownLeftAt);
        if (countdownMillis != 60000 && left > 0) {
            sendSmsButton.setClickable(false);
            countDownTimer = new HandlerCountDownTimer(left, 1000, timerHandler);
            countDownTimer.start();
        } else {
            countdownMillis = 60000;
            sendSmsButton.setClickable(false);
            requestSendSms(app.getToken(), app.getUid(), app.getMobile(), "5");
        }
    }

    /**
     * Created on the main thread, so its messages run there and may touch views; the
     * HandlerCountDownTimer instances send to it.
     */
    Handler timerHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // countdown finished
                case -1:
                    sendSmsButton.setClickable(true);
                    sendSmsButton.setText(getResources().getString(R.string.send_verification_code));
                    countdownMillis = 60000;
                    break;
                // countdown tick, msg.obj holds the remaining milliseconds
                case 1:
                    long millisUntilFinished = (Long) msg.obj;
                    // Integer division floors the seconds, so 32999 ms shows as 32.
                    String text = String.format(getString(R.string.once_again_to_get), millisUntilFinished / 1000);
                    sendSmsButton.setText(text);
                    // Saving on every tick keeps countdownMillis at most one second behind, and
                    // that stored value is what resumeOrSendCode later subtracts the time away
                    // from.
                    countdownMillis = millisUntilFinished;
                    sendSmsButton.setClickable(false);
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves with the same slide-down animation as the close button; every key, back
        // included, returns false, so the event is reported as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart("SMSVerification_RealnameActivity");
        Analytics.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling pending requests keeps their listeners from updating this destroyed screen.
        if (sendSmsRequest != null) {
            sendSmsRequest.cancel();
        }
        if (verifySmsRequest != null) {
            verifySmsRequest.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // The leave time is stamped only when this instance created a timer; countdownMillis
            // still holds the last tick value at that point.
            countdownLeftAt = SystemClock.elapsedRealtime();
        }
    }
}
