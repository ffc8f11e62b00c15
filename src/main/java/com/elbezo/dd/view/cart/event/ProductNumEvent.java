package com.elbezo.dd.view.cart.event;

/**
 * Posted when the quantity of a cart product is changed; count is the new quantity asked for.
 */
public class ProductNumEvent {

	private int groupPosition;
	private int childPosition;
	private int count;

	public ProductNumEvent(int groupPosition, int childPosition, int count) {
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
		this.count = count;
	}

	public int getGroupPosition() {
		return groupPosition;
	}

	public int getChildPosition() {
		return childPosition;
	}

	public int getCount() {
		return count;
	}
}
