package com.tracking.agent;

import com.analytics.agent.EventRecorder;

/**
 * Stand-in for the analytics SDK under the name com.tracking.agent.PageTracker: its calls are EventRecorder's
 * (log only, no network).
 */
public class PageTracker extends EventRecorder {
}
