package com.elbezo.dd.view.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbezo.dd.R;
import com.elbezo.dd.account.User;

import java.util.List;

/**
 * Rows of the saved-accounts drop-down on the login screen. Tapping a row's phone number sends
 * message 1 to the handler, tapping its delete mark sends message 2; both carry the row's
 * position under "position" in the message data.
 */
public class AccountAdapter extends BaseAdapter {

	/** Message what: an account was chosen. */
	public static final int SELECT = 1;
	/** Message what: an account is to be deleted. */
	public static final int DELETE = 2;

	private Context context;
	private Handler handler;
	private List<User> users;

	public AccountAdapter(Context context, Handler handler, List<User> users) {
		this.context = context;
		this.handler = handler;
		// Keeps the caller's list itself, so removals show after notifyDataSetChanged.
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AccountViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.option_item, null);
			viewHolder = new AccountViewHolder();
			viewHolder.phoneText = (TextView) convertView.findViewById(R.id.item_text);
			viewHolder.deleteImage = (ImageView) convertView.findViewById(R.id.delImage);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AccountViewHolder) convertView.getTag();
		}
		viewHolder.phoneText.setText(users.get(position).getMobile());
		// The listeners capture this bind's position, so a recycled row reports its current one.
		viewHolder.phoneText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(SELECT, position);
			}
		});
		viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(DELETE, position);
			}
		});
		return convertView;
	}

	private void sendMessage(int what, int position) {
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putInt("position", position);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	private final class AccountViewHolder {
		private TextView phoneText;
		private ImageView deleteImage;
	}
}
