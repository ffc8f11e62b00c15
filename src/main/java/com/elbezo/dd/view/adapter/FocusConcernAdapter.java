/*
 * Binds followed users into swipe-style rows and lets the user follow or unfollow each one from
 * the row's button. getView fills a recycled row through a view holder, then hands the button to
 * updateConcernButton, which styles it from the item's level and status and attaches a click
 * handler. Unfollowing first asks for confirmation in a custom dialog. requestConcernChange posts
 * the change on the shared Volley queue, writes the returned status back into the list and calls
 * notifyDataSetChanged so the rows rebind. The currentItem field is shared state: getView sets it
 * just before calling updateConcernButton, which reads it.
 */
package com.elbezo.dd.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolConcern;
import com.elbezo.dd.http.protocols.ProtocolFocusList.FocusList;
import com.elbezo.dd.view.BaseActivity;
import com.elbezo.dd.view.UserDetailsActivity;
import com.elbezo.dd.view.components.CircleImageView;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ImageCacheProvider;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FocusConcernAdapter extends BaseAdapter{
	private Context context;
	private List<FocusList> focusList = new ArrayList<FocusList>(); 
	/**
	 * Static, so every instance uses the same value; it is prefixed to each item's head icon path
	 * and must be set before rows are bound.
	 */
	public static String imageBaseUrl;
	private int rightWidth = 0;
	private ConcernItemClickListener itemClickListener=null;
	private RequestQueue requestQueue;
	private DDApplication app;
	private int itemWidth;
	private int itemHeight;
	/**
	 * Item most recently bound or clicked; updateConcernButton depends on getView having set it
	 * for the same position just before.
	 */
	private FocusList currentItem;
	private BaseActivity activity;
	/**
	 * The confirmation dialog and its views are fields so the dialog's button listeners can reach
	 * them; each unfollow tap replaces them with a new dialog.
	 */
	private Dialog dialog;
	private TextView dialogSure;
	private TextView dialogMsg;
	private TextView dialogCancel;
	
	/**
	 * The context must be an Activity whose application is a DDApplication, or the casts throw,
	 * and click handling later also casts it to BaseActivity. The list passed in is stored by
	 * reference, so status changes made here are visible to the caller.
	 */
	public FocusConcernAdapter(Context context, List<FocusList> focusList,int itemWidth,int itemHeight,int rightWidth){
        this.context = context;
        this.focusList = focusList;
        this.requestQueue = RequestManager.getInstance(context).getRequestQueue();
  
        Activity act=(Activity)context;
        app = (DDApplication) act.getApplication();
        this.itemWidth=itemWidth;
        this.itemHeight=itemHeight;
        this.rightWidth=rightWidth;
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
		ConcernViewHolder viewHolder;
		// Inflate and look up child views only for a new row; a recycled row carries its holder as
		// its tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.slide_user_conner, null);
			viewHolder = new ConcernViewHolder();
			viewHolder.itemLeft = (RelativeLayout)convertView.findViewById(R.id.item_left);
			viewHolder.itemRight = (RelativeLayout)convertView.findViewById(R.id.item_right);
			viewHolder.headIcon = (CircleImageView)convertView.findViewById(R.id.headIcon);
			viewHolder.addvLogo=(ImageView)convertView.findViewById(R.id.addv_logo);
			viewHolder.nickName = (TextView)convertView.findViewById(R.id.nickName);
			viewHolder.line=(View)convertView.findViewById(R.id.line);
			viewHolder.job = (TextView)convertView.findViewById(R.id.job);
			viewHolder.concern = (TextView)convertView.findViewById(R.id.concern);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ConcernViewHolder)convertView.getTag();
		}
		try{
			// The left part fills the row while the right part is fixed at rightWidth pixels; for
			// example, rightWidth 200 gives a 200px right panel whatever the screen width.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			viewHolder.itemLeft.setLayoutParams(layoutParams);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					rightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			viewHolder.itemRight.setLayoutParams(layoutParams2);
			viewHolder.concern.setTag(position);
			currentItem = focusList.get(position);
			// Level "4" shows the addv logo; the concern button is made visible in both branches
			// and may be hidden again just below.
			if(currentItem.getLevel().equals("4")){
				viewHolder.concern.setVisibility(View.VISIBLE);
				viewHolder.addvLogo.setVisibility(View.VISIBLE);
			}else {
				viewHolder.concern.setVisibility(View.VISIBLE);
				viewHolder.addvLogo.setVisibility(View.GONE);
			}
			viewHolder.nickName.setText(currentItem.getNickName());
			String status = currentItem.getStatus();
			// The button is hidden on the signed-in user's own row; on every other row its look
			// and click action come from the status.
			if(currentItem.getFocusUserId().equals(app.getUid())){
				viewHolder.concern.setVisibility(View.GONE);
			}else {
				updateConcernButton(viewHolder.concern,status,position);
			}
			
			viewHolder.headIcon.setDefaultImageResId(R.drawable.head_portrait72);
			viewHolder.headIcon.setErrorImageResId(R.drawable.head_portrait72);
			
			// A new ImageLoader is built on every bind, but every one of them uses
			// ImageCacheProvider's shared cache.
			ImageLoader imageLoader = new ImageLoader(requestQueue,ImageCacheProvider.getImageCache());
			// An empty icon path sets a null URL, so the image view of a recycled row is reset
			// rather than left with the previous item's URL.
			if(StringUtils.isNotEmpty(currentItem.getHeadIcon())){
			  viewHolder.headIcon.setImageUrl(imageBaseUrl+currentItem.getHeadIcon(), imageLoader);
			}else {
			  viewHolder.headIcon.setImageUrl(null, imageLoader);
			}
			
			// With no job, the separator is INVISIBLE rather than GONE, so it still takes up its
			// space in the layout.
			if(!StringUtils.isEmpty(currentItem.getJob())){
				viewHolder.job.setText(currentItem.getJob());
				viewHolder.line.setVisibility(View.VISIBLE);
			}else {
				viewHolder.job.setText("");	
				viewHolder.line.setVisibility(View.INVISIBLE);
			}
			
			// Listeners are reattached on every bind so they capture this row's position, not the
			// one the recycled view showed before.
			viewHolder.itemRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(v, position);
					}
				}
			});
			
		}catch(Exception e){
			// Any failure while binding is only printed; the row is still returned, possibly
			// holding values from its previous item.
			e.printStackTrace();
		}
		return convertView;
	}
	
	//更新关注按钮
	private void updateConcernButton(final TextView concern,final String status,final int position) {
		// Styling applies only to a non-empty status; an empty one leaves the recycled button's
		// previous look and enabled state. Level "4" with status "1" or "3" gets the cancel style,
		// other level-4 statuses get the follow style, and any other level gets a disabled grey
		// follow button.
		if (!StringUtils.isEmpty(status)) {
			if(currentItem.getLevel().equals("4")){
				if(status.equals("1") || status.equals("3")){
					concern.setBackgroundResource(R.drawable.circle_ash_button);
					concern.setTextColor(context.getResources().getColorStateList(R.color.circle_red_button));
					concern.setText(context.getResources().getString(R.string.user_cancel_concern));
					concern.setEnabled(false);
				}else{
					concern.setBackgroundResource(R.drawable.circle_red_button);
					concern.setTextColor(context.getResources().getColorStateList(R.color.white));
					concern.setText(context.getResources().getString(R.string.user_concern));
					concern.setEnabled(true);
				}
			}else {
				concern.setBackgroundResource(R.drawable.ash_button);
				concern.setTextColor(context.getResources().getColorStateList(R.color.white));
				concern.setText(context.getResources().getString(R.string.user_concern));
				concern.setEnabled(false);
			}
			
		}
		// The listener uses the status captured at bind time; a changed status in the list reaches
		// the button only after notifyDataSetChanged rebinds the row.
		concern.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				// Re-reads the item at tap time because currentItem may by then belong to
				// whichever row was bound last.
				currentItem = focusList.get(position);
				activity = (BaseActivity)context;
				if(currentItem != null){
				    // Status "1" or "3" means the user is already followed, so the change is
				    // confirmed in a dialog first; any other status sends the request straight
				    // away.
				    if(status.equals("1")||status.equals("3")){
				    	final LayoutInflater inflater = LayoutInflater.from(context);
						/** 使用自定义布局 **/
						View layout = inflater.inflate(R.layout.dialog_conner, null);
						dialogSure = (TextView) layout.findViewById(R.id.conner_sure);
						dialogMsg=(TextView)layout.findViewById(R.id.dialog_msg);
						dialogCancel=(TextView)layout.findViewById(R.id.conner_cancel);
						dialog = new AlertDialog.Builder(context).create();
						dialog.setCanceledOnTouchOutside(true);
						dialogMsg.setText("确定取消“"+currentItem.getNickName()+"”的关注吗?");
						dialog.show();
						// The size and the custom content view are applied after show(), because
						// AlertDialog installs its own layout when it is first shown and would
						// otherwise replace them.
						final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
						// Size comes from the item dimensions; for example, itemHeight 1920 and
						// itemWidth 1080 give 505 by 810 pixels, since the casts truncate 505.26
						// and 810.0.
						params.height = (int) (itemHeight / 3.8);
						params.width = (int) (itemWidth *0.75);
						dialog.getWindow().setAttributes(params);
						/** 对话框显示一个自定义的布局 **/
						dialog.getWindow().setContentView(layout);
						// Confirming closes the dialog, shows the activity's loading indicator and
						// sends the request for the user at this position, read at tap time.
						dialogSure.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								activity.showLoading();
								requestConcernChange(concern,position,app.getUid(),focusList.get(position).getFocusUserId());
							}
						});
						// Cancelling only closes the dialog; no request is sent.
						dialogCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								activity.dismissLoading();
								dialog.dismiss();
							}
						});
				
				    }else {
				    	activity.showLoading();
				    	requestConcernChange(concern,position,app.getUid(),currentItem.getFocusUserId());
				    }
				}
			}
		});
	}
		
		//请求关注
		private void requestConcernChange(final TextView concern,final int position,String userId,String focusUserId) {
			
			// The same endpoint and parameters are used for both follow and unfollow; the
			// response's result flag tells which state the item ends in.
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("userId", userId);
			params.put("focusUserId", focusUserId);
			ProtocolRequest<ProtocolConcern> http = new ProtocolRequest<ProtocolConcern>(
					context, "http://api.example/focus/addFocus.modi", params,
					ProtocolConcern.class, new Response.Listener<ProtocolConcern>() {
						@Override
						public void onResponse(ProtocolConcern response) {
							// Every response hides the loading indicator that the click handlers
							// showed, even a null one.
							BaseActivity activity = (BaseActivity)context;
							activity.dismissLoading();
							if(response != null){
								ToastUtil.show(context, response.getResultMsg());
								// Only result code "1" changes data. Flag "1" marks the item
								// followed (status "1") and anything else marks it unfollowed
								// ("0"). Then notifyDataSetChanged restyles the row and the static
								// UserDetailsActivity.concernChanged flag is set. The toast
								// appears for any non-null response.
								if(response.getResultCode().equals("1")){
									if(response.getResultFlag().equals("1") ){
									  focusList.get(position).setStatus("1");
									} else{
									  focusList.get(position).setStatus("0");
									  notifyDataSetChanged();
									}
									 notifyDataSetChanged();
									 UserDetailsActivity.concernChanged=true;
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A failed request only hides the loading indicator; the list and the
							// button stay as they were.
							BaseActivity activity = (BaseActivity)context;
							activity.dismissLoading();
						}
						});
			requestQueue.add(http);
			
		}

	/**
	 * Holds a row's child views so getView looks them up once per inflated row.
	 */
	private final class ConcernViewHolder {
		private RelativeLayout itemLeft;
		private CircleImageView headIcon;
		private ImageView addvLogo;
		private TextView nickName;
		private View line;
		private TextView job;
		private TextView concern;
		private RelativeLayout itemRight;
	}

	
	/**
	 * Only one listener is kept; a later call replaces it, and null turns off right-panel taps.
	 */
	public void setOnItemClickListener(ConcernItemClickListener listener)
	{
		this.itemClickListener = listener;
	}
	/**
	 * Receives taps on a row's right panel together with that row's position.
	 */
	public static interface ConcernItemClickListener
	{
		public void onItemClick(View v, int pos);
	}
	
}
