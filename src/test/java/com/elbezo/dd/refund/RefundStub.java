package com.elbezo.dd.refund;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elbezo.dd.Jobs;


/**
 * The refund tests' calls to the backend stand-in (RefundRoutes): an order to refund, refunds
 * in any state (applied for through the app's paths, moved on by the merchant's test path), and a
 * refund as the stand-in holds it.
 */
final class RefundStub {

	private RefundStub() {
	}

	/** A paid, completed order of count units of a seed product; answers its orderDetailId. */
	static String addOrder(String userId, String productId, int count) throws Exception {
		return call("addOrder", "userId", userId, "productId", productId, "count", String.valueOf(count))
				.getString("value");
	}

	/**
	 * Applies for a refund of units of the line through the app's path (goods state "2":
	 * received, a return; "1": not received, money only); answers the refundApplyId.
	 */
	static String apply(String userId, String line, String goodsStatus, String reasonKey, int units)
			throws Exception {
		return call("/refundapply/insert.modi", "userId", userId, "orderDetailId", line, "goodsStatus",
				goodsStatus, "refundReason", reasonKey, "refundAmount", String.valueOf(units))
				.getString("refundApplyId");
	}

	/** Gives the returned goods' courier through the app's path. */
	static void courier(String userId, String refundApplyId, String company, String number) throws Exception {
		call("/refundapply/courier.modi", "userId", userId, "refundApplyId", refundApplyId, "courierName",
				company, "courierOrderid", number);
	}

	/** The merchant moves the refund to status (see RefundRoutes.merchant). */
	static void merchant(String refundApplyId, String status) throws Exception {
		call("merchant", "refundApplyId", refundApplyId, "status", status);
	}

	/** The refund as the stand-in holds it. */
	static JSONObject refund(String refundApplyId) throws Exception {
		return JSON.parseObject(call("get", "refundApplyId", refundApplyId).getString("value"));
	}

	/** A test path (by name) or the app's path (starting with "/"). */
	private static JSONObject call(String name, String... params) throws Exception {
		JSONObject o = JSON.parseObject(Jobs.post(name.startsWith("/") ? name : "/__stub/refund/" + name, params));
		if (!"1".equals(o.getString("resultCode"))) {
			throw new IllegalStateException(name + ": " + o.getString("resultMsg"));
		}
		return o;
	}
}
