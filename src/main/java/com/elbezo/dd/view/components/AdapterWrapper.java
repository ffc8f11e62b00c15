package com.elbezo.dd.view.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Shows the items of a wrapped adapter in a ListView as a grid: each list row holds
 * getNumColumns() items side by side, of equal width. Taps on an item reach the
 * {@link OnItemClickListener} with the item's position in the wrapped adapter.
 */
public class AdapterWrapper<T extends BaseAdapter> extends BaseAdapter {

	/**
	 * Told when an item cell is tapped.
	 */
	public interface OnItemClickListener {
		/**
		 * @param pos the item's position in the wrapped adapter
		 * @param realPos the position of the row holding it in this adapter
		 */
		void onItemClick(int pos, int realPos);
	}

	protected final Context context;
	protected final T adapter;
	private int numColumns = 1;
	private OnItemClickListener itemClickListener;

	public AdapterWrapper(Context context, T adapter) {
		this.context = context;
		this.adapter = adapter;
		// A change announced by the wrapped adapter re-lays the rows.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * Sets how many items each row holds; values below 1 count as 1.
	 */
	public void setNumColumns(int numColumns) {
		this.numColumns = Math.max(1, numColumns);
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/** Number of rows the wrapped items fill; a part-filled last row counts. */
	protected int getRowCount() {
		return (adapter.getCount() + numColumns - 1) / numColumns;
	}

	@Override
	public int getCount() {
		return getRowCount();
	}

	/**
	 * Returns the first item of the row.
	 */
	@Override
	public Object getItem(int position) {
		return adapter.getItem(position * numColumns);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRowView(position, position, convertView);
	}

	/**
	 * Builds or refills the row of items row * numColumns onwards. listPosition is the row's
	 * position in this adapter, handed to the click listener.
	 */
	protected View getRowView(int row, final int listPosition, View convertView) {
		LinearLayout rowLayout;
		if (convertView instanceof LinearLayout
				&& ((LinearLayout) convertView).getChildCount() == numColumns) {
			rowLayout = (LinearLayout) convertView;
		} else {
			rowLayout = new LinearLayout(context);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < numColumns; i++) {
				FrameLayout cell = new FrameLayout(context);
				rowLayout.addView(cell, new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
			}
		}
		int itemCount = adapter.getCount();
		for (int i = 0; i < numColumns; i++) {
			FrameLayout cell = (FrameLayout) rowLayout.getChildAt(i);
			final int itemPosition = row * numColumns + i;
			if (itemPosition >= itemCount) {
				// An empty cell keeps its width so the last row lines up with the others.
				cell.setVisibility(View.INVISIBLE);
				cell.setOnClickListener(null);
				cell.setClickable(false);
				continue;
			}
			cell.setVisibility(View.VISIBLE);
			View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
			View item = adapter.getView(itemPosition, old, cell);
			if (item != old) {
				cell.removeAllViews();
				cell.addView(item, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCellClick(itemPosition, listPosition);
				}
			});
		}
		return rowLayout;
	}

	/**
	 * Hands a tapped cell to the listener, if one is set.
	 */
	protected void onCellClick(int itemPosition, int listPosition) {
		if (itemClickListener != null) {
			itemClickListener.onItemClick(itemPosition, listPosition);
		}
	}
}
