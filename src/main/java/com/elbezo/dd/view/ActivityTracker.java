/*
 * Holds, in an eagerly created singleton, references to the home activity and the current
 * activity, which callers set and clear; the resume and pause hooks do nothing.
 */
package com.elbezo.dd.view;

import android.app.Activity;

public class ActivityTracker {

	private static ActivityTracker instance = new ActivityTracker();

	private Activity currentActivity;
	private HomeFragmentActivity homeActivity;

	private ActivityTracker() {
	}

	public static ActivityTracker getInstance() {
		return ActivityTracker.instance;
	}

	public HomeFragmentActivity getHomeActivity() {
		return homeActivity;
	}

	public void setHomeActivity(HomeFragmentActivity activity) {
		homeActivity = activity;
	}

	public void onActivityResumed(Activity activity) {
	}

	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public void clearCurrentActivity(Activity activity) {
		// Clears the field whatever activity is passed.
		currentActivity = null;
	}

	public void onActivityPaused(Activity activity) {
	}

}
