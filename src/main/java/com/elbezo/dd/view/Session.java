/*
 * Opens the login, home and news screens from a stored context, and records the user ids in the
 * shared session preferences.
 */
package com.elbezo.dd.view;

import android.content.Context;
import android.content.Intent;

/**
 * 当前会话：绑定登录用户，并打开登录、主页、消息等界面。
 */
public class Session {

	private final Context context;

	Session(Context context) {
		this.context = context;
	}

	/** 记录本地保存的用户与服务端返回的用户 */
	public void bindUser(String userId, String serverUserId) {
		SessionManager.getInstance().getStore().putString("userId", userId)
				.putString("serverUserId", serverUserId).commit();
	}

	public void openLogin() {
		open(LoginActivity.class);
	}

	public void openMain() {
		open(HomeFragmentActivity.class);
	}

	public void openNews() {
		open(MyNewsActivity.class);
	}

	private void open(Class<?> target) {
		Intent intent = new Intent(context, target);
		// Required when starting from a non-activity context; SessionManager passes the
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
