package com.tracking.analytics;

import android.content.Context;

import com.analytics.agent.EventRecorder;

/**
 * Stand-in for the analytics SDK under the name com.tracking.analytics.Analytics:
 * the calls the app makes, handed on to EventRecorder (log only, no network).
 */
public class Analytics {

	public static void trackEvent(Context context, String eventId) {
		EventRecorder.event(context, eventId);
	}

	public static void trackPageStart(String page) {
		EventRecorder.pageStart(page);
	}

	public static void trackPageEnd(String page) {
		EventRecorder.pageEnd(page);
	}

	public static void trackResume(Context context) {
		EventRecorder.resume(context);
	}

	public static void trackPause(Context context) {
		EventRecorder.pause(context);
	}
}
