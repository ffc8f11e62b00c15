/*
 * Shows the account and security screen: the bound phone number in masked form, plus rows that
 * open password management and the withdrawal account. On each resume it reports the page to
 * analytics and first shows the phone number already cached in the shared DDApplication. It then
 * posts a member-center request; a successful reply overwrites the cached profile fields and
 * redraws the phone text. Touching the content area or pausing the screen hides the soft keyboard.
 * onDestroy recycles any bitmaps that are held and cancels each request field that has been set.
 */
package com.elbezo.dd.view;

import com.elbezo.dd.common.SensitiveInfoMasker;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.analytics.sdk.Analytics;
import com.elbezo.dd.R;
import com.elbezo.dd.http.FileUploadRequest;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolMywallet;
import com.elbezo.dd.http.protocols.ProtocolPersonalCenterCount;
import com.elbezo.dd.http.protocols.ProtocolPhotoResultMsg;
import com.elbezo.dd.http.protocols.ProtocolRealNameMsg;
import com.elbezo.dd.http.protocols.ProtocolUpdateUserSelective;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.widget.OnViewClickListener;

import java.util.HashMap;
import java.util.Map;

/**   
 * 账号与安全界面
 *
 */
public class Account_security_Activity extends BaseActivity  implements  View.OnTouchListener{
	//返回按钮
	private ImageView backButton;
	//内容布局
	private LinearLayout contentLayout;
	//绑定手机布局
	private RelativeLayout  bindPhoneLayout;
	//密码管理布局
	private RelativeLayout informationPasswordLayout;
	//输入法管理
	private  InputMethodManager inputMethodManager;
	//绑定手机号
	private TextView bindPhoneText;
	//提现账号
	private RelativeLayout bindCardLayout;
	//Application
	private DDApplication app;
	/**
	 * Screen size in pixels, read from the default display in onCreate.
	 */
	private int screenWidth;
	private int screenHeight;
	//queue
	private RequestQueue requestQueue;
	//更新用户信息
	private ProtocolRequest<ProtocolUpdateUserSelective> updateRequest;
	// 获取个人中心计数
	private ProtocolRequest<ProtocolPersonalCenterCount> personalCenterRequest;
	//上传头像
	private FileUploadRequest<ProtocolPhotoResultMsg> photoRequest;

	/**
	 * Released only in onDestroy, where each one is recycled at most once and then set to null.
	 */
	private Bitmap photoBitmap;
	private Bitmap iconBitmap;
	
