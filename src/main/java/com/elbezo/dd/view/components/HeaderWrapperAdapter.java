package com.elbezo.dd.view.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An {@link AdapterWrapper} whose first row can be a header view, shown or hidden at will. The item rows follow it, each
 * holding getColumnCount() items of the wrapped adapter.
 */
public class HeaderWrapperAdapter<T extends BaseAdapter> extends AdapterWrapper<T> {

	/**
	 * Told when an item cell is tapped.
	 */
	public interface OnItemClickListener {
		/**
		 * @param originPosition the position of the tapped row in this adapter, header included
		 * @param adjustedPosition the item's position in the wrapped adapter
		 */
		void onItemClick(int originPosition, int adjustedPosition);
	}

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ROW = 1;

	private View headerView;
	private boolean headerVisible = true;
	private OnItemClickListener itemClickListener;

	public HeaderWrapperAdapter(Context context, T adapter) {
		super(context, adapter);
	}

	/**
	 * Sets how many items each row holds.
	 */
	public void setColumnCount(int columnCount) {
		setNumColumns(columnCount);
	}

	/**
	 * Sets the view shown as the first row; null removes it.
	 */
	public void setHeaderView(View headerView) {
		this.headerView = headerView;
		notifyDataSetChanged();
	}

	/**
	 * Shows or hides the header row; it is shown until hidden.
	 */
	public void setHeaderVisible(boolean visible) {
		this.headerVisible = visible;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	private int headerCount() {
		return headerView != null && headerVisible ? 1 : 0;
	}

	@Override
	public int getCount() {
		return headerCount() + getRowCount();
	}

	@Override
	public Object getItem(int position) {
		if (position < headerCount()) {
			return null;
		}
		return super.getItem(position - headerCount());
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < headerCount() ? TYPE_HEADER : TYPE_ROW;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// The header row is not an item and takes no list clicks.
		return position >= headerCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < headerCount()) {
			return headerView;
		}
		return getRowView(position - headerCount(), position, convertView);
	}

	@Override
	protected void onCellClick(int itemPosition, int listPosition) {
		if (itemClickListener != null) {
			itemClickListener.onItemClick(listPosition, itemPosition);
		}
	}
}
