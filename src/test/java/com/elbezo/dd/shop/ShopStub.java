package com.elbezo.dd.shop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elbezo.dd.Jobs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The shop tests' calls to the backend stand-in (ShopRoutes): its paths as another client would
 * call them, what it holds, and the payment service's and merchant's moves of an order. Also the
 * part of the WebView the JVM has not: fetching the product page and reading what its buttons
 * hand to the app's bridge.
 */
final class ShopStub {

	private ShopStub() {
	}

	/** POSTs a form to a path of the stand-in and answers its JSON. */
	static JSONObject post(String path, String... params) throws Exception {
		return JSON.parseObject(Jobs.post(path, params));
	}

	/** What the stand-in holds (what = cart, addresses, orders, shares by userId; order by orderId). */
	static String held(String what, String key, String value) throws Exception {
		return post("/__stub/shop/get", "what", what, key, value).getString("value");
	}

	/** The payment service or the merchant moves the order on ("2" paid, "3" sent, "4" received). */
	static void status(String orderId, String status) throws Exception {
		post("/__stub/shop/status", "orderId", orderId, "status", status);
	}

	/** An unpaid order of count units of a sku, bought through sourceUserId's share; its id. */
	static String order(String userId, String skuId, int count, String sourceUserId) throws Exception {
		String addressId = post("/address/insertAddress.modi", "userId", userId, "name", "王五",
				"mobile", "13900000000", "address", "北京市 北京市 东城区 1号").getString("addressId");
		return post("/order/submitorder.modi", "userId", userId, "skuIds", skuId, "counts", "" + count,
				"sourceUserIds", sourceUserId, "addressId", addressId).getString("orderId");
	}

	/** The page a WebView loaded. */
	static String fetch(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	/** The JSON the page's index-th button for the bridge method hands to the app. */
	static String bridge(String page, String method, int index) {
		Matcher m = Pattern.compile("data-call=\"" + method + "\" data-arg='([^']*)'").matcher(page);
		for (int i = 0; i <= index; i++) {
			if (!m.find()) {
				throw new AssertionError("no " + method + " #" + index);
			}
		}
		return m.group(1).replace("&lt;", "<").replace("&#39;", "'").replace("&amp;", "&");
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			answer.write(buf, 0, n);
		}
		in.close();
		return new String(answer.toByteArray(), StandardCharsets.UTF_8);
	}
}
