/*
 * Adapts a list of vendor carts to an expandable list of vendor groups and their products, and
 * turns taps into EventBus posts. Product and group checkboxes change the selected flags on the
 * Cartlist and Productlist objects directly, then post price and quantity deltas and whether every
 * group is selected, so the screen can keep running totals. Quantity and delete buttons only post
 * a request with the group and child positions; counts change when the screen updates the list and
 * notifies. Both selection handlers end with notifyDataSetChanged, so every checkbox redraws from
 * the model.
 */
package com.elbezo.dd.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.http.protocols.ProtocolSelectScCart.Cartlist;
import com.elbezo.dd.http.protocols.ProtocolSelectScCart.Cartlist.Productlist;
import com.elbezo.dd.tools.FormatUtils;
import com.elbezo.dd.view.cart.CartGroupSelector;
import com.elbezo.dd.view.cart.event.CartQuantityEvent;
import com.elbezo.dd.view.cart.event.PriceChangeEvent;
import com.elbezo.dd.view.cart.event.ProductDeleteEvent;
import com.elbezo.dd.view.cart.event.ProductNumEvent;
import com.elbezo.dd.view.cart.event.SelectAllEvent;
import com.elbezo.dd.view.components.ImageCacheProvider;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The shopping cart: one group per vendor, one child per product. Selecting products or groups
 * and, in edit mode, changing a quantity or deleting a product are posted on the default
 * EventBus (PriceChangeEvent, CartQuantityEvent, SelectAllEvent, ProductNumEvent,
 * ProductDeleteEvent); the cart screen does the requests and totals.
 */
