/*
 * Lists products, one row per entry of the list given to the constructor, and fills each row from
 * a cached view holder. getView inflates the row layout only when no recycled view is passed in;
 * it then stores the child views as the row's tag and sets the strike-through once. Later calls
 * refill those same views. Pictures load through a Volley ImageLoader built on the shared request
 * queue and image cache, with the static imagePath put in front of each picture path.
 */
package com.elbezo.dd.view.adapter;

import android.content.Context;
import android.graphics.Paint;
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
import com.elbezo.dd.http.protocols.Protocolfriends_buy.ProductList;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.List;

/**
 * Products the user sold by sharing them: picture, name, sale price, the struck-through original
 * price and the number sold.
 */
public class ShoppingAdapter extends BaseAdapter {

	/**
	 * Static, so shared by every instance; prefixed to each product picture path.
	 */
	public static String imagePath;

	private Context context;
	private List<ProductList> products;
	private RequestQueue requestQueue;

	public ShoppingAdapter(Context context, List<ProductList> products) {
		this.context = context;
		this.products = products;
		// The queue comes from the RequestManager instance and is fetched once per adapter, then
		// reused for every row's image request.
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
		// The id is just the position, so an id follows the row's place in the list, not the
		// product in it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShoppingViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cell_shopping_item, null);
			viewHolder = new ShoppingViewHolder();
			viewHolder.productImage = (NetworkImageView) convertView.findViewById(R.id.product_image);
			viewHolder.productName = (TextView) convertView.findViewById(R.id.product_name);
			viewHolder.salePrice = (TextView) convertView.findViewById(R.id.sale_price);
			viewHolder.costPrice = (TextView) convertView.findViewById(R.id.cost_price);
			viewHolder.saleCount = (TextView) convertView.findViewById(R.id.sale_count);
			// The flag lives on the TextView's paint, so a recycled row keeps the strike-through
			// without setting it again.
			viewHolder.costPrice.getPaint().setFlags(
					viewHolder.costPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ShoppingViewHolder) convertView.getTag();
		}
		try {
			ProductList product = products.get(position);
			ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
			viewHolder.productImage.setDefaultImageResId(R.drawable.coupon_default);
			viewHolder.productImage.setErrorImageResId(R.drawable.coupon_default);
			if (StringUtils.isNotEmpty(product.getPicUrl())) {
				viewHolder.productImage.setImageUrl(imagePath + product.getPicUrl(), imageLoader);
			} else {
				// A null URL clears any picture or pending load a recycled row still has from an
				// earlier product, leaving the default image.
				viewHolder.productImage.setImageUrl(null, imageLoader);
			}
			viewHolder.productName.setText(product.getProductName());
			viewHolder.salePrice.setText(String.format(context.getString(R.string.order_money),
					product.getSalePrice()));
			viewHolder.costPrice.setText(String.format(context.getString(R.string.order_money),
					product.getCostPrice()));
			viewHolder.saleCount.setText(product.getCount());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds the child views of one inflated row, kept as the row's tag so refills skip
	 * findViewById.
	 */
	private final class ShoppingViewHolder {
		private NetworkImageView productImage;
		private TextView productName;
		private TextView salePrice;
		private TextView costPrice;
		private TextView saleCount;
	}
}
