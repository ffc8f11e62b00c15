/*
 * Shows the result of receiving a coupon. A header holds the coupon code, a button that copies the
 * code and offers to open an external target, and a button for the coupon's details; below it is a
 * list of recommended coupons fetched from the server. onCreate reads the intent extras, queues
 * the fetch and then builds the views. The fetch callback fills the shared recommendCoupons list
 * that the adapter wraps, leaving out the entry whose id equals validateCode. The jump target is
 * either a URL opened with ACTION_VIEW, or an "@@"-separated string whose package is launched if
 * installed and whose download link is opened otherwise.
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
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolCouponPoolList;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.adapter.CouponRecommendAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class My_Share_Receive_resultActivity extends BaseActivity 
		implements View.OnClickListener {

	// boolean是否为上拉刷新标
	boolean refreshing;

	private ListView listView;
	private CouponRecommendAdapter adapter; // listview的adapter
	private ImageView backButton; // 返回按钮
	private TextView immediateUseView; // 立即使用
	private TextView couponCodeView; // 优惠券码
	private TextView findCouponView; // 查看优惠券
	private View headerView; // ListView 顶部View

	/**
	 * Filled only when the dialog's confirm is tapped and jumpUrl is not a URL.
	 */
	private String[] urlParts;

	private RequestQueue requestQueue;
	private ProtocolRequest couponRequest;
	private DDApplication app;
	private Dialog dialog;
	/**
	 * The adapter gets this very list, so the fetch callback must change it in place rather than
	 * replace it.
	 */
	private List<ProtocolCouponPoolList.CouponRecommmendCoupons> recommendCoupons = new ArrayList<ProtocolCouponPoolList.CouponRecommmendCoupons>();
	private String validateCode;
	private String couponPoolId;
	private String couponCode; // 优惠券码
	private String jumpUrl;

	private LayoutInflater layoutInflater;

	private ClipboardManager clipboardManager;

	/**
	 * Measured in onCreate and used only to size the copy dialog.
	 */
	private int screenWidth;
	private int screenHeight;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_detail_result);
		// The try covers all setup, so any exception, such as missing extras, is only printed and
		// the screen stays partly built.
		try {
			// 获取屏幕高度、宽度
			WindowManager wm = this.getWindowManager();
			app = (DDApplication) getApplication();
			Display display = wm.getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
			requestQueue = RequestManager.getInstance(My_Share_Receive_resultActivity.this).getRequestQueue();
			clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); // 初始化复制工具
			Bundle bundle = getIntent().getExtras();
			validateCode = bundle.getString("validateId");
			couponPoolId = bundle.getString("couponPoolid"); // 获取优惠券的详情id
			couponCode = bundle.getString("coupon_code"); // 获取优惠券码
			jumpUrl = bundle.getString("jump_url");// 获取跳到第三方的链接
			// The fetch is queued before the adapter exists; the response can only arrive on the
			// main thread after onCreate returns, by which time setupListView has set the adapter.
			loadCoupons();
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化view
	private void initViews() {
		layoutInflater = getLayoutInflater(); // 实例化布局
		// Inflated with no parent, then attached as the list header.
		headerView = layoutInflater.inflate(R.layout.receive_result_header,null);

		backButton = (ImageView) findViewById(R.id.back);
		immediateUseView = (TextView) headerView.findViewById(R.id.Immediate_use);
		couponCodeView = (TextView) headerView.findViewById(R.id.coupon_dode);
		findCouponView = (TextView) headerView.findViewById(R.id.find_coupon);
		listView = (ListView) findViewById(R.id.listview);

		couponCodeView.setText(couponCode); // 设置优惠券码
		// The header is added before setupListView calls setAdapter, which ListView requires on
		// older platform versions.
		listView.addHeaderView(headerView);
		setupListView(); // listview 设置 adapter
		backButton.setOnClickListener(this);
		immediateUseView.setOnClickListener(this);
		findCouponView.setOnClickListener(this);

	}

	// 控件监听事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: // 退出
			exit();
			break;
		case R.id.find_coupon: // 查看优惠券
			com.b.a.b_2.a(My_Share_Receive_resultActivity.this, "Look_coupon");
			Bundle bundle = new Bundle();
			bundle.putString("validateId", validateCode);
			bundle.putString("couponPoolid", couponPoolId);
			bundle.putString("2", "1");
			showActivity(My_Share_Receive_resultActivity.this, ReceiveCouponDetailsActivity.class,
					bundle);
			break;
		case R.id.Immediate_use: // 立即使用
			com.b.a.b_2.a(My_Share_Receive_resultActivity.this,  "Immediate_use");
			// The code is copied before the dialog appears, so it stays on the clipboard even if
			// the user cancels.
			ClipData clip = ClipData.newPlainText("simple text", couponCode); // 优惠码复制
			clipboardManager.setPrimaryClip(clip);

			// 下面是弹框的逻辑
			View layout = LayoutInflater
					.from(My_Share_Receive_resultActivity.this).inflate(R.layout.dialog_conner, null);
			TextView conner_sure = (TextView) layout.findViewById(R.id.conner_sure);
			TextView dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
			TextView conner_cancel = (TextView) layout.findViewById(R.id.conner_cancel);
			dialog = new AlertDialog.Builder(My_Share_Receive_resultActivity.this).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog_msg.setText("    优惠码已复制，\n   即将进入电商平台。");
			dialog_msg.setTextSize(14);
			dialog.show();

			// 改变dialog大小
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			// With a 1920 by 1080 screen the dialog is 505 high (1920 / 3.8 = 505.26, truncated)
			// and 810 wide (1080 * 0.75).
			params.height = (int) (screenHeight / 3.8);
			params.width = (int) (screenWidth * 0.75);
			dialog.getWindow().setAttributes(params);

			// Set after show(), this replaces the empty AlertDialog's content with the inflated
			// layout.
			dialog.getWindow().setContentView(layout);
			conner_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss(); // 取消弹出窗

					// isUrl decides the branch: a URL is opened directly, anything else is read as
					// the "@@" format.
					if (StringUtils.isUrl(jumpUrl)) { // 说明不是跳转唉包名
						Uri uri = Uri.parse(jumpUrl);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					} else { // 是包名，检测有木有该包名的安装包
						// 第 4 段为包名，第 6 段为下载链接
						urlParts = jumpUrl.split("@@");
						PackageInfo packageInfo = null;
						try {
							packageInfo = getPackageManager().getPackageInfo(
									urlParts[3], 0);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
							packageInfo = null;
						}
						if (packageInfo == null) { // 说明没有该安装包，跳转到下载页面
							Uri uri = Uri.parse(urlParts[5]);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						} else { // 有安装包则直接跳转到app界面
							PackageManager packageManager = getPackageManager();
							Intent intent = new Intent();
							intent = packageManager
									.getLaunchIntentForPackage(urlParts[3]);
							// getLaunchIntentForPackage returns null for a package with no
							// launcher activity, and then nothing opens.
							if (intent != null) {
								startActivity(intent);
							}
						}
					}
				}
			});

			conner_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	// 设置ListView
	private void setupListView() {
		adapter = new CouponRecommendAdapter(this, recommendCoupons);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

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

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				com.b.a.b_2.a(My_Share_Receive_resultActivity.this, "Recevie_recommend_list");
				// 列表带有头部视图，位置需减去头部数量
				int index = position - listView.getHeaderViewsCount();
				if (index < 0 || index >= recommendCoupons.size()) {
					return;
				}
				// 点击跳转到该优惠券的详情界面
				ProtocolCouponPoolList.CouponRecommmendCoupons couponRecommmendCoupons = recommendCoupons
						.get(index);
				Intent intent = new Intent();
				intent.setClass(My_Share_Receive_resultActivity.this,
						DetailsFragment.class);
				intent.putExtra("couponPoolId", couponRecommmendCoupons.getId());
				My_Share_Receive_resultActivity.this.startActivity(intent);
				// The detail screen is started first, then this screen closes itself.
				exit(); // 在activity栈里边删除自己的activity
			}
		});
	}

	// 调用获取数据方法
	private void loadCoupons() {
		// Always asks for posId "1"; app must be set already, which onCreate does before calling
		// this.
		requestCoupons(app.getToken(), app.getUid(), "1");
	}

	private void requestCoupons(String token, String userId, String posId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("posId", posId);
		String urlString = "http://c2.shop.example/index/couponListNewCount.modi";
		couponRequest = new ProtocolRequest<ProtocolCouponPoolList>(
				My_Share_Receive_resultActivity.this, urlString, params,
				ProtocolCouponPoolList.class,
				new Response.Listener<ProtocolCouponPoolList>() {

					@Override
					public void onResponse(ProtocolCouponPoolList response) {
						if (response != null) {
							// Only code "1" adds coupons; any other reply leaves the list
							// unchanged.
							if (response.getResultCode().equals("1")) {
								if (refreshing) {
									recommendCoupons.clear();
								}
								adapter.imageBaseUrl = response.getImagePath();
								List<ProtocolCouponPoolList.CouponRecommmendCoupons> couponList = response
										.getCouponRecommendCoupons();
								for (int i = 0; i < couponList.size(); i++) {
									// Leaves out the coupon whose id equals validateCode.
									if (!(validateCode.equals(couponList.get(i).getId()))) {
										recommendCoupons.add(couponList.get(i));
									}
								}
							} 
						}
						// Runs even for a null or failed reply, so the list redraws from whatever
						// it already holds.
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(
								error, My_Share_Receive_resultActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showResource(
										My_Share_Receive_resultActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showResource(
										My_Share_Receive_resultActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showResource(
										My_Share_Receive_resultActivity.this,
										R.string.network_slow);
							}
						}

					}
				});
		requestQueue.add(couponRequest);

	}

	@Override
	protected void onResume() {
		super.onResume();
		com.b.a.b_2.a("Receive_resultActivity");
		com.b.a.b_2.b(My_Share_Receive_resultActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.b.a.b_2.b("Receive_resultActivity");
		com.b.a.b_2.a(My_Share_Receive_resultActivity.this);
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed before super.onDestroy so its window is not left open after the
		// activity is destroyed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
		// Cancelling keeps the fetch callbacks from touching the adapter after the activity is
		// destroyed.
		if (couponRequest != null) {
			couponRequest.cancel();
			finish();
		}
	}
}
