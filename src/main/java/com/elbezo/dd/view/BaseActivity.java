/*
 * Base activity that registers each instance with a shared ActivityCollector from construction to
 * destruction. It also offers helpers for finishing or starting activities, showing toasts,
 * showing a single loading dialog and keeping an auto-login flag in the default shared
 * preferences. onCreate adds the activity to the collector and loads the stored users; exit and
 * onDestroy remove it. When instance state is saved, the first stored user's fields go into the
 * Bundle, and on restore they are copied back into the DDApplication object.
 */
package com.elbezo.dd.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.elbezo.dd.account.User;
import com.elbezo.dd.account.UserDao;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.LoadingDialog;
import com.elbezo.dd.widget.SearchOrBackKeyListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 活动超类
 */
public class BaseActivity extends Activity {

	/**
	 * Preference key for the flag written by setAutoLogin and read by isAutoLogin.
	 */
	public static final String AUTO_LOGIN = "AUTO_LOGIN1";
	public NotificationManager mNotificationManager;
	/**
	 * Obtained in the constructor, so it exists before onCreate and during every lifecycle
	 * callback.
	 */
	private ActivityCollector collector;
	private DDApplication app;
	private User currentUser;
	/**
	 * Replaced in onCreate by the users read from UserDao; onSaveInstanceState reads only its
	 * first entry.
	 */
	private List<User> userList = new ArrayList<User>();

	/** 加载动画 */
	private LoadingDialog loadingDialog;

	public BaseActivity() {
		super();
		collector = ActivityCollector.getInstance(this);
	}

