/*
 * Lets a signed-in user change their password. onCreate reads validateCode and validateId from the
 * launching intent's extras and wires the close icon and confirm button. The confirm handler
 * checks the three fields locally and only then calls requestPasswordUpdate, which posts the old
 * and new passwords with the user id and mobile from DDApplication and the two extras. A response
 * with result code "1" closes the screen, and network errors become toasts. Closing by button or
 * back key runs exit() with a slide-out animation, and onDestroy cancels the pending request and
 * stops the queue.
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
import com.b.a.b_2;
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

public class LoginPasswordActivity extends BaseActivity {

	private ImageView closeView;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private Button confirmButton;
	/**
	 * Both values come only from the intent extras and are passed unchanged into the update
	 * request; they stay null when the extras lack those keys.
	 */
	private String validateId;
	private String validateCode;
	private InputMethodManager inputMethodManager;
	private RequestQueue requestQueue;
	private ProtocolRequest<ProtocolResultMsg> passwordRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_password);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initNotificationManager();
		try {
			Bundle bundle = getIntent().getExtras();
			validateCode = bundle.getString("validateCode");
			validateId = bundle.getString("validateId");
			// The queue is created inside the same try, after the extras are read, so a failure
			// while reading them leaves requestQueue unset; onDestroy checks it for null.
			requestQueue = Volley.newRequestQueue(this);
		} catch (Exception e) {

		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		b_2.a("LoginPasswordActivity");
		b_2.b(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		try {
			b_2.b("LoginPasswordActivity");
			b_2.a(this);
			// getCurrentFocus() can return null when no view has focus; the catch absorbs that so
			// onPause still completes.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initNotificationManager() {
		closeView = (ImageView) findViewById(R.id.close);
		oldPasswordEdit = (EditText) findViewById(R.id.old_password);
		newPasswordEdit = (EditText) findViewById(R.id.new_password);
		confirmPasswordEdit = (EditText) findViewById(R.id.confirm_new_password);
		confirmButton = (Button) findViewById(R.id.confirm_bt);
		closeView.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
	}

	/**
	 * One debounced listener is shared by the close icon and the confirm button and dispatches on
	 * the view id.
	 */
	DebouncedClickListener clickListener = new DebouncedClickListener() {

		@Override
		public void onDebouncedClick(View v) {
			switch (v.getId()) {

			case R.id.close:
				exit();
				overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
				break;

			case R.id.confirm_bt:
				DDApplication app= (DDApplication) getApplication();
				String old_password = oldPasswordEdit.getText().toString();
				String new_password = newPasswordEdit.getText().toString();
				String confirm_password = confirmPasswordEdit.getText()
						.toString();
				
				// The checks run in order and stop at the first failure, so only one toast shows:
				// old "abc", new "12345", confirm "x" gives pass_length, because length 5 is below
				// 6, and the confirmation is never compared.
				if (StringUtils.isEmpty(old_password)) {
					showToast(R.string.old_pass_unnull);
					
				} else if (StringUtils.isEmpty(new_password)) {
					showToast(R.string.new_pass_unnull);
					
				} else if (new_password.length() < 6) {
					showToast(R.string.pass_length);
					
				} else if (!new_password.equals(confirm_password)) {
					showToast(R.string.password_unconsistent);
					
				} else {
					// The loading indicator shown here is dismissed by both the success and the
					// error listener.
					showLoading();
					requestPasswordUpdate(app.getUid(), app.getMobile(), old_password, new_password, validateCode, validateId);
				}
				

				break;

			default:
				break;
			}
		}
	};
	
	private void requestPasswordUpdate(String userId, String mobile, String oldPassword, String newPassword, String validateCode, String validateId) {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("userId", userId);
		params.put("mobile", mobile);
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);
		params.put("validateCode", validateCode);
		params.put("validateId", validateId);
		passwordRequest = new ProtocolRequest<ProtocolResultMsg>(this, "https://api.example/user/updatePassword.modi", params, ProtocolResultMsg.class, new Response.Listener<ProtocolResultMsg>() {

			@Override
			public void onResponse(ProtocolResultMsg response) {
				dismissLoading();
				if(response!=null){
					// On any non-null response the server's message is toasted; only result code
					// "1" also closes the screen, and a null response leaves it open with the
					// fields unchanged.
					ToastUtil.show(LoginPasswordActivity.this, response.getResultMsg());
					if(response.getResultCode().equals("1")){
						exit();
						overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
					}
					
				}
				
			}	
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				String errormsg = ErrorMessages.getErrorMessage(error,LoginPasswordActivity.this);
			    // Only these three keys produce a toast; any other key shows nothing, but loading
			    // is still dismissed below.
			    if(errormsg.equals("generic_error")){
			    	ToastUtil.show(LoginPasswordActivity.this, R.string.network_error);
			     }
			    if(errormsg.equals("no_internet")){
			    	ToastUtil.show(LoginPasswordActivity.this, R.string.unnetwork_connection);
			     }
			    if(errormsg.equals("generic_server_down")){
			    	ToastUtil.show(LoginPasswordActivity.this, R.string.network_slow);
			    }
			    dismissLoading();
			}
		});
		requestQueue.add(passwordRequest);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the same exit and animation as the close icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
			return false;
		}
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the in-flight request before stopping the queue keeps its listeners from
		// running after the activity is gone.
		if(passwordRequest!=null){
			passwordRequest.cancel();
		}
		if(requestQueue!=null){
			requestQueue.stop();
		}
	}
	
}
