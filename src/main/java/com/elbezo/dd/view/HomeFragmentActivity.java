/*
 * Runs the main screen: a FragmentTabHost with four bottom tabs, a splash screen opened over it,
 * and a points request whose flags turn on tab badges. onCreate either closes at once or builds
 * the layout, opens SplashFragment, builds the tabs, registers this instance with ActivityTracker
 * and calls fetchPoints for the current uid. LoginActivity and the points response reach the
 * registered instance through ActivityTracker to refresh points and show badges. The tab, badge
 * and enable methods use tabHost and tabBadges, which only exist after setupTabs has run. Pressing
 * back twice within two seconds ends the process.
 */
package com.elbezo.dd.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.stats.agent.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.common.ActivityUtils;
import com.elbezo.dd.common.Logger;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolFindPoint;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.FragmentTabHost;

import java.util.HashMap;
import java.util.Map;

public class HomeFragmentActivity extends BaseFragmentActivity {

	/**
	 * Time of the last back press from System.currentTimeMillis. Starting at 0 makes the first
	 * press always count as more than 2000 ms after the previous one, so it shows the toast.
	 */
	long lastBackPressTime = 0;
	private ProtocolRequest<ProtocolFindPoint> findPointRequest;
	private RequestQueue requestQueue;

	/**
	 * Entry i here matches tabTitles[i], tabIcons[i] and tabFragments[i]. A saved tab is restored
	 * by one of these tags.
	 */
	public static final String[] tabTags = { "HomeFragment",
				"ShareFragment", "ProjectFragment",
				"PersonalCenterFragment" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestQueue = Volley.newRequestQueue(this);
			// An intent that brought an existing task to the front and carries no "messagetype"
			// notification extra closes this new instance before any UI is built. With the extra,
			// the activity goes on so that the notification can be handled.
			if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
					&& !getIntent().hasExtra("messagetype")) {
				finish();
			} else {
				setContentView(R.layout.hemo_fragment_activity);

				ActivityUtils.handleIntent(this, getIntent());

				// 判断通知栏
				if (getIntent().hasExtra("messagetype")) {
					Bundle b = getIntent().getExtras();
					Logger.info("info",
							getIntent().getExtras().getString("messagetype"));
					// The whole extras bundle goes to the splash screen, so it receives the
					// notification type and the rest of its data.
					openActivity(this, SplashFragment.class, b);
				} else {
					openActivity(this, SplashFragment.class);
				}

				// This must run before anything calls the badge or enable methods, because they
				// read tabBadges and tabHost.
				setupTabs(savedInstanceState);
				// Registering here is what lets the fetchPoints response and LoginActivity find
				// this instance through getHomeActivity.
				ActivityTracker.getInstance().setHomeActivity(this);
				ActivityTracker.getInstance().onActivityResumed(this);
					
				// 获取各种信息
				DDApplication ac = (DDApplication) getApplication();
				if (ac != null) {
					fetchPoints(ac.getUid());
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPause(this);
	}

	private FragmentTabHost tabHost;

	private View tabIndicatorView;
	private TextView[] tabBadges;


    // 底部导航栏显示文字
    final int[] tabTitles = {R.string.fragment_home,R.string.fragment_found,
    		R.string.fragment_special, R.string.fragment_user};

	final int[] tabIcons = {R.drawable.home_tab_icon,
			R.drawable.share_tab_icon, R.drawable.qrcode_tab_icon,
			R.drawable.pserson_center_tab_icon };

	final Class<?>[] tabFragments = { HomeFragment.class,
			BaseActivity2.class, ProjectFragment.class,
			PersonalCenterFragment.class };


	/**
	 * 创建Tab表
	 * 
	 * @param savedInstanceState
	 */
	private void setupTabs(Bundle savedInstanceState) {
		// The tab indicators are built in index order, one of each parallel array per tab, and
		// then tabs 1 and 3 are gated on login.
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(),
				android.R.id.tabcontent);
		// The array is sized from tabTitles, so tabIcons, tabTags and tabFragments need at least
		// as many entries.
		tabBadges = new TextView[tabTitles.length];
		for (int i = 0; i < tabTitles.length; i++) {
			// 自定义样式
			tabIndicatorView = LayoutInflater.from(this).inflate(
					R.layout.mian_tab_layout, null);
			ImageView icon = (ImageView) tabIndicatorView
					.findViewById(R.id.tabs_icon);
			TextView title = (TextView) tabIndicatorView
					.findViewById(R.id.tabs_title);
			tabBadges[i] = (TextView) tabIndicatorView
					.findViewById(R.id.bottom_tag_update);

			icon.setImageResource(tabIcons[i]);
			title.setText(tabTitles[i]);

			TabHost.TabSpec mTabSpec = tabHost
					.newTabSpec(tabTags[i]);
			mTabSpec.setIndicator(tabIndicatorView);
			tabHost.addTab(mTabSpec, tabFragments[i], null);
		}

		// A restored activity reselects the tag saved under "tab". A fresh start logs the home
		// event and selects tab 0.
		if (savedInstanceState != null) {
			// 恢复之前选中的tab
			tabHost.setCurrentTabByTag(savedInstanceState
					.getString("tab"));
		} else {
			// 这里是初始化
			PageTracker.onEvent(this, "homepage");
			tabHost.setCurrentTabByTag(tabTags[0]);
		}
		// Own click listeners replace the tab widget's default switching, so every tab change goes
		// through these handlers. Tabs 0 and 2 always switch.
		tabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					PageTracker.onEvent(HomeFragmentActivity.this, "homepage");
					tabHost.setCurrentTab(0);
			}
		});
		tabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isLogin = ((DDApplication) getApplication())
								.isLoggedIn();
						if (isLogin) {
							PageTracker
									.onEvent(HomeFragmentActivity.this, "foundpage");
							tabHost.setCurrentTab(1);
							// Opening the found tab also clears the badge that showFoundBadge set.
							hideFoundBadge();
						} else {
							// When not logged in, the current tab stays as it is and the login
							// screen slides in from the top.
							openActivity(HomeFragmentActivity.this,
									LoginActivity.class);
							overridePendingTransition(
									R.anim.in_to_top,
									R.anim.to_static);
						}
					}
				});
		tabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					PageTracker.onEvent(HomeFragmentActivity.this, "projectpage");
					tabHost.setCurrentTab(2);
			}
		});
		tabHost.getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isLogin = ((DDApplication) getApplication())
								.isLoggedIn();
						if (isLogin) {
							PageTracker
							.onEvent(HomeFragmentActivity.this, "homepage");
							tabHost.setCurrentTab(3);
						} else {
							openActivity(HomeFragmentActivity.this,
									LoginActivity.class);
							overridePendingTransition(
									R.anim.in_to_top,
									R.anim.to_static);
						}
					}
				});
	}
	
	/**
	 * Both runnables check tabHost because it is assigned only in setupTabs.
	 */
	Runnable selectHomeTab = new Runnable() {

		@Override
		public void run() {
			if (tabHost != null) {
				PageTracker.onEvent(HomeFragmentActivity.this, "homepage");
				tabHost.setCurrentTab(0);
			}
		}
	};
	
	Runnable selectProjectTab = new Runnable() {

		@Override
		public void run() {
			if (tabHost != null) {
				tabHost.setCurrentTab(2);
			}
		}
	};

	public void selectHomeTabDelayed() {
		if (tabHost != null) {
			// Posting on the tab host with a 40 ms delay makes the switch run after the work
			// already queued on the UI thread.
			tabHost.postDelayed(selectHomeTab, 40);
		}
	}

	/**
	 * 设置全局的tab状态
	 */
	public void disableTabs() {
		// Tab 1 is not changed, so it stays clickable while the others are disabled.
		if (tabHost != null) {
			tabHost.getTabWidget().getChildAt(0).setEnabled(false);
			tabHost.getTabWidget().getChildAt(2).setEnabled(false);
			tabHost.getTabWidget().getChildAt(3).setEnabled(false);
		}
	}

	public void enableTabs() {
		if (tabHost != null) {
			tabHost.getTabWidget().getChildAt(0).setEnabled(true);
			tabHost.getTabWidget().getChildAt(2).setEnabled(true);
			tabHost.getTabWidget().getChildAt(3).setEnabled(true);
		}
	}

	public void showFoundBadge() {
		// Indexes 1 and 3 are the found and personal-center tabs. These methods throw if setupTabs
		// has not run.
		tabBadges[1].setVisibility(View.VISIBLE);
	}

	public void hideFoundBadge() {
		tabBadges[1].setVisibility(View.GONE);
	}
	
	public void showPersonalBadge() {
		tabBadges[3].setVisibility(View.VISIBLE);
	}

	public void hidePersonalBadge() {
		tabBadges[3].setVisibility(View.GONE);
	}
	
	/**
	 * Posts the userId and, on result code "1", stores the response in the application. The badges
	 * are then shown on whatever home activity ActivityTracker holds, which may not be this
	 * instance. Failures inside each step are swallowed, and network errors leave everything
	 * unchanged.
	 */
	public void fetchPoints(String userId) {
		Map<String, Object> params = new HashMap<>();
		params.put("userId", userId);
		findPointRequest = new ProtocolRequest<>(this,
				"http://api.example/user/findPoint.modi", params,
				ProtocolFindPoint.class,
				new Response.Listener<ProtocolFindPoint>() {

					@Override
					public void onResponse(ProtocolFindPoint response) {
						if (response != null
								&& response.getResultCode().equals("1")) {
							DDApplication ac = (DDApplication) HomeFragmentActivity.this
									.getApplication();
							if (ac != null) {
								try {
									ac.setFindPoint(response);
								} catch (Exception e1) {
									
								}
							}
							if (response.isFoundFlag()) {
								try {
									ActivityTracker.getInstance()
											.getHomeActivity().showFoundBadge();
								} catch (Exception e1) {

								}
							}
							// The personal badge turns on if any one of the fans, comment or money
							// flags is set.
							if (response.isFansFlag()
									|| response.isCommentFlag() || response.isMoneyFlag()) {
								try {
									ActivityTracker.getInstance()
											.getHomeActivity().showPersonalBadge();
								} catch (Exception e1) {

								}
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		requestQueue.add(findPointRequest);
	}

	/**
	 * 连按两次返回键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled;
		long mCurrentTime = System.currentTimeMillis();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a first press at t=10000 with lastBackPressTime 0 gives 10000 > 2000, so
			// the toast shows and 10000 is stored. A press at 11500 gives 1500, so the activity
			// finishes and the process exits. A press at 12500 instead gives 2500, so the toast
			// shows again.
			if (mCurrentTime - lastBackPressTime > 2000) {
				ToastUtil.show(this, R.string.exit_system);
				lastBackPressTime = mCurrentTime;
			} else {
				finish();
				System.exit(0);
			}
			// Back is reported as handled in both branches, so the base class never also acts on
			// it.
			isHandled = true;
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code 5 is handled here. Every result still reaches super
		// afterwards.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 5:
				try {
					// After 200 ms, this calls onDestroy on the activity held by ActivityHolder,
					// if there is a holder, and then starts a refresh of BaseActivity2's static
					// list view. Any exception is printed.
					BaseActivity2.refreshListView.postDelayed(
							new Runnable() {

								@Override
								public void run() {
									try {
										if (ActivityHolder.getInstance() != null) {
											ActivityHolder.getInstance()
													.getActivity()
													.onDestroy();
										}
										BaseActivity2.refreshListView.setRefreshing();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
