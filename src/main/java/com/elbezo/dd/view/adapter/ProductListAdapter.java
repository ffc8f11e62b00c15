/*
 * Adapts the products of an order under confirmation to rows that show a picture, a name,
 * attribute values, a formatted unit price and an "x"-prefixed count. Pictures are loaded from
 * each product's picture address as it stands, through the request queue taken at construction and
 * the shared image cache. Row views are found once and kept in a holder stored in the row's tag.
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
import com.elbezo.dd.http.protocols.ProtocolVerifyScCart.Product;
import com.elbezo.dd.tools.FormatUtils;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.List;

/**
 * Products of the order being confirmed: picture, name, attributes, unit price and count.
 */
public class ProductListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Only the caller's list reference is kept, so the caller's later changes show after
	 * notifyDataSetChanged.
	 */
	private List<Product> products;
	private RequestQueue requestQueue;

	public ProductListAdapter(Context context, List<Product> products) {
		this.context = context;
		this.products = products;
		this.requestQueue = RequestManager.getInstance(context).getRequestQueue();
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductViewHolder viewHolder;
		if (convertView == null) {
			// Inflated only when no recycled row is passed in, and without a parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.order_product_item, null);
			viewHolder = new ProductViewHolder();
			viewHolder.productImage = (NetworkImageView) convertView.findViewById(R.id.product_image);
			viewHolder.productName = (TextView) convertView.findViewById(R.id.product_name);
			viewHolder.productAttr = (TextView) convertView.findViewById(R.id.product_attr);
			viewHolder.productPrice = (TextView) convertView.findViewById(R.id.product_price);
			viewHolder.productCount = (TextView) convertView.findViewById(R.id.product_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ProductViewHolder) convertView.getTag();
		}
		// A failure while binding is printed and the row is returned as far as it was bound, so a
		// recycled row may keep fields from its previous product.
		try {
			Product product = products.get(position);
			// A new ImageLoader is built on each bind, but it shares the queue and the cache.
			ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
			viewHolder.productImage.setDefaultImageResId(R.drawable.coupon_default);
			viewHolder.productImage.setErrorImageResId(R.drawable.coupon_default);
			if (StringUtils.isNotEmpty(product.getPicUrl())) {
				// Unlike the other adapters here, the picture address is used without any prefix.
				viewHolder.productImage.setImageUrl(product.getPicUrl(), imageLoader);
			} else {
				// Setting null clears a picture left in a recycled row and shows the default
				// image.
				viewHolder.productImage.setImageUrl(null, imageLoader);
			}
			viewHolder.productName.setText(product.getProductName());
			viewHolder.productAttr.setText(product.getAttrValues());
			// The price goes through FormatUtils.formatPrice before it is placed into the
			// order_money format string.
			viewHolder.productPrice.setText(String.format(context.getString(R.string.order_money),
					FormatUtils.formatPrice(product.getPrice())));
			// A count of 2 shows as "x2".
			viewHolder.productCount.setText("x" + product.getCount());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private final class ProductViewHolder {
		private NetworkImageView productImage;
		private TextView productName;
		private TextView productAttr;
		private TextView productPrice;
		private TextView productCount;
	}
}
