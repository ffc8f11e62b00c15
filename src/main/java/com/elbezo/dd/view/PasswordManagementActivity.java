/*
 * Entry screen for changing the login or withdrawal password. The login row opens
 * SMSVerificationActivity directly. The withdrawal row first asks the server whether a withdrawal
 * password exists; if it does, a dialog asks for it, the password is checked by the server, and
 * only then does OutPutSMSVerificationActivity open. One click listener serves both the screen
 * rows and the dialog buttons, which are bound to it when the dialog is built.
 */
package com.elbezo.dd.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tracking.agent.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 密码管理
 * 
 */
public class PasswordManagementActivity extends BaseActivity {

	private ImageView backView;
	private RelativeLayout loginPasswordLayout;
	private RelativeLayout withdrawPasswordLayout;

	//提现密码输入框Dialog
	EditText passwordInput;
	private TextView sureView;
	private TextView cancelView;

	/**
	 * Rebuilt on each showValidationDialog call. The dialog cases in the click listener can use it
	 * because their buttons exist only after it has been built.
	 */
	private Dialog validationDialog;  // 弹框


	/**
	 * Read once in onCreate and used only to size the password dialog.
	 */
	private int screenWidth;
	private int screenHeight;    //页面尺寸


	private RequestQueue requestQueue;//联网用volley
	private ProtocolRequest auditPasswordRequest;
	private ProtocolRequest cashPasswordRequest;
	private InputMethodManager inputMethodManager;//管理输入状态


