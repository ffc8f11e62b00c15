package com.elbezo.dd.swipemenulistviews;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons shown behind one row, in the order they were added (left to right).
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
