/*
 * Shows a list of messages in swipe-style rows, each with an optional checkbox for picking
 * messages. getView binds each recycled row from its view holder: sender name, avatar, formatted
 * date, content and a marker driven by the message status. The static AppState flags set the
 * checkbox's visibility and checked state. Checking or unchecking a box adds or removes the
 * message id in selectedIds, which callers read through getSelectedIds. Taps on a row's right
 * panel go to the registered NewsItemClickListener.
 */
package com.elbezo.dd.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.common.AppState;
import com.elbezo.dd.common.DateUtils;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.http.protocols.ProtocolNews.NewsList;
import com.elbezo.dd.http.protocols.ProtocolNews.NewsList.NewsMsg;
import com.elbezo.dd.view.components.CircleImageView;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.ArrayList;
import java.util.List;

public class MyNewsAdapter extends BaseAdapter {

	private List<NewsList> newsList = new ArrayList<NewsList>();
	private Context context;
	private RequestQueue requestQueue;
	private int rightWidth = 0;
	/**
	 * Ids of checked messages, in the order they were checked; setChecked during binding runs with
	 * the listener removed, so it does not change this list.
	 */
	List<String> selectedIds = new ArrayList<String>();
	private NewsItemClickListener itemClickListener=null;
	public MyNewsAdapter(Context context,
			List<NewsList> mynewslist,int rightWidth) {
		this.context = context;
		this.newsList = mynewslist;
		requestQueue = RequestManager.getInstance(context).getRequestQueue();
		this.rightWidth=rightWidth;
	}
	
	/**
	 * Returns the live list, not a copy, so the caller sees later changes and can clear it.
	 */
	public List<String> getSelectedIds() {
		return selectedIds;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup paret) {
		NewsViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mynews_list_item, null);
			viewHolder = new NewsViewHolder();
			viewHolder. checkBox=(CheckBox) convertView.findViewById(R.id.check_select);
			viewHolder.itemLeft = (RelativeLayout) convertView.findViewById(R.id.item_left);
			viewHolder.itemRight = (RelativeLayout) convertView.findViewById(R.id.item_right);
			viewHolder.headIcon = (CircleImageView) convertView.findViewById(R.id.msgheadIcon);
			viewHolder.phone = (TextView) convertView.findViewById(R.id.mphone);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.itemRightText=(TextView) convertView.findViewById(R.id.item_right_txt);
			viewHolder.date = (TextView) convertView.findViewById(R.id.data);
			viewHolder.stateIcon = (ImageView) convertView.findViewById(R.id.msg_state);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (NewsViewHolder) convertView.getTag();
		}

		// The old listener is removed first, so the setChecked calls made while binding do not add
		// or remove ids for the position this recycled view showed before.
		viewHolder.checkBox.setOnCheckedChangeListener(null);
		// AppState.enabled shows the checkboxes and AppState.debug picks their state. Each loop
		// sets the same checkbox, so the result is checked when debug is true and unchecked
		// otherwise. When disabled, the box is hidden but keeps its checked state.
		if(AppState.enabled){
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			if(AppState.debug){
				for (int i = 0; i < newsList.size(); i++) {
					 viewHolder.checkBox.setChecked(true);
				}
			}else{
				for (int i = 0; i < newsList.size(); i++) {
					 viewHolder.checkBox.setChecked(false);
				}
			}		
		}
		else{
			viewHolder.checkBox.setVisibility(View.GONE);
		}
		 // The listener captures this position. Checking adds the message id and unchecking
		 // removes its first occurrence; errors such as a missing message are swallowed and leave
		 // selectedIds unchanged.
		 viewHolder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						try {
							selectedIds.add(newsList.get(position).getMessage().getId());
						} catch (Exception e) {
							
						}
					} else {
						try {
							selectedIds.remove(newsList.get(position).getMessage().getId());
						} catch (Exception e) {
							
						}
					}
				}		
			});
		
		try {			
			// The left part fills the width at its content's height; the right part is rightWidth
			// pixels wide.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			viewHolder.itemLeft.setLayoutParams(layoutParams);		
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					rightWidth,LinearLayout.LayoutParams.MATCH_PARENT);
			viewHolder.itemRight.setLayoutParams(layoutParams2);

			NewsList mnewList = newsList.get(position);
			NewsMsg Msg = mnewList.getMessage();
			// Status "0" shows the state icon and "1" hides it; any other value leaves the
			// visibility the recycled row already had.
			if (Msg.getStatus().equals("0")) {
				viewHolder.stateIcon.setVisibility(View.VISIBLE);
			} else if (Msg.getStatus().equals("1")) {
				viewHolder.stateIcon.setVisibility(View.GONE);
			}

			// A fresh ImageLoader is built per bind, backed by the shared ImageCacheProvider
			// cache.
			ImageLoader imageLoader = new ImageLoader(requestQueue,
					ImageCacheProvider.getImageCache());
			// An empty nickname clears the text.
			if (!StringUtils.isEmpty(mnewList.getNickName())) {
				viewHolder.phone.setText(mnewList.getNickName());
			} else {
				viewHolder.phone.setText("");
			}
			viewHolder.date.setText(DateUtils.formatDate(Msg.getCreated()));
			viewHolder.content.setText(Msg.getContent());
			viewHolder.headIcon.setDefaultImageResId(R.drawable.head_portrait72);
			viewHolder.headIcon.setErrorImageResId(R.drawable.head_portrait72);

			// Unlike the follow adapters, the head icon value is used as the full URL with no base
			// prefix.
			if(StringUtils.isNotEmpty(mnewList.getHeadIcon())){
				viewHolder.headIcon.setImageUrl(mnewList.getHeadIcon(), imageLoader);
			} else {
				viewHolder.headIcon.setImageUrl(null, imageLoader);
			}
			
			viewHolder.itemRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(v, position);
					}
				}
			});

		} catch (Exception e) {
			// Binding errors are only printed; the row is returned partly filled.
			e.printStackTrace();
		}

		return convertView;
	}
	
	/**
	 * Receives taps on a row's right panel together with that row's position.
	 */
	public static interface NewsItemClickListener
	{
		public void onItemClick(View v, int pos);
	
	}
	private final class NewsViewHolder {
		private CheckBox checkBox;
		private RelativeLayout itemLeft;
		private CircleImageView headIcon;
		private TextView phone;
		private TextView date;
		private TextView content;
		private ImageView stateIcon;
		private RelativeLayout itemRight;
		private TextView itemRightText;
	}
	
	/**
	 * One listener at a time; null disables the callback.
	 */
	public void setOnItemClickListener(NewsItemClickListener listener)
	{
		this.itemClickListener = listener;
	}
	
}
