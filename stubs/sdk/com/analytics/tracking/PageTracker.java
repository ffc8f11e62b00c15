package com.analytics.tracking;

import com.analytics.agent.EventRecorder;

/**
 * Stand-in for the analytics SDK under the name com.analytics.tracking.PageTracker: its calls are EventRecorder's
 * (log only, no network).
 */
public class PageTracker extends EventRecorder {
}
