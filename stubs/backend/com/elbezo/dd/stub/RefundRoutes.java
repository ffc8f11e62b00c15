package com.elbezo.dd.stub;

import static com.elbezo.dd.stub.Answers.fail;
import static com.elbezo.dd.stub.Answers.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in (see BackendStub).
 * Refunds of order lines (after-sales): the options of an application (getinsert), applying
 * (insert), the user's refunds of a line (list), one refund's detail (item) and the courier of
 * the returned goods (courier).
 * <p>
 * An order line is a record of a Store.orders order's "productList" with at least
 * orderDetailId, productName and count; "price" (yuan), "refundAmount" (units still refundable,
 * else count less lockRefundAmount) and "lockRefundAmount" (units under refund) are read when
 * present and kept up to date. A refund asked for with goods received (goods state "2") is a
 * return of goods (refundWay "2", statuses 1 to 8); with goods not received (goods state "1")
 * it is a refund of money only (refundWay "1", statuses 1, 6, 7). Each starts waiting for the
 * merchant's audit (status "1"). The merchant's side has no path in the app: tests act for it
 * through the test calls under BackendStub.TEST_PREFIX + "refund/".
 */
final class RefundRoutes {

	static final String GOODS_NOT_RECEIVED = "1";
	static final String GOODS_RECEIVED = "2";
	/** Refund ways (list.modi): money only, return of goods. */
	static final String WAY_MONEY = "1";
	static final String WAY_GOODS = "2";

	static final String WAIT_AUDIT = "1";
	static final String AUDIT_UNPASS = "2";
	static final String AUDIT_PASS = "3";
	static final String GOODS_SENT = "4";
	static final String REFUSED = "5";
	static final String PROCEEDING = "6";
	static final String FINISHED = "7";
	static final String RETURN_CLOSED = "8";

	/** Order statuses whose lines may be refunded: paid (not delivered, not received, done). */
	private static final List<String> REFUNDABLE_ORDERS = java.util.Arrays.asList("2", "3", "4");
	/** The courier companies the user picks from (comma-separated, as the app splits them). */
	static final String COURIERS = "顺丰速运,圆通速递,中通快递,申通快递,韵达快递,EMS";
	/** How long the merchant takes to handle an application (the answer's msg). */
	static final String HANDLED_WITHIN = "3天";
	/** How long the user has to send the goods back after the audit passed. */
	static final long RETURN_WINDOW_SECONDS = 7 * 24 * 3600L;
	/** Highest return postage (yuan) the merchant pays. */
	static final int MAX_COURIER_FEE = 15;
	static final int PAGE_SIZE = 10;

	/** Reasons by goods state: key -> label. Keys 4 to 7 are the merchant's fault. */
	private static final Map<String, String> REASONS_NOT_RECEIVED = new LinkedHashMap<String, String>();
	private static final Map<String, String> REASONS_RECEIVED = new LinkedHashMap<String, String>();
	static {
		REASONS_NOT_RECEIVED.put("1", "未按约定时间发货");
		REASONS_NOT_RECEIVED.put("2", "拍错/多拍/不想要");
		REASONS_NOT_RECEIVED.put("3", "协商一致退款");
		REASONS_RECEIVED.put("4", "商品质量问题");
		REASONS_RECEIVED.put("5", "商品与描述不符");
		REASONS_RECEIVED.put("6", "少件/漏发");
		REASONS_RECEIVED.put("7", "商品破损");
		REASONS_RECEIVED.put("8", "七天无理由退货");
	}

	private final Store store;
	/** Refunds by refundApplyId, in the order applied. */
	final Map<String, JSONObject> refunds = new LinkedHashMap<String, JSONObject>();
	private int nextRefund = 1;
	private int nextLine = 1;

	RefundRoutes(Store store) {
		this.store = store;
	}

	void register(Map<String, Route> table) {
		table.put("/refundapply/getinsert.modi", new Route() {
			public Object answer(Call c) {
				return options(c);
			}
		});
		table.put("/refundapply/insert.modi", new Route() {
			public Object answer(Call c) {
				return apply(c);
			}
		});
		table.put("/refundapply/list.modi", new Route() {
			public Object answer(Call c) {
				return list(c);
			}
		});
		table.put("/refundapply/item.modi", new Route() {
			public Object answer(Call c) {
				return item(c);
			}
		});
		table.put("/refundapply/courier.modi", new Route() {
			public Object answer(Call c) {
				return courier(c);
			}
		});
		String test = BackendStub.TEST_PREFIX + "refund/";
		table.put(test + "addOrder", new Route() {
			public Object answer(Call c) {
				return addOrder(c);
			}
		});
		table.put(test + "merchant", new Route() {
			public Object answer(Call c) {
				return merchant(c);
			}
		});
		table.put(test + "get", new Route() {
			public Object answer(Call c) {
				JSONObject r = refunds.get(c.param("refundApplyId"));
				if (r == null) {
					return fail("退款申请不存在");
				}
				JSONObject o = ok("");
				o.put("value", r.toJSONString());
				return o;
			}
		});
	}

