package com.analytics.agent;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's recording core: every analytics name the app imports
 * (com.analytics.*, com.stats.*, com.tracking.*, com.statistics.*, com.b.a.*) hands on to
 * this class (each name is an empty subclass, so its static calls are these). No network: events and
 * page times are only written to the log (tag "Analytics").
 */
public class EventRecorder {

	private static final String TAG = "Analytics";

	private static boolean catchCrashes;
	private static boolean sendSessionEnv = true;
	private static boolean keepSession = true;
	private static boolean initialised;
	private static String resumedActivity;
	private static long resumedAt;
	private static final Map<String, Long> pageStarts = new HashMap<String, Long>();

	protected EventRecorder() {
	}

	public static synchronized void init(Context context) {
		initialised = true;
		Log.d(TAG, "init " + name(context) + " catchCrashes=" + catchCrashes + " keepSession=" + keepSession
				+ " sendSessionEnv=" + sendSessionEnv);
	}

	public static synchronized void setCatchCrashes(boolean enabled) {
		catchCrashes = enabled;
	}

	public static synchronized void setSendSessionEnv(boolean enabled) {
		sendSessionEnv = enabled;
	}

	public static synchronized void setKeepSession(boolean enabled) {
		keepSession = enabled;
	}

	public static synchronized void event(Context context, String eventId) {
		Log.d(TAG, "event " + eventId + " in " + name(context));
	}

	public static synchronized void pageStart(String page) {
		pageStarts.put(page, System.currentTimeMillis());
	}

	public static synchronized void pageEnd(String page) {
		Long start = pageStarts.remove(page);
		if (start != null) {
			Log.d(TAG, "page " + page + " " + (System.currentTimeMillis() - start) + " ms");
		}
	}

	public static synchronized void resume(Context context) {
		if (!initialised) {
			init(context);
		}
		resumedActivity = name(context);
		resumedAt = System.currentTimeMillis();
	}

	public static synchronized void pause(Context context) {
		String current = name(context);
		if (current.equals(resumedActivity)) {
			Log.d(TAG, "session " + current + " " + (System.currentTimeMillis() - resumedAt) + " ms");
			resumedActivity = null;
		}
	}

	/* The names the app calls them by. */

	public static void onEvent(Context context, String eventId) {
		event(context, eventId);
	}

	public static void trackEvent(Context context, String eventId) {
		event(context, eventId);
	}

	public static void sendEvent(Context context, String eventId) {
		event(context, eventId);
	}

	public static void logEvent(Context context, String eventId) {
		event(context, eventId);
	}

	public static void onPageStart(String page) {
		pageStart(page);
	}

	public static void startPage(String page) {
		pageStart(page);
	}

	public static void trackPageStart(String page) {
		pageStart(page);
	}

	public static void onPageEnd(String page) {
		pageEnd(page);
	}

	public static void endPage(String page) {
		pageEnd(page);
	}

	public static void trackPageEnd(String page) {
		pageEnd(page);
	}

	public static void onResume(Context context) {
		resume(context);
	}

	public static void trackResume(Context context) {
		resume(context);
	}

	public static void onResumed(Context context) {
		resume(context);
	}

	public static void onActivityResumed(Context context) {
		resume(context);
	}

	public static void onPause(Context context) {
		pause(context);
	}

	public static void trackPause(Context context) {
		pause(context);
	}

	public static void onPaused(Context context) {
		pause(context);
	}

	public static void onActivityPaused(Context context) {
		pause(context);
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}
}
