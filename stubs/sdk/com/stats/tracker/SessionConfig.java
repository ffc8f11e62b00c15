package com.stats.tracker;

import com.analytics.agent.EventRecorder;

/**
 * Stand-in for the analytics SDK's session setting (name com.stats.tracker.SessionConfig):
 * handed on to EventRecorder.
 */
public class SessionConfig {

	public static void setKeepSession(boolean keep) {
		EventRecorder.setKeepSession(keep);
	}
}
