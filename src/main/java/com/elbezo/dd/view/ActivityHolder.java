/*
 * Process-wide singleton that stores one BaseActivity2 reference; callers set and read it through
 * the eagerly created instance.
 */
package com.elbezo.dd.view;

public class ActivityHolder {
	private BaseActivity2 activity;
	private static ActivityHolder instance = new ActivityHolder();

	public static ActivityHolder getInstance() {
		return instance;
	}

	public BaseActivity2 getActivity() {
		return activity;
	}

	public void setActivity(BaseActivity2 mActivity) {
		this.activity = mActivity;

	}

	private ActivityHolder() {

	}

}
