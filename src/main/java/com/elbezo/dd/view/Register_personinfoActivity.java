/*
 * Collects a nickname and an optional avatar, registers the account with the mobile, password and
 * verification data passed in by the previous screen, and then logs in. onCreate reads the intent
 * extras and wires the views, and every click goes through one debounced listener. The avatar
 * comes from the gallery or the camera, is cropped, and is kept as headBitmap. When the register
 * button is pressed with an avatar, the bitmap is saved to a file and uploaded, and the returned
 * URL is fed into register. Without an avatar, register is called directly with an empty icon. A
 * successful registration triggers login, which fills the application object, persists it, and
 * then binds the push client id.
 */
package com.elbezo.dd.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.analytics.agent.PageTracker;
import com.getui.demo.PushDemoReceiver;
import com.elbezo.dd.R;
import com.elbezo.dd.account.UserDao;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.helper.ImageSaver;
import com.elbezo.dd.http.MultipartRequest;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolLogin;
import com.elbezo.dd.http.protocols.ProtocolMessageSms;
import com.elbezo.dd.http.protocols.ProtocolPhotoResultMsg;
import com.elbezo.dd.http.protocols.ProtocolRegister;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.view.components.CircleImageView1;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;
import com.elbezo.dd.widget.InputLimiter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注册个人信息页面
 */
