/*
 * Lists users linked to a shared coupon, showing avatar, nickname, job, receive time, a badge for
 * level "4" users and a state icon when their status is "2". The constructor keeps the caller's
 * list and the shared request queue. getView recycles rows through a holder in the view's tag,
 * loads the avatar with an ImageLoader over the shared cache, and formats the receive time through
 * setCreatedTime, which picks time-only for today and date-only otherwise.
 */
package com.elbezo.dd.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolShareCouponDetails;
import com.elbezo.dd.helper.TimeUtils;
import com.elbezo.dd.common.DateUtils;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.view.components.CircleImageView;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.List;

public class ReceiveRecordAdapter extends BaseAdapter {

	private Context context;

	private RequestQueue requestQueue;

	private List<ProtocolShareCouponDetails.User> users;

	/**
	 * Static prefix shared by every instance; a non-empty avatar path is appended to it.
	 */
	public static String imageBaseUrl;

	public ReceiveRecordAdapter(Context context, List<ProtocolShareCouponDetails.User> userList) {
		this.context = context;
		this.users = userList;
		requestQueue = RequestManager.getInstance(context).getRequestQueue();
	}

	@Override
	public int getCount() {
		return this.users.size();
	}

	@Override
	public Object getItem(int position) {
		return this.users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids and change when users are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ReceiveViewHolder viewHolder;
		// Inflates and looks up children only for a new row; a recycled row carries its holder in
		// the tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.receive_record_item, null);
			viewHolder = new ReceiveViewHolder();
			viewHolder.headIcon = (CircleImageView) view.findViewById(R.id.head_icon);
			viewHolder.stateIcon = (ImageView) view.findViewById(R.id.coupon_state_icon);
			viewHolder.vIcon = (ImageView) view.findViewById(R.id.addV);
			viewHolder.nickName = (TextView) view.findViewById(R.id.nick_name);
			viewHolder.job = (TextView) view.findViewById(R.id.job);
			viewHolder.divider = view.findViewById(R.id.line);
			viewHolder.recordTime = (TextView) view.findViewById(R.id.record_time);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ReceiveViewHolder) view.getTag();
		}
		try {
			ProtocolShareCouponDetails.User user = users.get(position);
			// Calling equals on the literal makes this null-safe: a null level hides the divider
			// and badge instead of throwing.
			if ("4".equals(user.getLevel())) {
				viewHolder.divider.setVisibility(View.VISIBLE);
				viewHolder.vIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.divider.setVisibility(View.GONE);
				viewHolder.vIcon.setVisibility(View.GONE);
			}
			viewHolder.nickName.setText(user.getNickName());
			// Placeholder avatar shown while loading and when the fetch fails.
			viewHolder.headIcon.setDefaultImageResId(R.drawable.head_portrait72);
			viewHolder.headIcon.setErrorImageResId(R.drawable.head_portrait72);
			// A new loader per bind, backed by the shared ImageCacheProvider cache so repeated
			// avatars can come from memory.
			ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
			if (StringUtils.isNotEmpty(user.getHeadIcon())) {
				viewHolder.headIcon.setImageUrl(imageBaseUrl + user.getHeadIcon(), imageLoader);
			} else {
				// A null URL cancels the previous user's avatar load and shows the placeholder.
				viewHolder.headIcon.setImageUrl(null, imageLoader);
			}
			setCreatedTime(viewHolder.recordTime, user.getCreated());
			// Cleared first so a recycled row drops the earlier badge; only status "2" sets
			// used_icon again.
			viewHolder.stateIcon.setBackgroundResource(0);
			if (!StringUtils.isEmpty(user.getStatus())) {

				if (user.getStatus().equals("2")) {
					viewHolder.stateIcon.setBackgroundResource(R.drawable.used_icon);
				}
			}
			viewHolder.job.setText(user.getJob());

		} catch (Exception e) {
			// A binding error is printed and the partly filled row is still returned.
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Uses TimeUtils.isToday on the raw created string: a time from today is shown via
	 * DateUtils.formatTime, any other via formatDateOnly. If parsing throws, the exception is
	 * printed and the TextView keeps its current text.
	 */
	private void setCreatedTime(TextView recordTime, String created) {
		try {
			if (TimeUtils.isToday(created)) {
				recordTime.setText(DateUtils.formatTime(created));
			} else {
				recordTime.setText(DateUtils.formatDateOnly(created));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 定义一个ViewHolder
	private final class ReceiveViewHolder {

		private CircleImageView headIcon; // 头像
		private TextView nickName; // 昵称
		private TextView recordTime; // 领取时间
		private TextView job; // 职业

		private ImageView vIcon;
		private ImageView stateIcon;
		/**
		 * Line shown together with vIcon only for level "4" users.
		 */
		private View divider;
	}

}
