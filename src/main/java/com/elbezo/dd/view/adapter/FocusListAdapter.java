/*
 * Binds followed users into the same swipe-style row layout as FocusConcernAdapter, but sends no
 * follow requests: the concern button only shows whether each user is followed. getView fills a
 * recycled row through a view holder and calls updateConcernButton to style the button. Taps on
 * the right panel go to the registered FocusItemClickListener with the row position. The static
 * imageBaseUrl is prefixed to each head icon path.
 */
package com.elbezo.dd.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.http.protocols.ProtocolFocusList.FocusList;
import com.elbezo.dd.view.components.CircleImageView;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.ArrayList;
import java.util.List;

public class FocusListAdapter extends BaseAdapter{
	private Context context;
	private List<FocusList> focusList = new ArrayList<FocusList>(); 
	/**
	 * Static, so every instance shares one base; it must be set before rows are bound.
	 */
	public static String imageBaseUrl;
	private int rightWidth = 0;
	private FocusItemClickListener itemClickListener=null;
	private RequestQueue requestQueue;
	private DDApplication app;
	private int itemWidth;
	private int itemHeight;
	private FocusList currentItem;
	
	/**
	 * The context must be an Activity whose application is a DDApplication, or the casts throw;
	 * the given list is stored by reference.
	 */
	public FocusListAdapter(Context context, List<FocusList> focusList,int itemWidth,int itemHeight,int rightWidth){
        this.context = context;
        this.focusList = focusList;
        // All adapter instances share one Volley request queue.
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
		FocusViewHolder viewHolder;
		// Inflate and find child views only for a new row; a recycled row brings its holder as its
		// tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.slide_user_conner, null);
			viewHolder = new FocusViewHolder();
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
			viewHolder = (FocusViewHolder)convertView.getTag();
		}
		try{
			// The left part fills the row and the right part is fixed at rightWidth pixels, so a
			// rightWidth of 0 leaves the right panel with no width.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			viewHolder.itemLeft.setLayoutParams(layoutParams);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					rightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			viewHolder.itemRight.setLayoutParams(layoutParams2);
			
			viewHolder.concern.setTag(position);
			currentItem = focusList.get(position);
			// Only level "4" shows the addv logo.
			if(currentItem.getLevel().equals("4")){
				viewHolder.addvLogo.setVisibility(View.VISIBLE);
			}else {
				viewHolder.addvLogo.setVisibility(View.GONE);
			}
			viewHolder.nickName.setText(currentItem.getNickName());
			String status = currentItem.getStatus();
			// The signed-in user's own row hides the button. Other rows make it visible again,
			// which a recycled row needs if it last showed the user's own entry.
			if(currentItem.getFocusUserId().equals(app.getUid())){
				viewHolder.concern.setVisibility(View.GONE);
			}else {
				viewHolder.concern.setVisibility(View.VISIBLE);
				updateConcernButton(viewHolder.concern,status,position);
			}
			
			viewHolder.headIcon.setDefaultImageResId(R.drawable.head_portrait72);
			viewHolder.headIcon.setErrorImageResId(R.drawable.head_portrait72);
			
			ImageLoader imageLoader = new ImageLoader(requestQueue,ImageCacheProvider.getImageCache());
			
			// Prints the composed URL to standard output, even when the icon path is empty or
			// null.
			System.out.println(imageBaseUrl+currentItem.getHeadIcon());
			// An empty icon path sets a null URL rather than requesting the bare base URL.
			if(StringUtils.isNotEmpty(currentItem.getHeadIcon())){
			  viewHolder.headIcon.setImageUrl(imageBaseUrl+currentItem.getHeadIcon(), imageLoader);
			}else {
			  viewHolder.headIcon.setImageUrl(null, imageLoader);
			}
		   	
			// With no job, the separator is INVISIBLE and still takes its space.
			if(!StringUtils.isEmpty(currentItem.getJob())){
				viewHolder.job.setText(currentItem.getJob());
				viewHolder.line.setVisibility(View.VISIBLE);
			}else {
				viewHolder.job.setText("");	
				viewHolder.line.setVisibility(View.INVISIBLE);
			}
			
			// Reattached on each bind so the listener carries this row's position.
			viewHolder.itemRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(v, position);
					}
				}
			});
			
		}catch(Exception e){
			// A failed bind is only printed; the row is returned with whatever was set before the
			// failure.
			e.printStackTrace();
		}
		return convertView;
	}
	
	//更新关注按钮
	private void updateConcernButton(TextView concern,String status,int position) {
		// Status "1" or "3" gives the cancel-follow style and any other value, null or empty
		// included, the follow style.
		if (!StringUtils.isEmpty(status) && (status.equals("1") || status.equals("3"))) {
			concern.setBackgroundResource(R.drawable.circle_ash_button);
			concern.setTextColor(context.getResources().getColorStateList(R.color.circle_red_button));
			concern.setText(context.getResources().getString(R.string.user_cancel_concern));
		}else{
			concern.setBackgroundResource(R.drawable.circle_red_button);
			concern.setTextColor(context.getResources().getColorStateList(R.color.white));
			concern.setText(context.getResources().getString(R.string.user_concern));
		}
	}

	/**
	 * Holds the row's child views so the lookups happen once per inflated row.
	 */
	private final class FocusViewHolder {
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
	 * Keeps one listener; a later call replaces it, and null disables right-panel taps.
	 */
	public void setOnItemClickListener(FocusItemClickListener listener)
	{
		this.itemClickListener = listener;
	}
	public static interface FocusItemClickListener
	{
		public void onItemClick(View v, int pos);
	}
	
}
