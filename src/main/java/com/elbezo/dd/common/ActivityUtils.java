/*
 * Reads device and package facts for the screens (ANDROID_ID, version name, a channel string from
 * manifest meta-data) and clears notifications when a screen is opened from one; each getter
 * returns a fallback value instead of throwing.
 */
package com.elbezo.dd.common;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * 界面公用的设备、版本与启动意图处理。
 */
public class ActivityUtils {

	/** 设备标识（ANDROID_ID） */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Settings can return null for ANDROID_ID; callers get an empty string instead.
		return id == null ? "" : id;
	}

	/** 应用版本名，取不到时为 "0" */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			// versionName can be unset in the manifest, and then "0" is returned, the same as when
			// the package lookup fails.
			return name == null ? "0" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	/** 渠道号（清单 meta-data UMENG_CHANNEL），没有时为 null */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data at all.
			return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 由通知栏消息打开时，清除状态栏里的通知 */
	public static void handleIntent(Activity activity, Intent intent) {
		if (intent != null && intent.hasExtra("messagetype")) {
			NotificationManager manager = (NotificationManager) activity
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (manager != null) {
				manager.cancelAll();
			}
		}
	}
}
