package com.elbezo.dd.view.cart.event;

/**
 * Posted when the number of selected cart products changes. The action is "+" or "-" for one
 * product, or "groupadd" for count products at once.
 */
public class CartQuantityEvent {

	private String action;
	private int count;

	public CartQuantityEvent(String action) {
		this(action, 1);
	}

	public CartQuantityEvent(String action, int count) {
		this.action = action;
		this.count = count;
	}

	public String getAction() {
		return action;
	}

	public int getCount() {
		return count;
	}
}
