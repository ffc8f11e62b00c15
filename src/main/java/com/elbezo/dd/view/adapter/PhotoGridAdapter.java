package com.elbezo.dd.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.callback.ItemDeleteListener;
import com.elbezo.dd.http.protocols.UploadEntivity;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.List;

/**
 * Grid of the photos uploaded for a refund application. Each photo has a delete mark whose tag
 * is the photo's position; it is handed to the {@link ItemDeleteListener}. While fewer than
 * MAX_PHOTOS are uploaded, one more cell follows the photos: the "add photo" cell, at position
 * photos.size().
 */
public class PhotoGridAdapter extends BaseAdapter {

	/** Most photos one application may carry. */
	public static final int MAX_PHOTOS = 3;

	/**
	 * Static, so shared by every instance; prefixed to each uploaded photo's path.
	 */
	public static String imagePath;

	private Context context;
	private List<UploadEntivity> photos;
	private ItemDeleteListener deleteListener;
	private RequestQueue requestQueue;

	public PhotoGridAdapter(Context context, List<UploadEntivity> photos, ItemDeleteListener deleteListener) {
		this.context = context;
		this.photos = photos;
		this.deleteListener = deleteListener;
		this.requestQueue = RequestManager.getInstance(context).getRequestQueue();
	}

	@Override
	public int getCount() {
		return photos.size() < MAX_PHOTOS ? photos.size() + 1 : photos.size();
	}

	@Override
	public Object getItem(int position) {
		return position < photos.size() ? photos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_grid_item, null);
			viewHolder = new PhotoViewHolder();
			viewHolder.photoImage = (NetworkImageView) convertView.findViewById(R.id.photo_image);
			viewHolder.deleteImage = (ImageView) convertView.findViewById(R.id.photo_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PhotoViewHolder) convertView.getTag();
		}
		ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
		if (position < photos.size()) {
			viewHolder.photoImage.setDefaultImageResId(R.drawable.coupon_default);
			viewHolder.photoImage.setErrorImageResId(R.drawable.coupon_default);
			viewHolder.photoImage.setImageUrl(imagePath + photos.get(position).getIcon(), imageLoader);
			viewHolder.deleteImage.setVisibility(View.VISIBLE);
			viewHolder.deleteImage.setTag(position);
			viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (deleteListener != null) {
						deleteListener.click(v);
					}
				}
			});
		} else {
			// The add cell: no address, so the view shows its default image.
			viewHolder.photoImage.setDefaultImageResId(R.drawable.add_photo);
			viewHolder.photoImage.setImageUrl(null, imageLoader);
			viewHolder.deleteImage.setVisibility(View.GONE);
			viewHolder.deleteImage.setOnClickListener(null);
		}
		return convertView;
	}

	private final class PhotoViewHolder {
		private NetworkImageView photoImage;
		private ImageView deleteImage;
	}
}
