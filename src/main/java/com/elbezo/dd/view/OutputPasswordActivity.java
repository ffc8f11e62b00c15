/*
 * Sets a new withdrawal password after SMS verification. The screen reads the SMS code and its id
 * from the intent extras, checks the old, new and confirm fields locally, then posts all of them
 * to the server. A result code of "1" closes the screen; any other code only shows the server
 * message.
 */
package com.elbezo.dd.view;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
 * 提现设置密码
 * 
 */
public class OutputPasswordActivity extends BaseActivity {

	private ImageView closeView;
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private Button confirmButton;
	/**
	 * Filled from the intent extras in onCreate and posted unchanged with the update request; they
	 * stay null if no extras were passed.
	 */
	private String validateCode;
	private String validateId;

	//volley属性
	private RequestQueue requestQueue;
	private ProtocolRequest<ProtocolResultMsg> updatePasswordRequest;

	//输入法管理
	private InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outout_password);
		//用于隐藏软键盘
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initNotificationManager();
		// With no extras, getExtras() returns null and the exception is swallowed, so both values
		// stay null and are sent as null parameters.
		try {
			Bundle bundle = this.getIntent().getExtras();
			validateCode = bundle.getString("validateCode");
			validateId = bundle.getString("validateId");
		} catch (Exception e) {

		}
		//获取Volley的实例
		requestQueue = Volley.newRequestQueue(this);//volley
	}
	@Override
	protected void onPause() {
		super.onPause();
		try {
			PageTracker.onPageEnd("OutputPasswordActivity");
			PageTracker.onPaused(this);
			// If no view has focus, getCurrentFocus() returns null; the catch absorbs it after the
			// tracking calls have run.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/*获取各类资源*/
	private void initNotificationManager() {
		// Binds the fields and attaches the shared click listener to the close view and the
		// confirm button only.
		closeView = (ImageView)findViewById(R.id.close);

		oldPasswordInput = (EditText)findViewById(R.id.old_password);
		newPasswordInput = (EditText)findViewById(R.id.new_password);
		confirmPasswordInput = (EditText)findViewById(R.id.confirm_new_password);
		confirmButton = (Button)findViewById(R.id.confirm_bt);

		closeView.setOnClickListener(clickListener);

		confirmButton.setOnClickListener(clickListener);
	}

	DebouncedClickListener clickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			switch (v.getId()) {
				case R.id.close:  // 关闭页面
					exit();
					overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
					break;
				case R.id.confirm_bt:  // 确认修改
					//获取使用的APP实例对象
					DDApplication app = (DDApplication)getApplication();
					String oldPassword = oldPasswordInput.getText().toString();
					String newPassword = newPasswordInput.getText().toString();
					String confirmPassword = confirmPasswordInput.getText()
							.toString();

					// The checks run in order and only the first failure is shown. Example: a new
					// password "abc12" gets the length message even if the confirmation differs.
					if (StringUtils.isEmpty(oldPassword)) {
						showToast(R.string.old_pass_unnull);
					} else if (StringUtils.isEmpty(newPassword)) {
						showToast(R.string.new_pass_unnull);
					} else if (newPassword.length()<6) {
						showToast(R.string.pass_length);
					} else if (!newPassword.equals(confirmPassword)) {
						ToastUtil.show(OutputPasswordActivity.this, "两次输入的新密码不一致");
					} else {
						showLoading();
						// Type "2" and the SMS code and id from the extras go with the request;
						// the loading shown here is dismissed in both listeners.
						requestPasswordUpdate(app.getUid(), app.getMobile(), "2", oldPassword, newPassword, validateCode, validateId);
					}
					break;
			}
		}
	};


	/*发送HTTP请求，获取数据返回到Activity*/
	private void requestPasswordUpdate(String userId, String mobile, String type, String oldPassword,
									   String newPassword, String validateCode, String validateId) {
		// Builds the form parameters; the server decides whether the old password and SMS code are
		// accepted.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("mobile", mobile);
		params.put("type", type);
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);
		params.put("validateCode", validateCode);
		params.put("validateId", validateId);

		updatePasswordRequest = new ProtocolRequest<ProtocolResultMsg>(OutputPasswordActivity.this,
				"https://api.example/userReward/updateMoneyPassword.modi", params, ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {
					public void onResponse(final ProtocolResultMsg response) {
						// Dismissed before the result is inspected so the indicator clears in
						// every case.
						dismissLoading();
						if (response!=null) {
							ToastUtil.show(OutputPasswordActivity.this, response.getResultMsg());
							// Only "1" closes the screen; on any other code the user stays to
							// correct the input, with the server message already shown.
							if (response.getResultCode().equals("1")) {
								exit();
								overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
							}
						}

					}
				}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				// Maps the Volley error to a key; only these three keys get a toast.
				String errormsg = ErrorMessages.getErrorMessage(error, OutputPasswordActivity.this);
				if (errormsg.equals("generic_error")) {
					ToastUtil.show(OutputPasswordActivity.this, R.string.network_error);
				};
				if (errormsg.equals("no_internet")) {
					ToastUtil.show(OutputPasswordActivity.this, R.string.unnetwork_connection);
				};
				if (errormsg.equals("generic_server_down")) {
					ToastUtil.show(OutputPasswordActivity.this, R.string.network_slow);
				};
				// Runs for every error so the loading indicator never stays up.
				dismissLoading();
			}
		});
		requestQueue.add(updatePasswordRequest);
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
		PageTracker.onPageStart("OutputPasswordActivity");
		PageTracker.onResumed(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending update so its listeners do not run, then stops this screen's own
		// queue.
		super.onDestroy();
		//移除
		if (updatePasswordRequest != null) {
			updatePasswordRequest.cancel();
		}
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}
}
