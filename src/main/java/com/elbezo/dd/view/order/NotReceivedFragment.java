package com.elbezo.dd.view.order;

/**
 * The My Orders tab of the orders sent and waiting to be received.
 */
public class NotReceivedFragment extends AllOrderFragment {

	/** Set to reload this tab the next time it is shown. */
	public static boolean shouldRefresh = false;

	@Override
	protected String getOrderStatus() {
		return STATUS_NOT_RECEIVED;
	}

	@Override
	protected boolean takeRefreshFlag() {
		boolean flag = shouldRefresh;
		shouldRefresh = false;
		return flag;
	}
}
