/*
 * Adapts refund applications to rows that show the service type, a status label, the products as
 * nested lines, the refund money and, when fillstatis is "1", a courier-details button. wayText
 * and statusText turn the code strings into display labels. bindProducts rebuilds a row's product
 * lines on every bind, loading pictures as imagePath plus each picture path. Clicks on the button
 * report the row position to the RefundItemListener given to the constructor.
 */
package com.elbezo.dd.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.callback.RefundItemListener;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.http.protocols.ProtocolProductList;
import com.elbezo.dd.http.protocols.ProtocollRefundInfoList.RefundList;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.List;

/**
 * Refund applications of an order: service type, status, the products and the money. A row whose
 * fillstatis is "1" (the returned goods' courier details may be filled in) shows a button that
 * hands the row's position to the {@link RefundItemListener}.
 */
public class RefundListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Only the caller's list reference is kept, so its later changes show after
	 * notifyDataSetChanged.
	 */
	private List<RefundList> refunds;
	private RefundItemListener itemListener;
	private RequestQueue requestQueue;
	/** Prefix of the product picture paths. */
	private String imagePath = "";

	public RefundListAdapter(Context context, List<RefundList> refunds, RefundItemListener itemListener) {
		this.context = context;
		this.refunds = refunds;
		this.itemListener = itemListener;
		// The queue is fetched once here and shared by every product picture load.
		this.requestQueue = RequestManager.getInstance(context).getRequestQueue();
	}

	public void setImagePath(String imagePath) {
		// Null becomes "", so picture paths are then used as they stand rather than prefixed with
		// "null".
		this.imagePath = imagePath == null ? "" : imagePath;
	}

	@Override
	public int getCount() {
		return refunds.size();
	}

	@Override
	public Object getItem(int position) {
		return refunds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RefundViewHolder viewHolder;
		if (convertView == null) {
			// Inflated only when no recycled row is passed in, and without a parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.refund_list_item, null);
			viewHolder = new RefundViewHolder();
			viewHolder.refundWay = (TextView) convertView.findViewById(R.id.refund_way);
			viewHolder.refundStatus = (TextView) convertView.findViewById(R.id.refund_status);
			viewHolder.productLayout = (LinearLayout) convertView.findViewById(R.id.product_layout);
			viewHolder.refundMoney = (TextView) convertView.findViewById(R.id.refund_money);
			viewHolder.goodsInfo = (TextView) convertView.findViewById(R.id.goods_info);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RefundViewHolder) convertView.getTag();
		}
		// A failure while binding is printed and the row is returned as far as it got; the product
		// lines and button are bound after the texts, so they may then still show the previous
		// refund.
		try {
			RefundList refund = refunds.get(position);
			viewHolder.refundWay.setText(wayText(refund.getRefundWay()));
			// The status label depends on the service type as well, since the same status code
			// reads differently for a money-only refund.
			viewHolder.refundStatus.setText(statusText(refund.getRefundWay(), refund.getRefundStatus()));
			// The money is placed into the order_money format string as it stands, with no
			// FormatUtils step.
			viewHolder.refundMoney.setText(String.format(context.getString(R.string.order_money),
					refund.getRefundMoney()));
			bindProducts(viewHolder.productLayout, refund.getProductList());
			if ("1".equals(refund.getFillstatis())) {
				viewHolder.goodsInfo.setVisibility(View.VISIBLE);
				// A new listener is set on each bind, so the position it reports is always the
				// row's current one, even for recycled rows.
				viewHolder.goodsInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemListener != null) {
							itemListener.showGoodsInfo(position);
						}
					}
				});
			} else {
				viewHolder.goodsInfo.setVisibility(View.GONE);
				// The listener is removed as well as the view hidden, so a recycled row cannot
				// report a position from an earlier bind.
				viewHolder.goodsInfo.setOnClickListener(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Fills the row's product area with one line per product, built afresh on each bind.
	 */
	private void bindProducts(LinearLayout productLayout, List<ProtocolProductList> products) {
		// Clearing first is what keeps a recycled row from stacking new product lines under the
		// old ones.
		productLayout.removeAllViews();
		if (products == null) {
			// A null list leaves the product area empty; an empty list has the same effect through
			// the loop.
			return;
		}
		// One ImageLoader, on the shared queue and cache, serves all product lines of this row.
		ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
		LayoutInflater inflater = LayoutInflater.from(context);
		for (ProtocolProductList product : products) {
			// Passing the parent with false gives the line its layout parameters from
			// productLayout without attaching it; addView below attaches it.
			View line = inflater.inflate(R.layout.refund_product_item, productLayout, false);
			NetworkImageView productImage = (NetworkImageView) line.findViewById(R.id.product_image);
			TextView productName = (TextView) line.findViewById(R.id.product_name);
			TextView productAttr = (TextView) line.findViewById(R.id.product_attr);
			TextView productCount = (TextView) line.findViewById(R.id.product_count);
			productImage.setDefaultImageResId(R.drawable.coupon_default);
			productImage.setErrorImageResId(R.drawable.coupon_default);
			// Each line is freshly inflated, so skipping the load for an empty path cannot leave
			// another product's picture behind.
			if (StringUtils.isNotEmpty(product.getPicUrl())) {
				productImage.setImageUrl(imagePath + product.getPicUrl(), imageLoader);
			}
			productName.setText(product.getProductName());
			productAttr.setText(product.getAttrValues());
			productCount.setText("x" + product.getCount());
			productLayout.addView(line);
		}
	}

	/** "1" is a refund of money only, "2" a return or exchange of goods. */
	private static String wayText(String refundWay) {
		// Any other value, including null, yields an empty label.
		if ("1".equals(refundWay)) {
			return "退款";
		} else if ("2".equals(refundWay)) {
			return "退换货";
		}
		return "";
	}

	/** Status names as the refund screens use them, per service type. */
	private static String statusText(String refundWay, String refundStatus) {
		// Checked first because the switch below throws on a null string.
		if (refundStatus == null) {
			return "";
		}
		// For a money-only refund only statuses "6" and "7" have labels; for example, way "1" with
		// status "3" gives "".
		if ("1".equals(refundWay)) {
			if (refundStatus.equals("6")) {
				return "退款中";
			} else if (refundStatus.equals("7")) {
				return "退款完成";
			}
			return "";
		}
		// Any way other than "1", including "2", null or an unknown code, uses this table of eight
		// statuses; for example, way "2" with status "4" gives the label for case "4", and a
		// status outside "1" to "8" gives "".
		switch (refundStatus) {
		case "1":
			return "待审核";
		case "2":
			return "审核不通过";
		case "3":
			return "审核通过";
		case "4":
			return "等待买家确认";
		case "5":
			return "不同意退换货";
		case "6":
			return "进行中";
		case "7":
			return "退换货完成";
		case "8":
			return "不同意退货";
		default:
			return "";
		}
	}

	private final class RefundViewHolder {
		private TextView refundWay;
		private TextView refundStatus;
		private LinearLayout productLayout;
		private TextView refundMoney;
		private TextView goodsInfo;
	}
}
