/*
 * Shows a shared coupon inside a horizontal pager whose one page holds a vertical pager of two
 * fragments, coupon details and then a note page, and lets the user claim the coupon or list who
 * already claimed it. onCreate reads the ids from the launching intent, inflates the layout, and
 * builds the pager views before the fragments, because the vertical pager found in that page is
 * handed to the details fragment. A claim tap by a logged-in user shows a loading dialog and
 * queues a Volley request through insertCoupon. When the result code is "1", the claim button is
 * disabled, the returned coupon data is bundled, the result screen opens, and this screen
 * finishes.
 */
package com.elbezo.dd.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.agent.PageTracker;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elbezo.dd.R;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolReceiveMsg;
import com.elbezo.dd.http.protocols.ProtocolShareCouponDetails;
import com.elbezo.dd.view.adapter.ReceiveRecordAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.view.components.detailUtils.FragmentListPagerAdapter;
import com.elbezo.dd.view.components.detailUtils.ViewListPagerAdapter;
import com.elbezo.dd.view.components.detailUtils.view.DetailViewPager;
import com.elbezo.dd.view.components.detailUtils.view.VerticalViewPager;
import com.elbezo.dd.widget.DebouncedClickListener;
import com.elbezo.dd.widget.ShareCouponRecordDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareCouponFragmentActivity extends BaseFragmentActivity {
	
	private String validateId;
	private String couponPoolId;
	private String couponId;
	private String sourceFlag;
	
	private LayoutInflater inflater;
	private ProtocolRequest<ProtocolReceiveMsg> couponRequest;
	private RequestQueue requestQueue;
	
	private DetailViewPager detailPager;
	private	 VerticalViewPager verticalPager;
	/**
	 * These two buttons are static, so they are shared by every instance of this screen; onDestroy
	 * clears them only while they still belong to the instance being destroyed.
	 */
	public static TextView receiveButton,receiveRecordButton;
	private TextView ownReceiveButton;
	private ImageView backButton;
	        /**
	         * Kept so that a receive-record tap can read the users this fragment holds.
	         */
	        ShareCouponDetailsFragment couponListFragment;
	        private ReceiveRecordAdapter recordAdapter;
			/**
			 * One list reused for every record tap; it is cleared and refilled each time rather
			 * than replaced.
			 */
			private List<ProtocolShareCouponDetails.User> userList2=new ArrayList<ProtocolShareCouponDetails.User>();	        
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fragments the system kept are not restored: the pager's fragments are built again below
		// with their ids and pager, and this screen reads those same fragments.
		super.onCreate(null);
		
		// The queue belongs to this screen and is stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(this);
		
		try {
			Bundle bundle = getIntent().getExtras();
			validateId = bundle.getString("validateId");
			// The key spelled "couponPoolid" must match what the launching screen writes; the same
			// spelling is used again for the result screen's bundle.
			couponPoolId = bundle.getString("couponPoolid");
			sourceFlag=bundle.getString("1");
			inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.share_coupon_fragment, null);
			setContentView(view);
			backButton = (ImageView) view.findViewById(R.id.back);
			detailPager=(DetailViewPager)view.findViewById(R.id.viewPager);
			receiveButton = (TextView) view.findViewById(R.id.receive);
			// Instance reference used by the claim response, because the static field can be
			// nulled or pointed at another instance's button.
			ownReceiveButton = receiveButton;
			receiveRecordButton=(TextView) view.findViewById(R.id.receive_record);
			
			// createPagerViews assigns verticalPager, so it must run before createFragments and
			// before the vertical adapter is set.
			ViewListPagerAdapter adapter = new ViewListPagerAdapter(createPagerViews());
			//将数据适配给主ViewPager
			detailPager.setAdapter(adapter);
			List<Fragment> listFragments = createFragments(getIntent().getExtras());
	        FragmentListPagerAdapter fragmentAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(),listFragments); 
	        verticalPager.setAdapter(fragmentAdapter);
			//点击事件
			backButton.setOnClickListener(clickListener);
			receiveButton.setOnClickListener(clickListener);
			receiveRecordButton.setOnClickListener(clickListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 创建主导航的View
	 */
	private List<View> createPagerViews() {

		View view = inflater.inflate(R.layout.viewpager_one, null);
		//对子ViewPager进行设置
		verticalPager=(VerticalViewPager)view.findViewById(R.id.check_one);

		List<View> mList = new ArrayList<View>();
		mList.add(view);
		return mList;
	}
	/**
	 * 创建Fragment
	 */
	private List<Fragment> createFragments(Bundle bundle) {
		List<Fragment> listFragments = new ArrayList<Fragment>();
		// The details fragment receives verticalPager, so it is null unless createPagerViews ran
		// first; list order gives the page order, details at 0 and note at 1.
		couponListFragment = new ShareCouponDetailsFragment(validateId,couponPoolId,verticalPager);
		listFragments.add(couponListFragment);
		NoteFragment pageSecondFragment = new NoteFragment();
		listFragments.add(pageSecondFragment);
		
		return listFragments;
	}
	
	
	/**
	 * 领取优惠券
	 * @param userId
	 * @param couponFatherId
	 * @param couponPoolId
	 */
	private void insertCoupon(String userId,String couponFatherId,String couponPoolId){
		String url = "http://server.example/coupon/insertCoupon.modi";
	
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("couponFatherId",couponFatherId);
		params.put("couponPoolId",couponPoolId);
		
		couponRequest = new ProtocolRequest<ProtocolReceiveMsg>(this, url,params,
				ProtocolReceiveMsg.class,
				new Response.Listener<ProtocolReceiveMsg>() {
					@Override
					public void onResponse(ProtocolReceiveMsg result) {
						handleResponse(result);
					}

					private void handleResponse(ProtocolReceiveMsg response) {
						
						// The loading dialog is dismissed for every response, including a null
						// one, before any message is shown.
						dismissLoadingDialog();
						if (response != null) {
							
							//提示信息
							ToastUtil.show(ShareCouponFragmentActivity.this, response.getResultMsg());
							
							//获取返回值
							if (response.getResultCode().equals("1")) {
							    couponId=response.getCouponId();
								String couponcode=response.getCouponCode();
								String jumpUrl=response.getJumpUrl();
							 	// Disabling and greying the button blocks a second claim request
							 	// before finish takes effect.
							 	ownReceiveButton.setClickable(false);
							 	ownReceiveButton.setBackgroundColor(getResources().getColor(R.color.text_auxiliary_color));
							 	Bundle bundle = new Bundle();
								bundle.putString("validateId", validateId);
								// The coupon id returned by the server travels under the same
								// "couponPoolid" key that onCreate reads.
								bundle.putString("couponPoolid",couponId);
								bundle.putString("coupon_code",couponcode);
								bundle.putString("jump_url",jumpUrl);
							 	openActivity(ShareCouponFragmentActivity.this, Receive_resultActivity.class,bundle);
							 	ShareCouponFragmentActivity.this.finish();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// An error that maps to none of the three keys shows no message, but the
						// dialog is still dismissed.
						String errormsg = ErrorMessages.getErrorMessage(error,ShareCouponFragmentActivity.this);
						if(errormsg.equals("generic_error")){
							ToastUtil.show(ShareCouponFragmentActivity.this, R.string.network_error);		
							}
							if(errormsg.equals("no_internet")){
							ToastUtil.show(ShareCouponFragmentActivity.this,R.string.unnetwork_connection);
							}
							if(errormsg.equals("generic_server_down")){
							ToastUtil.show(ShareCouponFragmentActivity.this,R.string.network_slow);
							}
						dismissLoadingDialog();
					}
				});
		requestQueue.add( couponRequest);
	}

	/**
	 * Handles back, claim and record taps; all three views share this one listener.
	 */
	DebouncedClickListener clickListener=new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				ShareCouponFragmentActivity.this.finish();
				break;
			case R.id.receive:
				DDApplication ac = (DDApplication) getApplication();
				if (ac.isLoggedIn()) {
					showLoading();
					// Argument order matters: couponPoolId is sent as couponFatherId and
					// validateId as couponPoolId.
					insertCoupon(ac.getUid(), couponPoolId,validateId);
				} else {
					// Without login, the login screen opens over this one and this screen stays,
					// so the user can tap claim again afterwards.
					openActivity(ShareCouponFragmentActivity.this, LoginActivity.class);
					ShareCouponFragmentActivity.this.overridePendingTransition(R.anim.in_to_top,R.anim.to_static);
				}
				break;
			case R.id.receive_record:
				userList2.clear();
				// The record dialog shows a snapshot of the fragment's users taken at tap time,
				// with a new adapter built for each tap.
				userList2.addAll(couponListFragment.getUsers());
				recordAdapter=new ReceiveRecordAdapter(ShareCouponFragmentActivity.this,userList2);
				recordAdapter.notifyDataSetChanged();
				ShareCouponRecordDialog receiveRecord = new ShareCouponRecordDialog(ShareCouponFragmentActivity.this,recordAdapter,userList2);
				receiveRecord.show();
				break;
			default:
				break;
			}
		}
	};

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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (couponRequest != null) {
				// Cancelling stops Volley from delivering the claim callbacks to a destroyed
				// screen.
				couponRequest.cancel();
			}
			requestQueue.stop();
			if (receiveButton != null && receiveButton.getContext() == this) {
				receiveButton = null;
			}
			if (receiveRecordButton != null && receiveRecordButton.getContext() == this) {
				receiveRecordButton = null;
			}
			// The vertical pager is emptied and dropped last, and any exception here is only
			// printed.
			verticalPager.removeAllViews();
			verticalPager=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
