package com.elbezo.dd.view.cart;

import com.elbezo.dd.http.protocols.ProtocolSelectScCart.Cartlist;
import com.elbezo.dd.http.protocols.ProtocolSelectScCart.Cartlist.Productlist;
import com.elbezo.dd.view.adapter.CartListAdapter;
import com.elbezo.dd.view.cart.event.PriceChangeEvent;

import de.greenrobot.event.EventBus;

/**
 * Selects whole vendor groups of the cart shown by a {@link CartListAdapter}.
 */
public class CartGroupSelector {

	private CartListAdapter adapter;

	public CartGroupSelector(CartListAdapter adapter) {
		this.adapter = adapter;
	}

	public int getGroupCount() {
		return adapter.getGroupCount();
	}

	/**
	 * Marks the group selected together with each of its products that can be bought (in stock
	 * and status 1), then adds the line total of every selected product of the group to the
	 * selected total, by posting PriceChangeEvent("+"). The selected total must not yet hold this
	 * group's products: callers clear it first, or take the group's lines out of it.
	 */
	public void selectGroup(int groupPosition) {
		Cartlist cart = adapter.getCartList().get(groupPosition);
		cart.setSelected(true);
		for (Productlist product : cart.getProductlist()) {
			if (product.getStock() > 0 && product.getStatus() == 1) {
				product.setSelected(true);
			}
			if (product.isSelected()) {
				EventBus.getDefault().post(new PriceChangeEvent("+", product.getGoodsTotalPrice()));
			}
		}
	}
}
