package com.stats.agent;

import android.content.Context;

import com.analytics.agent.EventRecorder;

/**
 * Stand-in for the analytics SDK under the name com.stats.agent.Analytics:
 * the calls the app makes, handed on to EventRecorder (log only, no network).
 */
public class Analytics {

	public static void onEvent(Context context, String eventId) {
		EventRecorder.event(context, eventId);
	}

	public static void logEvent(Context context, String eventId) {
		EventRecorder.event(context, eventId);
	}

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
