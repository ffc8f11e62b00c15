/*
 * Shows two counters, the user's coupons and the share coupons received, and links to screens for
 * each. onCreate inflates the layout, wires four views to one debounced click listener, creates a
 * Volley queue and then requests the counts for the application's user id. A response with result
 * code "1" writes both counts into their text views; a network error shows one of three messages
 * and leaves the texts unchanged. Clicks go back, open the scanner, or open the coupon or share
 * coupon screens. onDestroy cancels the count request and stops the queue.
 */
package com.elbezo.dd.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.analytics.agent.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolMyCouponCount;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的优惠券
 */
public class MyCouponActivity extends BaseActivity {
	private RequestQueue requestQueue;
	private ProtocolRequest<ProtocolMyCouponCount> couponCountRequest;
	private ImageView backButton, qrCodeButton; // 返回和二维码
	private RelativeLayout myCouponLayout, shareCouponLayout; // 我的优惠券和我收到的分享券
	private TextView couponNumberView, shareNumberView; // 优惠券和分享券数
	private DDApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupon);
		
		initNotificationManager();
		// The queue must exist before requestCouponCount below, which adds its request to it.
		requestQueue = Volley.newRequestQueue(this);
		
		app = (DDApplication) getApplication();
		// 请求优惠券总数
		if (app != null) {
			// The counts are loaded once per creation; returning to this screen does not refresh
			// them.
			requestCouponCount(app.getUid());
		}
	}

	/**
	 * 初始化
	 */
	private void initNotificationManager() {
		backButton = (ImageView) findViewById(R.id.back);
		qrCodeButton = (ImageView) findViewById(R.id.qr_code);
		myCouponLayout = (RelativeLayout) findViewById(R.id.my_coupon);
		shareCouponLayout = (RelativeLayout) findViewById(R.id.share_coupon);
		couponNumberView = (TextView) findViewById(R.id.coupon_number);
		shareNumberView = (TextView) findViewById(R.id.share_number);
		
		backButton.setOnClickListener(clickListener);
		qrCodeButton.setOnClickListener(clickListener);
		myCouponLayout.setOnClickListener(clickListener);
		shareCouponLayout.setOnClickListener(clickListener);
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
			
			// --------二维码--------
			case R.id.qr_code:
				// Unlike the followed-users screen, the scanner is opened without closing this
				// screen.
				Intent intent = new Intent(MyCouponActivity.this, CaptureActivity.class);
				startActivity(intent);
				break;
			
			// --------我的优惠券--------
			case R.id.my_coupon:
				showActivity(MyCouponActivity.this, UseCouponsActivity.class);
				break;
			
			// --------我收到的分享券--------
			case R.id.share_coupon:
				showActivity(MyCouponActivity.this, MyShareCouponActivity.class);
				break;
			}
		}
	};
	
	/**
	 * 请求优惠券总数
	 * @param userId 会员Id
	 */
	private void requestCouponCount(String userId) {
		Map<String, Object> maps = new HashMap<String, Object>();
		// The user id is the only parameter sent.
		maps.put("userId", userId);
		couponCountRequest = new ProtocolRequest<ProtocolMyCouponCount>(
				MyCouponActivity.this, 
				"http://c.mall.example/coupon/couponListCount.modi", 
				maps, 
				ProtocolMyCouponCount.class, 
				new Listener<ProtocolMyCouponCount>() {
					@Override
					public void onResponse(ProtocolMyCouponCount response) {
						if (response != null) {
							// The server message is shown for any non-null response, whatever the
							// result code.
							ToastUtil.showToast(MyCouponActivity.this, response.getResultMsg());
							// The result code is null-checked before comparing, so a response
							// without one updates nothing.
							if (response.getResultCode()!=null&&response.getResultCode().equals("1")) {
								couponNumberView.setText(response.getCouponCount());
								shareNumberView.setText(response.getShareCount());
							}
						} 								
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Three error kinds map to string resources; any other value, or null,
						// shows no message and the count texts keep what they held.
						String errormsg = ErrorMessages.getErrorMessage(error, MyCouponActivity.this);
						if(errormsg != null){
							if(errormsg.equals("generic_error")){
								ToastUtil.showToastRes(MyCouponActivity.this, R.string.network_error);
							}
							if(errormsg.equals("no_internet")){
								ToastUtil.showToastRes(MyCouponActivity.this, R.string.unnetwork_connection);
							}
							if(errormsg.equals("generic_server_down")){
								ToastUtil.showToastRes(MyCouponActivity.this, R.string.network_slow);
							}
						}
					}
				});
		requestQueue.add(couponCountRequest);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("MyCouponActivity");
		PageTracker.onResume(this); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd("MyCouponActivity");
		PageTracker.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pending count request is cancelled before the queue stops; the queue itself is not
		// null-checked because onCreate always creates it.
		if (couponCountRequest != null)
			couponCountRequest.cancel();
		requestQueue.stop();
	}
}
