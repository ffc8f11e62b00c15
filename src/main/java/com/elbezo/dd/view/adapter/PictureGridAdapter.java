/*
 * Adapts a list of picture path strings to grid cells, each holding one NetworkImageView that
 * loads the static imagePath followed by that path. A recycled cell reuses the view found once and
 * stored in its tag.
 */
package com.elbezo.dd.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.List;

/**
 * Grid of the pictures attached to a refund application, shown read-only.
 */
public class PictureGridAdapter extends BaseAdapter {

	/**
	 * Static, so shared by every instance; prefixed to each picture path.
	 */
	public static String imagePath;

	private Context context;
	/**
	 * Only the caller's list reference is kept, so the caller's changes show after
	 * notifyDataSetChanged.
	 */
	private List<String> pictures;
	private RequestQueue requestQueue;

	public PictureGridAdapter(Context context, List<String> pictures) {
		this.context = context;
		this.pictures = pictures;
		this.requestQueue = RequestManager.getInstance(context).getRequestQueue();
	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PictureViewHolder viewHolder;
		if (convertView == null) {
			// Inflated without a parent, and only when no recycled view is passed in.
			convertView = LayoutInflater.from(context).inflate(R.layout.picture_grid_item, null);
			viewHolder = new PictureViewHolder();
			viewHolder.pictureImage = (NetworkImageView) convertView.findViewById(R.id.picture);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PictureViewHolder) convertView.getTag();
		}
		// A new ImageLoader is built on each bind, but it sits on the shared queue and the shared
		// cache.
		ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
		viewHolder.pictureImage.setDefaultImageResId(R.drawable.coupon_default);
		viewHolder.pictureImage.setErrorImageResId(R.drawable.coupon_default);
		// Paths are not checked for emptiness; with imagePath "p/" and a picture "x.jpg" the
		// address is "p/x.jpg", and an empty picture path leaves imagePath alone as the address.
		viewHolder.pictureImage.setImageUrl(imagePath + pictures.get(position), imageLoader);
		return convertView;
	}

	private final class PictureViewHolder {
		private NetworkImageView pictureImage;
	}
}
