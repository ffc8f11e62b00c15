/*
 * Runs the login screen. It fills the phone and password fields from accounts saved through
 * UserDao, offers a popup to choose or delete a saved account, and sends the login request.
 * onCreate loads savedUsers, wires the views in bindViews and fills in the first saved account.
 * Typing a full phone number looks up a matching saved account to show its nickname and avatar. A
 * successful login copies the profile into DDApplication, saves the account, asks the home
 * activity to fetch points, binds the push client id and closes the screen. Touching the layout
 * hides the keyboard, and the popup width is taken from the login box the first time the window
 * gains focus.
 */
package com.elbezo.dd.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.stats.agent.PageTracker;
import com.getui.demo.PushDemoReceiver;
import com.elbezo.dd.R;
import com.elbezo.dd.account.User;
import com.elbezo.dd.account.UserDao;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.BlockedKeyListener;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolLogin;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.view.adapter.AccountAdapter;
import com.elbezo.dd.view.components.CircleImageView;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ImageCacheProvider;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;
import com.elbezo.dd.widget.OptionsPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnTouchListener {

	private LinearLayout loginBox;
	private LinearLayout touchLayout;
	private ScrollView scrollView;
	private TextView forgotPasswordView;
	private TextView registeredView;
	private ImageView loginProgress;
	private CircleImageView headIcon;
	private TextView userNameView;
	private EditText phoneInput = null;
	private ImageView phoneDropDown;
	private EditText passwordInput = null;
	private TextView loginLine;
	private Button loginButton;
	private ImageView backButton;
	
	private ProtocolRequest<ProtocolLogin> loginRequest;
	private ProtocolRequest<ProtocolResultMsg> pushBindRequest;

	private RequestQueue requestQueue;
	/**
	 * Saved accounts, replaced in onCreate by UserDao.list. Index 0 is the default account to fill
	 * in, and the "position" values sent to accountHandler are indexes into this list.
	 */
	private List<User> savedUsers = new ArrayList<User>();
	private InputMethodManager inputMethodManager;
	private AccountAdapter accountAdapter;
	private OptionsPopup accountPopup;

	private String initialPassword;
	/**
	 * Stays 0 until onWindowFocusChanged measures loginBox, so a popup opened before that gets
	 * width 0.
	 */
	private int popupWidth;
	boolean enabled = false;
	private boolean layoutMeasured = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
		inputMethodManager = ((InputMethodManager) getSystemService("input_method"));
		// The keyboard starts hidden, and the window resizes when it appears so that the form can
		// scroll.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		requestQueue = Volley.newRequestQueue(this);
		savedUsers = UserDao.list(this);
		bindViews();
		// Order matters: bindViews has already attached phoneWatcher, so setting the phone can
		// clear the password, name and avatar. The password and fillUser are therefore set after
		// it.
		if (savedUsers.size() > 0) {
			phoneInput.setText(savedUsers.get(0).getMobile());
			passwordInput.setText(savedUsers.get(0).getPassword());
			fillUser(savedUsers.get(0));
		}
	}

	private void bindViews() {
		backButton = (ImageView) findViewById(R.id.back);
		loginBox = (LinearLayout) findViewById(R.id.login_box_layout);
		touchLayout = (LinearLayout) findViewById(R.id.layout_touch);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		loginLine = (TextView) findViewById(R.id.login_line);
		loginProgress = (ImageView) findViewById(R.id.login_img_progress);
		headIcon = (CircleImageView) findViewById(R.id.headIcon);
		userNameView = (TextView) findViewById(R.id.user_name);
		phoneInput = (EditText) findViewById(R.id.phone);
		phoneDropDown = (ImageView) findViewById(R.id.phone_drop_down);
		passwordInput = (EditText) findViewById(R.id.password);
		loginButton = (Button) findViewById(R.id.login_bt);
		forgotPasswordView = (TextView) findViewById(R.id.forgot_password);
		registeredView = (TextView) findViewById(R.id.registered);

		backButton.setOnClickListener(clickListener);
		headIcon.setOnClickListener(clickListener);
		phoneDropDown.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
		forgotPasswordView.setOnClickListener(clickListener);
		registeredView.setOnClickListener(clickListener);

		phoneDropDown.setOnTouchListener(this);
		loginBox.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);
		touchLayout.setOnTouchListener(this);

		phoneInput.setKeyListener(new BlockedKeyListener());
		phoneInput.addTextChangedListener(phoneWatcher);
		initialPassword = passwordInput.getText().toString();
		headIcon.setDefaultImageResId(R.drawable.head_portrait120);
		headIcon.setErrorImageResId(R.drawable.head_portrait120);
	}

	TextWatcher phoneWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// More than 10 characters typed while the field has focus, which is an 11-character
			// entry, triggers a lookup in savedUsers. A shorter text, or text set while the field
			// has no focus, clears the nickname, password and avatar instead.
			if (s.length() > 10 && phoneInput.isFocused()) {
				fillAccountByPhone(s.toString());
			} else {
				userNameView.setText("");
				passwordInput.setText("");
				ImageLoader imageLoader = new ImageLoader(requestQueue,
						ImageCacheProvider.getImageCache());
				headIcon.setImageUrl(null, imageLoader);
			}
		}
	};
	
	/**
	 * Every non-matching user checked before a match clears the name and avatar. A match fills
	 * them and stops the loop, so the result is the matched user's data, or cleared fields if none
	 * matches. An empty list changes nothing.
	 */
	private void fillAccountByPhone(String content) {
		try {
			for (int i = 0; i < savedUsers.size(); i++) {
				User user = savedUsers.get(i);
				if (content.equals(user.getMobile())) {
					fillUser(user);
					break;
				} else {
					userNameView.setText("");
					ImageLoader imageLoader = new ImageLoader(requestQueue,
							ImageCacheProvider.getImageCache());
					headIcon.setImageUrl(null, imageLoader);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The nickname is always replaced, but the avatar is loaded only when the user has a non-empty
	 * head icon URL. Otherwise the current avatar stays.
	 */
	private void fillUser(User user) {
		try {
			userNameView.setText(user.getNickName());
			if (!StringUtils.isEmpty(user.getHeadIcon())) {
				loadHeadIcon(user.getHeadIcon());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("LoginActivity");
		PageTracker.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			PageTracker.onPageEnd("LoginActivity");
			PageTracker.onPause(this);
			// If no view has focus, getCurrentFocus returns null and the exception is caught. The
			// page-end tracking above has already run by then.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true only when the keyboard was actually hidden. That consumes the touch, so the
		// view does not get that touch as a click.
		boolean isFinish = false;
		try {
			isFinish = inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isFinish;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The flag is set inside the body, so the measurement runs once, at the first focus
		// change, when loginBox has its laid-out width.
		while (!layoutMeasured) {
			measureLoginBox();
			layoutMeasured = true;
		}
	}

	private void measureLoginBox() {
		popupWidth = loginBox.getWidth();
	}

	/**
	 * Only closes the account popup. It is called after a saved account is chosen.
	 */
	public void initNotificationManager() {
		accountPopup.dismiss();
	}

	DebouncedClickListener clickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				closeLogin();
				break;
			case R.id.phone_drop_down:
				// A press toggles the popup. Each opening builds a new adapter and popup from the
				// current savedUsers and anchors them under loginLine, and nothing opens when
				// there are no saved accounts.
				if (accountPopup != null && accountPopup.isShowing()) {
					accountPopup.dismiss();
				} else if (savedUsers.size() > 0) {
					accountAdapter = new AccountAdapter(LoginActivity.this,
							accountHandler, savedUsers);
					accountPopup = new OptionsPopup(LoginActivity.this,
							accountAdapter, popupWidth, 0);
					accountPopup.showAsDropDown(loginLine, 0, 1);
				}
				break;
			case R.id.login_bt:
				PageTracker.onEvent(LoginActivity.this, "Login");
				String phone = phoneInput.getText().toString();
				String password = passwordInput.getText().toString();
				// The checks run in order and only the first failure shows a toast. For example,
				// "12345" passes the empty check and fails the 11-character check.
				if (StringUtils.isEmpty(phone)) {
					showToast(R.string.phone_unnull);
				} else if (phone.length() != 11) {
					showToast(R.string.phone_length);
				} else if (StringUtils.isEmpty(password)) {
					showToast(R.string.confirm_pass_unnull);
				} else {
					// The progress animation starts before the request and is undone by
					// hideLoginProgress, either in the failure paths or through closeLogin.
					showLoginProgress();
					login(phone, password);
				}
				break;
			case R.id.forgot_password:
				PageTracker.onEvent(LoginActivity.this, "Forget_password");
				showActivity(LoginActivity.this, ForgetPassword.class);
				break;
			case R.id.registered:
				PageTracker.onEvent(LoginActivity.this, "Register");
				// Request code 4 is matched in onActivityResult, so a successful registration also
				// closes this screen.
				showActivityForResult(LoginActivity.this,
						RegisterActivity.class, 4);
				break;
			}
		}
	};

	/**
	 * Receives messages from AccountAdapter, with the list index in "position": what 1 chooses an
	 * account and what 2 deletes one. The user is read before the switch, so a bad index throws
	 * and is caught without changing anything.
	 */
	Handler accountHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				int position = msg.getData().getInt("position");
				User user = savedUsers.get(position);
				switch (msg.what) {
				/* 选择账号 */
				case 1:
					// The phone is set before the password because setting the phone can clear the
					// password through phoneWatcher.
					phoneInput.setText(user.getMobile());
					passwordInput.setText(user.getPassword());
					fillUser(user);
					initNotificationManager();
					break;
				/* 删除账号 */
				case 2:
					// The account is removed from storage and then from the in-memory list. The
					// fields fall back to the new first account or are cleared, and
					// notifyDataSetChanged refreshes the popup built from this list.
					UserDao.deleteByUserId(LoginActivity.this,
							user.getUserId());
					savedUsers.remove(position);
					if (savedUsers.size() > 0) {
						User loginUser = savedUsers.get(0);
						phoneInput.setText(loginUser.getMobile());
						passwordInput.setText(loginUser.getPassword());
					} else {
						phoneInput.setText("");
						passwordInput.setText("");
					}
					accountAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 4:
				 closeLogin();
				break;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The server's message is shown for every non-null response. Only result code "1" stores the
	 * session and closes the screen. Any other code only stops the progress animation, so the user
	 * can try again.
	 */
	private void login(String mobile, String password) {

		Map<String, Object> params = new HashMap<>();
		params.put("mobile", mobile);
		params.put("password", password);
		loginRequest = new ProtocolRequest<>(this, "https://api.example/user/login.modi",
				params, ProtocolLogin.class,
				new Response.Listener<ProtocolLogin>() {

					@Override
					public void onResponse(ProtocolLogin response) {
						if (response != null) {
							ToastUtil.show(LoginActivity.this, response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								DDApplication ac = (DDApplication) LoginActivity.this
										.getApplication();
								if (ac != null) {
									try {
										// The mobile number and password saved come from the input
										// fields when the response arrives, not from this method's
										// arguments.
										ac.setUserId(response.getUserId());
										ac.setMobile(phoneInput.getText()
												.toString());
										ac.setNickName(response.getNickName());
										ac.setHeadIcon(response.getHeadIcon());
										ac.setJob(response.getJob());
										ac.setLevel(response.getLevel());
										ac.setUserLevel(response.getUserLevel());
										ac.setHonor(response.getHonor());
										ac.setFocusCount(response.getFocusCount());
										ac.setFansCount(response.getFansCount());
										ac.setPassword(passwordInput.getText().toString());
										ac.setRecommendedCode(response.getRecommendedCode());
										ac.setLoggedIn(true);
										// An exception from any setter or from this call skips the
										// steps after it in this block and is ignored.
										ActivityTracker.getInstance()
												.getHomeActivity().fetchPoints(response.getUserId());
									} catch (Exception e1) {

									}
								}
								setAutoLogin(true);
								UserDao.save(LoginActivity.this, ac);
								// The push binding uses the uid now stored in the application and
								// client type "1". It is sent before the screen closes.
								registerPushClient(ac.getUid(),
										PushDemoReceiver.getClientId(), "1");
								closeLogin();
							} else {
								hideLoginProgress();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Only the three known keys show a toast. Any other key shows nothing, but
						// the progress animation is always stopped.
						String errormsg = ErrorMessages.getErrorMessage(error,
								LoginActivity.this);
						if (errormsg.equals("generic_error")) {
							ToastUtil.show(LoginActivity.this,
									R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.show(LoginActivity.this,
									R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							ToastUtil.show(LoginActivity.this,
									R.string.network_slow);
						}
						hideLoginProgress();
					}
				});
		requestQueue.add(loginRequest);
	}

	/**
	 * Sends the user id, push client id and client type. A toast appears only on result code "1",
	 * and errors are ignored.
	 */
	private void registerPushClient(String userId, String client_id,
			String client_type) {
		Map<String, Object> params = new HashMap<>();
		params.put("userId", userId);
		params.put("clientId", client_id);
		params.put("clientType", client_type);
		pushBindRequest = new ProtocolRequest<>(this,
				"http://api.example/getui/getuiSdkUser.modi", params,
				ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {

					@Override
					public void onResponse(ProtocolResultMsg response) {
						if (response != null
								&& response.getResultCode().equals("1")) {
							ToastUtil.show(LoginActivity.this, response.getResultMsg());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		requestQueue.add(pushBindRequest);
	}

	private void loadHeadIcon(String url) {
		ImageLoader imageLoader = new ImageLoader(requestQueue,
				ImageCacheProvider.getImageCache());
		headIcon.setImageUrl(url, imageLoader);
	}

	/**
	 * Both animations use a linear interpolator: the avatar shrinks while the progress image spins
	 * over it.
	 */
	private void showLoginProgress() {
		Animation loAnimRotate = AnimationUtils.loadAnimation(this,
				R.anim.rotate);
		Animation loAnimScale = AnimationUtils.loadAnimation(this,
				R.anim.login_photo_scale_small);
		LinearInterpolator loLin = new LinearInterpolator();
		loAnimRotate.setInterpolator(loLin);
		loAnimScale.setInterpolator(loLin);
		headIcon.startAnimation(loAnimScale);
		loginProgress.setVisibility(View.VISIBLE);
		loginProgress.startAnimation(loAnimRotate);
	}

	/**
	 * Clears the spinner's and the avatar's animations and hides the spinner.
	 */
	private void hideLoginProgress() {
		Animation loAnimScale = AnimationUtils.loadAnimation(this,
				R.anim.login_photo_scale_big);
		LinearInterpolator loLin = new LinearInterpolator();
		loAnimScale.setInterpolator(loLin);
		loginProgress.clearAnimation();
		loginProgress.setVisibility(View.GONE);
		headIcon.clearAnimation();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always leads to closeLogin. Every key returns false, so none is reported as
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeLogin();
		}
		return false;
	}

	/**
	 * Plays the slide-out transition and resets the progress views after exit().
	 */
	private void closeLogin() {
		exit();
		overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
		hideLoginProgress();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the pending login means its listeners are not called after the activity is
		// gone. The queue is then stopped.
		if (loginRequest != null) {
			loginRequest.cancel();
		}
		requestQueue.stop();
	}
}
