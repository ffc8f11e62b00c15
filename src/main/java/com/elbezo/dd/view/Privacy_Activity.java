/*
 * Shows the privacy screen with a back button and a logout entry that asks for confirmation in a
 * dialog sized from the screen. The screen size is read once in onCreate. Confirming logs out
 * through the application object, turns off auto login, opens the login screen and finishes other
 * screens reached through static references.
 */
package com.elbezo.dd.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.agent.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.view.components.DDApplication;

/**隐私权更新 
 */
public class Privacy_Activity extends BaseActivity {
	
	private ImageView backButton;
	private TextView logoutButton;
	private Dialog dialog;
	private DDApplication app;
	
	//定义屏幕的宽和高
	private int screenWidth;
	private int screenHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy);
		app = (DDApplication) getApplication();
		//获取屏幕宽、高 
		@SuppressWarnings("deprecation")
		WindowManager wm =  getWindowManager();
		Display display = wm.getDefaultDisplay();
			// Deprecated Display getters that give the full width and height in pixels; they are
			// used only to size the dialog.
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		initNotificationManager();
	}

	private void initNotificationManager() {
		backButton = (ImageView) findViewById(R.id.back);
		logoutButton=(TextView)findViewById(R.id.outlogin);
		backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	exit();
            }
        });
		logoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	showLogoutDialog();
            }
        });

	}
	private void showLogoutDialog() {
		View layout = LayoutInflater.from(Privacy_Activity.this).inflate(
				R.layout.dialog_conner, null);
		TextView conner_sure = (TextView) layout
				.findViewById(R.id.conner_sure);
		TextView dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
		TextView conner_cancel = (TextView) layout
				.findViewById(R.id.conner_cancel);

		// show() comes before the size and layout changes because AlertDialog installs its own
		// content when first shown; setting the custom layout afterwards replaces it.
		dialog = new AlertDialog.Builder(Privacy_Activity.this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog_msg.setText("确定要退出登录吗?");
		dialog.show();
		
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
	    // For a 1920x1080 screen, 1920/3.8 = 505.26 is truncated to a height of 505, and 1080*0.75
	    // gives a width of 810.
	    params.height = (int) (screenHeight/3.8);
		params.width = (int) (screenWidth*0.75);
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setContentView(layout);

		conner_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				// When app is null, the logout, the analytics event and turning off auto login are
				// all skipped, but the navigation below still runs.
				if (app != null) {
					PageTracker.trackEvent(Privacy_Activity.this, "Exit_login");
					app.logout();
					//取消自动登陆
					setAutoLogin(false);
				}
				// Each step in this chain uses static references. The first step that throws, such
				// as on a null holder, stops the rest, and the catch only prints the trace.
				try {
					showActivity(Privacy_Activity.this,LoginActivity.class);
					overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
					exit();
					AboutActivity.currentActivity.finish();
					MoreActivity.instance.finish();
					ActivityTracker.getInstance().getHomeActivity().finish();
					if(ActivityHolder.getInstance().getActivity() != null){
						ActivityHolder.getInstance().getActivity().onDestroy();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		conner_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.trackPageStart("Privacy_Activity");
		PageTracker.trackResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.trackPageEnd("Privacy_Activity");
		PageTracker.trackPause(this);
	}	

}
