package com.analytics.agent;

import android.content.Context;

/**
 * Stand-in for the analytics SDK under the name com.analytics.agent.PageTracker:
 * the calls the app makes, handed on to EventRecorder (log only, no network).
 */
public class PageTracker {

	public static void onEvent(Context context, String eventId) {
		EventRecorder.event(context, eventId);
	}

	public static void trackEvent(Context context, String eventId) {
		EventRecorder.event(context, eventId);
	}

	public static void onPageStart(String page) {
		EventRecorder.pageStart(page);
	}

	public static void trackPageStart(String page) {
		EventRecorder.pageStart(page);
	}

	public static void onPageEnd(String page) {
		EventRecorder.pageEnd(page);
	}

	public static void trackPageEnd(String page) {
		EventRecorder.pageEnd(page);
	}

	public static void onResume(Context context) {
		EventRecorder.resume(context);
	}

	public static void onResumed(Context context) {
		EventRecorder.resume(context);
	}

	public static void trackResume(Context context) {
		EventRecorder.resume(context);
	}

	public static void onPause(Context context) {
		EventRecorder.pause(context);
	}

	public static void onPaused(Context context) {
		EventRecorder.pause(context);
	}

	public static void trackPause(Context context) {
		EventRecorder.pause(context);
	}
}
