/*
 * Lists the users the current user follows; each row has an avatar, a nickname, a badge for level
 * "4", a job and a radio button. Tapping a row toggles its radio button, and checking it calls
 * sendCoupon for that row's user. sendCoupon posts through the Volley queue either a coupon send,
 * using the couponPoolId set through setCouponPoolId, or, once setSspId has given a product, a
 * product share. The response listeners dismiss the host activity's loading indicator and show the
 * server or network message. On result code "2" or a known network error they call
 * notifyDataSetChanged, and the rebind clears every radio button.
 */
package com.elbezo.dd.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolFocusList.FocusList;
import com.elbezo.dd.http.protocols.ProtocolSecurities;
import com.elbezo.dd.view.BaseActivity;
import com.elbezo.dd.view.ShareFansActivity;
import com.elbezo.dd.view.ShareShopFansActivity;
import com.elbezo.dd.view.components.CircleImageView;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ImageCacheProvider;
import com.elbezo.dd.view.components.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists followed users. Checking a row's radio button sends the current coupon to that user, or
 * shares the product when the screen set one (setSspId).
 */
public class ShareFansAdapter extends BaseAdapter{
    private RequestQueue requestQueue;

    private Context context;
    
    /**
     * Static prefix for relative avatar paths; while it is empty, every avatar falls back to the
     * default drawable.
     */
    public static String imageHost;
    
    /**
     * The constructor stores the caller's list itself; getView and the checked listener read from
     * it by position.
     */
    private List<FocusList> focusList = new ArrayList<FocusList>();
    
    private DDApplication app;
    
    /**
     * Sent as couponPoolId when sspId is null; it must be set before any radio button is checked,
     * or the request map gets null for it.
     */
    private String couponPoolId;

    /** The product that ShareShopFansActivity shares; null when a coupon is sent. */
    private String sspId;
    
    /**
     * Only ever holds "2", both as its initial value and in every assignment, so getView unchecks
     * each radio button on every bind.
     */
    private String checkState="2";

	/**
	 * The context must be an Activity, since its application is cast to DDApplication; the
	 * response handlers also cast it to BaseActivity.
	 */
	public ShareFansAdapter(Context context,List<FocusList> focusList) {
        this.context = context;
        this.focusList = focusList;
        this.requestQueue = RequestManager.getInstance(context).getRequestQueue();
        Activity mActivity=(Activity)this.context;
        app = (DDApplication) mActivity.getApplication();
    }
	public void setCouponPoolId(String couponPoolId){
		this.couponPoolId=couponPoolId;
	}
	public void setSspId(String sspId){
		this.sspId=sspId;
	}

	@Override
	public int getCount() {
		return focusList.size();
	}

	@Override
	public Object getItem(int position) {
		return focusList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FansViewHolder vh=null;
		// A recycled row reuses its holder, so the listeners and values below are replaced on
		// every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.share_fans_item, null);
			vh=new FansViewHolder();
			vh.headIcon=(CircleImageView)convertView.findViewById(R.id.headIcon);
			vh.shareFans=(RelativeLayout)convertView.findViewById(R.id.share_fans);
			vh.nickName=(TextView)convertView.findViewById(R.id.nickName);
			vh.addvLogo=(ImageView)convertView.findViewById(R.id.addv_logo);
			vh.divider=convertView.findViewById(R.id.line);
			vh.job=(TextView)convertView.findViewById(R.id.job);
			vh.checkSelect=(RadioButton)convertView.findViewById(R.id.check_select);

			convertView.setTag(vh);
		} else vh = (FansViewHolder) convertView.getTag();
		
