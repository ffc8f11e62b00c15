package com.stats.tracker;

import com.analytics.agent.EventRecorder;

/**
 * Stand-in for the analytics SDK under the name com.stats.tracker.SessionConfig: its calls are EventRecorder's
 * (log only, no network).
 */
public class SessionConfig extends EventRecorder {
}
