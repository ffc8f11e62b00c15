package com.elbezo.dd.callback;

/**
 * Told when the goods-information button of a refund row is tapped.
 */
public interface RefundItemListener {

	/**
	 * @param position the row's index in the adapter's list (no header offset)
	 */
	void showGoodsInfo(int position);
}
