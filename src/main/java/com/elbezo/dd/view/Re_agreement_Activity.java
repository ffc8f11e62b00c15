/*
 * Shows the re_agreement layout with a back button that calls exit(), and reports the page to
 * PageTracker on resume and pause.
 */
package com.elbezo.dd.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.analytics.agent.PageTracker;
import com.elbezo.dd.R;

public class Re_agreement_Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.re_agreement);
		initNotificationManager();
	}

	/**
	 * The back view is kept only as a local, since nothing else on this screen uses it.
	 */
	private void initNotificationManager() {
		ImageView backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				exit();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.trackPageStart("Re_agreement_Activity");
		PageTracker.trackResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.trackPageEnd("Re_agreement_Activity");
		PageTracker.trackPause(this);
	}

}