public class Register_personinfoActivity extends BaseActivity implements
		OnTouchListener {
	/**
	 * Read from the edit text only when the register button passes validation; the upload callback
	 * reads this field again when it calls register.
	 */
	private String nickName;//昵称
	private String mobile; // 手机号码
	/**
	 * Passed to register and to login, and written into the application object after a successful
	 * login.
	 */
	private String password; // 密码
	private String validateCode; //验证码
	private String validateId;//验证码ID

	/**
	 * Path returned by ImageSaver.saveBitmap for the copy of the avatar that gets uploaded.
	 */
	private String headIconPath;//头像保存路径
	/**
	 * Stays "" when no avatar was chosen, so register then sends an empty headIcon; an upload
	 * response without an icon resets it to "".
	 */
	private String uploadedHeadIcon = ""; // 上传后的头像URL
	/**
	 * Points at the same temp_photo.jpg location that the camera intent was told to write to.
	 */
	private File photoFile;
	private String recommendedCode;//推荐码
	/**
	 * 60 * 1000 = 60000 milliseconds, which is one minute.
	 */
	public static long smsCountdownMillis = 60 * 1000;

	private RequestQueue requestQueue;
	private DDApplication app;
	private ImageView backView;
	private LinearLayout registerLayout,headLayout;
	private EditText nickNameEdit;
	private Dialog photoDialog;
	private CircleImageView1 headIconView;
	/**
	 * Set only by a successful crop result (request code 3); null means no avatar was picked. It
	 * is recycled in onDestroy.
	 */
	private Bitmap headBitmap;
	private Button registerButton;// 注册按钮

	/**
	 * The requests are kept in fields so that onDestroy can cancel whichever ones were created.
	 */
	private ProtocolRequest<ProtocolRegister> registerRequest;
	private ProtocolRequest<ProtocolResultMsg> bindPushRequest;
	private ProtocolRequest<ProtocolLogin> loginRequest;
	private ProtocolRequest<ProtocolMessageSms> smsRequest;
	private ProtocolRequest<ProtocolResultMsg> resultRequest;
	private MultipartRequest<ProtocolPhotoResultMsg> uploadRequest;

	private InputMethodManager inputMethodManager;// 软键盘管理器
	private int headWidth;

	/**
	 * Guards measureHeadLayout so the width is read on the first focus change only.
	 */
	private boolean layoutMeasured = false;
	private List<Integer> intList = new ArrayList<Integer>();
	private List<String> stringList = new ArrayList<String>();
	private int counter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_personinformation);
		app = (DDApplication) getApplication(); // 全局变量
		// If the intent has no extras, getExtras returns null, the exception is caught, and all
		// five fields stay null; they are then sent as null parameters to register.
		try {
			Bundle extras = getIntent().getExtras();
			mobile = extras.getString("phone"); // phone
			password = extras.getString("loginPassword"); // loginpassword
			validateCode = extras.getString("validateCode1");// verificationcode
			validateId = extras.getString("validateId");
			recommendedCode = extras.getString("recommend");
		} catch (Exception e) {
			e.printStackTrace();
		}
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window resizes for the keyboard instead of panning, and the keyboard starts hidden
		// even though the nickname field can take focus.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		requestQueue = Volley.newRequestQueue(this);
		// Must run after setContentView, because it looks up views in that layout.
		initNotificationManager();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// getCurrentFocus can return null when no view has focus; the resulting exception is
		// caught so that onPause still completes.
		try {
			PageTracker.onPageEnd("Register_personinfoActivity");
			PageTracker.onPause(this);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initNotificationManager() {
		registerLayout = (LinearLayout) this.findViewById(R.id.register_layout);
		headLayout = (LinearLayout) this.findViewById(R.id.head_layout);
		backView = (ImageView) this.findViewById(R.id.back);
		headIconView = (CircleImageView1) this.findViewById(R.id.headicon);
		nickNameEdit = (EditText) this.findViewById(R.id.nickname);
		// Passes 12 and the field's current text to InputLimiter for the nickname field.
		InputLimiter.limit(this,nickNameEdit,12,nickNameEdit.getText().toString());
		registerButton = (Button) this.findViewById(R.id.register_bt);
		// Back, register and avatar share one listener that switches on the view id; the dialog
		// buttons are added to it later in showPhotoDialog.
		backView.setOnClickListener(clickListener);
		registerButton.setOnClickListener(clickListener);
		headIconView.setOnClickListener(clickListener);
		// Touching the outer layout hides the keyboard through onTouch below.
		registerLayout.setOnTouchListener(this);
		headIconView.setBackgroundResource(R.drawable.head_portrait120);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 仅在首次获得焦点时测量布局宽度
		if (!layoutMeasured) {
			measureHeadLayout();
			layoutMeasured = true;
		}
	}

	private void measureHeadLayout() {
		headWidth = headLayout.getWidth();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true only when the keyboard was actually hidden, which consumes the touch;
		// otherwise it returns false, or false after a caught exception when nothing has focus,
		// and the touch continues.
		boolean isHidden = false;
		try {
			isHidden = inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isHidden;
	}

	/**
	 * Request codes 1 (camera), 2 (gallery) and 3 (crop) must match the branches in
	 * onActivityResult.
	 */
	DebouncedClickListener clickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			switch (v.getId()) {
			case R.id.back: // 返回
				exit();
				break;
			case R.id.photo:// 相册
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, 2);
				break;
			case R.id.camera:// 拍照
				Intent intentCamera = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// When storage is not mounted, the camera gets no output file, and the
				// request-code-1 branch of onActivityResult then only shows the missing-card
				// toast.
				if (isSdCardMounted()) {
					intentCamera.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(),
									"temp_photo.jpg")));
				}
				startActivityForResult(intentCamera, 1);
				break;
			case R.id.cancel:
				photoDialog.dismiss();
				break;
			case R.id.headicon:// 头像
				showPhotoDialog();
				break;
			case R.id.register_bt:
				// Checks run in order and only the first failure is shown; for example, "a" is not
				// empty but has length 1, so only nickname_length appears.
				nickName = nickNameEdit.getText().toString();
				if (StringUtils.isEmpty(nickName)) {
					showToast(R.string.nickname_unnull);
				} else if (nickName.length() < 2) {
					showToast(R.string.nickname_length);
				} else if (!StringUtils.hasNoSpecialChars(nickName)) {
					showToast(R.string.nickname_special);
				}else {
					if (headBitmap != null) {
						try {
							// Saves an ARGB_8888 immutable copy of the bitmap. The loading
							// indicator is shown only after the save succeeds, so a storage
							// failure shows the card toast without leaving a spinner up.
							headIconPath = ImageSaver.saveBitmap(headBitmap.copy(Bitmap.Config.ARGB_8888, false));
							File file = new File(headIconPath);
							showLoading();
							uploadHeadIcon(file);
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showToast(Register_personinfoActivity.this, R.string.unfind_sdcard);
						}
					} else {
						// The no-avatar path: uploadedHeadIcon is still "" here.
						register(nickName, uploadedHeadIcon, mobile,validateCode, password, validateId ,
								 recommendedCode);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	private void register(String nickName, String headIcon, String mobile,
			String validateCode, String password,String validateId ,String recommendedCode) {
		// Every value goes into the map even when it is null; the keys are the field names the
		// register endpoint reads.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("nickName", nickName);
		params.put("headIcon", headIcon);
		params.put("mobile", mobile);
		params.put("validateCode", validateCode);
		params.put("password", password);
		params.put("validateId", validateId);
		params.put("recommendedCode", recommendedCode);
		registerRequest = new ProtocolRequest<ProtocolRegister>(this,
				"https://c.service.example/user/register.modi", params, ProtocolRegister.class,
				new Listener<ProtocolRegister>() {
					@Override
					public void onResponse(ProtocolRegister response) {
						handleRegisterResponse(response);
					}
					public void handleRegisterResponse(
							ProtocolRegister response) {
						dismissLoading();
						if (response != null) {
							// "1" is the success code. login is started before this screen
							// finishes, so its response arrives after exit and is handled by the
							// listener that login creates.
							if (response.getResultCode().equals("1")) {
								// 注册成功后登录
								login(mobile, password);
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								exit();
								overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
							} else {
								// Any other code shows the server's own message. A null response
								// only dismisses the loading indicator.
								ToastUtil.showToast(Register_personinfoActivity.this, response.getResultMsg());
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						// ErrorMessages maps the Volley error to a key; only these three keys
						// produce a toast, and any other key or a null key shows nothing.
						String errormsg = ErrorMessages.getErrorMessage(error,Register_personinfoActivity.this);
	                    if (errormsg != null) {
	                        if(errormsg.equals("generic_error")){
	                            ToastUtil.showToast(Register_personinfoActivity.this, R.string.network_error);
	                        }
	                        if(errormsg.equals("no_internet")){
	                            ToastUtil.showToast(Register_personinfoActivity.this, R.string.unnetwork_connection);
	                        }
	                         
	                        if(errormsg.equals("generic_server_down")){
	                            ToastUtil.showToast(Register_personinfoActivity.this, R.string.network_slow);
	                        }
	                    }
					}
				});
		requestQueue.add(registerRequest);
	}

	/**
	 * Registers this device's push client id against the user; "1" is the clientType value sent
	 * from login. Failures are ignored by the empty error listener.
	 */
	private void bindPushClient(String userId, String clientId, String clientType) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("clientId", clientId);
		params.put("clientType", clientType);
		bindPushRequest = new ProtocolRequest<ProtocolResultMsg>(this, "http://c.service.example/getui/getuiSdkUser.modi", params, ProtocolResultMsg.class,
				new Listener<ProtocolResultMsg>() {
					@Override
					public void onResponse(ProtocolResultMsg response) {
						handleBindPushResponse(response);
					}

					public void handleBindPushResponse(ProtocolResultMsg response) {
						if (response != null) {
							if (response.getResultCode().equals("1")) {// 成功
								ToastUtil.showToast(Register_personinfoActivity.this, response.getResultMsg());
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		requestQueue.add(bindPushRequest);
	}

	private void login(String mobile, String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("password", password);
		loginRequest = new ProtocolRequest<ProtocolLogin>(this,"https://c.service.example/user/login.modi", params, ProtocolLogin.class,
				new Listener<ProtocolLogin>() {
					@Override
					public void onResponse(ProtocolLogin response) {
						handleLoginResponse(response);
					}

					public void handleLoginResponse(ProtocolLogin response) {
						if (response != null) {
							// The server message is shown whether or not the login succeeded.
							ToastUtil.showToast(Register_personinfoActivity.this, response.getResultMsg());
							try {
								if (response.getResultCode().equals("1")) {// 成功
									if(app != null){
										app.setUserId(response.getUserId());
										// Mobile and password come from this activity's fields,
										// not from the response; every other value is copied from
										// the response.
										app.setMobile(Register_personinfoActivity.this.mobile);
										app.setNickName(response.getNickName());
										app.setHeadIcon(response.getHeadIcon());
										app.setJob(response.getJob());
										app.setLevel(response.getLevel());
										app.setUserLevel(response.getUserLevel());
										app.setHonor(response.getHonor());
										app.setFocusCount(response.getFocusCount());
										app.setFocusCount(response.getFocusCount());
										app.setFansCount(response.getFansCount());
										app.setPassword(Register_personinfoActivity.this.password);
										app.setRecommendedCode(response.getRecommendedCode());
										app.setLoggedIn(true);
										setAutoLogin(true);
										// Persists the filled application object after the
										// logged-in and auto-login flags are set, so that the
										// saved copy carries them.
										UserDao.save(Register_personinfoActivity.this, app);
										// Asks the tracked home activity to load points for the
										// new user. Any exception here or above skips
										// bindPushClient, because the whole block shares one try.
										ActivityTracker.getInstance().getHomeActivity().fetchPoints(response.getUserId());
									}
									bindPushClient(app.getUid(), PushDemoReceiver.getClientId(), "1");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showToast(Register_personinfoActivity.this, R.string.network_error);
					}
				});
		requestQueue.add(loginRequest);
	}

	// 显示选择头像对话框
	private void showPhotoDialog() {
		// Each call builds a new dialog and overwrites photoDialog; the cancel button and a
		// successful crop dismiss whichever dialog that field holds.
		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(R.layout.photo_choose_dialog, null);
		Button photo = (Button) view.findViewById(R.id.photo);
		Button camera = (Button) view.findViewById(R.id.camera);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		photo.setOnClickListener(clickListener);
		camera.setOnClickListener(clickListener);
		cancel.setOnClickListener(clickListener);

		photoDialog = new Dialog(this, R.style.transparentFrameWindowStyle); // 设置dialog样式
		photoDialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = photoDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the full display height puts the dialog at the bottom of the screen, and
		// the full-width, wrap-height parameters make it a bottom sheet.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Applies the edited attributes to the dialog window before show.
		photoDialog.onWindowAttributesChanged(wl);
		photoDialog.setCanceledOnTouchOutside(true);
		photoDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery result: it needs both non-null data and RESULT_OK before the picked URI is
		// passed to cropping.
		if (requestCode == 2) {
			// 处理结果
			if (data != null) {
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					cropImage(uri);
				}
			}
		} else if (requestCode == 1) { // 拍照
			// Camera result: the image is read back from the fixed temp file rather than from the
			// intent data, which is why the mounted check repeats here.
			if (isSdCardMounted()) {
				if (resultCode == RESULT_OK) {
					photoFile = new File(Environment
							.getExternalStorageDirectory(), "temp_photo.jpg");
					cropImage(Uri.fromFile(photoFile));
				}
			} else {
				ToastUtil.showToast(this, R.string.unfind_sdcard);
			}
		} else if (requestCode == 3) { // 取得裁剪后的图片
			if (resultCode == RESULT_OK) {
				try {
					// A successful crop closes the chooser dialog. A null data intent throws here,
					// and that is caught, leaving headBitmap unchanged.
					photoDialog.dismiss();
					headBitmap = (Bitmap) data.getParcelableExtra("data");
					headIconView.setImageBitmap(headBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 裁剪图片
	private void cropImage(Uri uri) {
		// Asks a crop activity for a 1:1 square scaled to 100 by 100 pixels. return-data makes the
		// bitmap come back in the result intent under "data", which request code 3 reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// x:y=1:1
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	private boolean isSdCardMounted() {
		// Returns true only for MEDIA_MOUNTED; states such as read-only or removed give false.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	public void uploadHeadIcon(File file) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The file is passed to MultipartRequest separately; this map carries only an empty-key
		// entry.
		params.put("", null);
		uploadRequest = new MultipartRequest<ProtocolPhotoResultMsg>(this, "http://c.service.example/user/upLoadHeadicon.modi", file, params,
				ProtocolPhotoResultMsg.class, new Listener<ProtocolPhotoResultMsg>() {
					@Override
					public void onResponse(ProtocolPhotoResultMsg response) {
						handleUploadResponse(response);
					}

					public void handleUploadResponse(ProtocolPhotoResultMsg response) {
						// A non-null icon URL chains straight into register while the loading
						// indicator stays up; register's own response or error listener dismisses
						// it later.
						String icon = response.getHeadIcon();
						if (icon != null) {
							uploadedHeadIcon = icon;
							register(nickName, uploadedHeadIcon, mobile,validateCode, password,validateId , recommendedCode);
						} else {
							// Clears any earlier URL so that a retry without a new upload does not
							// reuse a stale icon.
							uploadedHeadIcon = "";
							dismissLoading();
							ToastUtil.showToast(Register_personinfoActivity.this, R.string.network_error);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						// The same error-key-to-toast mapping as in register.
						String errormsg = ErrorMessages.getErrorMessage(error,Register_personinfoActivity.this);
	                    if (errormsg != null) {
	                        if(errormsg.equals("generic_error")){
	                            ToastUtil.showToast(Register_personinfoActivity.this, R.string.network_error);
	                        }
	                        if(errormsg.equals("no_internet")){
	                            ToastUtil.showToast(Register_personinfoActivity.this, R.string.unnetwork_connection);
	                        }
	                         
	                        if(errormsg.equals("generic_server_down")){
	                            ToastUtil.showToast(Register_personinfoActivity.this, R.string.network_slow);
	                        }
	                    }						
					}
				});
		requestQueue.add(uploadRequest);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPageEnd and onPause in onPause, so each visible period is tracked once.
		PageTracker.onPageStart("Register_personinfoActivity");
		PageTracker.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Volley does not deliver responses for cancelled requests, so these callbacks cannot run
		// against the destroyed activity.
		if (registerRequest != null) {
			registerRequest.cancel();
		}
		// The login request is cancelled only when destruction is not caused by finishing, as
		// happens on a configuration change.
		if (loginRequest != null && !isFinishing()) { // the login sent after a registration answers after this screen has closed
			loginRequest.cancel();
		}
		if (smsRequest != null) {
			smsRequest.cancel();
		}
		if (resultRequest != null) {
			resultRequest.cancel();
		}
		if (uploadRequest != null) {
			uploadRequest.cancel();
		}
		// The bitmap is recycled only if it was not already recycled; the uploaded file was
		// written from a separate copy made with copy().
		if (headBitmap != null && !headBitmap.isRecycled()) {
			headBitmap.recycle();
			headBitmap = null;
		}
	}
}
