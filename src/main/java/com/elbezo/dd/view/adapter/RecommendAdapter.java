/*
 * Adapts recommended products to cells that show a picture, a name and a price. A picture is
 * loaded as the public imagePath plus the product's picture path, through the request queue taken
 * at construction and the shared image cache, and an empty path falls back to the default image.
 * Cell views are found once and cached in each cell's tag, so recycled cells are only re-bound.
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
import com.elbezo.dd.http.protocols.ProtocolPayRecommned.Shop;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.List;

/**
 * Products recommended on the payment result page, one cell each: picture, name and price.
 * Meant to be laid out in columns by an AdapterWrapper.
 */
public class RecommendAdapter extends BaseAdapter {

	/** Prefix of the product picture paths, set from each response. */
	public String imagePath;

	private Context context;
	private List<Shop> shops;
	private RequestQueue requestQueue;

	public RecommendAdapter(Context context, List<Shop> shops) {
		this.context = context;
		this.shops = shops;
		// The queue is fetched once at construction and shared by all picture loads.
		this.requestQueue = RequestManager.getInstance(context).getRequestQueue();
	}

	@Override
	public int getCount() {
		return shops.size();
	}

	@Override
	public Object getItem(int position) {
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopViewHolder viewHolder;
		if (convertView == null) {
			// Inflated only when no recycled cell is passed in, and without a parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.recommend_product_item, null);
			viewHolder = new ShopViewHolder();
			viewHolder.productImage = (NetworkImageView) convertView.findViewById(R.id.product_image);
			viewHolder.productName = (TextView) convertView.findViewById(R.id.product_name);
			viewHolder.productPrice = (TextView) convertView.findViewById(R.id.product_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ShopViewHolder) convertView.getTag();
		}
		// A failure while binding is printed and the cell is returned as far as it got.
		try {
			Shop shop = shops.get(position);
			ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
			viewHolder.productImage.setDefaultImageResId(R.drawable.coupon_default);
			viewHolder.productImage.setErrorImageResId(R.drawable.coupon_default);
			if (StringUtils.isNotEmpty(shop.getPicUrl())) {
				// imagePath is read at bind time, so it must be set before the list is shown or
				// refreshed.
				viewHolder.productImage.setImageUrl(imagePath + shop.getPicUrl(), imageLoader);
			} else {
				// Null clears the picture a recycled cell may still hold, so the default image
				// shows.
				viewHolder.productImage.setImageUrl(null, imageLoader);
			}
			viewHolder.productName.setText(shop.getProductName());
			// The price is placed into the order_money format string as it stands, with no
			// FormatUtils step.
			viewHolder.productPrice.setText(String.format(context.getString(R.string.order_money),
					shop.getPrice()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private final class ShopViewHolder {
		private NetworkImageView productImage;
		private TextView productName;
		private TextView productPrice;
	}
}
