package com.stats.agent;

import android.content.Context;

import com.analytics.agent.EventRecorder;

/**
 * Stand-in for the analytics SDK under the name com.stats.agent.PageTracker:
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

	public static void pageStart(String page) {
		EventRecorder.pageStart(page);
	}

	public static void onPageEnd(String page) {
		EventRecorder.pageEnd(page);
	}

	public static void pageEnd(String page) {
		EventRecorder.pageEnd(page);
	}

	public static void onResume(Context context) {
		EventRecorder.resume(context);
	}

	public static void onActivityResumed(Context context) {
		EventRecorder.resume(context);
	}

	public static void resume(Context context) {
		EventRecorder.resume(context);
	}

	public static void onPause(Context context) {
		EventRecorder.pause(context);
	}

	public static void onActivityPaused(Context context) {
		EventRecorder.pause(context);
	}

	public static void pause(Context context) {
		EventRecorder.pause(context);
	}
}
