/*
 * Binds CouponAndCouponPoollist records to user_share rows. Each row shows a round avatar, a name,
 * a relative share time, a coupon logo, a title, a description, and an overlay-and-badge pair
 * chosen by status. Rows follow the view-holder pattern: they are inflated once, their holder is
 * stored in the tag, and every field is rewritten on each bind. The getLogoSmall path feeds both
 * the avatar and the logo, each prefixed with the static imageBaseUrl. getName fills both the
 * username and the coupon title.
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
import com.android.volley.toolbox.NetworkImageView;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.TimeUtils;
import com.elbezo.dd.http.protocols.ProtocolMyCoupon.CouponAndCouponPoollist;
import com.elbezo.dd.view.components.CircleImageView;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.ArrayList;
import java.util.List;

public class ShareCouponAdapter extends BaseAdapter {
	public static String imageBaseUrl;
	/**
	 * This empty list is replaced in the constructor by the caller's list, which is kept by
	 * reference.
	 */
	private List<CouponAndCouponPoollist> couponList = new ArrayList<CouponAndCouponPoollist>();
	private Context context;
	private RequestQueue requestQueue;

	public ShareCouponAdapter(Context context,
			List<CouponAndCouponPoollist> shareCouponList) {
		this.context = context;
		this.couponList = shareCouponList;
		// All adapters share one Volley queue built from the application context.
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
					R.layout.user_share, null);
			viewHolder = new ViewHolder();
			viewHolder.headPortraitView = (CircleImageView) convertView
					.findViewById(R.id.user_headportrait);
			viewHolder.usernameView = (TextView) convertView
					.findViewById(R.id.username);
			viewHolder.shareTimeView = (TextView) convertView
					.findViewById(R.id.share_time);
			viewHolder.logoView = (NetworkImageView) convertView
					.findViewById(R.id.share_logo);
			viewHolder.couponTitleView = (TextView) convertView
					.findViewById(R.id.coupon_title);
			viewHolder.couponTypeView = (ImageView) convertView
					.findViewById(R.id.coupon_type);
			viewHolder.transparencyView = (ImageView) convertView
					.findViewById(R.id.view_transparency);
			viewHolder.describeView = (TextView) convertView
					.findViewById(R.id.coupon_describe);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Any exception in the outer block is printed. Fields that have not yet been set keep the
		// values from the row's previous position.
		try {
			CouponAndCouponPoollist coupon = couponList
					.get(position);
			ImageLoader imageLoader = new ImageLoader(requestQueue,
					ImageCacheProvider.getImageCache());
			// Set data

			viewHolder.usernameView.setText(coupon.getName());
			// getCreated should hold a whole number that parses as a long. Any other text leaves
			// the share time empty.
			try {
				// Long.parseLong also throws NumberFormatException for a null getCreated, so a
				// missing value clears the time text as well.
				viewHolder.shareTimeView.setText(TimeUtils.formatTimeAgo(Long
						.parseLong(coupon.getCreated())));
			} catch (NumberFormatException e) {
				viewHolder.shareTimeView.setText("");
			}

			// 设置头像
			viewHolder.headPortraitView
					.setDefaultImageResId(R.drawable.head_portrait72);
			// The avatar falls back to head_portrait72, while logoView below falls back to
			// coupon_default. Both read getLogoSmall, so a non-empty path shows the same image in
			// both places.
			viewHolder.headPortraitView
					.setErrorImageResId(R.drawable.head_portrait72);
			if (StringUtils.isNotEmpty(coupon.getLogoSmall())) {
				viewHolder.headPortraitView.setImageUrl(imageBaseUrl
						+ coupon.getLogoSmall(), imageLoader);
			} else {
				// A null URL cancels any avatar request left on this recycled row and shows
				// head_portrait72.
				viewHolder.headPortraitView.setImageUrl(null, imageLoader);
			}

			// 网络图片地址
			viewHolder.logoView
					.setDefaultImageResId(R.drawable.coupon_default);
			viewHolder.logoView
					.setErrorImageResId(R.drawable.coupon_default);
			if (StringUtils.isNotEmpty(coupon.getLogoSmall()))
				viewHolder.logoView.setImageUrl(imageBaseUrl
						+ coupon.getLogoSmall(), imageLoader);
			else
				viewHolder.logoView.setImageUrl(null, imageLoader);
			// 优惠券标题
			viewHolder.couponTitleView.setText(coupon
					.getName());
			// Statuses "3", "4" and "5" show the overlay with a badge drawable of their own. Every
			// other status hides both, which clears a badge left on a recycled row. A null status
			// also hides both.
			if ("3".equals(coupon
					.getStatus())) {
				viewHolder.transparencyView.setVisibility(View.VISIBLE);
				viewHolder.couponTypeView.setVisibility(View.VISIBLE);
				viewHolder.couponTypeView
						.setBackgroundResource(R.drawable.expired_icon);
			} else if ("4".equals(coupon
					.getStatus())) {
				viewHolder.transparencyView.setVisibility(View.VISIBLE);
				viewHolder.couponTypeView.setVisibility(View.VISIBLE);
				viewHolder.couponTypeView
						.setBackgroundResource(R.drawable.grab_end_icon);
			} else if ("5".equals(coupon
					.getStatus())) {
				// The background is set before the views are made visible here. The other two
				// status branches make the views visible first. Either order gives the same result
				// once the row is drawn.
				viewHolder.couponTypeView
						.setBackgroundResource(R.drawable.sold_out);
				viewHolder.transparencyView.setVisibility(View.VISIBLE);
				viewHolder.couponTypeView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.couponTypeView.setVisibility(View.GONE);
				viewHolder.transparencyView.setVisibility(View.GONE);
			}

			viewHolder.describeView.setText(coupon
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
		private CircleImageView headPortraitView;// 分享优惠券用户头像
		private TextView usernameView;// 分享优惠券用户名
		private TextView shareTimeView;// 分享时间
		private NetworkImageView logoView;// 优惠劵头像
		private TextView couponTitleView;// 优惠券名称
		private ImageView couponTypeView;// 优惠券类型
		private ImageView transparencyView;// 透明色
		private TextView describeView;// 描述

	}
}
