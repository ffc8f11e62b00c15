/*
 * Adapts a list of buyers to rows that show a round head icon, a nickname, the units bought
 * prefixed by "x", and the time of purchase. Icons are loaded as the public imagePath plus each
 * buyer's icon path, through the request queue taken at construction and the shared image cache.
 * Each bound row's views are found once and cached in the row's tag.
 */
package com.elbezo.dd.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.TimeUtils;
import com.elbezo.dd.http.protocols.ProtocolFriendDetail.User;
import com.elbezo.dd.view.components.CircleImageView;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.List;

/**
 * Sales records of one shared product: each buyer's head icon, nickname, units bought and when.
 */
public class ProductAdapter2 extends BaseAdapter {

	/** Prefix of the buyers' head icon paths, set from each response. */
	public String imagePath;

	private Context context;
	private List<User> buyers;
	private RequestQueue requestQueue;

	public ProductAdapter2(Context context, List<User> buyers) {
		this.context = context;
		this.buyers = buyers;
		// The queue is fetched once here and used for every icon load made in getView.
		this.requestQueue = RequestManager.getInstance(context).getRequestQueue();
	}

	@Override
	public int getCount() {
		return buyers.size();
	}

	@Override
	public Object getItem(int position) {
		return buyers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BuyerViewHolder viewHolder;
		if (convertView == null) {
			// Inflated only when no recycled row is passed in, and without a parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.cell_shop_details_item, null);
			viewHolder = new BuyerViewHolder();
			viewHolder.headIcon = (CircleImageView) convertView.findViewById(R.id.headIcon);
			viewHolder.nickName = (TextView) convertView.findViewById(R.id.nickName);
			viewHolder.buyCount = (TextView) convertView.findViewById(R.id.buy_count);
			viewHolder.buyTime = (TextView) convertView.findViewById(R.id.buy_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BuyerViewHolder) convertView.getTag();
		}
		// A failure while binding is printed and the row is returned as far as it got; since the
		// time is bound last, a bad time value leaves only the time text empty.
		try {
			User buyer = buyers.get(position);
			viewHolder.nickName.setText(buyer.getNickName());
			// The count is concatenated as it stands, so a count of 3 shows "x3".
			viewHolder.buyCount.setText("x" + buyer.getCount());
			viewHolder.headIcon.setDefaultImageResId(R.drawable.head_portrait72);
			viewHolder.headIcon.setErrorImageResId(R.drawable.head_portrait72);
			// A new ImageLoader is built on each bind, on the shared queue and the shared cache.
			ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
			if (StringUtils.isNotEmpty(buyer.getHeadIcon())) {
				viewHolder.headIcon.setImageUrl(imagePath + buyer.getHeadIcon(), imageLoader);
			} else {
				// Passing null instead of skipping the call clears the icon a recycled row may
				// still hold, so the default portrait shows.
				viewHolder.headIcon.setImageUrl(null, imageLoader);
			}
			// created holds epoch milliseconds as text; anything else leaves the time empty.
			viewHolder.buyTime.setText("");
			// Long.parseLong throws on a null or non-numeric value, which ends up in the catch
			// below.
			viewHolder.buyTime.setText(TimeUtils.formatTimeAgo(Long.parseLong(buyer.getCreated())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private final class BuyerViewHolder {
		private CircleImageView headIcon;
		private TextView nickName;
		private TextView buyCount;
		private TextView buyTime;
	}
}
