package com.elbezo.dd.view.cart.event;

/**
 * Posted when the whole cart becomes selected or not, so the "select all" box can follow.
 */
public class SelectAllEvent {

	private boolean checked;

	public SelectAllEvent(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}
}
