package com.b.a;

import android.content.Context;

import com.analytics.agent.EventRecorder;

/**
 * Stand-in for the analytics SDK's agent under its obfuscated name com.b.a.b_2, handed on to
 * EventRecorder (log only, no network). The one-letter overloads, as the callers use them:
 * a(String)/b(String) page start/end, b(Context)/a(Context) resume/pause, a(Context, String)
 * event, b(boolean) catch crashes, a(boolean) send session env, c(Context) init.
 */
public class b_2 {

	public static void a(String page) {
		EventRecorder.pageStart(page);
	}

	public static void b(String page) {
		EventRecorder.pageEnd(page);
	}

	public static void b(Context context) {
		EventRecorder.resume(context);
	}

	public static void a(Context context) {
		EventRecorder.pause(context);
	}

	public static void a(Context context, String eventId) {
		EventRecorder.event(context, eventId);
	}

	public static void b(boolean catchCrashes) {
		EventRecorder.setCatchCrashes(catchCrashes);
	}

	public static void a(boolean sendSessionEnv) {
		EventRecorder.setSendSessionEnv(sendSessionEnv);
	}

	public static void c(Context context) {
		EventRecorder.init(context);
	}
}
