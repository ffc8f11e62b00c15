package com.statistics.agent;

import android.content.Context;

import com.analytics.agent.EventRecorder;

/**
 * Stand-in for the analytics SDK under the name com.statistics.agent.AnalyticsAgent:
 * the calls the app makes, handed on to EventRecorder (log only, no network).
 */
public class AnalyticsAgent {

	public static void onEvent(Context context, String eventId) {
		EventRecorder.event(context, eventId);
	}

	public static void onPageStart(String page) {
		EventRecorder.pageStart(page);
	}

	public static void onPageEnd(String page) {
		EventRecorder.pageEnd(page);
	}
}
