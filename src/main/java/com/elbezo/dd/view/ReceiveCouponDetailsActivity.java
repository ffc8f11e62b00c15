/*
 * Shows a received coupon inside a horizontal DetailViewPager whose single page holds a
 * VerticalViewPager of two fragments: the coupon details and a NoteFragment. onCreate reads
 * validateId, couponPoolid and the extra keyed "2" from the intent, and the shopping button stays
 * visible only when that last value is "1". The shopping button opens a confirmation dialog.
 * Confirming copies the coupon code to the clipboard and then either opens the jump value as a URL
 * or, for a value separated by "@@", launches an installed app or opens a fallback link.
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
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.agent.PageTracker;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.detailUtils.FragmentListPagerAdapter;
import com.elbezo.dd.view.components.detailUtils.ViewListPagerAdapter;
import com.elbezo.dd.view.components.detailUtils.view.DetailViewPager;
import com.elbezo.dd.view.components.detailUtils.view.VerticalViewPager;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 领取优惠券的界面（即已领取优惠券的界面）
 *
 */
public class ReceiveCouponDetailsActivity extends BaseFragmentActivity {
	private ImageView backButton;
	private LayoutInflater inflater;//动态加载布局
	private VerticalViewPager verticalPager;// Fragment导航容器
	private UnusedCouponDetailsFragment couponFragment;// 用于显示优惠券
	private DetailViewPager viewPager; // 页容器
	private TextView shoppingButton;
	private ClipboardManager clipboardManager;// 剪切板管理工具类
	private String validateId; // 验证码Id
	private String couponPoolId; // 优惠券Id
	private DDApplication app;
	private String stepFlag;
	private RequestQueue requestQueue;

	// 定义屏幕的宽和高
	private int screenWidth;
	private int screenHeight;
	