	/**
	 *  查询钱包信息
	 */
	private ProtocolRequest<ProtocolMywallet> walletRequest;
	//实名认证
	private ProtocolRequest<ProtocolRealNameMsg> realNameRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.accout_security);
		
		inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// ADJUST_RESIZE shrinks the window for the keyboard instead of panning it, and
		// STATE_HIDDEN keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
        // Shared Volley queue that loadUserCenter adds to, so it must be set before onResume runs.
        requestQueue = RequestManager.getInstance(this).getRequestQueue();
		
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		// initViews runs before app is assigned. app is first read in onResume and in the click
		// handler, and both run after onCreate returns.
		initViews();
		app=(DDApplication) getApplication();
		
		
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		try{
			Analytics.onPageEnd("PersonalInformationActivity");
			Analytics.onPause(this);
			// getCurrentFocus() returns null when no view has focus, so this line can throw. The
			// catch keeps onPause from failing, and the analytics calls above have already run.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart("PersonalInformationActivity");
		Analytics.onResume(this);
		
		// app is assigned in onCreate, so this branch normally runs on every resume and starts one
		// member-center request each time.
		if(app!=null){
			loadUserCenter(app.getToken(),app.getUid());
			
			// Shows the cached number at once; the response listener in loadUserCenter redraws it
			// after the server replies.
			updateBindPhoneText();
			
			
		}
	}
	
	 private void initViews(){
		 backButton = (ImageView)findViewById(R.id.back);
		 contentLayout = (LinearLayout)findViewById(R.id.layout);
		 bindPhoneLayout = (RelativeLayout)findViewById(R.id.bind_phone_layout);
		 informationPasswordLayout = (RelativeLayout)findViewById(R.id.information_password_layout);
		 bindPhoneText=(TextView) findViewById(R.id.bind_phone);
		 
		 bindCardLayout=(RelativeLayout) findViewById(R.id.bind_card_layout);
		 
		 
		 backButton.setOnClickListener(clickListener);
		 bindPhoneLayout.setOnClickListener(clickListener);
		 informationPasswordLayout.setOnClickListener(clickListener);
		 bindCardLayout.setOnClickListener(clickListener);
		
		 // Only the content layout gets the touch listener, so touches on its blank area close the
		 // keyboard.
		 contentLayout.setOnTouchListener(this);
			 
	 }
	 
	 OnViewClickListener clickListener=new OnViewClickListener(){
	
		 @Override
		 public void onViewClick(View v) {
			 switch(v.getId()){
			 
			 case R.id.back:
				 exit();
				 break;
				 //绑定手机
			 case R.id.bind_phone_layout:
				 // Only logs an analytics event; this row opens no screen.
				 Analytics.onEvent(Account_security_Activity.this,"Bind_phone");
				 break;
				 //信息密码
			 case R.id.information_password_layout:
				 showActivity(Account_security_Activity.this, PasswordManagementActivity.class);
				 break;
				 //提现帐号
			 case R.id.bind_card_layout:
				 try{
					 Bundle bundle = new Bundle();
					 // The flag is the one stored by the last successful member-center reply,
					 // passed to the withdrawal screen under the key OR_bind_Flag.
					 bundle.putString("OR_bind_Flag", app.getFlag());
					showActivity(Account_security_Activity.this, WithdrawalActivity.class,bundle);
					}catch(Exception e){
					e.printStackTrace();
				} 
					
				 break;

			 default:
					break;
			 }
		 }
	 };

	 
	//触摸空白隐藏输入法
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isHide=false;
			try{
			// Returns true only when an open keyboard was actually hidden, which consumes the
			// touch; otherwise false lets the touch continue.
			isHide= inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e){
			e.printStackTrace();
		}
			return isHide;
		}
		/**
		 * 绑定手机号
		 */
		private void  updateBindPhoneText(){
			
			// maskPhone hides part of the cached mobile number before it is displayed.
			bindPhoneText.setText(SensitiveInfoMasker.maskPhone(app.getMobile()));
		}
		
		/**
		 * 获取个人中心数据
		 */
		private void loadUserCenter(String token, String userId) {
	
			// Token and userId come from the signed-in session held in DDApplication.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("token", token);
			params.put("userId", userId);

			// Kept in a field so that onDestroy can cancel it if the screen closes before the
			// reply arrives.
			personalCenterRequest = new ProtocolRequest<ProtocolPersonalCenterCount>(
					this,	"http://api.shop.example/user/memberCenter.modi", params,
					ProtocolPersonalCenterCount.class,
					new Response.Listener<ProtocolPersonalCenterCount>() {
						@Override
						public void onResponse(ProtocolPersonalCenterCount response) {
							// Only result code "1" counts as success. A null reply, any other code
							// or a network error leaves the cached profile as it was.
							if (response != null&& 	response.getResultCode() != null&& response.getResultCode().equals("1")) 
							{
								app = (DDApplication) getApplication();

								if (app != null) {
									app.setHeadIcon(response.getHeadIcon());// 头像地址
									app.setNickName(response.getNickName());// 昵称
									app.setMobile(response.getMobile());// 登录手机号码
									app.setCouponCount(response.getCouponCount());// 优惠券数量
									app.setShareCount(response.getShareCount());// 爆款数量
									app.setFocusCount(response.getFocusCount());// 关注数量
									app.setFansCount(response.getFansCount());// 粉丝数量
									app.setLevel(response.getLevel());// 个人等级
									app.setFlag(response.getFlag());// 是否返回用户标签
									app.setJob(response.getJob());// 行业
									app.setDiySign(response.getDiySign());// 个性签名
									app.setRealName(response.getRealName());//真实姓名
									app.setUpdateRealName(response.getUpdateRealName());//是否修改过真实姓名
								
								}
								// Redraws the masked number from the mobile value just stored.
								updateBindPhoneText();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							
						} 
					});
			requestQueue.add(personalCenterRequest);
		}
		
		
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// A recycled bitmap is set to null, so a second pass through onDestroy skips it.
			if(iconBitmap!=null) {
		        if(!iconBitmap.isRecycled()){
		        	iconBitmap.recycle();
		        	iconBitmap = null;
		        }
			}
			if(photoBitmap!=null) {
		        if(!photoBitmap.isRecycled()){
		        	photoBitmap.recycle();
		        	photoBitmap = null;
		        }
			}
			// Each request is cancelled so its listener does not run against a destroyed activity.
			// A request that was never created is null and is skipped.
			if(updateRequest != null) {
				updateRequest.cancel();
			}
			if(realNameRequest != null) {
				realNameRequest.cancel();
			}
			if(personalCenterRequest != null) {
				personalCenterRequest.cancel();
			}
			if(photoRequest != null) {
				photoRequest.cancel();
			}
			if(walletRequest != null) {
				walletRequest.cancel();
			}
		}
		
}
