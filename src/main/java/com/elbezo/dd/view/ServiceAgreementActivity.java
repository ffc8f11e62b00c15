/*
 * Shows the service agreement layout, with a back button that closes the screen, and reports page
 * start and end to PageTracker on resume and pause.
 */
package com.elbezo.dd.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.stats.agent.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.widget.DebouncedClickListener;

/**
 * 服务协议页面
 *
 */
public class ServiceAgreementActivity extends BaseActivity {

	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aervice_agreement);

		initNotificationManager();
	}

	private void initNotificationManager() {
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(clickListener);
	}

	/**
	 * 页面监听事件
	 */
	DebouncedClickListener clickListener=new DebouncedClickListener(){
		@Override
		public void onDebouncedClick(View v) {
			switch(v.getId()){
			case R.id.back:
				// Back is the only handled click; exit() closes the screen.
				exit();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so each visible stretch is reported under this page
		// name.
		PageTracker.onPageStart("ServiceAgreementActivity");
		PageTracker.onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd("ServiceAgreementActivity");
		PageTracker.onActivityPaused(this);
	}
}
