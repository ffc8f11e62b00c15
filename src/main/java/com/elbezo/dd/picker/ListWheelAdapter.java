package com.elbezo.dd.picker;

import java.util.List;

/**
 * Wheel items taken from a list; each item is shown with its toString(). The list is read each
 * time, so later changes to it show on the next redraw.
 */
public class ListWheelAdapter<T> {

	private final List<T> items;

	public ListWheelAdapter(List<T> items) {
		this.items = items;
	}

	int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	/** The text of the item, or null when the index is outside the list. */
	String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		T item = items.get(index);
		return item == null ? "" : item.toString();
	}
}
