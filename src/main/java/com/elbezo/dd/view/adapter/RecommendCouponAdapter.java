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
import com.android.volley.toolbox.Volley;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.http.protocols.ProtocolCouponPoolList.CouponRecommmendCoupons;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.List;

/**
 * Rows of coupons recommended after a coupon was received: logo, name, sale icon and sale label.
 */
public class RecommendCouponAdapter extends BaseAdapter {

	/**
	 * Static, so shared by every instance; prefixed to each image path of the coupons.
	 */
	public static String imagePath;

	private Context context;
	private RequestQueue requestQueue;
	private List<CouponRecommmendCoupons> coupons;

	public RecommendCouponAdapter(Context context, List<CouponRecommmendCoupons> coupons) {
		this.context = context;
		this.coupons = coupons;
		requestQueue = Volley.newRequestQueue(context);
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
		CouponViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.coupon_list_item, null);
			viewHolder = new CouponViewHolder();
			viewHolder.logoImage = (NetworkImageView) convertView.findViewById(R.id.coupon_imageview);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.coupon_title);
			viewHolder.typeImage = (NetworkImageView) convertView.findViewById(R.id.coupon_type);
			viewHolder.describeText = (TextView) convertView.findViewById(R.id.coupon_describe);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CouponViewHolder) convertView.getTag();
		}
		try {
			CouponRecommmendCoupons coupon = coupons.get(position);
			ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
			viewHolder.logoImage.setDefaultImageResId(R.drawable.coupon_default);
			viewHolder.logoImage.setErrorImageResId(R.drawable.coupon_default);
			if (StringUtils.isNotEmpty(coupon.getLogoSmall())) {
				viewHolder.logoImage.setImageUrl(imagePath + coupon.getLogoSmall(), imageLoader);
			} else {
				viewHolder.logoImage.setImageUrl(null, imageLoader);
			}
			if (StringUtils.isNotEmpty(coupon.getSaleIcon())) {
				viewHolder.typeImage.setImageUrl(imagePath + coupon.getSaleIcon(), imageLoader);
			} else {
				viewHolder.typeImage.setImageUrl(null, imageLoader);
			}
			viewHolder.titleText.setText(coupon.getName());
			viewHolder.describeText.setText(coupon.getSaleLable());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private final class CouponViewHolder {
		private NetworkImageView logoImage;
		private TextView titleText;
		private NetworkImageView typeImage;
		private TextView describeText;
	}
}
