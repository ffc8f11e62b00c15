package com.elbezo.dd.stub;

import static com.elbezo.dd.stub.Answers.fail;
import static com.elbezo.dd.stub.Answers.ok;
import static com.elbezo.dd.stub.Answers.page;
import static com.elbezo.dd.stub.Answers.pick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Backend stand-in (see BackendStub).
 * The shop: the product page (a web page whose buttons call the app's bridge, myjs), sharing a
 * product, the signed-in user's cart, checking a cart before ordering, delivery addresses,
 * submitting an order, the orders by status, recommendations after paying, and the sales made
 * through a user's shares.
 * <p>
 * Products are seed.json's "sellProducts": sspId, productId (a seed "products" record: name,
 * shopId, image, oldPrice), userOnlyBuy (most units one order or cart line may hold), images,
 * smscontent and skus (skuId, attrValues, price, stock). The vendor is the product's shop. An order
 * takes its units out of stock. Orders go into Store.orders as PayRoutes and RefundRoutes read them
 * (orderId, userId, amount, subject, status "1" unpaid, "2" paid, "3" sent, "4" received, and
 * productList lines). Nothing in the app reports a payment or a sending to the server: tests act
 * for the payment service and the merchant through the test call TEST_PREFIX + "shop/status".
 */
final class ShopRoutes {

	/** The key the product page's query is encrypted with (the app's, not a secret). */
	static final String PAGE_KEY = "YOUR_ENCRYPTION_KEY";
	/** The product page, also the link a share hands on (with the encrypted sspId and sharer). */
	static final String PAGE_URL = "http://c2.mall.example/sellProduct/detail.modi?";
	static final String UNPAID = "1";
	/** Order statuses that count as sold: paid, sent, received. */
	static final List<String> SOLD = java.util.Arrays.asList("2", "3", "4");
	static final int PAGE_SIZE = 10;

	private final Store store;
	/** Cart lines per user: skuId, sspId, count, sourceUserId. */
	private final Map<String, List<JSONObject>> carts = new LinkedHashMap<String, List<JSONObject>>();
	/** Addresses per user: addressId, name, mobile, address, isDefault ("1"/"0"). */
	private final Map<String, List<JSONObject>> addresses = new LinkedHashMap<String, List<JSONObject>>();
	/** Shares, oldest first: userId, sspId, channel, funsUserId, created. */
	private final List<JSONObject> shares = new ArrayList<JSONObject>();
	private int nextAddressId = 1;
	private int nextOrder = 100001;
	private int nextLine = 700001;

	ShopRoutes(Store store) {
		this.store = store;
	}

	void register(Map<String, Route> table) {
		table.put("/sellProduct/detail.modi", new Route() {
			public Object answer(Call c) {
				return detailPage(c);
			}
		});
		table.put("/sellProduct/share.modi", new Route() {
			public Object answer(Call c) {
				return share(c);
			}
		});
		table.put("/cart/insertScCart.modi", new Route() {
			public Object answer(Call c) {
				return insertCart(c);
			}
		});
		table.put("/cart/selectScCart.modi", new Route() {
			public Object answer(Call c) {
				return selectCart(c);
			}
		});
		table.put("/cart/updateScCart.modi", new Route() {
			public Object answer(Call c) {
				return updateCart(c);
			}
		});
		table.put("/cart/notLoginScCart.modi", new Route() {
			public Object answer(Call c) {
				return checkCount(c);
			}
		});
		table.put("/cart/deleteScCart.modi", new Route() {
			public Object answer(Call c) {
				return deleteCart(c);
			}
		});
		table.put("/cart/verifyScCart.modi", new Route() {
			public Object answer(Call c) {
				return verifyCart(c);
			}
		});
		table.put("/address/selectAddress.modi", new Route() {
			public Object answer(Call c) {
				return selectAddress(c);
			}
		});
		table.put("/address/insertAddress.modi", new Route() {
			public Object answer(Call c) {
				return insertAddress(c);
			}
		});
		table.put("/address/updateAddress.modi", new Route() {
			public Object answer(Call c) {
				return updateAddress(c);
			}
		});
		table.put("/order/submitorder.modi", new Route() {
			public Object answer(Call c) {
				return submitOrder(c);
			}
		});
		table.put("/order/list.modi", new Route() {
			public Object answer(Call c) {
				return orderList(c);
			}
		});
		table.put("/sellProduct/recommendList.modi", new Route() {
			public Object answer(Call c) {
				return recommend(c);
			}
		});
		table.put("/share/sale.modi", new Route() {
			public Object answer(Call c) {
				return sales(c);
			}
		});
		table.put("/share/saleDetail.modi", new Route() {
			public Object answer(Call c) {
				return saleDetail(c);
			}
		});
		table.put(BackendStub.TEST_PREFIX + "shop/get", new Route() {
			public Object answer(Call c) {
				return held(c);
			}
		});
		table.put(BackendStub.TEST_PREFIX + "shop/status", new Route() {
			public Object answer(Call c) {
				return setStatus(c);
			}
		});
	}

