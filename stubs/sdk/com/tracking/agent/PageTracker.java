package com.tracking.agent;

import android.content.Context;

import com.analytics.agent.EventRecorder;

/**
 * Stand-in for the analytics SDK under the name com.tracking.agent.PageTracker:
 * the calls the app makes, handed on to EventRecorder (log only, no network).
 */
public class PageTracker {

	public static void trackEvent(Context context, String eventId) {
		EventRecorder.event(context, eventId);
	}

	public static void onPageStart(String page) {
		EventRecorder.pageStart(page);
	}

	public static void onPageEnd(String page) {
		EventRecorder.pageEnd(page);
	}

	public static void onResumed(Context context) {
		EventRecorder.resume(context);
	}

	public static void onPaused(Context context) {
		EventRecorder.pause(context);
	}
}