	@Override
	public void onCreate(Bundle arg0) {
		// Fragments the system kept are not restored: the pager's fragments are built again below
		// with their ids and pager, and this screen reads those same fragments.
		super.onCreate(null);
		requestQueue = Volley.newRequestQueue(this);
		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		
		// 获取屏幕宽、高 
		@SuppressWarnings("deprecation")
		WindowManager wm =  getWindowManager();
		Display display = wm.getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		
		// The empty catch swallows any failure in this block, so a missing Bundle ends setup early
		// without a message.
		try {
			// 取出参数
			Bundle b = getIntent().getExtras();
			validateId = b.getString("validateId");
			couponPoolId = b.getString("couponPoolid");
			stepFlag = b.getString("2");

			// The inflater must be set before createPagerViews, which uses it.
			inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.receive_coupon, null);
			backButton = (ImageView) view.findViewById(R.id.back);
			viewPager = (DetailViewPager) view.findViewById(R.id.viewPager);
			shoppingButton = (TextView) view.findViewById(R.id.shopping);

			// createPagerViews assigns verticalPager, so it has to run before createFragments
			// passes that pager to the coupon fragment and before verticalPager.setAdapter below.
			// Reversing the order leaves verticalPager null at both points.
			ViewListPagerAdapter viewListPagerAdapter = new ViewListPagerAdapter(
					createPagerViews());
			viewPager.setAdapter(viewListPagerAdapter);

			List<Fragment> listFragments = createFragments(getIntent()
					.getExtras());

			@SuppressWarnings("deprecation")
			FragmentListPagerAdapter fragmentListPagerAdapter = new FragmentListPagerAdapter(
					getSupportFragmentManager(), listFragments);

			verticalPager.setAdapter(fragmentListPagerAdapter);

			// The inflated root becomes the content only after both adapters are attached.
			setContentView(view);

			if (!"1".equals(stepFlag)) {
				// 没有按钮了
				shoppingButton.setVisibility(View.GONE);
			}

			backButton.setOnClickListener(clickListener);
			shoppingButton.setOnClickListener(clickListener);

			app = (DDApplication) getApplication();
		} catch (Exception e) {
		}
	}

	DebouncedClickListener clickListener = new DebouncedClickListener() {
		private Dialog dialog;
		// The shopping tap fills shopUrl when the jump value is a URL and parts otherwise; the
		// confirm handler repeats the isUrl check to pick whichever one was set.
		private String[] parts;// 返回的地址值
		private String shopUrl;
		
		@Override
		public void onDebouncedClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			case R.id.shopping:
				// 如果是url. 就不用分割了。
				try {
					// A null jump value throws here, and the outer catch prints it, so no dialog
					// appears.
					if (StringUtils.isUrl(couponFragment.getJumpUrl2())) {
						shopUrl = couponFragment.getJumpUrl2();
					} else {
						// 分割数据
						parts = couponFragment.getJumpUrl2().split("@@");
					}
					View layout = LayoutInflater.from(
							ReceiveCouponDetailsActivity.this).inflate(
							R.layout.dialog_conner, null);
					TextView conner_sure = (TextView) layout
							.findViewById(R.id.conner_sure);
					TextView dialog_msg = (TextView) layout
							.findViewById(R.id.dialog_msg);
					TextView conner_cancel = (TextView) layout
							.findViewById(R.id.conner_cancel);

					dialog = new AlertDialog.Builder(ReceiveCouponDetailsActivity.this)
							.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog_msg.setText("    已复制优惠码，\n   立即进入电商平台购物？");
					dialog_msg.setTextSize(14);
					dialog.show();
					WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
					// For a 1280x720 screen, 1280/3.8 = 336.8 is truncated to a height of 336, and
					// 720*0.75 gives a width of 540. show() comes first so that the custom layout
					// replaces AlertDialog's own content.
					params.height = (int) (screenHeight/3.8);
					params.width = (int) (screenWidth*0.75);
					dialog.getWindow().setAttributes(params);
					dialog.getWindow().setContentView(layout);

					conner_sure.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							try {
								dialog.dismiss();
								// 复制优惠码到剪贴板
								ClipData clip = ClipData.newPlainText(
										"simple text",
										couponFragment.getCouponCode());// 剪贴板对像
								// The code is copied before any launch, so it stays on the
								// clipboard even if the launch below fails.
								clipboardManager.setPrimaryClip(clip);

								if (StringUtils.isUrl(couponFragment
										.getJumpUrl2())) {
									Uri uri = Uri.parse(shopUrl);
									Intent intent2 = new Intent(
											Intent.ACTION_VIEW, uri);
									startActivity(intent2);
								} else {
									// 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
									PackageInfo packageInfo = null;
									try {
										// For a value split from "a@@b@@c@@pkg@@e@@link", index 3
										// ("pkg") is the package to look up and index 5 ("link")
										// is the fallback. A value with fewer than six parts
										// throws, and the catch in this handler prints it.
										packageInfo = getPackageManager()
												.getPackageInfo(parts[3], 0);
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}
									// If the package is not installed, the fallback link is
									// opened; if it is installed, its launch intent is started.
									if (packageInfo == null) {

										Uri uri = Uri.parse(parts[5]);
										Intent intent2 = new Intent(
												Intent.ACTION_VIEW, uri);

										startActivity(intent2);
									} else {
										PackageManager packageManager = getPackageManager();
										Intent intent = new Intent();
										intent = packageManager
												.getLaunchIntentForPackage(parts[3]);
										startActivity(intent);
									}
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

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 创建页Views
	 */
	private List<View> createPagerViews() {
		// Returns a list with one page; as a side effect, it sets verticalPager from that page's
		// layout.
		View couponIndexTab = inflater.inflate(R.layout.viewpager_one, null);
		verticalPager = (VerticalViewPager) couponIndexTab
				.findViewById(R.id.check_one);
		List<View> mList = new ArrayList<View>();
		mList.add(couponIndexTab);
		return mList;
	}

	/**
	 * 创建Fragment
	 */
	private List<Fragment> createFragments(Bundle bundle) {

		List<Fragment> listFragments = new ArrayList<Fragment>();
		// 第一页
		couponFragment = new UnusedCouponDetailsFragment(validateId,
				couponPoolId, verticalPager);

		// The add order sets the vertical pages, coupon first and notes second; couponFragment is
		// kept for the shopping handler.
		listFragments.add(couponFragment);

		// 第二页
		NoteFragment pageSecondFragment = new NoteFragment();
		listFragments.add(pageSecondFragment);

		return listFragments;
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.trackPageStart("ReceiveCouponDetailsActivity");
		PageTracker.trackResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.trackPageEnd("ReceiveCouponDetailsActivity");
		PageTracker.trackPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The catch covers a null verticalPager when onCreate's setup stopped before
		// createPagerViews ran.
		requestQueue.stop();
		try {
			verticalPager.removeAllViews();
			verticalPager = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