	// ---- catalogue ----

	private JSONArray sellProducts() {
		return store.seed.getJSONArray("sellProducts");
	}

	private JSONObject product(String sspId) {
		return sspId.isEmpty() ? null : Store.byField(sellProducts(), "sspId", sspId);
	}

	/** The product of a sku, or null. */
	private JSONObject productOfSku(String skuId) {
		for (int i = 0; i < sellProducts().size(); i++) {
			JSONObject p = sellProducts().getJSONObject(i);
			if (Store.byField(p.getJSONArray("skus"), "skuId", skuId) != null) {
				return p;
			}
		}
		return null;
	}

	private static JSONObject sku(JSONObject product, String skuId) {
		return Store.byField(product.getJSONArray("skus"), "skuId", skuId);
	}

	/** The seed "products" record (name, shopId, image, oldPrice) of a sell product. */
	private JSONObject base(JSONObject product) {
		return Store.byField(store.products(), "productId", product.getString("productId"));
	}

	private String name(JSONObject product) {
		return base(product).getString("name");
	}

	private String vendor(JSONObject product) {
		JSONObject shop = store.shop(base(product).getString("shopId"));
		return shop == null ? "" : shop.getString("name");
	}

	private String image(JSONObject product) {
		return base(product).getString("image");
	}

	/** The lowest price of the product's skus. */
	private static BigDecimal lowestPrice(JSONObject product) {
		BigDecimal low = null;
		JSONArray skus = product.getJSONArray("skus");
		for (int i = 0; i < skus.size(); i++) {
			BigDecimal p = skus.getJSONObject(i).getBigDecimal("price");
			low = low == null || p.compareTo(low) < 0 ? p : low;
		}
		return low == null ? BigDecimal.ZERO : low;
	}

	/** Why count units of sku can't be bought (stock, limit), or null when they can. */
	private String cannotBuy(JSONObject product, JSONObject sku, int count) {
		int stock = sku.getIntValue("stock");
		if (stock <= 0) {
			return name(product) + "已售罄";
		}
		if (count > stock) {
			return "库存不足";
		}
		if (count > product.getIntValue("userOnlyBuy")) {
			return "超出限购数量";
		}
		return null;
	}

	// ---- the product page and sharing ----