	private DDApplication app;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each request made on this screen goes through this queue; it is stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(this);//volley
		setContentView(R.layout.password_management);
		initNotificationManager();
		app = (DDApplication) getApplication();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		//获取屏幕的高和宽
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}



	/*获取各类资源*/
	private void initNotificationManager() {
		backView = (ImageView)findViewById(R.id.back);
		loginPasswordLayout = (RelativeLayout)findViewById(R.id.modify_login_password);
		withdrawPasswordLayout = (RelativeLayout)findViewById(R.id.modify_take_password);

		backView.setOnClickListener(clickListener);
		loginPasswordLayout.setOnClickListener(clickListener);
		withdrawPasswordLayout.setOnClickListener(clickListener);
	}


	DebouncedClickListener clickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			switch (v.getId()) {
				case R.id.back:  // 返回上一页面
					exit();
					break;

				case R.id.modify_take_password:  // 修改提现密码
					// The tracking event is sent before the server check, so it is recorded
					// whether or not the dialog then appears.
					PageTracker.trackEvent(PasswordManagementActivity.this, "Modify_withdrawal_pass");
					checkCashPasswordSet(app.getUid());
					break;

				case R.id.modify_login_password:  // 修改登录密码
					PageTracker.trackEvent(PasswordManagementActivity.this, "Modify_login_pass");
					//直接跳到短信验证码输入界面
					showActivity(PasswordManagementActivity.this, SMSVerificationActivity.class);
					overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
					break;

				// The dialog is dismissed before the request, so after a wrong password the user
				// must tap the withdrawal row again, which repeats the server check and rebuilds
				// the dialog.
				case R.id.validation_sure:  // 验证密码
					String pass = passwordInput.getText().toString();
					if (StringUtils.isEmpty(pass)) {
						showToast(R.string.confirm_pass_unnull);
					} else {
						validationDialog.dismiss();
						showLoading();
						verifyPassword(app.getUid(), "1", pass);
					}
					break;

				case R.id.validation_cancel: 
						// The keyboard is hidden using the field's window token before the dialog
						// that owns that window goes away.
						inputMethodManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
						validationDialog.dismiss();
					break;
			}
		}
	};


	//输入交易密码的Dialog
	private void showValidationDialog() {
		LayoutInflater inflater = LayoutInflater.from(PasswordManagementActivity.this);
		// Inflated with no parent because the view is placed in the dialog window below rather
		// than in this screen's layout.
		View layout = inflater.inflate(R.layout.validation_dialog, null);

		passwordInput = (EditText)layout.findViewById(R.id.validation_dialog);
		sureView = (TextView)layout.findViewById(R.id.validation_sure);
		cancelView = (TextView)layout.findViewById(R.id.validation_cancel);

		// The dialog is shown before its window is set up; AlertDialog installs its own content
		// when it is shown, so setting the window content afterwards replaces it with this layout.
		validationDialog = new AlertDialog.Builder(this).create();
		validationDialog.setCanceledOnTouchOutside(true);
		validationDialog.show();
		WindowManager.LayoutParams param =  // 设置弹出框大小
				validationDialog.getWindow().getAttributes();
		// Example: on a 1080×1920 screen the dialog is 1920 / 4.1 = 468 px high (truncated) and
		// 1080 × 0.75 = 810 px wide.
		param.height = (int) (screenHeight / 4.1);
		param.width = (int) (screenWidth * 0.75);
		validationDialog.getWindow().setAttributes(param);
		validationDialog.getWindow().setContentView(layout);
		// AlertDialog windows can carry this flag, which stops the soft keyboard from appearing;
		// clearing it lets the password field take typed input.
		validationDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		// Both buttons route into the shared listener's validation_sure and validation_cancel
		// cases.
		cancelView.setOnClickListener(clickListener);
		sureView.setOnClickListener(clickListener);
	}


	/**
	 * Checks the typed withdrawal password with type "1". Result "1" opens
	 * OutPutSMSVerificationActivity; any other code shows pass_error and no SMS step follows.
	 */
	private void verifyPassword(String userId, String type, String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("type", type);
		params.put("password", password);

		auditPasswordRequest = new ProtocolRequest<ProtocolResultMsg>(PasswordManagementActivity.this,
				"https://api.example/user/auditPassword.modi", params, ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {
					public void onResponse(final ProtocolResultMsg response) {
						dismissLoading();
						if (response!=null) {
							// On success this screen stays open under the SMS screen.
							if (response.getResultCode().equals("1")) {
								//跳转到短信验证码输入界面
								showActivity(PasswordManagementActivity.this, OutPutSMSVerificationActivity.class);
								overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
							} else {
								ToastUtil.show(PasswordManagementActivity.this, R.string.pass_error);
							}
						}

					}
				}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				String errormsg = ErrorMessages.getErrorMessage(error, PasswordManagementActivity.this);
				// A null error key shows no toast; the loading indicator is still dismissed below.
				if (errormsg != null) {
					if (errormsg.equals("generic_error")) {
						ToastUtil.show(PasswordManagementActivity.this, R.string.network_error);
					}
					;
					if (errormsg.equals("no_internet")) {
						ToastUtil.show(PasswordManagementActivity.this, R.string.unnetwork_connection);
					}
					;
					if (errormsg.equals("generic_server_down")) {
						ToastUtil.show(PasswordManagementActivity.this, R.string.network_slow);
					}
					;
				}
				dismissLoading();
			}
		});
		requestQueue.add(auditPasswordRequest);

	}

	//检查用户是否设置了提现密码
	private void checkCashPasswordSet(String userId) {
		// Asks the server whether this user already has a withdrawal password. Result "1" opens
		// the password dialog; any other code shows the bind-bank-card message instead.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);

		cashPasswordRequest = new ProtocolRequest<ProtocolResultMsg>(PasswordManagementActivity.this,
				"http://api.example/userReward/isCashPwd.modi", params, ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {
					public void onResponse(final ProtocolResultMsg response) {
						// Dismissed before the result is checked so the indicator clears on every
						// response.
						dismissLoading();
						if (response!=null) {
							//code==1, the user have set the cash password.else, he should set it.
							if (response.getResultCode().equals("1")) {
								//弹出输入交易(提现)密码的Dialog
								showValidationDialog();
							} else {
								// A user without a withdrawal password never sees the dialog; only
								// this message is shown.
								ToastUtil.show(PasswordManagementActivity.this, R.string.please_bind_bank_card);
							}
						}

					}
				}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				// Same error mapping as in verifyPassword; only the three known keys show a toast.
				String errormsg = ErrorMessages.getErrorMessage(error, PasswordManagementActivity.this);
				if (errormsg != null) {
					if (errormsg.equals("generic_error")) {
						ToastUtil.show(PasswordManagementActivity.this, R.string.network_error);
					}
					;
					if (errormsg.equals("no_internet")) {
						ToastUtil.show(PasswordManagementActivity.this, R.string.unnetwork_connection);
					}
					;
					if (errormsg.equals("generic_server_down")) {
						ToastUtil.show(PasswordManagementActivity.this, R.string.network_slow);
					}
					;
				}
				dismissLoading();
			}
		});
		requestQueue.add(cashPasswordRequest);

	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("PasswordManagementActivity");
		PageTracker.onResumed(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Unlike the two screens it leads to, this pause handler does not hide the keyboard.
		PageTracker.onPageEnd("PasswordManagementActivity");
		PageTracker.onPaused(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both pending requests are cancelled so their listeners do not run after destruction,
		// then the queue is stopped.
		if (auditPasswordRequest != null) {
			auditPasswordRequest.cancel();
		}
		if (cashPasswordRequest != null) {
			cashPasswordRequest.cancel();
		}
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}
}
