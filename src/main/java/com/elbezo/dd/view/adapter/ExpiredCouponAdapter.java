/*
 * Binds CouponAndCouponPoollist records to rows inflated from expired_list_item, with the same
 * view-holder recycling as CouponPoolAdapter. When no recycled view is offered, a row is inflated
 * and its child views are cached in the tag. Otherwise the holder is read back from the tag.
 * Images load through an ImageLoader backed by GreyImageCacheHolder's cache rather than
 * ImageCacheProvider's. Only the per-coupon path is checked for emptiness before the static
 * imageBaseUrl is prefixed to it.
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
import com.elbezo.dd.http.protocols.ProtocolMyCoupon.CouponAndCouponPoollist;
import com.elbezo.dd.view.components.GreyImageCacheHolder;

import java.util.List;

public class ExpiredCouponAdapter extends BaseAdapter {

	/**
	 * Static and shared by all instances of this adapter, separate from the imageBaseUrl fields of
	 * the other adapters.
	 */
	public static String imageBaseUrl;
	private Context context;
	private List<CouponAndCouponPoollist> couponList;
	private RequestQueue requestQueue;

	public ExpiredCouponAdapter(Context context,
								List<CouponAndCouponPoollist> couponList) {
		this.context = context;
		this.couponList = couponList;
		// One Volley queue shared by all adapter instances.
		requestQueue = RequestManager.getInstance(context).getRequestQueue();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.expired_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (NetworkImageView) convertView
					.findViewById(R.id.coupon_imageview);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.coupon_title);
			viewHolder.typeImageView = (NetworkImageView) convertView
					.findViewById(R.id.coupon_type);
			viewHolder.describeView = (TextView) convertView
					.findViewById(R.id.coupon_describe);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A failure while binding is printed, and the row is returned with whatever contents it
		// held before.
		try {
			CouponAndCouponPoollist list = couponList
					.get(position);
			// Set data
			// 设置默认头像
			viewHolder.imageView
					.setDefaultImageResId(R.drawable.coupon_default);
			viewHolder.imageView.setErrorImageResId(R.drawable.coupon_default);
			// This loader pairs the shared request queue with GreyImageCacheHolder's cache. As in
			// the other coupon adapters, a null URL below cancels any pending load and falls back
			// to coupon_default.
			ImageLoader imageLoader = new ImageLoader(requestQueue,
					GreyImageCacheHolder.getImageCache());
			// 设置网络图片
			if (StringUtils.isNotEmpty(list.getLogoSmall()))
				viewHolder.imageView.setImageUrl(
						imageBaseUrl + list.getLogoSmall(), imageLoader);
			else
				viewHolder.imageView.setImageUrl(null, imageLoader);
			viewHolder.titleView.setText(list
					.getName());
			// A non-empty getSaleIcon loads imageBaseUrl followed by that path. An empty one
			// clears the icon, so a recycled row does not keep the previous coupon's icon.
			if (StringUtils.isNotEmpty(list.getSaleIcon()))
				viewHolder.typeImageView.setImageUrl(imageBaseUrl
						+ list.getSaleIcon(), imageLoader);
			else
				viewHolder.typeImageView.setImageUrl(null, imageLoader);
			viewHolder.describeView.setText(list
					.getSaleLable());

		} catch (Exception e) {

			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * 列表项
	 */
	private final class ViewHolder {
		private NetworkImageView imageView;// 图片
		private TextView titleView;// 标题
		private NetworkImageView typeImageView;// 类型
		private TextView describeView;// 描述

	}
}
