package com.elbezo.dd.stub;

import static com.elbezo.dd.stub.Answers.fail;
import static com.elbezo.dd.stub.Answers.ok;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

/**
 * Backend stand-in (see BackendStub).
 * Payment preparation: signs an order of the user's that waits for payment, for the WeChat client
 * (ProtocolWxPay) or for Alipay (ProtocolAlipay). No money moves; the order stays unpaid (the pay
 * SDK stand-ins on the app's side report the outcome).
 */
final class PayRoutes {

	static final String WX_APP_ID = "wx0000000000stub";
	static final String WX_PARTNER_ID = "1900000000";
	static final String ALIPAY_PARTNER = "2088000000000000";
	static final String ALIPAY_SELLER = "seller@pay.example";
	static final String ALIPAY_NOTIFY_URL = "https://api.shop.example/order/alipayNotify.modi";
	/** The key the stand-in signs with; not a secret. */
	private static final String SIGN_KEY = "backend-stand-in";
	/** Order status that may be paid. */
	static final String WAITING_FOR_PAYMENT = "1";

	private final Store store;

	PayRoutes(Store store) {
		this.store = store;
	}

	void register(Map<String, Route> table) {
		table.put("/order/wxPay.modi", new Route() {
			public Object answer(Call c) throws Exception {
				return wxPay(c);
			}
		});
		table.put("/order/alipay.modi", new Route() {
			public Object answer(Call c) throws Exception {
				return alipay(c);
			}
		});
	}

	/** The user's order that waits for payment, or null (and the failure answer in why[0]). */
	private JSONObject payableOrder(Call c, JSONObject[] why) {
		JSONObject order = store.orders.get(c.param("orderId"));
		if (store.userById(c.param("userId")) == null) {
			why[0] = fail("用户不存在");
		} else if (order == null || !c.param("userId").equals(order.getString("userId"))) {
			why[0] = fail("订单不存在");
		} else if (!WAITING_FOR_PAYMENT.equals(order.getString("status"))) {
			why[0] = fail("该订单不能支付");
		} else {
			return order;
		}
		return null;
	}

	/** userId + orderId: appid, partnerid, prepayid, noncestr, timestamp, package, sign. */
	JSONObject wxPay(Call c) throws Exception {
		JSONObject[] why = new JSONObject[1];
		JSONObject order = payableOrder(c, why);
		if (order == null) {
			return why[0];
		}
		Map<String, String> fields = new TreeMap<String, String>();
		fields.put("appid", WX_APP_ID);
		fields.put("partnerid", WX_PARTNER_ID);
		fields.put("prepayid", "wx" + store.randomHex(14));
		fields.put("noncestr", store.randomHex(16));
		fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		fields.put("package", "Sign=WXPay");
		StringBuilder toSign = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			toSign.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		toSign.append("key=").append(SIGN_KEY);
		JSONObject o = ok("订单已生成");
		o.putAll(fields);
		o.put("sign", hex(MessageDigest.getInstance("MD5").digest(toSign.toString().getBytes(StandardCharsets.UTF_8)))
				.toUpperCase());
		return o;
	}

	/** userId + orderId: partner, sellerId, outTradeNo, subject, body, totalFee, notifyUrl, sign. */
	JSONObject alipay(Call c) throws Exception {
		JSONObject[] why = new JSONObject[1];
		JSONObject order = payableOrder(c, why);
		if (order == null) {
			return why[0];
		}
		JSONObject o = ok("订单已生成");
		o.put("partner", ALIPAY_PARTNER);
		o.put("sellerId", ALIPAY_SELLER);
		o.put("outTradeNo", order.getString("orderId"));
		o.put("subject", order.getString("subject"));
		o.put("body", order.getString("subject"));
		o.put("totalFee", order.getString("amount"));
		o.put("notifyUrl", ALIPAY_NOTIFY_URL);
		String signed = o.getString("partner") + o.getString("outTradeNo") + o.getString("totalFee") + SIGN_KEY;
		o.put("sign", Base64.getEncoder().encodeToString(
				MessageDigest.getInstance("SHA-256").digest(signed.getBytes(StandardCharsets.UTF_8))));
		return o;
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