	// ---- the app's paths ----

	/** userId + orderDetailId: the units still refundable and the goods states with their reasons. */
	JSONObject options(Call c) {
		JSONObject[] why = new JSONObject[1];
		JSONObject line = refundableLine(c, why);
		if (line == null) {
			return why[0];
		}
		JSONObject o = ok("成功");
		o.put("account", String.valueOf(refundable(line)));
		o.put("goodsStatuY", goodsState(GOODS_RECEIVED, "已收到货", REASONS_RECEIVED));
		o.put("goodsStatuN", goodsState(GOODS_NOT_RECEIVED, "未收到货", REASONS_NOT_RECEIVED));
		return o;
	}

	/**
	 * userId, orderDetailId, goodsStatus, refundReason (a reason key of that goods state),
	 * refundAmount (units), refundNote, refundPictures (uploaded paths, comma-separated).
	 */
	JSONObject apply(Call c) {
		JSONObject[] why = new JSONObject[1];
		JSONObject line = refundableLine(c, why);
		if (line == null) {
			return why[0];
		}
		String goodsStatus = c.param("goodsStatus");
		Map<String, String> reasons = reasons(goodsStatus);
		if (reasons == null) {
			return fail("请选择货物状态");
		}
		String reasonKey = c.param("refundReason");
		if (!reasons.containsKey(reasonKey)) {
			return fail("请选择退货原因");
		}
		int units = c.intParam("refundAmount", 0);
		if (units <= 0) {
			return fail("请输入退货数量");
		}
		if (units > refundable(line)) {
			return fail("退货数量超过可退数量");
		}
		JSONObject order = orderOf(line);
		JSONObject r = new JSONObject(true);
		String id = "TH" + (100000 + nextRefund++);
		r.put("refundApplyId", id);
		r.put("userId", c.param("userId"));
		r.put("orderId", order.getString("orderId"));
		r.put("orderDetailId", line.getString("orderDetailId"));
		r.put("refundWay", GOODS_RECEIVED.equals(goodsStatus) ? WAY_GOODS : WAY_MONEY);
		r.put("refundStatus", WAIT_AUDIT);
		r.put("goodsStatus", goodsStatus);
		r.put("reasonKey", reasonKey);
		r.put("reason", reasons.get(reasonKey));
		r.put("note", c.param("refundNote"));
		JSONArray pictures = new JSONArray();
		for (String p : c.param("refundPictures").split(",")) {
			if (!p.trim().isEmpty()) {
				pictures.add(p.trim());
			}
		}
		r.put("pictures", pictures);
		r.put("units", units);
		r.put("money", price(line, order).multiply(BigDecimal.valueOf(units)).setScale(2, BigDecimal.ROUND_HALF_UP));
		r.put("fee", BigDecimal.ZERO);
		r.put("applyTime", now());
		refunds.put(id, r);
		line.put("refundAmount", refundable(line) - units);
		line.put("lockRefundAmount", line.getIntValue("lockRefundAmount") + units);
		JSONObject o = ok("提交成功");
		o.put("msg", HANDLED_WITHIN);
		o.put("refundApplyId", id);
		return o;
	}

