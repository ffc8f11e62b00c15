package com.elbezo.dd.view.order;

/**
 * The My Orders tab of the orders waiting for payment.
 */
public class NoPaymentFragment extends AllOrderFragment {

	/** Set to reload this tab the next time it is shown. */
	public static boolean shouldRefresh = false;

	@Override
	protected String getOrderStatus() {
		return STATUS_NO_PAYMENT;
	}

	@Override
	protected boolean takeRefreshFlag() {
		boolean flag = shouldRefresh;
		shouldRefresh = false;
		return flag;
	}
}
