/*
 * Adapter that shows a list of coupons, one recycled row each, built through a ViewHolder. Each
 * row gets a logo and a sale icon from imagePrefix plus the item's relative path, a title, and a
 * gift marker with the nickname when the item has one. An empty image path clears the view so the
 * default drawable shows. Any binding failure is logged and the row is returned half bound.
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
import com.android.volley.toolbox.NetworkImageView;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.http.protocols.ProtocolMyCoupon;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
	private Context context;
	private List<ProtocolMyCoupon.CouponAndCouponPoollist> couponList;
	private RequestQueue requestQueue;
	/**
	 * Static, so one value is shared by every instance; it is put in front of both image paths.
	 */
	public static String imagePrefix;
	public CouponAdapter(
			Context context,
			List<ProtocolMyCoupon.CouponAndCouponPoollist> couponList) {
		this.context = context;
		this.couponList = couponList;
		// Images load through the queue shared from RequestManager.
		requestQueue=RequestManager.getInstance(context).getRequestQueue();
	}

	@Override
	public int getCount() {
		return couponList.size();
	}

	@Override
	public Object getItem(int position) {
		return couponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates only for a new row; recycled rows reuse the holder kept in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.unused_list_item, null);
			holder = new ViewHolder();
			holder.couponImage = (NetworkImageView) convertView
					.findViewById(R.id.coupon_imageview);
			holder.title = (TextView) convertView
					.findViewById(R.id.coupon_title);
			holder.typeIcon = (NetworkImageView) convertView
					.findViewById(R.id.coupon_type);
			holder.describeText = (TextView) convertView
					.findViewById(R.id.coupon_describe);
			holder.sendButton = (TextView) convertView
					.findViewById(R.id.send);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			ProtocolMyCoupon.CouponAndCouponPoollist couponlist = couponList
					.get(position);
			// A new loader per row, over the shared queue and image cache.
			ImageLoader mImageLoader = new ImageLoader(requestQueue,
					ImageCacheProvider.getImageCache());
			holder.couponImage
					.setDefaultImageResId(R.drawable.coupon_default);
			holder.couponImage
					.setErrorImageResId(R.drawable.coupon_default);
			if (StringUtils.isNotEmpty(couponlist.getLogoSmall())) {
				holder.couponImage.setImageUrl(imagePrefix
						+ couponlist.getLogoSmall(), mImageLoader);
			} else {
				// A null URL drops the image left from a recycled row, so the default shows.
				holder.couponImage.setImageUrl(null, mImageLoader);
			}
			holder.title.setText(couponlist.getName());
			if (StringUtils.isNotEmpty(couponlist.getSaleIcon())) {
				holder.typeIcon.setImageUrl(imagePrefix
						+ couponlist.getSaleIcon(), mImageLoader);
			} else {
				holder.typeIcon.setImageUrl(null, mImageLoader);
			}
			// Only null hides the marker; an empty nickname still shows it with blank text.
			if (couponlist.getNickName()!=null){
				holder.sendButton.setText("赠");
				holder.sendButton.setVisibility(View.VISIBLE);
				holder.describeText.setText(couponlist.getNickName());
			}else{
				holder.sendButton.setVisibility(View.GONE);
				holder.describeText.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private final class ViewHolder {
		private NetworkImageView couponImage;
		private TextView title;
		private NetworkImageView typeIcon;
		private TextView sendButton;
		private TextView describeText;
	}
}
