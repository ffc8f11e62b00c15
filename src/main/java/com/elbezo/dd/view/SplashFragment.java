/*
 * Runs the launch screen: it starts the push and analytics libraries, loads saved accounts, and
 * drives the rest through messages that onCreate posts to handler. Message 3 runs first and shows
 * a splash image, either the cached file when the stored date is today or a fresh download.
 * Message 2, due after 1300 ms, registers the push client, opens the next screen and finishes this
 * one. Message 1, due after 2500 ms, is posted only for a saved account with auto-login on, and
 * logs in again in the background. Countdown ticks arrive on countdownHandler, which updates the
 * label and the shared static splashDuration.
 */
package com.elbezo.dd.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.getui.demo.PushDemoReceiver;
import com.igexin.sdk.PushManager;
import com.stats.tracker.PageTracker;
import com.stats.tracker.SessionConfig;
import com.elbezo.dd.R;
import com.elbezo.dd.account.User;
import com.elbezo.dd.account.UserDao;
import com.elbezo.dd.common.ActivityUtils;
import com.elbezo.dd.common.Logger;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.HandlerCountDownTimer;
import com.elbezo.dd.utils.PrefsUtils;
import com.elbezo.dd.helper.TimeUtils;
import com.elbezo.dd.http.ByteArrayRequest;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolLogin;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.storage.StorageUtils;
import com.elbezo.dd.view.components.DDApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashFragment extends BaseActivity {
	/**
	 * Static, so the remaining time written by countdownHandler outlives this instance and becomes
	 * the start length of the next countdown timer built from it.
	 */
	public static long splashDuration = 4000;
	private RequestQueue requestQueue;
	private SharedPreferences prefs;
	private TextView countdownView;
	/**
	 * Holds whatever the launching intent sent as couponPoolId: a coupon pool id for message type
	 * "2" or a web address for type "3".
	 */
	private String couponPoolId = null;
	private String deviceId;
	private User currentAccount;
	private ImageView splashImage;
	private List<User> accounts = new ArrayList<User>();
	private ProtocolRequest<ProtocolLogin> loginRequest;
	private ProtocolRequest<ProtocolResultMsg> pushRequest;
	private DDApplication app;
	private String savedVersion = null;
	/**
	 * Starts empty; getString can still set it to null, which is why message 2 checks for null
	 * before comparing.
	 */
	private String messageType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ------------个推-------------------//
		PushManager.getInstance().initialize(this.getApplicationContext());

		// 自动捕获程序崩溃日志
		PageTracker.setCatchCrashes(true);
		// 友盟Session类型修改为：启动新的Activity后，不保留sessionId。
		SessionConfig.setKeepSession(false);
		// 友盟不再每次启动应用发送session_env事件
		PageTracker.setSendSessionEnv(false);
		PageTracker.init(this);
		String channel = readMetaData(this, "UMENG_CHANNEL");
		Logger.info("channel", channel + "=========");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.fragment_splash);
		// Only binds the countdown label and image view, so it must run after setContentView or
		// findViewById finds nothing.
		initNotificationManager();
		try {

			app = (DDApplication) getApplication();
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			this.loadSettings();
			// Created before any message is posted, since messages 1, 2 and 3 all queue network
			// requests on it.
			this.requestQueue = Volley.newRequestQueue(this);

			accounts = UserDao.list(this);
			if (getIntent().hasExtra("messagetype")) {
				messageType = this.getIntent().getExtras()
						.getString("messagetype");
				couponPoolId = getIntent().getExtras().getString("couponPoolId");

			}
			// UserDao.list is taken to return the last signed-in user first; its id is put on the
			// application object before any login so message 2 can register push with it.
			if (accounts.size() > 0) {
				currentAccount = accounts.get(0); // 取前一次登陆的用户信息
				app.setUserId(currentAccount.getUserId());
			}

			/* 判断是否自动登陆 */
			if (isAutoLogin() && accounts.size() > 0) {

				String mobile = currentAccount.getMobile();
				String password = currentAccount.getPassword();
				if (!StringUtils.isEmpty(mobile)
						&& !StringUtils.isEmpty(password)) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("mobile", mobile);
					bundle.putString("password", password);
					bundle.putString("userId", currentAccount.getUserId());
					msg.setData(bundle);
					msg.what = 1;
					// Login is posted 2500 ms out, after message 2 (1300 ms) has already started
					// navigation and finished this screen.
					handler.sendMessageDelayed(msg, 2500);
				}

			}
			// Navigation is delayed so the splash image has time to show; the download error path
			// can pull this message forward.
			handler.sendEmptyMessageDelayed(2, 1300);
			// Sent without delay, yet still handled after onCreate returns, once the main looper
			// takes it.
			handler.sendEmptyMessage(3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initNotificationManager() {
		countdownView = (TextView) this.findViewById(R.id.countdown);
		splashImage = (ImageView) this.findViewById(R.id.img);
	}

	/**
	 * 读取预制数据
	 */
	private void loadSettings() {
		this.deviceId = ActivityUtils.getDeviceId(this);
		this.savedVersion = prefs.getString("version", "0");
	}

	/**
	 * Overrides dispatchMessage rather than handleMessage, so it handles every message sent to it
	 * with no Callback step.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1: // 自动登录处理
				try {
					Bundle bundle = msg.getData();
					// 自动登陆
					login(bundle.getString("mobile"),
							bundle.getString("password"));
					// Registers push under the user id saved in the account list, not the id
					// returned by the login above.
					registerPushClient(bundle.getString("userId"),
							PushDemoReceiver.getClientId(), "1");
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 2: // 判断跳转
				try {

					registerPushClient(app.getUid(), PushDemoReceiver.getClientId(), "1");
					// loadSettings falls back to "0" when no version is stored, so only a stored
					// empty string reaches the else branch.
					if (!savedVersion.equals("")) {// 如果不是第一次启动应用
						showActivity(SplashFragment.this,
								NavigateActivity.class);

					} else {
						if (messageType == null || messageType.equals("")) {
							finish();
						} else {
							navigateByMessageType();
						}

					}
					// Runs on both branches, so the splash always closes and plays the slide
					// transition once message 2 is handled.
					finishSplash();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 3: // 显示启动广告
				try {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					String str = formatter.format(curDate);
					String created = null;
					// The stored date of the last download is compared with today; when nothing is
					// stored, today's date string is passed as the default value.
					created = PrefsUtils.getValue(SplashFragment.this,
							"current_item", str);
					// Example: a download stored "2020-01-05"; on a later day isToday fails, the
					// new date is saved and the image is fetched again, so it refreshes at most
					// about once a day while the file is present.
					if (TimeUtils.isToday(created)) {
						Logger.info("info", "是今天");
						if (StorageUtils.loadImage("splash.jpg",
								SplashFragment.this) != null) {
							Logger.info("info", "文间存在");
							String read_image_path = StorageUtils
									.getImagePath("splash.jpg",
											SplashFragment.this);
							FileInputStream fis = new FileInputStream(
									read_image_path);
							Bitmap bit = BitmapFactory.decodeStream(fis);
							fis.close();
							splashImage.setImageBitmap(bit);
							// Counts splashDuration down in steps of 1000 ms, posting each tick to
							// countdownHandler.
							HandlerCountDownTimer ctimer = new HandlerCountDownTimer(
									splashDuration, 1000, countdownHandler);
							ctimer.start();
						} else {
							Logger.info("info", "文间不存在");
							// Today's date is written before the download starts, so a failed
							// download does not trigger another fetch until the next day or until
							// the file is missing.
							PrefsUtils.putValue(SplashFragment.this, "current_item",
									str);
							// 下载启动广告
							downloadSplash("http://static.app.example/splash/qdymgg.png");
						}
					} else {
						Logger.info("info", "不是今天");
						PrefsUtils.putValue(SplashFragment.this, "current_item", str);
						// 下载启动广告
						downloadSplash("http://static.app.example/splash/qdymgg.png");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}

		private void finishSplash() {
			finish();
			overridePendingTransition(R.anim.splash_in_from_right,
					R.anim.splash_out_from_left);
		}
	};

	/**
	 * Fetches the image bytes with Volley; the success path caches them as splash.jpg and shows
	 * them, and the error path falls back to an older cached copy.
	 */
	private void downloadSplash(final String url) {
		ByteArrayRequest http_download = new ByteArrayRequest(url,
				new Response.Listener<byte[]>() {
					@Override
					public void onResponse(byte[] response) {
						handleImage(response);
					}

					public void handleImage(byte[] response) {
						if (response != null) {
							try {
								// The countdown starts before saving and decoding, so it still
								// runs when writing or reading the file throws.
								HandlerCountDownTimer ctimer = new HandlerCountDownTimer(
										splashDuration, 1000, countdownHandler);
								ctimer.start();
								StorageUtils.saveImage(response, "splash.jpg",
										SplashFragment.this);
								String read_image_path = StorageUtils
										.getImagePath("splash.jpg",
												SplashFragment.this);
								FileInputStream fis = new FileInputStream(
										read_image_path);
								Bitmap bit = BitmapFactory.decodeStream(fis);
								fis.close();
								splashImage.setImageBitmap(bit);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							// With no bytes, only the countdown starts and the current image is
							// left in place.
							HandlerCountDownTimer ctimer = new HandlerCountDownTimer(
									splashDuration, 1000, countdownHandler);
							ctimer.start();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							String read_image_path = StorageUtils
									.getImagePath("splash.jpg",
											SplashFragment.this);
							if (StorageUtils.fileExists(new File(
									read_image_path))) {
								HandlerCountDownTimer ctimer = new HandlerCountDownTimer(
										splashDuration, 1000, countdownHandler);
								ctimer.start();
								FileInputStream fis = new FileInputStream(
										read_image_path);
								Bitmap bit = BitmapFactory.decodeStream(fis);
								fis.close();
								splashImage.setImageBitmap(bit);
							} else if (handler.hasMessages(2)) {
								handler.removeMessages(2);
								handler.sendEmptyMessageDelayed(2, 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		requestQueue.add(http_download);
	}

	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			countdownView.setVisibility(View.VISIBLE);
			switch (msg.what) {
			case -1:
				// A message with what -1 restores the full 4000 ms for later timers.
				splashDuration = 4000;
				break;
			case 1:
				// A message with what 1 carries the remaining milliseconds as a Long; integer
				// division turns 3500 into 3 seconds for the label.
				long countdownDuration = (Long) msg.obj;
				String remainTime = String.format(
						getString(R.string.the_countdown),
						(countdownDuration / 1000));
				countdownView.setText(remainTime);
				// Saving the remaining time means a timer started later, for example from the
				// download callback, counts only what is left.
				splashDuration = countdownDuration;
				countdownView.setClickable(false);
				if (remainTime.equals("1秒")) {
				}
				break;
			}
		}
	};

	/**
	 * Posts the stored phone and password; only resultCode "1" is treated as success, and errors
	 * are dropped without a message.
	 */
	private void login(final String mobile, final String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("password", password);
		this.loginRequest = new ProtocolRequest<ProtocolLogin>(this,
				"https://c.app.example/user/login.do", params, ProtocolLogin.class,
				new Response.Listener<ProtocolLogin>() {
					@Override
					public void onResponse(ProtocolLogin response) {
						handleLogin(response);
					}

					public void handleLogin(ProtocolLogin response) {
						if (response != null
								&& response.getResultCode().equals("1")) {
							if (SplashFragment.this != null) {

								if (app != null) {
									app.setUserId(response
											.getUserId());
									app.setMobile(mobile);
									app.setNickName(response
											.getNickName());
									app.setHeadIcon(response
											.getHeadIcon());
									app.setJob(response
											.getJob());
									app.setLevel(response
											.getLevel());
									app.setUserLevel(response
											.getUserLevel());
									app.setHonor(response
											.getHonor());
									app.setFocusCount(response
											.getFocusCount());
									app.setFocusCount(response
											.getFocusCount());
									app.setFansCount(response
											.getFansCount());
									app.setRecommendedCode(response
											.getRecommendedCode());
									app.setPassword(password);
									app.setLoggedIn(true);
								}
								// Turns auto-login on and saves the profile copied onto the
								// application object, so the next launch can sign in again.
								setAutoLogin(true);
								UserDao.save(SplashFragment.this, app);
							}

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		requestQueue.add(loginRequest);
	}

	/**
	 * Links the push client id to a user; clientType is always "1" at the call sites here, and the
	 * reply does not change any state.
	 */
	private void registerPushClient(String userId, String client_id,
			String client_type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("clientId", client_id);
		params.put("clientType", client_type);
		this.pushRequest = new ProtocolRequest<ProtocolResultMsg>(this,
				"http://c.app.example/getui/getuiSdkUser.do", params,
				ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {
					@Override
					public void onResponse(ProtocolResultMsg response) {
						handleResult(response);
					}

					public void handleResult(ProtocolResultMsg response) {
						if (response != null) {
							if (response.getResultCode().equals("1")) {

							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		requestQueue.add(pushRequest);
	}

	/**
	 * Opens a screen chosen by the push message type; "1" and unknown types open nothing, and
	 * types "4" to "7" open only when isAutoLogin() is true.
	 */
	private void navigateByMessageType() {
		Bundle bundle = new Bundle();
		if (!messageType.equals("")) {
			try {
				switch (messageType) {
				case "1":
					break;
				case "2": // 商家信息
					bundle.putString("couponPoolId", couponPoolId);
					showActivity(SplashFragment.this, DetailsFragment.class,
							bundle);
					break;
				case "3": // 跳转链接
					// For links the same extra is passed on under home_url as the page address.
					bundle.putString("home_url", couponPoolId);
					showActivity(this, WebActivity.class, bundle);
					break;
				case "4": // 使用优惠券
					if (isAutoLogin())
						showActivity(this, UseCouponsActivity.class);
					break;
				case "5": // 我的钱包
					if (isAutoLogin())
						showActivity(this, MyWalletActivity.class);
					break;
				case "6": // 分享
					if (isAutoLogin())
						showActivity(this, MyShareCouponActivity.class);
					break;
				case "7": // 提现
					if (isAutoLogin()) {
						// Passes the key "1" with value "3" to the withdrawal screen, as the code
						// stands.
						bundle.putString("1", "3");
						showActivity(this, Withdrawal_Fragment_Activity.class,
								bundle);
					}
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes these keys, so back and volume presses are ignored while the
		// splash is up.
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_STAR:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_SYM:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the login request is cancelled; the image and push requests stay queued.
		if (loginRequest != null)
			loginRequest.cancel();
	}

	/**
	 * Reads a manifest meta-data value as a string; it returns null when the key is absent or the
	 * lookup throws, including when the app has no meta-data bundle.
	 */
	private static String readMetaData(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object value = ai.metaData.get(key);
			if (value != null) {
				return value.toString();
			}
		} catch (Exception e) {
		}
		return null;
	}
}
