/*
 * Launch screen that sets up push, restores the last saved account and picks the next screen.
 * onCreate queues message 1 (auto-login) at once and message 2 about 2.5 s later on startHandler.
 * Message 2 binds the push client id and then goes one of three ways: to NavigateActivity when no
 * version was saved, to a push-message target when the intent carried a type, or to an advert. An
 * advert image swaps the java.util.Timer countdown for a HandlerCountDownTimer that reports to
 * countdownHandler, and the static splashDuration carries the remaining time between them. Each
 * request and countdown is kept in a field so onDestroy can cancel it.
 */
package com.elbezo.dd.view;

import android.annotation.SuppressLint;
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
import com.bumptech.glide.Glide;
import com.getui.demo.PushDemoReceiver;
import com.igexin.sdk.PushManager;
import com.elbezo.dd.R;
import com.elbezo.dd.cache.FileCache;
import com.elbezo.dd.data.AccountStore;
import com.elbezo.dd.data.UserAccount;
import com.elbezo.dd.http.ByteArrayRequest;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolAdvert;
import com.elbezo.dd.http.protocols.ProtocolLogin;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.common.ActivityUtils;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.utils.PrefsUtils;
import com.elbezo.dd.storage.StorageUtils;
import com.elbezo.dd.helper.HandlerCountDownTimer;
import com.elbezo.dd.view.components.DDApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/** 启动页面
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Duration of wait **
	 */
	public static long splashDuration = 4000; 

	/**
	 * Read by checkVersion for the "version" key; a missing key reads as "0".
	 */
	private SharedPreferences preferences; //用于存储版本号信息

	private ImageView adImage; //the image of advert.
	private TextView countdownView; //the text of countdown 
	private RequestQueue requestQueue;
	private String savedVersion;   //the version of client saved in preferences.
	private String appVersion;    //the version of client.
	private ProtocolRequest<ProtocolLogin> loginRequest;
	private ProtocolRequest<ProtocolAdvert> advertRequest;
	private ProtocolRequest<ProtocolResultMsg> bindRequest;
	private ByteArrayRequest downloadRequest;
	private HandlerCountDownTimer countDown;
	private List<UserAccount> accounts;
	private DDApplication app;
	private UserAccount account;  //使用最新登录信息的用户
	private String messageType="";   
	private String messageValue;
	private String userId=""; 
	private int pendingState = 1;
	private TimerTask countdownTask;
	private Timer timer;
	private int secondsLeft;


	/**
	 * Sets the splash state before onCreate runs; secondsLeft of 4 is the Timer fallback
	 * countdown, and userId stays empty unless auto-login data is found.
	 */
	public SplashActivity() {
		accounts = new ArrayList<UserAccount>();
		savedVersion = null;
		messageType = "";
		userId = "";
		pendingState = 1;
		timer = new Timer();
		// With a 1000 ms period and no initial delay, the Timer ticks at 0, 1, 2 and 3 s, so
		// secondsLeft hits 0 about 3 s after the advert starts loading.
		secondsLeft = 4;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {		  
			//initialized push client.
			PushManager.getInstance().initialize(this.getApplicationContext());
			com.b.a.b_2.b(true);
			com.b.a.a_2.a(false);
			com.b.a.b_2.a(false);  

			com.b.a.b_2.c(this);
			getMetaData(this, "UMENG_CHANNEL");
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.fragment_splash);
			bindViews();

			app = ((DDApplication) getApplication());
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// Must run after preferences is set, because it reads savedVersion, which message 2
			// later checks.
			checkVersion();
			requestQueue = RequestManager.getInstance(this).getRequestQueue();    
			this.accounts = AccountStore.loadAccounts(this);
			// Push-opened launches carry "messagetype" and "value"; a non-empty messageType later
			// skips the advert and routes via handleMessageType.
			if (this.getIntent().hasExtra("messagetype")) {
				messageType = getIntent().getExtras().getString("messagetype");
				messageValue = getIntent().getExtras().getString("value");
			}

			// Only the first stored account is used; with none, the app user id is left as it was.
			if (accounts.size() > 0) {
				account = accounts.get(0); //获得保存的登录账号信息
				app.setUserId(account.getUserId());
			}

			//autologged, define jump page.
			if(isAutoLogin()){
				if (accounts.size() > 0) {					  
					String mobile = account.getMobile();
					String password = account.getPassword();
					String login_type = account.getLoginType();
					String verification_code = account.getVerificationCode();

					// Auto-login needs a mobile number plus either a password or a verification
					// code; otherwise no login is sent, but message 2 still fires.
					if (!StringUtils.isEmpty(mobile) && (!StringUtils.isEmpty(password) || !StringUtils.isEmpty(verification_code))) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("mobile", mobile);
						bundle.putString("password", password);
						bundle.putString("login_type",login_type);
						bundle.putString("verification_code",verification_code);
						userId = account.getUserId();
						msg.setData(bundle);
						msg.what = 1;
						// Even with zero delay the message is queued, so login runs after onCreate
						// returns.
						startHandler.sendMessageDelayed(msg, 0);
					}
				} 
			} else {
				//不存在存取信息直接进入登录页面
				Session session = SessionManager.getInstance().getSession();
				// With auto-login off, the session opens login right away, yet message 2 is still
				// scheduled and runs afterwards.
				session.openLogin();
			}

			//2.5s delay automatic turn other page.
			startHandler.sendEmptyMessageDelayed(2, 2500);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void bindViews() {
		countdownView = (TextView) findViewById(R.id.countdown);
		adImage = (ImageView) findViewById(R.id.adimg);
	}
	/**
	 * @functions determine if update; clears the image cache when the saved version is older.
	 */
	private void checkVersion(){

		// First launch is detected by the stored version being absent ("0"); only when the stored
		// version is lower than the running one is Glide's photo cache wiped and the new version
		// saved.
		appVersion = ActivityUtils.getVersionName(this);
		savedVersion = preferences.getString("version", "0");
		if (!savedVersion.equals("0")) {	
			if (compareVersions(savedVersion, appVersion) < 0) {

				File cacheDir = Glide.getPhotoCacheDir(this);
				StorageUtils.deleteRecursive(cacheDir.getPath());
				PrefsUtils.putValue(this, "version", appVersion);
			}
		}
	}

	/**
	 * Compares dotted versions part by part as numbers, with missing parts taken as 0. For example
	 * "1.9" vs "1.10" compares 9 with 10 and returns -1, and "2.0" vs "2.0.0" returns 0. It
	 * returns -1, 0 or 1.
	 */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = versionPart(x, i);
			long q = versionPart(y, i);
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * Takes the leading digits of a part: "3beta" gives 3, and "beta" or "" gives 0. A digit run
	 * too large for a long throws NumberFormatException.
	 */
	private static long versionPart(String[] parts, int i) {
		if (i >= parts.length) {
			return 0;
		}
		String digits = parts[i].replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	/**
	 * Overrides dispatchMessage rather than handleMessage, so it acts only on what codes 1 (login
	 * with the bundled credentials) and 2 (route onward); any other code is dropped.
	 */
	Handler startHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void dispatchMessage(Message msg) {
			try {
				Bundle bundle = msg.getData();
				switch (msg.what) {
				case 1:
					login(bundle.getString("mobile"), bundle.getString("password"),bundle.getString("login_type"),bundle.getString("verification_code"));
					break;

				case 2:
					// userId is empty unless auto-login credentials were found in onCreate; client
					// type is sent as "1".
					bindPushClient(userId,PushDemoReceiver.getClientId(),"1");
					
					// savedVersion "0" means no version was ever stored, so the guide screen is
					// shown instead of an advert.
					if (savedVersion.equals("0")) {
						showActivity(SplashActivity.this, NavigateActivity.class);
						finishSlideOut();
					} else {
						if((messageType==null)||messageType.equals("")){
							loadAdvert();
							createCountdownTask();
							// Starts the fallback countdown while the advert request is in flight;
							// showing an advert cancels this Timer, otherwise the task finishes
							// the splash when secondsLeft reaches 0.
							timer.schedule(countdownTask, 0, 1000);
							
						} else {   						 
							// The destination activity is started before the splash finishes; for
							// types with no target the splash just closes.
							handleMessageType();
							finishSplash();
						}
					}					
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs on the main thread and takes messages from two sources: the HandlerCountDownTimer (tick
	 * 1, done 2) and the Timer task (2). Code -1 also resets the duration.
	 */
	Handler countdownHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			countdownView.setVisibility(View.VISIBLE);
			switch (msg.what) {
			case 1:
				long millisUntilFinished = (Long) msg.obj;
				// Shows whole seconds truncated; for example 3500 ms left displays 3.
				String text = String.format(getString(R.string.the_countdown), millisUntilFinished / 1000);
				countdownView.setText(text);
				// Saving the remaining time means a countdown restarted by showAdvert or
				// downloadAdvert continues from here rather than starting again at 4000.
				splashDuration = millisUntilFinished;
				countdownView.setClickable(false);
				break;
			case 2:
				finishSplash();
				break;
			case -1:
				// Restores the 4000 ms default, since the field is static and otherwise keeps the
				// last tick's value.
				splashDuration = 4000;
				finishSplash();
				break;
			}
		};
	};


	private void finishSplash() {
		finish();
		overridePendingTransition(R.anim.splash_animation_in, R.anim.splash_animation_out);
	}
	
	private void finishSlideOut() {
		finish();
		overridePendingTransition(R.anim.splash_in_from_right, R.anim.splash_out_from_left);
	}

	/**
	 * @param mobile
	 * @param password
	 * @param content verification code
	 * @functions autologin if information available.
	 */
	private void login(final String mobile, final String password,final String type,final String content) {
		// The server result is used only when resultCode is "1": the profile is copied into the
		// application object, auto-login is turned on, the account is saved and the main screen
		// opens. Failures and network errors are ignored, and the splash then goes on with message
		// 2.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("type", type);
		params.put("content", content);
		loginRequest = new ProtocolRequest<ProtocolLogin>(this,
				"https://app.example/user/login.modi", params, ProtocolLogin.class,
				new Response.Listener<ProtocolLogin>() {
			@Override
			public void onResponse(ProtocolLogin response) {

				if (response != null) {
					if (response.getResultCode().equals("1")) {

						if(SplashActivity.this != null){							
							if (app != null) {
								app.setUserId(response.getUserId());
								app.setMobile(mobile);
								app.setNickName(response.getNickName());
								app.setHeadIcon(response.getHeadIcon());
								app.setJob(response.getJob());
								app.setLevel(response.getLevel());
								app.setUserLevel(response.getUserLevel());
								app.setHonor(response.getHonor());
								app.setFocusCount(response.getFocusCount());
								app.setFocusCount(response.getFocusCount());
								app.setFansCount(response.getFansCount());
								app.setRecommendedCode(response.getRecommendedCode());
								app.setPassword(password);
								app.setVerificationCode(content);
								app.setLoginType(type);
								app.setToken(response.getToken());
								app.setLoggedIn(true);
							}                		  
							
							// The account is saved after app is filled in, so the stored copy
							// holds the fresh token and profile.
							SplashActivity.this.setAutoLogin(true);
							AccountStore.saveAccount(SplashActivity.this, app);
							SessionManager.getInstance().getSession().bindUser(app.getUid(),response.getUserId());
							SessionManager.getInstance().getSession().openMain();
							
						}                		  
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
	 * @function: show the  the advert.
	 */
	private void loadAdvert() {
		// A type "1" response with a cached image shows it at once; otherwise the image is
		// downloaded. Other types close the splash. On a network error the last saved advert image
		// is used if its file still exists.
		Map<String, Object> params = new HashMap<String, Object>();
		advertRequest = new ProtocolRequest<ProtocolAdvert>(this,
				"http://app.example/index/getShowPic.modi", params,
				ProtocolAdvert.class,
				new Response.Listener<ProtocolAdvert>() {
					@Override
					public void onResponse(ProtocolAdvert response) {
						if (response != null) {
							if (response.getResultCode().equals("1")) {
								try {
									if (response.getType().equals("1")) {
										// The full URL is the server's image base path joined to
										// the advert's path, and the cache name is its last
										// segment with the leading slash, e.g. ".../ads/p.png"
										// gives "/p.png".
										String url = response.getImagePath() + response.getLabelImgPath();
										String name = url.substring(url.lastIndexOf("/"), url.length());
										File file = FileCache.findFile(name, SplashActivity.this);
										if (file != null) {
											showAdvert(name);
										} else {
											downloadAdvert(url);
										}
									} else {
										finishSplash();
									}
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						try {
							// The "advert" preference holds the name of the last downloaded image
							// and defaults to "splash".
							String name = PrefsUtils.getValue(SplashActivity.this, "advert", "splash");
							File file = FileCache.findFile(name, SplashActivity.this);
							if (file != null) {
								showAdvert(name);
							} else {
								finishSplash();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
		requestQueue.add(advertRequest);
	}

	private void downloadAdvert(final String url) {
		downloadRequest = new ByteArrayRequest(url,
				new Response.Listener<byte[]>() {
					@Override
					public void onResponse(byte[] response) {
						if (response != null) {
							try {

								// The previous advert's file, found by the saved name, is deleted
								// before the new bytes are stored, so only one advert image is
								// kept.
								String file_path = StorageUtils.getImagePath(PrefsUtils.getValue(SplashActivity.this, "advert", "splash"), SplashActivity.this);
								StorageUtils.deleteRecursive(file_path);
								String name = url.substring(url.lastIndexOf("/"), url.length());
								StorageUtils.saveImage(response, name, SplashActivity.this);
								// Saving the name lets later launches show this image from cache
								// or after a network error.
								PrefsUtils.putValue(SplashActivity.this, "advert", name);

								String read_image_path = StorageUtils.getImagePath(name,SplashActivity.this);
								FileInputStream fis = new FileInputStream(read_image_path);
								Bitmap bit;
								try {
									bit = BitmapFactory.decodeStream(fis);
								} finally {
									fis.close();
								}

								adImage.setImageBitmap(bit);

								// Stops the Timer fallback so only the HandlerCountDownTimer,
								// driven by splashDuration, closes the splash.
								cancelCountdown();
								countDown = new HandlerCountDownTimer(splashDuration, 1000, countdownHandler);
								countDown.start();

							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							// A null body means nothing can be shown, so the splash closes at
							// once.
							finishSplash();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							String name = PrefsUtils.getValue(SplashActivity.this, "advert", "splash");
							File file = FileCache.findFile(name, SplashActivity.this);
							if (file != null) {
								showAdvert(name);
							} else {
								finishSplash();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		requestQueue.add(downloadRequest);
	}
	
	/**
	 * @function 将用户与cid相绑定
	 * */
		private void bindPushClient(String userId,String client_id,String client_type){
		// Sends the user id, push client id and client type; the response is not acted on.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId",userId);
		params.put("clientId",client_id);
		params.put("clientType",client_type);
		bindRequest = new ProtocolRequest<ProtocolResultMsg>(this,
				"http://app.example/getui/getuiSdkUser.modi", params,
				ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {
					@Override
					public void onResponse(ProtocolResultMsg response) {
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

		requestQueue.add(bindRequest);
	}
	
	
	/**
	 * 处理传过来的消息类型
	 */
	private void handleMessageType(){
		// Maps the push type code to a screen, using messageValue as the key extra (coupon pool
		// id, URL or product id). Codes 4–7 and 11–13 open only when auto-login is on; "1" and
		// unknown codes open nothing.
		Bundle bundle = new Bundle();
		try {        		 
			if(messageType!=null && !messageType.equals("")){

				switch (messageType) {
				case "1"://消息类型为优惠券

					break;
				case "2"://消息类型为优惠券	

					bundle.putString("couponPoolId", messageValue);	
					showActivity(SplashActivity.this,DetailsFragment.class,bundle);		

					break;
				case "3"://消息类型为打开一个网页		

					bundle.putString("home_url", messageValue);
					showActivity(SplashActivity.this,WebActivity.class,bundle);

					break;
				case "4"://消息类型为优惠到账
					if(isAutoLogin()){                           
						showActivity(SplashActivity.this,UseCouponsActivity.class);
					}
					break;
				case "5"://消息类型为收益到账

					if(isAutoLogin()){ 		
						showActivity(SplashActivity.this,MyWalletActivity.class);	
					}
					break;
				case "6"://消息类型为分享赚钱到账

					if(isAutoLogin()){ 
						showActivity(SplashActivity.this,MyShareCouponActivity.class);	    					
					}
					break;
				case "7"://消息类型为提现

					if(isAutoLogin()){ 
						// The target screen reads the extra key "1" with value "3".
						bundle.putString("1", "3");
						showActivity(SplashActivity.this,Withdrawal_Fragment_Activity.class,bundle);	  
					}
					break;
				case "8"://消息类型为商品详情
					bundle.putString("sspid",messageValue);
					bundle.putString("sourceUserId","");
					bundle.putString("skuId", "");	 
					bundle.putString("source", "");
					showActivity(SplashActivity.this,ShopDetailActivity.class,bundle);		

					break;
				case "9"://消息类型为首页

					Session session = SessionManager.getInstance().getSession();
					session.openMain();
					break;
				case "10"://消息类型为消息

					Session msession = SessionManager.getInstance().getSession();
					msession.openNews();
					break;
				case "11"://消息类型为赚钱中心

					if(isAutoLogin()){ 
						showActivity(SplashActivity.this,CellShoppingActivity.class);	    
					}
					break;
				case "12"://消息类型为我的消息

					if(isAutoLogin()){ 
						showActivity(SplashActivity.this,MyNewsActivity.class);	    	
					}
					break;
				case "13"://消息类型为分享app

					if(isAutoLogin()){ 
						showActivity(SplashActivity.this,ShareAppActivity.class);	    
					}
					break;	 	 

				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Decodes the cached image named by name, shows it and starts the countdown from
	 * splashDuration; cancelCountdown then stops the Timer fallback. If the file is missing,
	 * nothing is shown and the Timer may still finish the splash.
	 */
	public void showAdvert(String name) {
		try {
			String read_image_path = StorageUtils.getImagePath(name, SplashActivity.this);
			FileInputStream fileInputStream = new FileInputStream(read_image_path);
			Bitmap bit;
			try {
				bit = BitmapFactory.decodeStream(fileInputStream);
			} finally {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			adImage.setImageBitmap(bit);

			countDown = new HandlerCountDownTimer(splashDuration, 1000, countdownHandler);
			countDown.start();
			cancelCountdown();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes these keys so they can't leave the splash early; other keys go
		// to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_STAR:
		case KeyEvent.KEYCODE_SYM:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//用于友盟统计
		com.b.a.b_2.b(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//用于友盟统计
		com.b.a.b_2.a(this);
	}

	@Override
	public void onDestroy() {
		// Pending countdownHandler messages are removed so a late tick or finish message can't act
		// on the destroyed activity.
		super.onDestroy();
		try {
			cancelCountdown();
			if (loginRequest != null) {
				loginRequest.cancel();			  
			}
			if (advertRequest != null) {
				advertRequest.cancel();
			}
			if (downloadRequest != null) {
				downloadRequest.cancel();
			}
			if (countDown != null) {
				countDown.cancel();
			}
			countdownHandler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
			e.printStackTrace();
		}		 
	}
	
	//create a task for advertisement time consume.
	public void createCountdownTask(){
		// The task runs on the Timer's background thread, so it only touches the counter and posts
		// to countdownHandler, which does the UI work on the main thread.
		countdownTask = new TimerTask(){

			@Override
			public void run() {
				secondsLeft--;
				if (secondsLeft == 0) {
					cancelCountdown();  
					countdownHandler.sendEmptyMessage(2);
				}
			}
		};
	}
	
	//cancel a task for countdown
	public void cancelCountdown(){
		// A cancelled Timer can't be scheduled again, so it is set to null; repeat calls then do
		// nothing.
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (countdownTask != null) {
				countdownTask.cancel();
				countdownTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @ensure 得到友盟渠道名称
	 * @param context
	 * @param key
	 * @return
	 */
	private static String getMetaData(Context context,String key) {
		// Returns the manifest meta-data value for key as a string, or null if the key is absent
		// or the lookup throws (for example when there is no meta-data bundle).
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = appInfo.metaData.get(key);
			if (value != null) {
				return value.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
