package com.analytics.agent;

/**
 * Stand-in for the analytics SDK under the name com.analytics.agent.Analytics: its calls are EventRecorder's
 * (log only, no network).
 */
public class Analytics extends EventRecorder {
}
