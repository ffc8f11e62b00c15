/*
 * Static helpers in which every overload ends in show(Context, String), which shows a short toast;
 * the int overloads first turn a string resource into text.
 */
package com.elbezo.dd.view.components;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息：所有方法都以短时 Toast 显示一段文本或一个字符串资源。
 */
public class ToastUtil {

	public static void show(Context context, String text) {
		// A null context, null text or empty text shows nothing.
		if (context != null && text != null && text.length() > 0) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	public static void show(Context context, int resId) {
		if (context != null) {
			// getString throws if resId does not name a string resource.
			show(context, context.getString(resId));
		}
	}

	public static void showToast(Context context, String text) {
		show(context, text);
	}

	public static void showToast(Context context, int resId) {
		show(context, resId);
	}

	public static void showText(Context context, String text) {
		show(context, text);
	}

	public static void showMessage(Context context, String text) {
		show(context, text);
	}

	public static void showRes(Context context, int resId) {
		show(context, resId);
	}

	public static void showTextRes(Context context, int resId) {
		show(context, resId);
	}

	public static void showToastRes(Context context, int resId) {
		show(context, resId);
	}

	public static void showMessageRes(Context context, int resId) {
		show(context, resId);
	}

	public static void showResource(Context context, int resId) {
		show(context, resId);
	}
}
