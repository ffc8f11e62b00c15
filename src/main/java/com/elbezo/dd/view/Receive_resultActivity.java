/*
 * Shows the screen after a coupon has been claimed. It displays the coupon code and a
 * pull-to-refresh list of other recommended coupons. onCreate reads the intent extras and then
 * builds the views, because the code label needs couponCode and the later refresh needs the list
 * view. A pull-down calls refreshCoupons, which sends one Volley request; its response or error
 * handler fills the shared couponList, tells the adapter, and clears the isLoading flag that
 * blocks overlapping loads. The buttons copy the code and open a store link or app, go on to
 * coupon details, or close the screens stacked under this one.
 */
package com.elbezo.dd.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.stats.agent.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolCouponPoolList;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.Mode;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.view.adapter.CouponListAdapter2;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 领取成功结果页面
 */
public class Receive_resultActivity extends BaseActivity implements
		OnClickListener {

	private RequestQueue requestQueue;
	private ImageView backButton;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private TextView returnHomeButton;
	private TextView immediateUseButton;
	private TextView couponCodeText;
	private TextView findCouponButton;
	private ImageView elvesImage;
	private AnimationDrawable elvesAnimation;
	/**
	 * The adapter is given this same list object, so adding or clearing items here and then
	 * calling notifyDataSetChanged is how the list view updates.
	 */
	private List<ProtocolCouponPoolList.CouponRecommmendCoupons> couponList = new ArrayList<ProtocolCouponPoolList.CouponRecommmendCoupons>();

	private CouponListAdapter2 couponAdapter;
	private ProtocolRequest currentRequest;

	private String validateId;
	private String couponPoolId;
	private String couponCode;
	private String jumpUrl;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Set before a request starts and cleared only in onRefreshDone, so a second pull cannot start
	 * a new request while one is still pending.
	 */
	boolean isLoading;
	/**
	 * True for a pull-down, which tells the response handler to clear the old items before adding
	 * new ones instead of appending to them.
	 */
	boolean isRefreshFromStart;
	private DDApplication app;
	private ClipboardManager clipboardManager;

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_result);
		try {
			WindowManager m = getWindowManager();
			app = (DDApplication) getApplication();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
			screenWidth = d.getWidth();
			screenHeight = d.getHeight();
			requestQueue = Volley.newRequestQueue(this);
			clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// If the activity was started without extras, bundle is null; the NullPointerException
			// is caught below, and the screen then shows no views wired up and loads nothing.
			Bundle bundle = this.getIntent().getExtras();
			validateId = bundle.getString("validateId");
			couponPoolId = bundle.getString("couponPoolid");
			couponCode = bundle.getString("coupon_code");
			jumpUrl = bundle.getString("jump_url");
			// Must run before the postDelayed call, since that is where pullToRefreshListView is
			// assigned.
			initNotificationManager();
			// Puts the list into its refreshing state 200 ms after creation; the first load is
			// expected to start through the refresh listener registered in
			// initNotificationManager.
			pullToRefreshListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					pullToRefreshListView.setRefreshing();
				}
			}, 200);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initNotificationManager() {
		elvesImage = (ImageView) findViewById(R.id.result_elves);
		elvesImage.setImageResource(R.drawable.the_evels_anim2);
		elvesAnimation = (AnimationDrawable) elvesImage.getDrawable();
		elvesAnimation.start();
		// Finds each view and wires up its listener, and sets the code label from couponCode,
		// which onCreate has already read.
		backButton = (ImageView) findViewById(R.id.back);
		returnHomeButton = (TextView) findViewById(R.id.Return_home_page);
		immediateUseButton = (TextView) findViewById(R.id.Immediate_use);
		couponCodeText = (TextView) findViewById(R.id.coupon_dode);
		findCouponButton = (TextView) findViewById(R.id.find_coupon);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Only pull-down is enabled, so the pull-up path in refreshListener is not reached from a
		// gesture.
		pullToRefreshListView.setMode(Mode.PULL_FROM_START);
		couponCodeText.setText(couponCode);
		initListView();

		pullToRefreshListView.setOnRefreshListener(refreshListener);

		returnHomeButton.setOnClickListener(this);
		immediateUseButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		findCouponButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// When the home button is pressed, the home tab is selected first. Then, for each
			// group of screens whose static instance is still set, those screens are finished and
			// this one is closed. If no instance is set, this screen stays open.
			exit();
			break;
		case R.id.Return_home_page:
			try {
				ActivityTracker.getInstance().getHomeActivity().selectHomeTabDelayed();
				if (MyConcernActivity.instance != null
						&& UserDetailsActivity.instance != null) {
					MyConcernActivity.instance.finish();
					UserDetailsActivity.instance.finish();
					exit();
				}
				if (MyFansActivity.instance != null) {
					MyFansActivity.instance.finish();
					UserDetailsActivity.instance.finish();
					exit();
				}
				if (CouponListActivity.currentInstance != null) {
					CouponListActivity.currentInstance.finish();
					CouponListActivity.currentInstance.finish();
					exit();
				}
				if (MerchatsCouponListActivity.activeInstance != null) {
					MerchatsCouponListActivity.activeInstance.finish();
					MerchatsCouponListActivity.activeInstance.finish();
					exit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.find_coupon:
			PageTracker.trackEvent(this, "Look_coupon");
			// Passes validateId and couponPoolId forward under the same keys this screen read them
			// from.
			Bundle bundle = new Bundle();
			bundle.putString("validateId", validateId);
			bundle.putString("couponPoolid", couponPoolId);
			bundle.putString("2", "1");
			showActivity(this, ReceiveCouponDetailsActivity.class, bundle);
			break;
		case R.id.Immediate_use:
			PageTracker.trackEvent(this, "Immediate_use");
			// The code goes onto the clipboard before the dialog is shown, so it is already there
			// when the user confirms and leaves for the store.
			ClipData clip = ClipData.newPlainText("simple text", couponCode);
			clipboardManager.setPrimaryClip(clip);
			View layout = LayoutInflater.from(this).inflate(
					R.layout.dialog_conner, null);
			TextView conner_sure = (TextView) layout
					.findViewById(R.id.conner_sure);
			TextView dialog_msg = (TextView) layout
					.findViewById(R.id.dialog_msg);
			TextView conner_cancel = (TextView) layout
					.findViewById(R.id.conner_cancel);
			dialog = new AlertDialog.Builder(this).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog_msg.setText("    优惠码已复制，\n   即将进入电商平台。");
			dialog_msg.setTextSize(14);
			dialog.show();
			// The size is set after show(), because the dialog window has its attributes only
			// then. For example, a 1080×1920 screen gives a dialog 810 px wide and 505 px tall
			// (1920 / 3.8).
			LayoutParams params = dialog.getWindow().getAttributes();
			params.height = (int) (screenHeight / 3.8);
			params.width = (int) (screenWidth * 0.75);
			dialog.getWindow().setAttributes(params);
			dialog.getWindow().setContentView(layout);

			conner_sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// A plain URL opens in a viewer; any other value is treated as an
					// "@@"-separated launch descriptor.
					if (StringUtils.isUrl(jumpUrl)) {
						Uri uri = Uri.parse(jumpUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} else {
						// jumpUrl is "@@"-separated: index 3 is the package name, index 5 the fallback URL
						urlParts = jumpUrl.split("@@");
						PackageInfo packageInfo = null;
						try {
							packageInfo = getPackageManager().getPackageInfo(
									urlParts[3], 0);
						} catch (NameNotFoundException e) {
							e.printStackTrace();
						}
						// When the package is not installed, getPackageInfo throws, packageInfo
						// stays null, and the fallback URL at index 5 opens instead of the app.
						if (packageInfo == null) {
							Uri uri = Uri.parse(urlParts[5]);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} else {
							PackageManager packageManager = getPackageManager();
							Intent intent = new Intent();
							intent = packageManager
									.getLaunchIntentForPackage(urlParts[3]);
							startActivity(intent);
						}
					}
				}
			});

			conner_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		}
	}

	/**
	 * Kept as fields because the anonymous click listeners in onClick read and dismiss them after
	 * onClick has returned.
	 */
	private String[] urlParts;
	private Dialog dialog;

	/**
	 * Pull-down reloads from the first page; pull-up would append more coupons.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// "HH" is a 24-hour clock, so no AM or PM marker is needed.
			String label = new SimpleDateFormat(":今天  HH:mm ").format(new Date());
			pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			refreshCoupons();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadMoreCoupons();
		}
	};

	private void initListView() {
		// This label only shows until the first pull-down, which replaces it with a time-of-day
		// label.
		String label = new SimpleDateFormat(":yy-MM HH:mm ").format(new Date());
		pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		listView = pullToRefreshListView.getRefreshableView();
		couponAdapter = new CouponListAdapter2(this, couponList);
		listView.setAdapter(couponAdapter);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view.getCount() > 2) {
					view.getLastVisiblePosition();
					view.getCount();
				}

			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click on the header row gives position 0, so get(-1) throws and is swallowed
				// here; nothing opens.
				try {
					PageTracker.trackEvent(Receive_resultActivity.this,
							"Recevie_recommend_list");
					// position is offset by one for the pull-to-refresh header
					ProtocolCouponPoolList.CouponRecommmendCoupons coupon = couponList
							.get(position - 1);
					Intent intent = new Intent();
					intent.setClass(Receive_resultActivity.this,
							DetailsFragment.class);
					intent.putExtra("couponPoolId", coupon.getId());
					startActivity(intent);
					// This screen closes after opening the chosen coupon's details, so Back from
					// there does not return here.
					exit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Asks for the first page ("1") for the current user. Does nothing while a request is pending.
	 */
	private void refreshCoupons() {
		if (!isLoading) {
			isLoading = true;
			isRefreshFromStart = true;
			requestCouponList(app.getUid(), "1");

		}
	}

	private void loadMoreCoupons() {
		if (!isLoading) {
			isRefreshFromStart = false;
			isLoading = true;
		}
	}

	private void requestCouponList(String userId, String posId) {
		Map<String, Object> params = new HashMap<String, Object>(); // 初始化参数
		params.put("userId", userId);
		params.put("posId", posId);
		currentRequest = new ProtocolRequest<ProtocolCouponPoolList>(this,
				"http://api.coupons.example/index/couponListNewCount.modi", params, ProtocolCouponPoolList.class,
				new Listener<ProtocolCouponPoolList>() {
					@Override
					public void onResponse(ProtocolCouponPoolList response) {
						// A null response, or a result code other than "1", leaves the list as it
						// was, but the refresh is still ended and isLoading is cleared.
						if (response != null
								&& response.getResultCode().equals("1")) {
							if (isRefreshFromStart) {
								couponList.clear();
							}
							List<ProtocolCouponPoolList.CouponRecommmendCoupons> couponList2 = response
									.getCouponRecommendCoupons();
							// Any recommended coupon whose id equals validateId is skipped, so
							// that coupon never appears in the list.
							for (int i = 0; i < couponList2.size(); i++) {
								if (!validateId.equals(couponList2.get(i)
										.getId())) {
									couponList.add(couponList2.get(i));
								}
							}
						}
						onRefreshDone(true);
						couponAdapter.notifyDataSetChanged();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// Only the three known error keys show a toast; any other key, or null,
						// ends the refresh silently.
						String errormsg = ErrorMessages.getErrorMessage(error,
								Receive_resultActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(Receive_resultActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.show(Receive_resultActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.show(Receive_resultActivity.this,
										R.string.network_slow);
							}

						}
						onRefreshDone(true);
					}
				});
		requestQueue.add(currentRequest);

	}

	/**
	 * The only place isLoading is reset, so both the response handler and the error handler must
	 * call it. Otherwise no further refresh could start.
	 */
	private void onRefreshDone(boolean ssl) {
		if (pullToRefreshListView != null) {
			pullToRefreshListView.onRefreshComplete();

		}
		isLoading = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.pageStart("Receive_resultActivity");// 需要在Activity的onResume函数中调用
		PageTracker.resume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.pageEnd("Receive_resultActivity");// 需要在Activity的onPause函数中调用
		PageTracker.pause(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The animation started in initNotificationManager is stopped so it does not keep running
		// after the screen is destroyed.
		elvesAnimation.stop();
		if (currentRequest != null) {
			// Cancelling the pending Volley request stops its listeners from being delivered and
			// from touching views after the activity is destroyed.
			currentRequest.cancel();
			finish();
		}
	}
}