		try{
            // Final copy of the holder so the anonymous listeners can reach this row's views.
            final FansViewHolder holder=vh;
            //item的点击事件
            vh.shareFans.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder.checkSelect.isChecked()){
                        holder.checkSelect.setChecked(false);
                    }else{
                        holder.checkSelect.setChecked(true);
                    }
                }
            });
			//给RadioButton设置选中状态监听
			vh.checkSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// Calling setChecked(true) on a button that is already checked fires no new
					// change, so each switch to checked sends one request, for the user at the
					// position captured when this listener was set.
					if(isChecked){//如果选中
						String fansId=focusList.get(position).getFocusUserId();
						holder.checkSelect.setChecked(true);
						sendCoupon(app.getUid(),couponPoolId, "2", "", fansId);
						
					}else{
						holder.checkSelect.setChecked(false);
					}
				}
			});
			// The new listener is attached before this line, so unchecking a recycled checked
			// button runs only its false branch and sends nothing.
			if(checkState.equals("2")){
				vh.checkSelect.setChecked(false);
			}
			// Level "4" shows the badge; any other level, or null, hides it.
			FocusList focususer=focusList.get(position);
			//加v
			if("4".equals(focususer.getLevel())){
				vh.addvLogo.setVisibility(View.VISIBLE);
        	}else{
        		vh.addvLogo.setVisibility(View.GONE);
        	}
			
			vh.nickName.setText(focususer.getNickName());
			vh.headIcon.setDefaultImageResId(R.drawable.head_portrait72);
			vh.headIcon.setErrorImageResId(R.drawable.head_portrait72);
        	ImageLoader imageLoader=new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
        	// The avatar URL needs both a non-empty imageHost and a non-empty path; otherwise a
        	// null URL leaves the default head drawable.
        	if(StringUtils.isNotEmpty(imageHost) && StringUtils.isNotEmpty(focususer.getHeadIcon())){
        		vh.headIcon.setImageUrl(imageHost+focususer.getHeadIcon(), imageLoader);
        	}else{
        		vh.headIcon.setImageUrl(null, imageLoader);
        	}
        	// With no job the divider is made INVISIBLE rather than GONE, so the row keeps its
        	// spacing.
        	if(!StringUtils.isEmpty(focususer.getJob())){
        		vh.job.setText(focususer.getJob());
        		vh.divider.setVisibility(View.VISIBLE);
        	}else{
        		vh.job.setText("");
        		vh.divider.setVisibility(View.INVISIBLE);
        	}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}

	
	/**
	 * getView passes type "2" and an empty comment. The product branch switches the URL and sends
	 * the token and the product id instead of the coupon pool and type.
	 */
	private void sendCoupon(String userId, String couponPoolId, String type, String comment,final String fansId) {
		Map<String, Object> requestKeyValues = new HashMap<String, Object>();
		String url = "https://api.example/couponFather/sendcouponFather.modi";
		if (sspId == null) {
			requestKeyValues.put("userId", userId);
			requestKeyValues.put("couponPoolId", couponPoolId);
			requestKeyValues.put("comment", comment);
			requestKeyValues.put("type", type);
			requestKeyValues.put("fansId", fansId);
		} else { // the product, shared as SearchUserAdapter.sendProduct shares it
			requestKeyValues.put("token", app.getToken());
			requestKeyValues.put("sspId", sspId);
			requestKeyValues.put("userId", userId);
			requestKeyValues.put("channel", SearchUserAdapter.CHANNEL_FANS);
			requestKeyValues.put("funsUserId", fansId);
			url = "https://c2.mall.example/sellProduct/share.modi";
		}

		Response.Listener<ProtocolSecurities> successLinstener = new Response.Listener<ProtocolSecurities>() {
			@Override
			public void onResponse(ProtocolSecurities response) {
				// The context is a ShareFansActivity or a ShareShopFansActivity. Loading is
				// dismissed before the response is checked, so it also closes on a null response.
				BaseActivity mActivity=(BaseActivity) context;
				mActivity.dismissLoading();
				if (response != null){					
						ToastUtil.show(context,response.getResultMsg());
						// Result "1": a ShareShopFansActivity closes itself, and any other context
						// is cast to ShareFansActivity. Result "2" redraws the rows, and the
						// rebind unchecks all radio buttons.
						if(response.getResultCode().equals("1")){
							if (context instanceof ShareShopFansActivity) {
								((ShareShopFansActivity) context).finishWithAnimation();
							} else {
								((ShareFansActivity) context).initNotificationManager();
							}
						}else if(response.getResultCode().equals("2")){
							notifyDataSetChanged();
							try {
								checkState = response.getResultCode();
							} catch (Exception e) {
							}
						}
				}
			}
		};

		// Only the three known error messages show a toast and redraw the rows; any other error,
		// or a null message, only dismisses the loading indicator.
		Response.ErrorListener failLinstener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				String errormsg = ErrorMessages.getErrorMessage(volleyError, context);
				if(errormsg != null){
					if (errormsg.equals("generic_error")) {
						ToastUtil.show(context,"网络异常,请稍后再试~！");
						checkState="2";
						notifyDataSetChanged();
					}
					if (errormsg.equals("no_internet")) {
						ToastUtil.show(context,"网络未连接请连接网络");
						checkState="2";
						notifyDataSetChanged();
					}
					if (errormsg.equals("generic_server_down")){
						ToastUtil.show(context,"网络加载缓慢，请稍后再试！");
						checkState="2";
						notifyDataSetChanged();
					}
				}
				BaseActivity mActivity=(BaseActivity) context;
				mActivity.dismissLoading();
			}
		};

		ProtocolRequest<ProtocolSecurities> jsObjRequest = new ProtocolRequest<ProtocolSecurities>(context,
				url, requestKeyValues, ProtocolSecurities.class, successLinstener, failLinstener);

		// All adapters send requests through one shared queue, created by the first constructor.
		requestQueue.add(jsObjRequest);
	}
	
    /**
     * Views of one row, found once at inflation and reused on rebinds.
     */
    private final class FansViewHolder{
    	private  CircleImageView headIcon;
    	private  RelativeLayout shareFans;
    	private  TextView nickName;
    	private  ImageView addvLogo;
    	private  View divider;
    	private TextView job;
    	private RadioButton checkSelect;
    }

}
