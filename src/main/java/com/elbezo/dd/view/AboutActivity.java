/*
 * Shows the about screen with the installed version and links to the welcome, registration
 * agreement and privacy pages, and lets the user ask the server whether a newer version exists.
 * Tapping the version row posts a check request. A success reply carrying a version newer than the
 * installed one opens an update dialog; otherwise a toast says the app is current. Accepting the
 * update opens the download address, then finishes this screen, MoreActivity.instance and the
 * tracked home activity. The request queue created in onCreate is stopped in onDestroy, after any
 * pending check is cancelled.
 */
package com.elbezo.dd.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.stats.agent.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.common.ActivityUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolVersionMsg;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {
	private RequestQueue requestQueue;
	private ImageView backButton;
	private TextView versionText;// 版本号
	private String versionName;// 当前软件版本号
	private String currentVersion;// 服务器软件版本号
	private String updateRemark;// 更新内容
	private int screenWidth;
	private int screenHeight;
	/**
	 * Static handle to the live instance. onDestroy clears it only when it still points at this
	 * instance, so a newer instance that has already replaced it is kept.
	 */
	public static AboutActivity currentActivity = null;
	private ProtocolRequest<ProtocolVersionMsg> versionRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		currentActivity = this;
		// One queue per screen; onDestroy stops it, so it must not be shared beyond this activity.
		this.requestQueue = Volley.newRequestQueue(this);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		// Screen size is stored here because showUpdateDialog sizes its window as fractions of
		// these values.
		screenWidth = d.getWidth();
		screenHeight = d.getHeight();
		this.initNotificationManager();
	}

	DebouncedClickListener clickListener = new DebouncedClickListener() {
		
		@Override
		public void onDebouncedClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				exit();
				break;
			case R.id.welcome_layout://欢迎页
				PageTracker.onEvent(AboutActivity.this, "Welcome_page");
				showActivity(AboutActivity.this, WelcomeActivity.class);
				break;
			case R.id.re_agreement_layout://注册协议
				PageTracker.onEvent(AboutActivity.this, "registration_agreement");
				showActivity(AboutActivity.this, Re_agreement_Activity.class);
				break;
			case R.id.privacy_layout://隐私声明
				PageTracker.onEvent(AboutActivity.this, "Privacy_statement");
				showActivity(AboutActivity.this, Privacy_Activity.class);
				break;
			case R.id.version_layout://版本号
				// Sends an empty userId with type "1"; this screen has no user context.
				checkVersion("","1");
				break;
			}
		}
	};
	
	private void initNotificationManager() {
		versionName = ActivityUtils.getVersionName(this);
		this.backButton = (ImageView) this.findViewById(R.id.back);
		this.versionText = (TextView) this.findViewById(R.id.about_version);
		LinearLayout welcome_layout = (LinearLayout) findViewById(R.id.welcome_layout);
		LinearLayout version_layout = (LinearLayout) findViewById(R.id.version_layout);
		LinearLayout re_agreement_layout = (LinearLayout) findViewById(R.id.re_agreement_layout);
		LinearLayout privacy_layout = (LinearLayout) findViewById(R.id.privacy_layout);
		this.backButton.setOnClickListener(clickListener);
		welcome_layout.setOnClickListener(clickListener);
		privacy_layout.setOnClickListener(clickListener);
		re_agreement_layout.setOnClickListener(clickListener);
		version_layout.setOnClickListener(clickListener);
		this.versionText.setText(getResources()
				.getString(R.string.app_referred)
				+ versionName);
	}

	/**
	 * 检测当前服务器版本号
	 */
	private void checkVersion(String userId, String type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("type", type);
		this.versionRequest = new ProtocolRequest<ProtocolVersionMsg>(
				this,
				"https://c.service.example/index/isForce.modi",
				params,
				ProtocolVersionMsg.class,
				new Response.Listener<ProtocolVersionMsg>() {
					@Override
					public void onResponse(ProtocolVersionMsg response) {
						if (response != null) {
							// Only result code "1" is handled; any other code, or a null response,
							// shows nothing to the user.
							if (response.getResultCode().equals("1")) {
								currentVersion = response.getVersion();
								updateRemark = response.getRemark();
								// A negative result means the installed version is older than the
								// server's, e.g. installed "1.2.9" against server "1.2.10" gives
								// -1 and opens the dialog. Equal or newer versions show the
								// up-to-date toast.
								if (compareVersions(ActivityUtils.getVersionName(
										AboutActivity.this),
												currentVersion) < 0) {
									showUpdateDialog();
								} else {
									ToastUtil.show(AboutActivity.this, R.string.version_new);
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error, AboutActivity.this);
						// Only these three error keys produce a toast; any other key, or null,
						// fails silently.
						if (errormsg != null) {  
								// 服务端错误提示
								if (errormsg.equals("generic_error")) {
									ToastUtil.show(AboutActivity.this, R.string.network_error);
								}
								if (errormsg.equals("no_internet")) {
									ToastUtil.show(AboutActivity.this, R.string.unnetwork_connection);
								}
								if (errormsg.equals("generic_server_down")) {
									ToastUtil.show(AboutActivity.this, R.string.network_slow);
								}
						 }
					
					}
				});
		requestQueue.add(versionRequest);
	}

	/**
	 * Compares dotted version strings part by part as numbers, treating a missing part as 0. For
	 * "1.2.10" against "1.2.9", the first two parts match and 10 > 9, so it returns 1. For "1.2"
	 * against "1.2.0", the third part is 0 on both sides, so it returns 0.
	 */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? parseVersionPart(x[i]) : 0;
			long q = i < y.length ? parseVersionPart(y[i]) : 0;
			if (p != q) {
				// Returns as soon as one part differs, so later parts never override an earlier
				// difference.
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static long parseVersionPart(String s) {
		// Drops every non-digit before parsing: "3b" reads as 3 and "beta" as 0. A digit run too
		// long for a long makes parseLong throw NumberFormatException.
		String d = s.replaceAll("\\D", "");
		return d.isEmpty() ? 0 : Long.parseLong(d);
	}

	/**
	 * 版本升级的提示dailog
	 */
	private void showUpdateDialog() {
		ActivityUtils.getVersionName(this);
		final View layout = LayoutInflater.from(this).inflate(
				R.layout.version_dialog, null);
		final TextView conner_sure = (TextView) layout
				.findViewById(R.id.conner_sure);
		final TextView version = (TextView) layout.findViewById(R.id.version);
		final TextView version_msg = (TextView) layout
				.findViewById(R.id.version_msg);
		final TextView conner_cancel = (TextView) layout
				.findViewById(R.id.conner_cancel);
		version.setText(getResources().getString(R.string.version)
				+ currentVersion
				+ getResources().getString(R.string.version_code));
		version_msg.setText(updateRemark);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		// Neither back nor an outside touch closes the dialog, so only its two buttons can dismiss
		// it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		// With a 1080×1920 screen, the dialog window becomes 810 wide and 640 high.
		params.height = (int) (this.screenHeight / 3.0);
		params.width = (int) (this.screenWidth * 0.75);
		dialog.getWindow().setAttributes(params);
		// The content is set after show() because showing an AlertDialog installs its own layout,
		// which would replace a view set earlier.
		dialog.getWindow().setContentView(layout);
		conner_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://c.service.example/download/apk/1/1");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// After the download link opens in a viewer, this screen, the More screen and the
				// home activity are all finished. MoreActivity.instance and the home activity must
				// therefore still exist at that point.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				dialog.dismiss();
				finish();
				MoreActivity.instance.finish();
				ActivityTracker.getInstance().getHomeActivity().finish();
			}
		});
		conner_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and resume are paired with page end and pause in onPause under the same page
		// name.
		PageTracker.onPageStart("AboutActivity");
		PageTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd("AboutActivity");
		PageTracker.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (versionRequest != null) {
			versionRequest.cancel();
		}
		// Cancelling the request first keeps its listeners from running against this destroyed
		// activity.
		requestQueue.stop();
		if (currentActivity == this) {
			currentActivity = null;
		}
	}
}
