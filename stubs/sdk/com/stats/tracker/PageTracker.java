package com.stats.tracker;

import android.content.Context;

import com.analytics.agent.EventRecorder;

/**
 * Stand-in for the analytics SDK under the name com.stats.tracker.PageTracker (set-up calls
 * of the splash): handed on to EventRecorder (log only, no network).
 */
public class PageTracker {

	public static void setCatchCrashes(boolean enabled) {
		EventRecorder.setCatchCrashes(enabled);
	}

	public static void setSendSessionEnv(boolean enabled) {
		EventRecorder.setSendSessionEnv(enabled);
	}

	public static void init(Context context) {
		EventRecorder.init(context);
	}

	public static void onResume(Context context) {
		EventRecorder.resume(context);
	}

	public static void onPause(Context context) {
		EventRecorder.pause(context);
	}
}
