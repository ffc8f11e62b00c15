/*
 * Takes a new real name, checks it locally, and posts it with the session token and user id. A
 * reply code of "1" closes the screen with the same slide-down animation used by the close button
 * and the back key; otherwise only the server message is shown. The in-flight request is kept in a
 * field so onDestroy can cancel it.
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
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.InputLengthLimiter;
import com.elbezo.dd.widget.OnViewClickListener;

import java.util.HashMap;
import java.util.Map;

public class Modify_RealNameActivity extends BaseActivity {

	private ImageView closeButton;			// 关闭按钮
	private EditText nameEdit;				// 新真实姓名
	private Button confirmButton;			// 确认按钮

	/**
	 * Kept as a field, not a local, so onDestroy can cancel a request that is still pending.
	 */
	private ProtocolRequest<ProtocolResultMsg> realNameRequest;
	private RequestQueue requestQueue;
	private InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_realname);
		// Fetched before any view is built; onPause uses it to hide the keyboard.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initViews();
		// Set after initViews, which is enough because the queue is used only when confirm is
		// tapped.
		requestQueue = RequestManager.getInstance(Modify_RealNameActivity.this).getRequestQueue();
	}

	// 统计
	@Override
	protected void onResume() {
		super.onResume();
		com.b.a.b_2.a("Modify_RealNameActivity");
		com.b.a.b_2.b(Modify_RealNameActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			com.b.a.b_2.b("Modify_RealNameActivity");
			com.b.a.b_2.a(Modify_RealNameActivity.this);
			// When no view has focus, getCurrentFocus returns null and the resulting exception is
			// caught and printed below.
			inputMethodManager.hideSoftInputFromWindow(
					Modify_RealNameActivity.this.getCurrentFocus() 
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化布局
	private void initViews() {
		closeButton = (ImageView) findViewById(R.id.close);
		nameEdit = (EditText) findViewById(R.id.modify_name);
		// Limits the field to 12 characters through InputLengthLimiter, passing the field's text
		// at setup time.
		InputLengthLimiter.limit(Modify_RealNameActivity.this, nameEdit, 12, nameEdit
				.getText().toString());
		confirmButton = (Button) findViewById(R.id.confirm_bt);

		closeButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
	}

	// 监听器
	OnViewClickListener clickListener = new OnViewClickListener() {
		
		@Override
		public void onViewClick(View view) {
			switch (view.getId()) {
			case R.id.close:						// 关闭
				exit();
				overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
				break;
			case R.id.confirm_bt:					// 确认
				DDApplication app = (DDApplication) getApplication();
				// Every space is removed, so "Li Ming" is checked and sent as "LiMing".
				String realname = nameEdit.getText().toString().replaceAll(" ", "");
				// Checks run in order and the first failing one shows its toast and stops: empty,
				// then length, then digits, then special characters.
				if (StringUtils.isEmpty(realname)) {
					showToast(R.string.input_true_name_unnull);
					return;
				} else if (StringUtils.isInvalidNameLength(realname)) {
					showToast(R.string.name_length);
					return;
				}else if (StringUtils.containsDigit(realname)) {
					showToast(R.string.name_has_num);
					return;
				}else if(!StringUtils.hasNoSpecialChars(realname)){
					showToast(R.string.name_special);
					return;
				}
				showLoading();
				// Sends the space-stripped name, not the raw field text.
				updateRealName(app.getToken(), app.getUid(),realname);
				break;

			default:
				break;
			}
		}
	};

	// 调用接口修改真实姓名
	private void updateRealName(String token, String userId, String realName) {

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("token", token);
		params.put("userId", userId);
		params.put("realName", realName);

		String urlString = "http://c2.shop.example/user/changeRealName.modi";

		realNameRequest = new ProtocolRequest<ProtocolResultMsg>(
				Modify_RealNameActivity.this, 
				urlString, 
				params,
				ProtocolResultMsg.class, 
				new Response.Listener<ProtocolResultMsg>() {
					@Override
					public void onResponse(ProtocolResultMsg response) {
						dismissLoading();
						if (response != null) {
							ToastUtil.showText(Modify_RealNameActivity.this,
									response.getResultMsg());
							// Only code "1" closes the screen; the message toast appears whatever
							// the code.
							if (response.getResultCode().equals("1")) {
								exit();
								overridePendingTransition(
										R.anim.to_static, R.anim.out_to_buttom);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Unlike the success path, loading is dismissed only after the matching
						// toast is shown.
						String errormsg = ErrorMessages.getErrorMessage(
								error,Modify_RealNameActivity.this);
						if (errormsg.equals("generic_error")) {
							ToastUtil.showResource(Modify_RealNameActivity.this,
									R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.showResource(
									Modify_RealNameActivity.this,
									R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							ToastUtil.showResource(Modify_RealNameActivity.this,
									R.string.network_slow);
						}
						dismissLoading();
					}
				});

		requestQueue.add(realNameRequest);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key exits with the slide-down animation instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
		}

		// Returns false for every key and never calls super, so the base Activity key handling
		// does not run here.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops Volley from delivering either listener after the activity is gone.
		if (realNameRequest != null) {
			realNameRequest.cancel();
		}
	}
}
