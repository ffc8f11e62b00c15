package com.statistics.agent;

import com.analytics.agent.EventRecorder;

/**
 * Stand-in for the analytics SDK under the name com.statistics.agent.AnalyticsAgent: its calls are EventRecorder's
 * (log only, no network).
 */
public class AnalyticsAgent extends EventRecorder {
}