	/**
	 * The product page: the query is the app's DES-encrypted "clientVersion=..&sourceUserId=..
	 * &sspId=..&skuId=..&source=..&systemType=1" (Base64), or plain sspId/sourceUserId. Its buttons
	 * hand JSON to the app's bridge: imgBig (images from site), addProduct (one sku, count 1),
	 * shareProduct (the share link and texts).
	 */
	Object detailPage(Call c) {
		Map<String, String> q = new LinkedHashMap<String, String>(c.params());
		if (!q.containsKey("sspId") && q.size() == 1) {
			try {
				q = decryptQuery(q.keySet().iterator().next(), q.values().iterator().next());
			} catch (Exception notOurs) {
				q.clear();
			}
		}
		String sspId = value(q, "sspId");
		String sourceUserId = value(q, "sourceUserId");
		JSONObject product = product(sspId);
		if (product == null) {
			return WebRoutes.Page.html("商品不存在", "<p class=\"error\">该商品不存在或已下架</p>",
					"myjs.showError('该商品不存在或已下架');");
		}
		String imagePath = store.imagePath();
		StringBuilder body = new StringBuilder();
		body.append("<h1 class=\"name\">").append(name(product)).append("</h1>");
		body.append("<p class=\"vendor\">").append(vendor(product)).append("</p>");
		JSONArray images = product.getJSONArray("images");
		JSONArray list = new JSONArray();
		for (int i = 0; i < images.size(); i++) {
			JSONObject img = new JSONObject(true);
			img.put("img", imagePath + images.getString(i));
			list.add(img);
		}
		body.append("<div class=\"images\">");
		for (int i = 0; i < images.size(); i++) {
			JSONObject arg = new JSONObject(true);
			arg.put("site", i);
			arg.put("list", list);
			body.append("<img src=\"").append(imagePath + images.getString(i)).append('"')
					.append(call("imgBig", arg)).append(">");
		}
		body.append("</div><ul class=\"skus\">");
		JSONArray skus = product.getJSONArray("skus");
		for (int i = 0; i < skus.size(); i++) {
			JSONObject sku = skus.getJSONObject(i);
			JSONObject arg = new JSONObject(true);
			arg.put("sspId", sspId);
			arg.put("skuId", sku.getString("skuId"));
			arg.put("count", 1);
			arg.put("sourceUserId", sourceUserId);
			arg.put("vendorName", vendor(product));
			arg.put("productName", name(product));
			arg.put("picUrl", imagePath + image(product));
			arg.put("price", sku.getBigDecimal("price"));
			arg.put("attrValues", sku.getString("attrValues"));
			arg.put("status", sku.getIntValue("stock") > 0 ? 1 : 0);
			arg.put("stock", sku.getIntValue("stock"));
			arg.put("userOnlyBuy", product.getIntValue("userOnlyBuy"));
			body.append("<li>").append(sku.getString("attrValues")).append(" ¥")
					.append(sku.getBigDecimal("price").toPlainString()).append(" 库存")
					.append(sku.getIntValue("stock")).append("<button").append(call("addProduct", arg))
					.append(">加入购物车</button></li>");
		}
		JSONObject share = new JSONObject(true);
		share.put("url", PAGE_URL);
		share.put("urlwx", PAGE_URL);
		share.put("productName", name(product));
		share.put("vendorName", vendor(product));
		share.put("scProductFatherId", product.getString("productId"));
		share.put("sourceUserId", sourceUserId);
		share.put("sspId", sspId);
		share.put("picUrl", imagePath + image(product));
		share.put("smscontent", product.getString("smscontent"));
		body.append("</ul><button").append(call("shareProduct", share)).append(">分享赚钱</button>");
		String script = "var calls=document.querySelectorAll('[data-call]');"
				+ "for(var i=0;i<calls.length;i++){calls[i].onclick=function(){"
				+ "myjs[this.getAttribute('data-call')](this.getAttribute('data-arg'));};}"
				+ "function closeAttr(){}";
		return WebRoutes.Page.html(name(product), body.toString(), script);
	}

	/** The attributes of an element whose click hands arg to the bridge method. */
	private static String call(String method, JSONObject arg) {
		String json = JSON.toJSONString(arg).replace("&", "&amp;").replace("'", "&#39;").replace("<", "&lt;");
		return " data-call=\"" + method + "\" data-arg='" + json + "'";
	}

