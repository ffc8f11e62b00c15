/*
 * Binds coupon records to list rows, inflating one row layout per item and keeping its child views
 * in a holder stored as the view tag for reuse. Each bind reads the coupon at that position and
 * sets the title and sale label text. It also loads the small logo and the sale icon through
 * Volley NetworkImageViews, using a loader built over the shared request queue and a grey image
 * cache. Image paths are relative and are joined to the static imageBaseUrl, which must be set
 * before rows are bound; while it is null, Java string concatenation starts the joined value with
 * "null".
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
import com.elbezo.dd.view.components.GreyImageCacheHolder;

import java.util.List;

public class CouponListAdapter extends BaseAdapter {
	
	/**
	 * Shared by every instance and put in front of each relative image path at bind time.
	 */
	public static String imageBaseUrl;
	private Context context;
	private RequestQueue requestQueue;
	/**
	 * Kept by reference, so changes the caller makes to this list appear after
	 * notifyDataSetChanged.
	 */
	private List<ProtocolMyCoupon.CouponAndCouponPoollist> couponList;
	
	public CouponListAdapter(Context context,List<ProtocolMyCoupon.CouponAndCouponPoollist> couponList){
		this.context=context;
		this.couponList=couponList;
		// Each ImageLoader that getView builds wraps this one queue.
		this.requestQueue=RequestManager.getInstance(context).getRequestQueue();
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
		// The id is the position, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponViewHolder viewHolder;
		// With no recycled row, a row is inflated and its four child views are looked up once;
		// recycled rows get them back from the tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.used_list_item,null);
			viewHolder = new CouponViewHolder();
			viewHolder.logoView = (NetworkImageView)convertView.findViewById(R.id.coupon_imageview); 
			viewHolder.titleView = (TextView)convertView.findViewById(R.id.coupon_title); 
			viewHolder.saleIconView = (NetworkImageView)convertView.findViewById(R.id.coupon_type); 
			viewHolder.describeView = (TextView)convertView.findViewById(R.id.coupon_describe); 
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (CouponViewHolder)convertView.getTag();
		}
		// Any exception during binding is printed, and the row is returned partly bound, possibly
		// still showing older content.
		try{
			ProtocolMyCoupon.CouponAndCouponPoollist coupon = couponList.get(position);
			// Placeholder and error images are reset on every bind, so a recycled row shows the
			// placeholder while the new logo loads.
			viewHolder.logoView.setDefaultImageResId(R.drawable.coupon_default);
			viewHolder.logoView.setErrorImageResId(R.drawable.coupon_default);
			// A new loader is built on each bind, but the queue and the cache it wraps are shared.
			ImageLoader imageLoader = new ImageLoader(requestQueue, GreyImageCacheHolder.getImageCache());
			// The image is requested only when the base plus the relative path forms a URL.
			// Otherwise the view's URL is cleared for this bind.
			if(StringUtils.isUrl(imageBaseUrl+coupon.getLogoSmall())){
				viewHolder.logoView.setImageUrl(imageBaseUrl + coupon.getLogoSmall(), imageLoader);
			}else{
				viewHolder.logoView.setImageUrl(null, imageLoader);
			}
			viewHolder.titleView.setText(coupon.getName());
			// The sale icon follows the same rule as the logo, so a recycled row does not keep the
			// previous coupon's icon URL.
			if(StringUtils.isUrl(imageBaseUrl+coupon.getSaleIcon())){
				viewHolder.saleIconView.setImageUrl(imageBaseUrl + coupon.getSaleIcon(), imageLoader);
			}else{
				viewHolder.saleIconView.setImageUrl(null, imageLoader);
			}
			viewHolder.describeView.setText(coupon.getSaleLable());
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Holds one row's four child views so that binding a recycled row skips findViewById.
	 */
	private final class CouponViewHolder{
		private NetworkImageView logoView;
		private TextView titleView;
		private NetworkImageView saleIconView;
		private TextView describeView;
	}

}
