/*
 * Fills coupon list rows from a list of recommended coupons, showing each coupon's logo, name,
 * sale icon and sale label. The constructor stores the caller's list and the shared Volley request
 * queue. Each getView call reuses a recycled row where possible, reading its child views from a
 * holder kept in the view's tag, and loads images from imageBaseUrl joined with the coupon's
 * relative paths.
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
import com.elbezo.dd.http.protocols.ProtocolCouponPoolList;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.List;

public class CouponListAdapter2 extends BaseAdapter {
	
	private Context context;
	private RequestQueue requestQueue;
	/**
	 * The caller's own list, not a copy, so additions by the caller show after
	 * notifyDataSetChanged.
	 */
	private List<ProtocolCouponPoolList.CouponRecommmendCoupons> coupons;
	/**
	 * Joined in front of relative image paths; an empty path is never joined and instead clears
	 * the image.
	 */
	public String imageBaseUrl = "http://static.coupons.example/assets/";
	
	public CouponListAdapter2(Context context, List<ProtocolCouponPoolList.CouponRecommmendCoupons> couponPoolList) {
		this.context = context;
		this.coupons = couponPoolList;
		requestQueue = RequestManager.getInstance(context).getRequestQueue();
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
		// Ids equal positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		CouponItemViewHolder viewHolder;
		// Only a fresh row is inflated and searched with findViewById; a recycled row carries its
		// holder in the tag.
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.coupon_list_item, null);
			viewHolder = new CouponItemViewHolder();
			viewHolder.imageView = (NetworkImageView) view.findViewById(R.id.coupon_imageview);
			viewHolder.titleText = (TextView) view.findViewById(R.id.coupon_title);
			viewHolder.typeImage = (NetworkImageView) view.findViewById(R.id.coupon_type);
			viewHolder.describeText = (TextView) view.findViewById(R.id.coupon_describe);
			viewHolder.collectionIcon = (ImageView) view.findViewById(R.id.coupon_collection);
			view.setTag(viewHolder);
		}else{
			viewHolder = (CouponItemViewHolder) view.getTag();
		}
		try {
			ProtocolCouponPoolList.CouponRecommmendCoupons coupon = coupons.get(position);
			
			
			// Built over the shared image cache, so repeated icons across rows are fetched once
			// while the cache keeps them.
			ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
			
			// Reset on each bind because a recycled row may still hold settings and images from an
			// earlier coupon.
			viewHolder.imageView.setDefaultImageResId(R.drawable.coupon_default);
			viewHolder.imageView.setErrorImageResId(R.drawable.coupon_default);
			if(StringUtils.isNotEmpty(coupon.getLogoSmall())){
				viewHolder.imageView.setImageUrl(imageBaseUrl + coupon.getLogoSmall(), imageLoader);
			}else{
				// Passing null stops a pending load for the previous coupon and shows the default
				// image in its place.
				viewHolder.imageView.setImageUrl(null, imageLoader);
			}
			
			viewHolder.titleText.setText(coupon.getName());
			
			System.out.println(imageBaseUrl + coupon.getSaleIcon());
			if(StringUtils.isNotEmpty(coupon.getSaleIcon())){
				viewHolder.typeImage.setImageUrl(imageBaseUrl + coupon.getSaleIcon(), imageLoader);
			}else{
				// Same clearing for the sale icon, so an earlier coupon's badge does not show on a
				// coupon that has none.
				viewHolder.typeImage.setImageUrl(null, imageLoader);
			}
			viewHolder.describeText.setText(coupon.getSaleLable());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
	}


	// 定义一个ViewHolder
	private final class CouponItemViewHolder {
		private NetworkImageView imageView;// 图片
		private TextView titleText;// 标题
		private NetworkImageView typeImage;// 图标
		private TextView describeText;// 描述
		private ImageView collectionIcon;// 收藏图标
	}

}
