/*
 * Validates the phone and password typed into a bottom sheet and posts them to the login endpoint
 * through the shared Volley request queue. On result code "1" it copies the returned profile into
 * DDApplication, stores it with UserDao, closes itself and tells the handler. Handler messages
 * come in a fixed order: MSG_START before the request is queued, MSG_END first in either listener,
 * then MSG_SUCCESS only after saving and dismissing.
 */
package com.elbezo.dd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.dd.R;
import com.elbezo.dd.account.UserDao;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.BlockedKeyListener;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolLogin;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Phone + password login shown over the current screen. The handler gets what == 1 when the
 * request starts (show loading), 2 when it ends (hide loading) and 3 after a successful login,
 * once the user fields are in DDApplication.
 */
public class LoginDialog extends Dialog {

	public static final int MSG_START = 1;
	public static final int MSG_END = 2;
	public static final int MSG_SUCCESS = 3;

	private static final String LOGIN_URL = "https://api.example/user/login.modi";

	private final Context mContext;
	private final Handler mHandler;
	private EditText mPhoneInput;
	private EditText mPasswordInput;
	private ProtocolRequest<ProtocolLogin> mLoginRequest;

	public LoginDialog(Context context, Handler handler) {
		super(context, R.style.dialog);
		this.mContext = context;
		this.mHandler = handler;
		setContentView(R.layout.login_view);
		// Closed by the back key or a touch outside.
		setCanceledOnTouchOutside(true);

		mPhoneInput = (EditText) findViewById(R.id.phone);
		mPasswordInput = (EditText) findViewById(R.id.password);
		Button loginButton = (Button) findViewById(R.id.login_bt);
		mPhoneInput.setKeyListener(new BlockedKeyListener());

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		// Full screen width and bottom gravity make the dialog sit as a sheet along the bottom
		// edge.
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = context.getResources().getDisplayMetrics().widthPixels;
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	private void submit() {
		// The phone is trimmed but the password is not, so its spaces stay part of it; a password
		// made only of spaces is still rejected by isEmpty.
		String phone = mPhoneInput.getText().toString().trim();
		String password = mPasswordInput.getText().toString();
		if (StringUtils.isEmpty(phone)) {
			ToastUtil.show(mContext, R.string.phone_unnull);
		} else if (phone.length() != 11) {
			ToastUtil.show(mContext, R.string.phone_length);
		} else if (StringUtils.isEmpty(password)) {
			ToastUtil.show(mContext, R.string.confirm_pass_unnull);
		} else {
			login(phone, password);
		}
	}

	private void login(final String mobile, final String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("password", password);
		send(MSG_START);
		mLoginRequest = new ProtocolRequest<ProtocolLogin>(mContext, LOGIN_URL, params,
				ProtocolLogin.class, new Response.Listener<ProtocolLogin>() {
					@Override
					public void onResponse(ProtocolLogin response) {
						// Sent before the null check, so the loading state ends for every
						// response.
						send(MSG_END);
						if (response == null) {
							return;
						}
						// The server's message is shown for any reply, whether it succeeded or
						// failed.
						ToastUtil.show(mContext, response.getResultMsg());
						if ("1".equals(response.getResultCode())) {
							// Saving comes before MSG_SUCCESS, so the handler already sees the new
							// user fields in DDApplication.
							saveUser(response, mobile, password);
							dismiss();
							send(MSG_SUCCESS);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						send(MSG_END);
						// Two error keys get their own toast; any other key falls back to the
						// generic network error.
						String key = ErrorMessages.getErrorMessage(error, mContext);
						if ("no_internet".equals(key)) {
							ToastUtil.show(mContext, R.string.unnetwork_connection);
						} else if ("generic_server_down".equals(key)) {
							ToastUtil.show(mContext, R.string.network_slow);
						} else {
							ToastUtil.show(mContext, R.string.network_error);
						}
					}
				});
		RequestManager.getInstance(mContext).getRequestQueue().add(mLoginRequest);
	}

	private void saveUser(ProtocolLogin response, String mobile, String password) {
		// The profile fields come from the response, while mobile and password are the values the
		// user typed.
		DDApplication app = (DDApplication) mContext.getApplicationContext();
		app.setUserId(response.getUserId());
		app.setToken(response.getToken());
		app.setMobile(mobile);
		app.setPassword(password);
		app.setNickName(response.getNickName());
		app.setHeadIcon(response.getHeadIcon());
		app.setJob(response.getJob());
		app.setLevel(response.getLevel());
		app.setUserLevel(response.getUserLevel());
		app.setHonor(response.getHonor());
		app.setFocusCount(response.getFocusCount());
		app.setFansCount(response.getFansCount());
		app.setRecommendedCode(response.getRecommendedCode());
		app.setLoggedIn(true);
		// UserDao.save is handed the application only after every field, including the logged-in
		// flag, is set.
		UserDao.save(mContext, app);
	}

	private void send(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	@Override
	public void dismiss() {
		// An exception from the platform dismiss is printed and not passed on, which also covers
		// the call from the response listener.
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
