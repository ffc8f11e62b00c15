/*
 * Adapts a list of recommended coupons to grid cells that show a logo, a name, a sale icon and a
 * sale label. getView inflates a cell only when no recycled view is passed in, and caches the
 * cell's child views in a RecommendViewHolder kept in the view's tag. It then binds one coupon's
 * fields. Both image paths go through imageUrl, which resolves each against imageBaseUrl. Every
 * image is fetched through the request queue taken at construction and the image cache from
 * ImageCacheProvider.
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
import com.elbezo.dd.http.protocols.ProtocolCouponPoolList.CouponRecommmendCoupons;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.List;

/**
 * Recommended coupons under a coupon's details, shown side by side: logo, name, sale icon and
 * sale label. Image paths that are not full addresses are taken under imageBaseUrl.
 */
public class CouponRecommendAdapter extends BaseAdapter {

	private Context context;
	private RequestQueue requestQueue;
	/**
	 * Only the reference to the caller's list is stored, so items the caller adds to or removes
	 * from that list show up after notifyDataSetChanged.
	 */
	private List<CouponRecommmendCoupons> coupons;
	/** Prefix for relative image paths. */
	public String imageBaseUrl = "http://static.coupons.example/assets/";

	public CouponRecommendAdapter(Context context, List<CouponRecommmendCoupons> coupons) {
		this.context = context;
		this.coupons = coupons;
		// The queue is fetched once here and shared by all image loads made from getView.
		requestQueue = RequestManager.getInstance(context).getRequestQueue();
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendViewHolder viewHolder;
		if (convertView == null) {
			// Inflating with a null parent means the item layout's root layout parameters are not
			// resolved against the grid.
			convertView = LayoutInflater.from(context).inflate(R.layout.coupon_detail_list_item, null);
			viewHolder = new RecommendViewHolder();
			viewHolder.logoImage = (NetworkImageView) convertView.findViewById(R.id.coupon_imageview);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.coupon_title);
			viewHolder.typeImage = (NetworkImageView) convertView.findViewById(R.id.coupon_type);
			viewHolder.describeText = (TextView) convertView.findViewById(R.id.coupon_describe);
			// Storing the holder in the tag lets a recycled cell skip every findViewById call.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RecommendViewHolder) convertView.getTag();
		}
		try {
			CouponRecommmendCoupons coupon = coupons.get(position);
			// A new ImageLoader is built on each bind, but it sits on the shared queue and the
			// shared cache, so an image already loaded is served from that cache.
			ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
			viewHolder.logoImage.setDefaultImageResId(R.drawable.coupon_default);
			viewHolder.logoImage.setErrorImageResId(R.drawable.coupon_default);
			viewHolder.logoImage.setImageUrl(imageUrl(coupon.getLogoSmall()), imageLoader);
			// No default or error image is set for the sale icon, so an empty sale icon path (null
			// address) leaves this view with no picture.
			viewHolder.typeImage.setImageUrl(imageUrl(coupon.getSaleIcon()), imageLoader);
			viewHolder.titleText.setText(coupon.getName());
			viewHolder.describeText.setText(coupon.getSaleLable());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/** Full address of an image path, or null for an empty path (the placeholder then shows). */
	private String imageUrl(String path) {
		if (StringUtils.isEmpty(path)) {
			return null;
		}
		// For example, "a/b.png" becomes imageBaseUrl + "a/b.png", while a path that
		// StringUtils.isUrl accepts is returned as it stands.
		return StringUtils.isUrl(path) ? path : imageBaseUrl + path;
	}

	private final class RecommendViewHolder {
		private NetworkImageView logoImage;
		private TextView titleText;
		private NetworkImageView typeImage;
		private TextView describeText;
	}
}