	/**
	 * The pairs of the page's encrypted query. The form parser took it as one name (with '+' read
	 * as ' ') and, when the Base64 ends in '=', the rest as its value.
	 */
	private static Map<String, String> decryptQuery(String name, String value) throws Exception {
		String text = (name + (value.isEmpty() ? "" : "=" + value)).replace(' ', '+');
		while (text.length() % 4 != 0) {
			text += "=";
		}
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(PAGE_KEY.getBytes(StandardCharsets.UTF_8))));
		String plain = new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		Map<String, String> pairs = new LinkedHashMap<String, String>();
		for (String pair : plain.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				pairs.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return pairs;
	}

	private static String value(Map<String, String> q, String key) {
		String v = q.get(key);
		return v == null || "null".equals(v) ? "" : v.trim();
	}

	/** token, sspId, userId, channel, funsUserId: records that the user shared the product. */
	JSONObject share(Call c) {
		if (store.userById(c.param("userId")) == null) {
			return fail("请先登录");
		}
		if (product(c.param("sspId")) == null) {
			return fail("商品不存在");
		}
		JSONObject s = new JSONObject(true);
		s.put("userId", c.param("userId"));
		s.put("sspId", c.param("sspId"));
		s.put("channel", c.param("channel"));
		s.put("funsUserId", c.param("funsUserId"));
		s.put("created", System.currentTimeMillis());
		shares.add(s);
		return ok("分享成功");
	}

	// ---- the cart ----

	private List<JSONObject> cart(String userId) {
		List<JSONObject> lines = carts.get(userId);
		if (lines == null) {
			lines = new ArrayList<JSONObject>();
			carts.put(userId, lines);
		}
		return lines;
	}

	private static JSONObject line(List<JSONObject> lines, String skuId) {
		for (JSONObject l : lines) {
			if (l.getString("skuId").equals(skuId)) {
				return l;
			}
		}
		return null;
	}

	/** Adds count units of a sku to a cart line (a new line when the sku has none). */
	private String addToCart(List<JSONObject> lines, JSONObject product, String skuId, int count,
			String sourceUserId) {
		JSONObject l = line(lines, skuId);
		int now = l == null ? 0 : l.getIntValue("count");
		String why = cannotBuy(product, sku(product, skuId), now + count);
		if (why != null) {
			return why;
		}
		if (l == null) {
			l = new JSONObject(true);
			l.put("skuId", skuId);
			l.put("sspId", product.getString("sspId"));
			l.put("sourceUserId", sourceUserId);
			lines.add(l);
		}
		l.put("count", now + count);
		return null;
	}

	/** userId, sspId, skuId, count, sourceUserId: adds to the user's cart. */
	JSONObject insertCart(Call c) {
		if (store.userById(c.param("userId")) == null) {
			return fail("请先登录");
		}
		JSONObject product = productOfSku(c.param("skuId"));
		if (product == null) {
			return fail("商品不存在");
		}
		int count = c.intParam("count", 0);
		if (count < 1) {
			return fail("请选择购买数量");
		}
		String why = addToCart(cart(c.param("userId")), product, c.param("skuId"), count,
				value(c.params(), "sourceUserId"));
		return why == null ? ok("加入购物车成功") : fail(why);
	}

	/**
	 * userId and the device cart as lists (sspIds, skuIds, counts, sourceUserIds): takes the
	 * device cart into the user's (as far as stock and limits allow) and answers the cart by
	 * vendor.
	 */
	JSONObject selectCart(Call c) {
		String userId = c.param("userId");
		if (store.userById(userId) == null) {
			return fail("请先登录");
		}
		List<JSONObject> lines = cart(userId);
		String[] skuIds = list(c.param("skuIds"));
		String[] counts = list(c.param("counts"));
		String[] sources = list(c.param("sourceUserIds"));
		for (int i = 0; i < skuIds.length; i++) {
			JSONObject product = productOfSku(skuIds[i]);
			int count = i < counts.length ? toInt(counts[i]) : 0;
			if (product != null && count > 0) {
				addToCart(lines, product, skuIds[i], count, i < sources.length ? sources[i] : "");
			}
		}
		Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
		for (JSONObject l : lines) {
			JSONObject product = product(l.getString("sspId"));
			JSONObject sku = sku(product, l.getString("skuId"));
			JSONObject group = groups.get(vendor(product));
			if (group == null) {
				group = new JSONObject(true);
				group.put("vendorName", vendor(product));
				group.put("productlist", new JSONArray());
				groups.put(vendor(product), group);
			}
			JSONObject p = new JSONObject(true);
			p.put("sspId", product.getString("sspId"));
			p.put("skuId", sku.getString("skuId"));
			p.put("productName", name(product));
			p.put("picUrl", store.imagePath() + image(product));
			p.put("attrValues", sku.getString("attrValues"));
			p.put("price", sku.getBigDecimal("price"));
			p.put("count", l.getIntValue("count"));
			p.put("stock", sku.getIntValue("stock"));
			p.put("status", sku.getIntValue("stock") > 0 ? 1 : 0);
			p.put("sourceUserId", l.getString("sourceUserId"));
			group.getJSONArray("productlist").add(p);
		}
		JSONObject o = ok("");
		o.put("cartslist", new JSONArray(new ArrayList<Object>(groups.values())));
		return o;
	}

	/** userId, skuId, count: sets the quantity of a line of the user's cart. */
	JSONObject updateCart(Call c) {
		if (store.userById(c.param("userId")) == null) {
			return fail("请先登录");
		}
		JSONObject l = line(cart(c.param("userId")), c.param("skuId"));
		if (l == null) {
			return fail("购物车中没有该商品");
		}
		JSONObject answer = checkCount(c);
		if ("1".equals(answer.getString("resultCode"))) {
			l.put("count", c.intParam("count", 0));
		}
		return answer;
	}

	/** skuId, count: whether that many units may be bought (the device cart of a signed-out user). */
	JSONObject checkCount(Call c) {
		JSONObject product = productOfSku(c.param("skuId"));
		if (product == null) {
			return fail("商品不存在");
		}
		int count = c.intParam("count", 0);
		if (count < 1) {
			return fail("请选择购买数量");
		}
		String why = cannotBuy(product, sku(product, c.param("skuId")), count);
		return why == null ? ok("修改成功") : fail(why);
	}

	/** userId, skuId: takes the line out of the user's cart. */
	JSONObject deleteCart(Call c) {
		if (store.userById(c.param("userId")) == null) {
			return fail("请先登录");
		}
		List<JSONObject> lines = cart(c.param("userId"));
		JSONObject l = line(lines, c.param("skuId"));
		if (l == null) {
			return fail("购物车中没有该商品");
		}
		lines.remove(l);
		return ok("删除成功");
	}

	/**
	 * userId, skuIds, counts, sourceUserIds: checks that the lines can be bought and answers them
	 * with their totals and the user's default address (addressId 0 when there is none).
	 */
	JSONObject verifyCart(Call c) {
		String userId = c.param("userId");
		if (store.userById(userId) == null) {
			return fail("请先登录");
		}
		JSONArray lines = new JSONArray();
		String why = orderLines(c, lines);
		if (why != null) {
			return fail(why);
		}
		JSONObject o = ok("请确认订单");
		JSONObject address = defaultAddress(userId);
		o.put("addressId", address == null ? 0 : address.getIntValue("addressId"));
		o.put("name", address == null ? "" : address.getString("name"));
		o.put("mobile", address == null ? "" : address.getString("mobile"));
		o.put("address", address == null ? "" : address.getString("address"));
		JSONArray list = new JSONArray();
		for (int i = 0; i < lines.size(); i++) {
			JSONObject l = lines.getJSONObject(i);
			JSONObject p = pick(l, "sspId", "skuId", "productName", "attrValues", "price", "count",
					"sourceUserId");
			p.put("picUrl", store.imagePath() + l.getString("picUrl"));
			p.put("goodsTotalPrice", l.getBigDecimal("price").multiply(BigDecimal.valueOf(l.getIntValue("count"))));
			list.add(p);
		}
		o.put("list", list);
		return o;
	}

	/**
	 * The order lines the lists skuIds, counts, sourceUserIds ask for (into lines), or why they
	 * can't be bought.
	 */
	private String orderLines(Call c, JSONArray lines) {
		String[] skuIds = list(c.param("skuIds"));
		String[] counts = list(c.param("counts"));
		String[] sources = list(c.param("sourceUserIds"));
		if (skuIds.length == 0) {
			return "请选择商品";
		}
		if (counts.length != skuIds.length) {
			return "商品数量有误";
		}
		for (int i = 0; i < skuIds.length; i++) {
			JSONObject product = productOfSku(skuIds[i]);
			if (product == null) {
				return "商品不存在";
			}
			int count = toInt(counts[i]);
			if (count < 1) {
				return "商品数量有误";
			}
			JSONObject sku = sku(product, skuIds[i]);
			String why = cannotBuy(product, sku, count);
			if (why != null) {
				return why.startsWith(name(product)) ? why : name(product) + why;
			}
			JSONObject l = new JSONObject(true);
			l.put("sspId", product.getString("sspId"));
			l.put("skuId", skuIds[i]);
			l.put("productId", product.getString("productId"));
			l.put("shopId", base(product).getString("shopId"));
			l.put("productName", name(product));
			l.put("attrValues", sku.getString("attrValues"));
			l.put("picUrl", image(product));
			l.put("price", sku.getBigDecimal("price"));
			l.put("count", count);
			l.put("sourceUserId", i < sources.length ? sources[i] : "");
			lines.add(l);
		}
		return null;
	}

	// ---- addresses ----

	private List<JSONObject> addresses(String userId) {
		List<JSONObject> list = addresses.get(userId);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			addresses.put(userId, list);
		}
		return list;
	}

	private JSONObject defaultAddress(String userId) {
		List<JSONObject> list = addresses(userId);
		for (JSONObject a : list) {
			if ("1".equals(a.getString("isDefault"))) {
				return a;
			}
		}
		return list.isEmpty() ? null : list.get(0);
	}

	private static void makeDefault(List<JSONObject> list, JSONObject address) {
		for (JSONObject a : list) {
			a.put("isDefault", a == address ? "1" : "0");
		}
	}

	/** Why a receiver's name and mobile can't be taken, or null. */
	private static String badReceiver(String name, String mobile, String address) {
		if (name.isEmpty()) {
			return "请填写收货人";
		}
		if (!mobile.matches("1\\d{10}")) {
			return "手机号格式不正确";
		}
		if (address.isEmpty()) {
			return "请填写收货地址";
		}
		return null;
	}

	/** userId: the user's addresses. */
	JSONObject selectAddress(Call c) {
		if (store.userById(c.param("userId")) == null) {
			return fail("请先登录");
		}
		JSONObject o = ok("");
		o.put("list", new JSONArray(new ArrayList<Object>(addresses(c.param("userId")))));
		return o;
	}

	/** userId, isDefault, name, mobile, address: a new address (the first one is the default). */
	JSONObject insertAddress(Call c) {
		if (store.userById(c.param("userId")) == null) {
			return fail("请先登录");
		}
		String why = badReceiver(c.param("name"), c.param("mobile"), c.param("address"));
		if (why != null) {
			return fail(why);
		}
		List<JSONObject> list = addresses(c.param("userId"));
		JSONObject a = new JSONObject(true);
		a.put("addressId", nextAddressId++);
		a.put("name", c.param("name"));
		a.put("mobile", c.param("mobile"));
		a.put("address", c.param("address"));
		a.put("isDefault", "0");
		list.add(a);
		if (list.size() == 1 || "1".equals(c.param("isDefault"))) {
			makeDefault(list, a);
		}
		JSONObject o = ok("添加成功");
		o.put("addressId", a.getIntValue("addressId"));
		return o;
	}

	/**
	 * userId, addressId, isDel ("0" deletes), isDefault ("1" makes it the default), name, mobile,
	 * address: changes or deletes one of the user's addresses.
	 */
	JSONObject updateAddress(Call c) {
		if (store.userById(c.param("userId")) == null) {
			return fail("请先登录");
		}
		List<JSONObject> list = addresses(c.param("userId"));
		JSONObject a = null;
		for (JSONObject x : list) {
			if (x.getString("addressId").equals(c.param("addressId"))) {
				a = x;
			}
		}
		if (a == null) {
			return fail("地址不存在");
		}
		JSONObject o;
		if ("0".equals(c.param("isDel"))) {
			list.remove(a);
			if ("1".equals(a.getString("isDefault")) && !list.isEmpty()) {
				makeDefault(list, list.get(0));
			}
			o = ok("删除成功");
		} else {
			String why = badReceiver(c.param("name"), c.param("mobile"), c.param("address"));
			if (why != null) {
				return fail(why);
			}
			a.put("name", c.param("name"));
			a.put("mobile", c.param("mobile"));
			a.put("address", c.param("address"));
			if ("1".equals(c.param("isDefault"))) {
				makeDefault(list, a);
			}
			o = ok("修改成功");
		}
		o.put("list", new JSONArray());
		return o;
	}

	// ---- orders ----

	/**
	 * userId, skuIds, counts, sourceUserIds, addressId, payType, invoiceTitle, invoiceContent: an
	 * unpaid order of the lines to the address; the units leave stock and the user's cart.
	 */
	JSONObject submitOrder(Call c) {
		String userId = c.param("userId");
		if (store.userById(userId) == null) {
			return fail("请先登录");
		}
		JSONObject address = null;
		for (JSONObject a : addresses(userId)) {
			if (a.getString("addressId").equals(c.param("addressId"))) {
				address = a;
			}
		}
		if (address == null) {
			return fail("请填写收货人");
		}
		JSONArray lines = new JSONArray();
		String why = orderLines(c, lines);
		if (why != null) {
			return fail(why);
		}
		BigDecimal amount = BigDecimal.ZERO;
		int units = 0;
		List<JSONObject> cart = cart(userId);
		for (int i = 0; i < lines.size(); i++) {
			JSONObject l = lines.getJSONObject(i);
			int count = l.getIntValue("count");
			JSONObject sku = sku(product(l.getString("sspId")), l.getString("skuId"));
			sku.put("stock", sku.getIntValue("stock") - count);
			cart.remove(line(cart, l.getString("skuId")));
			l.put("orderDetailId", "L" + nextLine++);
			l.put("price", l.getBigDecimal("price").toPlainString());
			l.put("refundAmount", count);
			l.put("lockRefundAmount", 0);
			amount = amount.add(new BigDecimal(l.getString("price")).multiply(BigDecimal.valueOf(count)));
			units += count;
		}
		String subject = lines.getJSONObject(0).getString("productName")
				+ (lines.size() > 1 ? "等" + units + "件商品" : "");
		JSONObject order = new JSONObject(true);
		order.put("orderId", "S" + nextOrder++);
		order.put("userId", userId);
		order.put("amount", amount.setScale(2).toPlainString());
		order.put("subject", subject);
		order.put("status", UNPAID);
		order.put("created", System.currentTimeMillis());
		order.put("addressId", address.getIntValue("addressId"));
		order.put("receiver", address.getString("name") + " " + address.getString("mobile") + " "
				+ address.getString("address"));
		order.put("invoiceTitle", c.param("invoiceTitle"));
		order.put("invoiceContent", c.param("invoiceContent"));
		order.put("payType", c.param("payType"));
		order.put("productList", lines);
		store.orders.put(order.getString("orderId"), order);
		JSONObject o = ok("订单提交成功");
		o.put("orderId", order.getString("orderId"));
		o.put("totalMoney", amount.setScale(2));
		return o;
	}

	private List<JSONObject> ordersOf(String userId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : store.orders.values()) {
			if (userId.equals(o.getString("userId"))) {
				list.add(o);
			}
		}
		Collections.reverse(list);
		return list;
	}

	/** userId, status ("" all), start: a page of the user's orders, newest first. */
	JSONObject orderList(Call c) {
		String userId = c.param("userId");
		if (store.userById(userId) == null) {
			return fail("请先登录");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : ordersOf(userId)) {
			if (c.param("status").isEmpty() || c.param("status").equals(o.getString("status"))) {
				list.add(o);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject o : page(list, c.intParam("start", 0), PAGE_SIZE)) {
			JSONObject r = pick(o, "orderId", "status", "amount", "created");
			JSONArray lines = new JSONArray();
			JSONArray held = o.getJSONArray("productList");
			for (int i = 0; held != null && i < held.size(); i++) {
				lines.add(pick(held.getJSONObject(i), "orderDetailId", "sspId", "skuId", "productName",
						"attrValues", "picUrl", "price", "count", "refundAmount", "lockRefundAmount"));
			}
			r.put("productList", lines);
			out.add(r);
		}
		JSONObject o = ok("");
		o.put("imagePath", store.imagePath());
		o.put("list", out);
		return o;
	}

	/** userId, orderId: products to buy next (those the order does not hold). */
	JSONObject recommend(Call c) {
		if (store.userById(c.param("userId")) == null) {
			return fail("请先登录");
		}
		List<String> bought = new ArrayList<String>();
		JSONObject order = store.orders.get(c.param("orderId"));
		JSONArray lines = order == null ? null : order.getJSONArray("productList");
		for (int i = 0; lines != null && i < lines.size(); i++) {
			bought.add(lines.getJSONObject(i).getString("sspId"));
		}
		JSONArray out = new JSONArray();
		for (int i = 0; i < sellProducts().size(); i++) {
			JSONObject p = sellProducts().getJSONObject(i);
			if (!bought.contains(p.getString("sspId"))) {
				JSONObject r = new JSONObject(true);
				r.put("sspId", p.getString("sspId"));
				r.put("productName", name(p));
				r.put("picUrl", image(p));
				r.put("price", lowestPrice(p).toPlainString());
				out.add(r);
			}
		}
		JSONObject o = ok("为你推荐");
		o.put("imagePath", store.imagePath());
		o.put("recommendProductList", out);
		return o;
	}

	// ---- sales through shares ----

	/** The paid order lines of a product bought through the user's shares, newest first. */
	private List<JSONObject[]> soldThrough(String userId, String sspId) {
		List<JSONObject[]> sold = new ArrayList<JSONObject[]>();
		for (JSONObject o : store.orders.values()) {
			JSONArray lines = o.getJSONArray("productList");
			for (int i = 0; SOLD.contains(o.getString("status")) && lines != null && i < lines.size(); i++) {
				JSONObject l = lines.getJSONObject(i);
				if (userId.equals(l.getString("sourceUserId")) && sspId.equals(l.getString("sspId"))) {
					sold.add(new JSONObject[] { o, l });
				}
			}
		}
		Collections.reverse(sold);
		return sold;
	}

	/** userId, start: the products the user shared (latest share first) with the units sold through them. */
	JSONObject sales(Call c) {
		String userId = c.param("userId");
		if (store.userById(userId) == null) {
			return fail("请先登录");
		}
		List<String> shared = new ArrayList<String>();
		for (int i = shares.size() - 1; i >= 0; i--) {
			JSONObject s = shares.get(i);
			if (userId.equals(s.getString("userId")) && !shared.contains(s.getString("sspId"))) {
				shared.add(s.getString("sspId"));
			}
		}
		JSONArray out = new JSONArray();
		for (String sspId : page(shared, c.intParam("start", 0), PAGE_SIZE)) {
			JSONObject p = product(sspId);
			int units = 0;
			for (JSONObject[] sale : soldThrough(userId, sspId)) {
				units += sale[1].getIntValue("count");
			}
			JSONObject r = new JSONObject(true);
			r.put("sspId", sspId);
			r.put("productName", name(p));
			r.put("picUrl", image(p));
			r.put("salePrice", lowestPrice(p).toPlainString());
			r.put("costPrice", base(p).getString("oldPrice"));
			r.put("count", String.valueOf(units));
			out.add(r);
		}
		JSONObject o = ok("");
		o.put("imagePath", store.imagePath());
		o.put("productList", out);
		return o;
	}

	/** userId, sspId, start: who bought the product through the user's shares, newest first. */
	JSONObject saleDetail(Call c) {
		String userId = c.param("userId");
		if (store.userById(userId) == null) {
			return fail("请先登录");
		}
		JSONObject p = product(c.param("sspId"));
		if (p == null) {
			return fail("商品不存在");
		}
		JSONArray out = new JSONArray();
		for (JSONObject[] sale : page(soldThrough(userId, c.param("sspId")), c.intParam("start", 0), PAGE_SIZE)) {
			Store.User buyer = store.userById(sale[0].getString("userId"));
			JSONObject r = new JSONObject(true);
			r.put("nickName", buyer == null ? "" : buyer.nickName);
			r.put("headIcon", buyer == null ? "" : buyer.headIcon);
			r.put("count", sale[1].getString("count"));
			r.put("created", sale[0].getString("created"));
			out.add(r);
		}
		JSONObject o = ok("");
		o.put("imagePath", store.imagePath());
		o.put("vendorName", vendor(p));
		o.put("productList", out);
		return o;
	}

	// ---- test calls ----

	/** what = cart / addresses (userId), order (orderId), shares (userId): the data held, as "value". */
	JSONObject held(Call c) {
		String what = c.param("what");
		Object value;
		if ("cart".equals(what)) {
			value = cart(c.param("userId"));
		} else if ("addresses".equals(what)) {
			value = addresses(c.param("userId"));
		} else if ("order".equals(what)) {
			value = store.orders.get(c.param("orderId"));
		} else if ("orders".equals(what)) {
			value = ordersOf(c.param("userId"));
		} else if ("shares".equals(what)) {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject s : shares) {
				if (c.param("userId").equals(s.getString("userId"))) {
					mine.add(s);
				}
			}
			value = mine;
		} else {
			return fail("unknown: " + what);
		}
		JSONObject o = ok("");
		o.put("value", JSON.toJSONString(value));
		return o;
	}

	/** orderId, status: the payment service or the merchant moves an order on ("2" paid, "3" sent, "4" received). */
	JSONObject setStatus(Call c) {
		JSONObject order = store.orders.get(c.param("orderId"));
		if (order == null) {
			return fail("订单不存在");
		}
		order.put("status", c.param("status"));
		return ok("");
	}

	// ---- helpers ----

	/** The items of a comma-separated list ("null" items, as the app writes a missing value, as ""). */
	private static String[] list(String text) {
		if (text.isEmpty()) {
			return new String[0];
		}
		String[] items = text.split(",", -1);
		for (int i = 0; i < items.length; i++) {
			items[i] = "null".equals(items[i].trim()) ? "" : items[i].trim();
		}
		return items;
	}

	private static int toInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