public class CartListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<Cartlist> cartList;
	private RequestQueue requestQueue;
	/**
	 * Read by getChildView on each bind; setEditMode does not notify, so shown rows switch only
	 * when they are bound again.
	 */
	private boolean editMode = false;

	public CartListAdapter(Context context, List<Cartlist> cartList) {
		this.context = context;
		// Keeps the caller's list itself; the screen refills it and notifies.
		this.cartList = cartList;
		// Taken once here and used for every product image.
		this.requestQueue = RequestManager.getInstance(context).getRequestQueue();
	}

	public List<Cartlist> getCartList() {
		return cartList;
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * In edit mode each product shows quantity buttons and a delete button instead of its count.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * True when the cart has groups and every group is selected.
	 */
	public boolean isAllSelected() {
		// An empty cart counts as not all selected, so the select-all state stays off with nothing
		// in it.
		if (cartList.isEmpty()) {
			return false;
		}
		for (Cartlist cart : cartList) {
			if (!cart.isSelected()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int getGroupCount() {
		return cartList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return cartList.get(groupPosition).getProductlist().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return cartList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return cartList.get(groupPosition).getProductlist().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are just positions; hasStableIds below reports that they are not
		// stable.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cart_group_item, null);
			viewHolder = new GroupViewHolder();
			viewHolder.groupCheck = (CheckBox) convertView.findViewById(R.id.group_check);
			viewHolder.vendorName = (TextView) convertView.findViewById(R.id.vendor_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		Cartlist cart = cartList.get(groupPosition);
		viewHolder.vendorName.setText(cart.getVendorName());
		// Set from the model on every bind, since a recycled row keeps the last group's checked
		// state.
		viewHolder.groupCheck.setChecked(cart.isSelected());
		// A click listener, not a checked-change one, so rebinding a recycled row posts nothing.
		viewHolder.groupCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectGroup(groupPosition, ((CheckBox) v).isChecked());
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ProductViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cart_product_item, null);
			viewHolder = new ProductViewHolder();
			viewHolder.productCheck = (CheckBox) convertView.findViewById(R.id.product_check);
			viewHolder.productImage = (NetworkImageView) convertView.findViewById(R.id.product_image);
			viewHolder.productName = (TextView) convertView.findViewById(R.id.product_name);
			viewHolder.productAttr = (TextView) convertView.findViewById(R.id.product_attr);
			viewHolder.productPrice = (TextView) convertView.findViewById(R.id.product_price);
			viewHolder.productCount = (TextView) convertView.findViewById(R.id.product_count);
			viewHolder.editLayout = (LinearLayout) convertView.findViewById(R.id.edit_layout);
			viewHolder.reduceButton = (TextView) convertView.findViewById(R.id.reduce);
			viewHolder.numberText = (TextView) convertView.findViewById(R.id.number);
			viewHolder.addButton = (TextView) convertView.findViewById(R.id.add);
			viewHolder.deleteButton = (TextView) convertView.findViewById(R.id.product_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ProductViewHolder) convertView.getTag();
		}
		final Productlist product = cartList.get(groupPosition).getProductlist().get(childPosition);
		try {
			// A fresh ImageLoader per bind, over the shared queue and the ImageCacheProvider
			// cache.
			ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
			viewHolder.productImage.setDefaultImageResId(R.drawable.coupon_default);
			viewHolder.productImage.setErrorImageResId(R.drawable.coupon_default);
			if (StringUtils.isNotEmpty(product.getPicUrl())) {
				viewHolder.productImage.setImageUrl(product.getPicUrl(), imageLoader);
			} else {
				// A null URL clears the picture a recycled row still shows, so the default image
				// appears.
				viewHolder.productImage.setImageUrl(null, imageLoader);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		viewHolder.productName.setText(product.getProductName());
		viewHolder.productAttr.setText(product.getAttrValues());
		viewHolder.productPrice.setText(String.format(context.getString(R.string.order_money),
				FormatUtils.formatPrice(product.getPrice())));
		// A count of 3 shows "x3" outside edit mode and "3" in the edit box.
		viewHolder.productCount.setText("x" + product.getCount());
		viewHolder.numberText.setText(String.valueOf(product.getCount()));

		viewHolder.productCheck.setChecked(product.isSelected());
		// A product that cannot be bought gets a disabled checkbox.
		viewHolder.productCheck.setEnabled(isBuyable(product));
		viewHolder.productCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectProduct(groupPosition, product, ((CheckBox) v).isChecked());
			}
		});

		if (editMode) {
			viewHolder.editLayout.setVisibility(View.VISIBLE);
			viewHolder.productCount.setVisibility(View.GONE);
		} else {
			viewHolder.editLayout.setVisibility(View.GONE);
			viewHolder.productCount.setVisibility(View.VISIBLE);
		}
		// The new quantity is only asked for here; the screen stores it once the server agrees.
		viewHolder.reduceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lower limit is 1: at count 1 the tap posts nothing, at count 3 it asks for
				// 2.
				if (product.getCount() > 1) {
					EventBus.getDefault().post(new ProductNumEvent(groupPosition, childPosition,
							product.getCount() - 1));
				}
			}
		});
		viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The upper limit is the stock: with count 5 and stock 5 the tap posts nothing.
				if (product.getCount() < product.getStock()) {
					EventBus.getDefault().post(new ProductNumEvent(groupPosition, childPosition,
							product.getCount() + 1));
				}
			}
		});
		viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the positions are posted; nothing is removed from the list here.
				EventBus.getDefault().post(new ProductDeleteEvent(groupPosition, childPosition));
			}
		});
		return convertView;
	}

	/**
	 * Selects or deselects one product and posts the change of the totals. A product that cannot
	 * be bought stays unselected.
	 */
	private void selectProduct(int groupPosition, Productlist product, boolean selected) {
		// The click has already checked the box; notifyDataSetChanged redraws it from the still
		// unselected model.
		if (selected && !isBuyable(product)) {
			notifyDataSetChanged();
			return;
		}
		// Posts only on a real change, so a repeated state adds or removes the product's total at
		// most once.
		if (product.isSelected() != selected) {
			product.setSelected(selected);
			String action = selected ? "+" : "-";
			// Each selected product contributes its goods total and one to the quantity;
			// deselecting posts the same amounts with "-".
			EventBus.getDefault().post(new PriceChangeEvent(action, product.getGoodsTotalPrice()));
			EventBus.getDefault().post(new CartQuantityEvent(action));
		}
		Cartlist cart = cartList.get(groupPosition);
		// The group is selected only when all its products are; with 2 of 3 selected it is
		// cleared. A group with no products counts as selected.
		boolean allSelected = true;
		for (Productlist p : cart.getProductlist()) {
			if (!p.isSelected()) {
				allSelected = false;
				break;
			}
		}
		cart.setSelected(allSelected);
		// Posted after the group flag is updated, so isAllSelected sees the new state.
		EventBus.getDefault().post(new SelectAllEvent(isAllSelected()));
		notifyDataSetChanged();
	}

	/**
	 * Selects or deselects a whole vendor group and posts the change of the totals.
	 */
	private void selectGroup(int groupPosition, boolean selected) {
		Cartlist cart = cartList.get(groupPosition);
		// Take the group's selected products out of the totals first, so selecting the group
		// adds each of them exactly once.
		for (Productlist product : cart.getProductlist()) {
			if (product.isSelected()) {
				product.setSelected(false);
				EventBus.getDefault().post(new PriceChangeEvent("-", product.getGoodsTotalPrice()));
				EventBus.getDefault().post(new CartQuantityEvent("-"));
			}
		}
		// The group starts cleared; when selecting, CartGroupSelector is handed this adapter and
		// the group position.
		cart.setSelected(false);
		if (selected) {
			new CartGroupSelector(this).selectGroup(groupPosition);
			// Counted after CartGroupSelector returns, so "groupadd" carries the number of
			// products selected at that point; deselecting posts nothing beyond the per-product
			// events above.
			int count = 0;
			for (Productlist product : cart.getProductlist()) {
				if (product.isSelected()) {
					count++;
				}
			}
			EventBus.getDefault().post(new CartQuantityEvent("groupadd", count));
		}
		// Posted in both branches, since clearing a group turns select-all off.
		EventBus.getDefault().post(new SelectAllEvent(isAllSelected()));
		notifyDataSetChanged();
	}

	/** A product can be bought when it is in stock and its status is 1. */
	private static boolean isBuyable(Productlist product) {
		// Zero stock or any status other than 1 makes a product unbuyable, e.g. stock 4 with
		// status 2.
		return product.getStock() > 0 && product.getStatus() == 1;
	}

	private final class GroupViewHolder {
		private CheckBox groupCheck;
		private TextView vendorName;
	}

	private final class ProductViewHolder {
		private CheckBox productCheck;
		private NetworkImageView productImage;
		private TextView productName;
		private TextView productAttr;
		private TextView productPrice;
		private TextView productCount;
		private LinearLayout editLayout;
		private TextView reduceButton;
		private TextView numberText;
		private TextView addButton;
		private TextView deleteButton;
	}
}
