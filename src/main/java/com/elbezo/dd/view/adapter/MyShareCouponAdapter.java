/*
 * Lists the user's shared coupons, graying out rows whose status marks the coupon as ended. The
 * constructor keeps the caller's list, gets the shared request queue and builds one ImageLoader
 * that every getView call reuses. getView recycles a row through a holder stored in its tag, sets
 * the name and the count text, then chooses the overlay and the state badge from the coupon's
 * status and loads the logo and sale icon from imageBaseUrl joined with their relative paths.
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
import com.elbezo.dd.http.protocols.ProtocolMyCoupon;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.List;

public class MyShareCouponAdapter extends BaseAdapter {

	private Context context;

	private RequestQueue requestQueue;

	/**
	 * Created once per adapter over the shared cache rather than once per row.
	 */
	private ImageLoader imageLoader;

	private List<ProtocolMyCoupon.CouponAndCouponPoollist> coupons;

	/**
	 * Static, so one value serves every instance of this adapter; each non-empty image path is
	 * appended to it.
	 */
	public static String imageBaseUrl;

	public MyShareCouponAdapter(Context context, List<ProtocolMyCoupon.CouponAndCouponPoollist> couponList) {
		this.context = context;
		this.coupons = couponList;
		requestQueue = RequestManager.getInstance(context).getRequestQueue();
		imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
	}

	@Override
	public int getCount() {
		return this.coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return this.coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions and shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		CouponViewHolder viewHolder;
		// Only new rows are inflated; recycled rows bring their holder back through getTag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.my_share_coupon_item, null);
			viewHolder = new CouponViewHolder();
			viewHolder.imageView = (NetworkImageView) view.findViewById(R.id.coupon_imageview);
			viewHolder.titleText = (TextView) view.findViewById(R.id.coupon_title);
			viewHolder.stateIcon = (ImageView) view.findViewById(R.id.coupon_state);
			viewHolder.typeImage = (NetworkImageView) view.findViewById(R.id.coupon_type);
			viewHolder.describeText = (TextView) view.findViewById(R.id.coupon_describe);
			viewHolder.transparencyView = (ImageView) view.findViewById(R.id.view_transparency);
			view.setTag(viewHolder);
		} else {
			viewHolder = (CouponViewHolder) view.getTag();
		}
		try {
			ProtocolMyCoupon.CouponAndCouponPoollist coupon = coupons.get(position);

			// Status arrives as a string and is compared by text, not parsed as a number.
			String status = coupon.getStatus();
			viewHolder.titleText.setText(coupon.getName());
			viewHolder.describeText.setText(coupon.getGetCount());
			// Placeholders are set before any branch so each state shows the default image while
			// loading or after an error.
			viewHolder.imageView.setDefaultImageResId(R.drawable.coupon_default);
			viewHolder.imageView.setErrorImageResId(R.drawable.coupon_default);

			// Every branch sets the overlay visibility and the badge, because a recycled row may
			// still show the previous coupon's gray overlay; a row reused after status "3" gets
			// GONE and background 0 when bound to a status "1" coupon.
			if (!StringUtils.isEmpty(status)) {
				if (status.equals("3")) {// 过期
					// 背景变灰
					viewHolder.transparencyView.setVisibility(View.VISIBLE);
					// Status "3" shows expired_icon over the grayed row, status "4" shows
					// grab_end_icon, and any other status clears both.
					viewHolder.stateIcon.setBackgroundResource(R.drawable.expired_icon);

					// An empty path passes null, which clears the earlier image and falls back to
					// the default.
					viewHolder.imageView.setImageUrl(StringUtils.isNotEmpty(coupon.getLogoSmall()) ? imageBaseUrl + coupon.getLogoSmall() : null, imageLoader);
					viewHolder.typeImage.setImageUrl(StringUtils.isNotEmpty(coupon.getSaleIcon()) ? imageBaseUrl + coupon.getSaleIcon() : null, imageLoader);
				} else if (status.equals("4")) {// 抢完
					// 背景变灰
					viewHolder.transparencyView.setVisibility(View.VISIBLE);
					viewHolder.stateIcon.setBackgroundResource(R.drawable.grab_end_icon);

					viewHolder.imageView.setImageUrl(StringUtils.isNotEmpty(coupon.getLogoSmall()) ? imageBaseUrl + coupon.getLogoSmall() : null, imageLoader);
					viewHolder.typeImage.setImageUrl(StringUtils.isNotEmpty(coupon.getSaleIcon()) ? imageBaseUrl + coupon.getSaleIcon() : null, imageLoader);
				} else {
					viewHolder.transparencyView.setVisibility(View.GONE);
					// Resource id 0 removes the badge background left by an earlier ended coupon.
					viewHolder.stateIcon.setBackgroundResource(0);
					viewHolder.imageView.setImageUrl(StringUtils.isNotEmpty(coupon.getLogoSmall()) ? imageBaseUrl + coupon.getLogoSmall() : null, imageLoader);
					viewHolder.typeImage.setImageUrl(StringUtils.isNotEmpty(coupon.getSaleIcon()) ? imageBaseUrl + coupon.getSaleIcon() : null, imageLoader);
				}
			} else {
				// A missing or empty status is drawn the same way as an ordinary status.
				viewHolder.transparencyView.setVisibility(View.GONE);
				viewHolder.stateIcon.setBackgroundResource(0);
				viewHolder.imageView.setImageUrl(StringUtils.isNotEmpty(coupon.getLogoSmall()) ? imageBaseUrl + coupon.getLogoSmall() : null, imageLoader);
				viewHolder.typeImage.setImageUrl(StringUtils.isNotEmpty(coupon.getSaleIcon()) ? imageBaseUrl + coupon.getSaleIcon() : null, imageLoader);
			}

		} catch (Exception e) {
			// Failures are printed only, so the row returns with whatever was bound before the
			// exception.
			e.printStackTrace();
		}
		return view;
	}

	// 定义一个ViewHolder
	private final class CouponViewHolder {
		private NetworkImageView imageView;// 图片
		private TextView titleText;		// 标题
		private NetworkImageView typeImage;// 图标
		private TextView describeText;// 描述
		private ImageView stateIcon;// 状态图标
		/**
		 * Overlay shown over ended coupons and hidden for all others.
		 */
		private ImageView transparencyView;

	}
}
