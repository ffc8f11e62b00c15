/*
 * Builds the settings screen: onCreate inflates the layout, initializes ShareSDK, records the
 * static instance, creates a Volley queue and then wires four views to one shared debounced click
 * listener. The listener switches on the clicked view's id: back closes the screen, two rows open
 * other activities, and the hotline row logs an event and opens the dialer. onResume and onPause
 * report page start and end to PageTracker. onDestroy stops the queue and resets AppState.mode to
 * "1".
 */
package com.elbezo.dd.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.analytics.agent.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.common.AppState;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.widget.DebouncedClickListener;

/**
 * 设置
 */
public class MoreActivity extends BaseActivity {
	/**
	 * Set to the newest screen in onCreate and not cleared here, so it can outlive the activity.
	 */
	public static MoreActivity instance = null;
	private RequestQueue requestQueue;
	private ImageView backButton;// 返回
	private RelativeLayout moreInformationLayout,serviceHotlineLayout,aboutLayout;// 更多信息,服务热线,关于
	private TextView servicePhoneView;
	private DDApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		try {
			ShareSDK.initSDK(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A throw from ShareSDK.initSDK is only logged; the setup below still runs.
		instance = this;
		app = (DDApplication) getApplication();
		// Stopped in onDestroy; no request is added to it in this class.
		requestQueue = Volley.newRequestQueue(this);
		initNotificationManager(); // 初始化
	}
	
	/**
	 * 初始化
	 */
	private void initNotificationManager() {
		// These lookups rely on setContentView having run first in onCreate; a null view would
		// make the setOnClickListener calls below throw.
		backButton = (ImageView) findViewById(R.id.back);
		moreInformationLayout = (RelativeLayout) findViewById(R.id.more_information);
		serviceHotlineLayout = (RelativeLayout) findViewById(R.id.service_hotline);
		aboutLayout = (RelativeLayout) findViewById(R.id.about);
		servicePhoneView = (TextView) findViewById(R.id.service_phone);
		
		backButton.setOnClickListener(clickListener);
		moreInformationLayout.setOnClickListener(clickListener);
		serviceHotlineLayout.setOnClickListener(clickListener);
		aboutLayout.setOnClickListener(clickListener);
	}

	/**
	 * 事件监听
	 */
	DebouncedClickListener clickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			// One listener serves all four views; an id not matched below does nothing.
			switch (v.getId()) {
			// --------返回--------
			case R.id.back:
				exit();
				break;

			// --------更多信息--------
			case R.id.more_information:
				showActivity(MoreActivity.this, PersonalInformationActivity.class);
				break;
				
			// --------服务热线--------
			case R.id.service_hotline:
				PageTracker.onEvent(MoreActivity.this, "Hotline");
				callServicePhone();
				break;
			
			// --------关于--------
			case R.id.about:
				showActivity(MoreActivity.this, AboutActivity.class);
				break;
			}
		}
	};
	
	/**
	 * 拨打电话
	 */
	private void callServicePhone() {
		Intent intent = new Intent();
		// The number is whatever text the service_phone view holds at click time; ACTION_DIAL only
		// opens the dialer with it filled in and does not place the call.
		Uri uri = Uri.parse("tel:" + servicePhoneView.getText().toString());
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(uri);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("MoreActivity");
		PageTracker.onResume(this); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd("MoreActivity");
		PageTracker.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (requestQueue != null) {
			requestQueue.stop();
		}
		//退出时重置模式
		AppState.mode="1";
	}
}
