package com.stats.tracking;

import android.content.Context;

import com.analytics.agent.EventRecorder;

/**
 * Stand-in for the analytics SDK under the name com.stats.tracking.PageTracker:
 * the calls the app makes, handed on to EventRecorder (log only, no network).
 */
public class PageTracker {

	public static void onPageStart(String page) {
		EventRecorder.pageStart(page);
	}

	public static void onPageEnd(String page) {
		EventRecorder.pageEnd(page);
	}

	public static void onResume(Context context) {
		EventRecorder.resume(context);
	}

	public static void onPause(Context context) {
		EventRecorder.pause(context);
	}
}