	@Override
	protected void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);
		// Registered only once the activity is being created, not in the constructor.
		collector.addActivity(this);
		this.app = (DDApplication) this.getApplication();
		this.userList = UserDao.list(this);
		initNotificationManager();
	}

	private void initNotificationManager() {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		collector.removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	/** 完全退出程序 */
	public void allExit() {
		this.collector.finishAllExcept(null);
		this.collector.exitApp();
	}

	public void finishAllActivity() {
		collector.finishAllExcept(null);
	}

	/** 关闭指定类的Activity */
	public void finishSingleActivityByClass(Class<?> activityClass) {
		collector.finishActivity(activityClass);
	}

	/** 关闭除bActivity以外的其他的Activity */
	public void finishAllActivity(Activity bActivity) {
		collector.finishAllExcept(bActivity);
	}

	/** 退出当前活动 */
	public void exit() {
		// The activity leaves the collector before finishing; onDestroy calls removeActivity again
		// later.
		this.collector.removeActivity(this);
		this.finish();
	}

	/**
	 * 通用查询
	 */
	public void query(String action, String data) {
	}

	/**
	 * 点击返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		// False is returned for every key after back has been handled, and super.onKeyDown is not
		// called, so the framework's default key handling does not run here.
		return false;
	}

	public String toString() {
		String className = getClass().getName();
		// Strips the package, so "com.elbezo.dd.view.BaseActivity" gives "BaseActivity"; the > 0
		// test keeps names without a package as they are.
		if (className.lastIndexOf(".") > 0)
			className = className.substring(
					className.lastIndexOf(".") + 1, className.length());
		return className;
	}

	/**
	 * 将标志位写入文件
	 *
	 * @param autoLogin
	 */
	public void setAutoLogin(boolean autoLogin) {
		SharedPreferences ps = PreferenceManager
				.getDefaultSharedPreferences(this);
		// commit() writes to disk synchronously on the calling thread.
		ps.edit().putBoolean(AUTO_LOGIN, autoLogin).commit();
	}

	/**
	 * 往配置文件中获取自动登录标记
	 */
	public boolean isAutoLogin() {
		// Gives false when the flag has never been written.
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				AUTO_LOGIN, false);
	}

	/**
	 * 启动指定类的Activity
	 *
	 * @param context
	 *            上下文
	 * @param target
	 *            目标类
	 */
	public static void showActivity(Context context, Class<?> target) {
		showActivity(context, target, null);
	}

	/**
	 * 启动指定类的Activity 并且有携带数据
	 */
	public static void showActivity(Context context, Class<?> target,
			Bundle bundle) {
		Intent intent = new Intent(context, target);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	public static void showActivityForResult(Context context, Class<?> target,
			int requestCode) {
		showActivityForResult(context, target, null, requestCode);
	}

	/**
	 * The context must be an Activity; any other Context fails the cast with a ClassCastException.
	 */
	public static void showActivityForResult(Context context, Class<?> target,
			Bundle bundle, int requestCode) {
		Intent intent = new Intent(context, target);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/**
	 * 显示文本
	 *
	 * @param str
	 */
	public void showToast(String str) {
		ToastUtil.show(this, str);
	}

	/**
	 * 显示文本 - 消息ID
	 */
	public void showToast(int messageID) {
		ToastUtil.show(this, messageID);
	}

	/**
	 * 加载动画 - 未定义文本
	 */
	public void showLoading() {
		showLoading(null);
	}

	/**
	 * 加载动画 - 自定义文本
	 */
	public void showLoading(String loadingText) {
		try {
			// The dialog is created once with the text from that first call; later texts are
			// ignored until dismissLoading clears the field.
			if (this.loadingDialog == null) {
				this.loadingDialog = new LoadingDialog(this, loadingText);
				this.loadingDialog.setOnKeyListener(new SearchOrBackKeyListener());
			}
			if (!this.loadingDialog.isShowing()) {
				this.loadingDialog.show();
			} else {
				// Calling showLoading while the dialog is already showing closes it instead, so
				// two calls in a row toggle it off.
				this.dismissLoading();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// An empty user list throws IndexOutOfBoundsException here; the catch lets the state
			// be saved without any user fields.
			this.currentUser = this.userList.get(0);
			if (this.currentUser != null) {
				outState.putString("userId", this.currentUser.getUserId());
				outState.putString("mobile", this.currentUser.getMobile());
				outState.putString("password", this.currentUser.getPassword());
				outState.putString("nickName", this.currentUser.getNickName());
				outState.putString("headIcon", this.currentUser.getHeadIcon());
				outState.putString("job", this.currentUser.getJob());
				outState.putString("level", this.currentUser.getLevel());
				outState.putString("userLevel", this.currentUser.getUserLevel());
				outState.putString("honor", this.currentUser.getHonor());
				outState.putString("focusCount", this.currentUser.getExtraOne());
				outState.putString("fansCount", this.currentUser.getExtraTwo());
				outState.putString("shareCount",
						this.currentUser.getExtraThree());
				outState.putString("recommendedCode", this.currentUser.getRecommendedCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// On restore, each saved value is written into the DDApplication object.
		if (savedInstanceState != null) {
			try {
				this.app.setUserId(savedInstanceState.getString("userId"));
				this.app.setMobile(savedInstanceState.getString("mobile"));
				this.app.setNickName(savedInstanceState.getString("nickName"));
				this.app.setHeadIcon(savedInstanceState.getString("headIcon"));
				this.app.setJob(savedInstanceState.getString("job"));
				this.app.setLevel(savedInstanceState.getString("level"));
				this.app.setUserLevel(savedInstanceState.getString("userLevel"));
				this.app.setHonor(savedInstanceState.getString("honor"));
				this.app.setFocusCount(savedInstanceState.getString("focusCount"));
				this.app.setFansCount(savedInstanceState.getString("fansCount"));
				this.app.setShareCount(savedInstanceState.getString("shareCount"));
				this.app.setRecommendedCode(savedInstanceState.getString("recommendedCode"));
				this.app.setPassword(savedInstanceState.getString("password"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 取消加载窗口 */
	public void dismissLoading() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				this.loadingDialog.dismiss();
				// Clearing the field makes the next showLoading build a new dialog, which can
				// carry new text.
				this.loadingDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
