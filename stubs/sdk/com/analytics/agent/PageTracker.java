package com.analytics.agent;

/**
 * Stand-in for the analytics SDK under the name com.analytics.agent.PageTracker: its calls are EventRecorder's
 * (log only, no network).
 */
public class PageTracker extends EventRecorder {
}
