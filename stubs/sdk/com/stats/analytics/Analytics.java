package com.stats.analytics;

import com.analytics.agent.EventRecorder;

/**
 * Stand-in for the analytics SDK under the name com.stats.analytics.Analytics: its calls are EventRecorder's
 * (log only, no network).
 */
public class Analytics extends EventRecorder {
}
