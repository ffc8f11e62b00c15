package com.b.a;

import com.analytics.agent.EventRecorder;

/**
 * Stand-in for the analytics SDK's session setting under its obfuscated name com.b.a.a_2:
 * a(boolean) keeps or drops the session id across activities; handed on to EventRecorder.
 */
public class a_2 {

	public static void a(boolean keepSession) {
		EventRecorder.setKeepSession(keepSession);
	}
}
