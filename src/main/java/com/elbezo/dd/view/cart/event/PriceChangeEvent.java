package com.elbezo.dd.view.cart.event;

/**
 * Posted when the selected total changes: action "+" adds the price to the total and "-"
 * subtracts it.
 */
public class PriceChangeEvent {

	private String action;
	private double price;

	public PriceChangeEvent(String action, double price) {
		this.action = action;
		this.price = price;
	}

	public String getAction() {
		return action;
	}

	public double getPrice() {
		return price;
	}
}
