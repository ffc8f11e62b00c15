package com.elbezo.dd.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

/**
 * 把 Volley 的错误归类为界面使用的错误类型。
 */
public class VolleyErrorHelper {

	/**
	 * @return "no_internet"（无网络连接）、"generic_server_down"（超时或服务端错误）
	 *         或 "generic_error"（其他错误）
	 */
	public static String getErrorMessage(Object error, Context context) {
		if (error instanceof TimeoutError) {
			return "generic_server_down";
		}
		if (error instanceof NoConnectionError || error instanceof NetworkError) {
			return "no_internet";
		}
		if (error instanceof ServerError || error instanceof AuthFailureError) {
			return "generic_server_down";
		}
		return "generic_error";
	}
}
