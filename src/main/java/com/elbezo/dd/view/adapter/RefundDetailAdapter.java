/*
 * Adapts the products of one refund application to rows that show a picture, a name, attribute
 * values, the units returned as "x" plus the amount, and the refunded money formatted by
 * FormatUtils. Pictures are loaded as the static imagePath plus each picture path, through the
 * request queue taken at construction and the shared image cache. Because imagePath is static,
 * setting it for one list changes the prefix every instance uses on its next bind.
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
import com.elbezo.dd.http.protocols.ScRefundApply.RefundDetailList;
import com.elbezo.dd.tools.FormatUtils;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.List;

/**
 * Products of one refund application: picture, name, attributes, units returned and money
 * refunded.
 */
public class RefundDetailAdapter extends BaseAdapter {

	/**
	 * Static, so shared by every instance; prefixed to each product picture path.
	 */
	public static String imagePath;

	private Context context;
	/**
	 * Only the caller's list reference is kept, so the caller's later changes show after
	 * notifyDataSetChanged.
	 */
	private List<RefundDetailList> details;
	private RequestQueue requestQueue;

	public RefundDetailAdapter(Context context, List<RefundDetailList> details) {
		this.context = context;
		this.details = details;
		// The queue is fetched once here and reused for every picture load in getView.
		this.requestQueue = RequestManager.getInstance(context).getRequestQueue();
	}

	@Override
	public int getCount() {
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DetailViewHolder viewHolder;
		if (convertView == null) {
			// Inflated only when no recycled row is passed in, and without a parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.refund_detail_item, null);
			viewHolder = new DetailViewHolder();
			viewHolder.productImage = (NetworkImageView) convertView.findViewById(R.id.product_image);
			viewHolder.productName = (TextView) convertView.findViewById(R.id.product_name);
			viewHolder.productAttr = (TextView) convertView.findViewById(R.id.product_attr);
			viewHolder.refundAmount = (TextView) convertView.findViewById(R.id.refund_amount);
			viewHolder.refundMoney = (TextView) convertView.findViewById(R.id.refund_money);
			convertView.setTag(viewHolder);
		} else {
			// The holder set in the tag when the row was inflated saves repeated findViewById
			// calls.
			viewHolder = (DetailViewHolder) convertView.getTag();
		}
		// A failure while binding is printed and the row is returned as far as it was bound, so a
		// recycled row may keep fields from the detail it showed before.
		try {
			RefundDetailList detail = details.get(position);
			// A new ImageLoader is built on each bind, but it sits on the shared queue and the
			// shared cache.
			ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
			viewHolder.productImage.setDefaultImageResId(R.drawable.coupon_default);
			viewHolder.productImage.setErrorImageResId(R.drawable.coupon_default);
			if (StringUtils.isNotEmpty(detail.getPicUrl())) {
				viewHolder.productImage.setImageUrl(imagePath + detail.getPicUrl(), imageLoader);
			} else {
				// Null clears the picture a recycled row may hold, so the default image shows.
				viewHolder.productImage.setImageUrl(null, imageLoader);
			}
			viewHolder.productName.setText(detail.getProductName());
			viewHolder.productAttr.setText(detail.getAttrValues());
			// A refund amount of 1 shows as "x1".
			viewHolder.refundAmount.setText("x" + detail.getRefundAmount());
			// The money goes through FormatUtils.formatPrice and is then placed into the
			// order_money format string.
			viewHolder.refundMoney.setText(String.format(context.getString(R.string.order_money),
					FormatUtils.formatPrice(detail.getRefundMoney())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private final class DetailViewHolder {
		private NetworkImageView productImage;
		private TextView productName;
		private TextView productAttr;
		private TextView refundAmount;
		private TextView refundMoney;
	}
}
