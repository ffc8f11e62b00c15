package com.elbezo.dd.view.cart.event;

/**
 * Posted when the delete button of a cart product is tapped.
 */
public class ProductDeleteEvent {

	private int groupPosition;
	private int childPosition;

	public ProductDeleteEvent(int groupPosition, int childPosition) {
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	public int getGroupPosition() {
		return groupPosition;
	}

	public int getChildPosition() {
		return childPosition;
	}
}
