package com.analytics.sdk;

import com.analytics.agent.EventRecorder;

/**
 * Stand-in for the analytics SDK under the name com.analytics.sdk.Analytics: its calls are EventRecorder's
 * (log only, no network).
 */
public class Analytics extends EventRecorder {
}
