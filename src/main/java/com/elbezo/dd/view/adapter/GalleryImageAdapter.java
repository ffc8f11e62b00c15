/*
 * Feeds a Gallery with network images that repeat without end. getCount reports Integer.MAX_VALUE,
 * and getView maps each position back onto the URL list with a modulo. Every call builds a fresh
 * NetworkImageView and ignores convertView. getItem returns the position itself rather than a URL.
 */
package com.elbezo.dd.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.ArrayList;
import java.util.List;

public class GalleryImageAdapter extends BaseAdapter {
	public static String imageBaseUrl;
	private RequestQueue requestQueue;
	private Context context;
	private List<String> imageUrls;

	public GalleryImageAdapter(Context context) {
		this.context = context;
		imageUrls = new ArrayList<String>();
		requestQueue = RequestManager.getInstance(context).getRequestQueue();
	}

	/**
	 * Only swaps the reference; views that are already built keep their images until the gallery
	 * asks for them again.
	 */
	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE lets scrolling practically never reach an end, because getView wraps
		// any position onto the real list.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NetworkImageView imageView = new NetworkImageView(context);
		// With three URLs, position 7 shows imageUrls.get(7 % 3), which is index 1. With a null or
		// empty list, an empty image view is returned.
		if (imageUrls != null && imageUrls.size() > 0) {
			imageView.setDefaultImageResId(R.drawable.coupon_default);
			imageView.setErrorImageResId(R.drawable.coupon_default);
			ImageLoader imageLoader = new ImageLoader(requestQueue,
					ImageCacheProvider.getImageCache());
			// Set data
			// 设置网络图片
			if (StringUtils.isNotEmpty(imageUrls.get(position % imageUrls.size())))
				imageView.setImageUrl(
						imageBaseUrl + imageUrls.get(position % imageUrls.size()),
						imageLoader);

			imageView.setAdjustViewBounds(true);
			// FIT_XY stretches the bitmap to fill the MATCH_PARENT cell without keeping its aspect
			// ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			return imageView;
		}
		return imageView;
	}

}