	/** userId, orderDetailId (all the user's refunds when empty), start: a page, newest first. */
	JSONObject list(Call c) {
		if (store.userById(c.param("userId")) == null) {
			return fail("用户不存在");
		}
		String lineId = c.param("orderDetailId");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject r : refunds.values()) {
			if (r.getString("userId").equals(c.param("userId"))
					&& (lineId.isEmpty() || lineId.equals(r.getString("orderDetailId")))) {
				mine.add(r);
			}
		}
		Collections.reverse(mine);
		JSONArray rows = new JSONArray();
		for (JSONObject r : Answers.page(mine, c.intParam("start", 0), PAGE_SIZE)) {
			JSONObject row = new JSONObject(true);
			row.put("refundapplyId", r.getString("refundApplyId"));
			row.put("refundMoney", r.getBigDecimal("money").toPlainString());
			row.put("refundStatus", r.getString("refundStatus"));
			row.put("refundWay", r.getString("refundWay"));
			row.put("refundReasons", r.getString("reason"));
			row.put("refundReason", r.getString("reasonKey"));
			row.put("fillstatis", mayFillCourier(r) ? "1" : "0");
			JSONObject line = line(r.getString("orderDetailId"));
			JSONObject product = new JSONObject(true);
			product.put("picUrl", line == null ? "" : line.getString("picUrl"));
			product.put("productName", line == null ? "" : line.getString("productName"));
			product.put("attrValues", line == null ? "" : line.getString("attrValues"));
			product.put("count", r.getIntValue("units"));
			product.put("refundAmount", line == null ? 0 : refundable(line));
			product.put("lockRefundAmount", line == null ? 0 : line.getIntValue("lockRefundAmount"));
			JSONArray products = new JSONArray();
			products.add(product);
			row.put("productList", products);
			rows.add(row);
		}
		JSONObject o = ok("查询成功");
		o.put("courierName", COURIERS);
		o.put("imagePath", store.imagePath());
		o.put("list", rows);
		return o;
	}

	/** userId + refundapplyId (+ refundStatus, the screen's): the refund's detail (ScRefundApply). */
	JSONObject item(Call c) {
		JSONObject r = refunds.get(c.param("refundapplyId"));
		if (r == null || !r.getString("userId").equals(c.param("userId"))) {
			return fail("退款申请不存在");
		}
		JSONObject line = line(r.getString("orderDetailId"));
		JSONObject order = line == null ? null : orderOf(line);
		JSONObject o = ok("成功");
		o.put("refundApplyId", r.getString("refundApplyId"));
		o.put("refundStatus", r.getString("refundStatus"));
		o.put("refundWay", "原路退回");
		o.put("goodsStatus", GOODS_RECEIVED.equals(r.getString("goodsStatus")) ? "已收到货" : "未收到货");
		o.put("refundReason", r.getString("reason"));
		o.put("userRemark", r.getString("note"));
		o.put("refundPictures", r.getJSONArray("pictures"));
		o.put("imagePath", store.imagePath());
		o.put("refundMoney", r.getBigDecimal("money"));
		o.put("refundfee", r.getBigDecimal("fee"));
		o.put("orderId", r.getString("orderId"));
		o.put("smName", shopName(line, order));
		for (String time : new String[] { "applyTime", "auditTime", "userGoodsTime", "userNogoodsTime",
				"businessAuditTime", "reundConfirmTime" }) {
			o.put(time, r.containsKey(time) ? r.getString(time) : "");
		}
		o.put("auditReason", text(r, "auditReason"));
		o.put("auditReasonStatus", text(r, "auditReasonStatus"));
		o.put("businessAuditReason", text(r, "businessAuditReason"));
		o.put("closeReason", text(r, "closeReason"));
		o.put("returnGoodsUser", text(r, "returnGoodsUser"));
		o.put("returnGoodsMobile", text(r, "returnGoodsMobile"));
		o.put("returnGoodsCode", text(r, "returnGoodsCode"));
		o.put("returnGoodsAddress", text(r, "returnGoodsAddress"));
		// Until the courier is filled in, courierName offers the companies to pick from.
		o.put("courierName", mayFillCourier(r) ? COURIERS : text(r, "courierName"));
		o.put("courierOrderid", text(r, "courierOrderid"));
		long remain = 0;
		if (AUDIT_PASS.equals(r.getString("refundStatus")) && r.containsKey("returnBy")) {
			remain = Math.max(0, (r.getLongValue("returnBy") - System.currentTimeMillis()) / 1000);
		}
		o.put("remainTime", remain);
		JSONObject detail = new JSONObject(true);
		detail.put("productName", line == null ? "" : line.getString("productName"));
		detail.put("attrValues", line == null ? "" : text(line, "attrValues"));
		detail.put("picUrl", line == null ? "" : text(line, "picUrl"));
		detail.put("refundAmount", String.valueOf(r.getIntValue("units")));
		detail.put("refundMoney", r.getBigDecimal("money"));
		JSONArray details = new JSONArray();
		details.add(detail);
		o.put("refundDetailList", details);
		return o;
	}

	/**
	 * userId, refundApplyId, courierName (one of COURIERS), courierOrderid, courierFee (yuan,
	 * optional; counted only for reasons the merchant pays the postage of, at most 15): the
	 * returned goods are on their way (status "4").
	 */
	JSONObject courier(Call c) {
		JSONObject r = refunds.get(c.param("refundApplyId"));
		if (r == null || !r.getString("userId").equals(c.param("userId"))) {
			return fail("退款申请不存在");
		}
		if (!mayFillCourier(r)) {
			return fail("当前状态不能填写退货信息");
		}
		String company = c.param("courierName");
		if (!java.util.Arrays.asList(COURIERS.split(",")).contains(company)) {
			return fail("请选择快递公司");
		}
		String number = c.param("courierOrderid");
		if (number.isEmpty()) {
			return fail("请输入快递单号");
		}
		BigDecimal fee = BigDecimal.ZERO;
		if (merchantPaysPostage(r) && !c.param("courierFee").isEmpty()) {
			try {
				fee = new BigDecimal(c.param("courierFee"));
			} catch (NumberFormatException e) {
				return fail("运费格式不正确");
			}
			if (fee.signum() < 0 || fee.compareTo(BigDecimal.valueOf(MAX_COURIER_FEE)) > 0) {
				return fail("运费最多" + MAX_COURIER_FEE + "元");
			}
		}
		r.put("courierName", company);
		r.put("courierOrderid", number);
		r.put("fee", fee.setScale(2, BigDecimal.ROUND_HALF_UP));
		r.put("userGoodsTime", now());
		r.put("refundStatus", GOODS_SENT);
		return ok("提交成功");
	}

	// ---- test calls: an order to refund, the merchant's actions ----

	/** userId, productId (seed products), count, status (default "4"): answers the orderDetailId. */
	JSONObject addOrder(Call c) {
		if (store.userById(c.param("userId")) == null) {
			return fail("用户不存在");
		}
		JSONObject product = Store.byField(store.products(), "productId", c.param("productId"));
		if (product == null) {
			return fail("商品不存在");
		}
		int count = c.intParam("count", 1);
		BigDecimal price = new BigDecimal(product.getString("price"));
		JSONObject line = new JSONObject(true);
		line.put("orderDetailId", "D" + (500000 + nextLine++));
		line.put("productId", product.getString("productId"));
		line.put("shopId", product.getString("shopId"));
		line.put("productName", product.getString("name"));
		line.put("attrValues", "");
		line.put("picUrl", product.getString("image"));
		line.put("price", price.toPlainString());
		line.put("count", count);
		line.put("refundAmount", count);
		line.put("lockRefundAmount", 0);
		JSONArray lines = new JSONArray();
		lines.add(line);
		JSONObject order = new JSONObject(true);
		order.put("orderId", "R" + store.randomHex(6));
		order.put("userId", c.param("userId"));
		order.put("amount", price.multiply(BigDecimal.valueOf(count)).toPlainString());
		order.put("subject", product.getString("name"));
		order.put("status", c.param("status").isEmpty() ? "4" : c.param("status"));
		order.put("productList", lines);
		store.orders.put(order.getString("orderId"), order);
		JSONObject o = ok("");
		o.put("value", line.getString("orderDetailId"));
		return o;
	}

	/**
	 * refundApplyId, status, reason (optional): the merchant moves a refund on, filling what that
	 * step records: "2" audit refused (auditReason), "3" audit passed (return address, 7 days to
	 * send the goods), "5" returned goods refused (businessAuditReason), "6" refund under way, "7"
	 * money refunded, "8" return closed (closeReason).
	 */
	JSONObject merchant(Call c) {
		JSONObject r = refunds.get(c.param("refundApplyId"));
		if (r == null) {
			return fail("退款申请不存在");
		}
		String status = c.param("status");
		String reason = c.param("reason");
		String now = now();
		if (AUDIT_UNPASS.equals(status)) {
			r.put("auditTime", now);
			r.put("auditReason", reason.isEmpty() ? "不符合退货条件" : reason);
		} else if (AUDIT_PASS.equals(status)) {
			r.put("auditTime", now);
			r.put("auditReason", r.getString("reason"));
			r.put("auditReasonStatus", r.getString("reasonKey"));
			JSONObject line = line(r.getString("orderDetailId"));
			JSONObject shop = line == null || line.getString("shopId") == null ? null : store.shop(line.getString("shopId"));
			r.put("returnGoodsUser", shop == null ? "售后服务部" : shop.getString("name") + "售后");
			r.put("returnGoodsMobile", shop == null ? "02000000000" : shop.getString("phone"));
			r.put("returnGoodsCode", "510000");
			r.put("returnGoodsAddress", shop == null ? "商家退货地址" : shop.getString("address"));
			r.put("returnBy", System.currentTimeMillis() + RETURN_WINDOW_SECONDS * 1000);
		} else if (REFUSED.equals(status)) {
			r.put("businessAuditTime", now);
			r.put("businessAuditReason", reason.isEmpty() ? "退回商品不符合要求" : reason);
		} else if (PROCEEDING.equals(status)) {
			r.put(WAY_GOODS.equals(r.getString("refundWay")) ? "businessAuditTime" : "auditTime", now);
		} else if (FINISHED.equals(status)) {
			r.put("reundConfirmTime", now);
		} else if (RETURN_CLOSED.equals(status)) {
			r.put("userNogoodsTime", now);
			r.put("closeReason", reason.isEmpty() ? "超时未填写退货信息" : reason);
		} else {
			return fail("未知状态");
		}
		r.put("refundStatus", status);
		return ok("");
	}

	// ---- helpers ----

	private static JSONObject goodsState(String key, String label, Map<String, String> reasons) {
		JSONObject o = new JSONObject(true);
		o.put("key", key);
		o.put("value", label);
		JSONArray list = new JSONArray();
		for (Map.Entry<String, String> e : reasons.entrySet()) {
			JSONObject reason = new JSONObject(true);
			reason.put("key", e.getKey());
			reason.put("value", e.getValue());
			list.add(reason);
		}
		o.put("list", list);
		return o;
	}

	private static Map<String, String> reasons(String goodsStatus) {
		if (GOODS_RECEIVED.equals(goodsStatus)) {
			return REASONS_RECEIVED;
		}
		if (GOODS_NOT_RECEIVED.equals(goodsStatus)) {
			return REASONS_NOT_RECEIVED;
		}
		return null;
	}

	/** The user's order line that may be refunded, or null with the failure in why[0]. */
	private JSONObject refundableLine(Call c, JSONObject[] why) {
		JSONObject line = line(c.param("orderDetailId"));
		JSONObject order = line == null ? null : orderOf(line);
		if (store.userById(c.param("userId")) == null) {
			why[0] = fail("用户不存在");
		} else if (order == null || !c.param("userId").equals(order.getString("userId"))) {
			why[0] = fail("订单不存在");
		} else if (!REFUNDABLE_ORDERS.contains(order.getString("status")) || refundable(line) <= 0) {
			why[0] = fail("该商品不能申请退款");
		} else {
			return line;
		}
		return null;
	}

	private JSONObject line(String orderDetailId) {
		for (JSONObject order : store.orders.values()) {
			JSONArray lines = order.getJSONArray("productList");
			if (lines != null && !orderDetailId.isEmpty()) {
				JSONObject line = Store.byField(lines, "orderDetailId", orderDetailId);
				if (line != null) {
					return line;
				}
			}
		}
		return null;
	}

	private JSONObject orderOf(JSONObject line) {
		for (JSONObject order : store.orders.values()) {
			JSONArray lines = order.getJSONArray("productList");
			if (lines != null && lines.contains(line)) {
				return order;
			}
		}
		return null;
	}

	private static int refundable(JSONObject line) {
		if (line.containsKey("refundAmount")) {
			return line.getIntValue("refundAmount");
		}
		return line.getIntValue("count") - line.getIntValue("lockRefundAmount");
	}

	/** The line's unit price: its "price", else the order's amount over its units. */
	private static BigDecimal price(JSONObject line, JSONObject order) {
		if (line.getString("price") != null) {
			return new BigDecimal(line.getString("price"));
		}
		int units = 0;
		for (Object l : order.getJSONArray("productList")) {
			units += ((JSONObject) l).getIntValue("count");
		}
		return new BigDecimal(order.getString("amount")).divide(BigDecimal.valueOf(Math.max(1, units)), 2,
				BigDecimal.ROUND_HALF_UP);
	}

	private String shopName(JSONObject line, JSONObject order) {
		String shopId = line != null ? line.getString("shopId") : null;
		if (shopId == null && order != null) {
			shopId = order.getString("shopId");
		}
		JSONObject shop = shopId == null ? null : store.shop(shopId);
		return shop == null ? "" : shop.getString("name");
	}

	/** A return whose audit passed and whose courier is not given yet. */
	private static boolean mayFillCourier(JSONObject r) {
		return WAY_GOODS.equals(r.getString("refundWay")) && AUDIT_PASS.equals(r.getString("refundStatus"));
	}

	/** Reasons 4 to 7 are the merchant's fault: the merchant pays the return postage. */
	private static boolean merchantPaysPostage(JSONObject r) {
		int key = r.getIntValue("reasonKey");
		return key >= 4 && key <= 7;
	}

	private static String text(JSONObject o, String field) {
		String v = o.getString(field);
		return v == null ? "" : v;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
