/*
 * Keeps one Volley RequestQueue per application context; it is built on the first getInstance call
 * and reused by later ones.
 */
package com.elbezo.dd.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的 Volley 请求队列。
 */
public class RequestManager {

	private static RequestManager instance;
	private final Context appContext;
	private final RequestQueue requestQueue;

	private RequestManager(Context appContext) {
		this.appContext = appContext;
		// Volley.newRequestQueue also starts the queue, so requests can be added right away.
		requestQueue = Volley.newRequestQueue(appContext);
	}

	/** 应用进程（Application）变化时重建队列。 */
	public static synchronized RequestManager getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// Compared by identity, so any other application context replaces the instance and its
		// queue.
		if (instance == null || instance.appContext != appContext) {
			instance = new RequestManager(appContext);
		}
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}
}
