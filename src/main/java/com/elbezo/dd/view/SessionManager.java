/*
 * Keeps one process-wide instance tied to the application object, owning a Session, a login
 * Callback, an empty CartListener and one editor on the private "session" preferences file.
 * Session.bindUser writes through getInstance().getStore(), so both share that editor. The
 * callback's refresh and returnHome act on the home activity only while ActivityTracker reports
 * one.
 */
package com.elbezo.dd.view;

import android.content.Context;
import android.content.SharedPreferences;

import com.elbezo.dd.view.components.DDApplication;

/**
 * 会话管理：当前会话与保存会话数据的 "session" 配置文件。
 */
public class SessionManager {

	private static SessionManager instance;
	private final Context context;
	private final Session session;
	private SharedPreferences.Editor store;

	/** 登录状态变化时通知主界面 */
	public interface Callback {
		void onLogin(String token, String userId);

		void refresh();

		void returnHome();
	}

	/** 购物车内容变化时通知购物车界面 */
	public interface CartListener {
		void refreshCart();

		void refreshLocalCart();
	}

	/** 主界面（底部标签页）响应登录与返回首页 */
	private final Callback callback = new Callback() {
		@Override
		public void onLogin(String token, String userId) {
			session.bindUser(userId, userId);
		}

		@Override
		public void refresh() {
			HomeFragmentActivity home = ActivityTracker.getInstance().getHomeActivity();
			if (home != null) {
				// The cast holds because getInstance always builds with
				// DDApplication.getInstance().
				home.fetchPoints(((DDApplication) context).getUid());
			}
		}

		@Override
		public void returnHome() {
			HomeFragmentActivity home = ActivityTracker.getInstance().getHomeActivity();
			if (home != null) {
				home.selectHomeTabDelayed();
			}
		}
	};

	/** 购物车界面每次显示时都会重新加载，这里无需另外刷新 */
	private final CartListener cartListener = new CartListener() {
		@Override
		public void refreshCart() {
		}

		@Override
		public void refreshLocalCart() {
		}
	};

	private SessionManager(Context context) {
		this.context = context;
		this.session = new Session(context);
	}

	public static synchronized SessionManager getInstance() {
		Context context = DDApplication.getInstance();
		// A different application object gets a new manager, with its own Session and no cached
		// editor.
		if (instance == null || instance.context != context) {
			instance = new SessionManager(context);
		}
		return instance;
	}

	public Callback getCallback() {
		return callback;
	}

	public CartListener getCartListener() {
		return cartListener;
	}

	public Session getSession() {
		return session;
	}

	/** 会话数据的编辑器；修改在 commit() 后保存 */
	public SharedPreferences.Editor getStore() {
		// Created once and kept, so edits from several callers pile up until one of them calls
		// commit().
		if (store == null) {
			store = context.getSharedPreferences("session", Context.MODE_PRIVATE).edit();
		}
		return store;
	}
}
