package com.stats.tracking;

import com.analytics.agent.EventRecorder;

/**
 * Stand-in for the analytics SDK under the name com.stats.tracking.PageTracker: its calls are EventRecorder's
 * (log only, no network).
 */
public class PageTracker extends EventRecorder {
}
