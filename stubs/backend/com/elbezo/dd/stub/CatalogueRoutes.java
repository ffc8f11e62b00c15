package com.elbezo.dd.stub;

import static com.elbezo.dd.stub.Answers.fail;
import static com.elbezo.dd.stub.Answers.ok;
import static com.elbezo.dd.stub.Answers.page;
import static com.elbezo.dd.stub.Answers.pick;
import static com.elbezo.dd.stub.Answers.pickAll;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in (see BackendStub).
 * The catalogue from seed.json: splash advert, home positions, coupon pools by tab, by shop and all,
 * version. The home screens toast every resultMsg they get, so the lists answer success with "".
 */
final class CatalogueRoutes {

	/** Fields of a coupon pool as ProtocolCouponPool.CouponPool reads them. */
	static final String[] POOL_FIELDS = { "id", "name", "logo", "logoSmall", "saleIcon", "saleLable", "note",
			"jumpUrl", "channelType", "startValidityPeriod", "endValidityPeriod", "limitCondition", "useMethod" };
	/** Fields of a home position as ProtocolShuffering.PageImgs / PageRecommend read them. */
	static final String[] POSITION_FIELDS = { "posid", "pageId", "refValue", "refValueType", "labelType",
			"labelImgPath", "labelText", "targetType", "posGroupId", "posGroupSequence", "cityId" };
	/** The position lists of a page, as ProtocolShuffering names them. */
	static final String[] POSITION_LISTS = { "pageImgs", "resultListshtj", "resultListjptj", "pageRecommend" };
	/** Coupon pools per page of the home list and a shop's list. */
	static final int PAGE_SIZE = 20;

	private final Store store;
	/** Ids of the shops that tests add. */
	private int nextShopId = 901;

	CatalogueRoutes(Store store) {
		this.store = store;
	}

	void register(Map<String, Route> table) {
		table.put("/index/getShowPic.modi", new Route() {
			public Object answer(Call c) {
				return advert();
			}
		});
		table.put("/positionManager/index.modi", new Route() {
			public Object answer(Call c) {
				return positions(c);
			}
		});
		table.put("/positionManager/indexSort.modi", new Route() {
			public Object answer(Call c) {
				return poolsByType(c);
			}
		});
		table.put("/positionManager/indexShop.modi", new Route() {
			public Object answer(Call c) {
				return poolsOfShop(c);
			}
		});
		table.put("/index/isForce.modi", new Route() {
			public Object answer(Call c) {
				return version();
			}
		});
		table.put("/couponPool/list.modi", new Route() {
			public Object answer(Call c) {
				return allPools(c);
			}
		});
		// For tests only (the app never calls them): a shop with pools made for a run, and its removal.
		table.put(BackendStub.TEST_PREFIX + "catalogue/addShop", new Route() {
			public Object answer(Call c) {
				JSONObject o = ok("");
				o.put("value", addShop(c.param("name"), c.intParam("pools", 1), "1".equals(c.param("new"))));
				return o;
			}
		});
		table.put(BackendStub.TEST_PREFIX + "catalogue/removeShop", new Route() {
			public Object answer(Call c) {
				removeShop(c.param("shopId"));
				return ok("");
			}
		});
	}

	/** The splash advert: type "1" = show imagePath + labelImgPath. */
	JSONObject advert() {
		JSONObject o = ok("成功");
		o.putAll(pick(store.seed.getJSONObject("advert"), "type", "imagePath", "labelImgPath"));
		return o;
	}

	/** pageId (+ cityId): the page's banners (pageImgs), shops row (resultListshtj), hot row (resultListjptj). */
	JSONObject positions(Call c) {
		String pageId = c.param("pageId");
		String cityId = c.param("cityId");
		JSONObject page = store.seed.getJSONObject("positions").getJSONObject(pageId);
		JSONObject o = ok("");
		o.put("imagePath", store.imagePath());
		for (String list : POSITION_LISTS) {
			JSONArray out = new JSONArray();
			JSONArray items = page == null ? null : page.getJSONArray(list);
			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					JSONObject item = items.getJSONObject(i);
					String itemCity = item.getString("cityId");
					if (cityId.isEmpty() || itemCity == null || itemCity.isEmpty() || itemCity.equals(cityId)) {
						JSONObject p = pick(item, POSITION_FIELDS);
						p.put("pageId", pageId);
						out.add(p);
					}
				}
			}
			o.put(list, out);
		}
		return o;
	}

	/** type (home tab: "3" grab, "4" offers, "5" new, "6" mother and baby) + start: a page of pools. */
	JSONObject poolsByType(Call c) {
		String type = c.param("type");
		List<Object> pools = new ArrayList<Object>();
		JSONArray all = store.couponPools();
		for (int i = 0; i < all.size(); i++) {
			JSONObject pool = all.getJSONObject(i);
			JSONArray types = pool.getJSONArray("sortTypes");
			if (type.isEmpty() || (types != null && types.contains(type))) {
				pools.add(pool);
			}
		}
		JSONObject o = ok("成功");
		o.put("imagePath", store.imagePath());
		o.put("couponPoolList", pickAll(page(pools, c.intParam("start", 0), PAGE_SIZE), POOL_FIELDS));
		return o;
	}

	/** shopId + start: type "1" + couponPoolId when the shop has one pool, else type "2" + a page of its pools. */
	JSONObject poolsOfShop(Call c) {
		String shopId = c.param("shopId");
		if (store.shop(shopId) == null) {
			return fail("商家不存在");
		}
		List<Object> pools = new ArrayList<Object>();
		JSONArray all = store.couponPools();
		for (int i = 0; i < all.size(); i++) {
			if (shopId.equals(all.getJSONObject(i).getString("shopId"))) {
				pools.add(all.getJSONObject(i));
			}
		}
		JSONObject o = ok("");
		o.put("imagePath", store.imagePath());
		if (pools.size() == 1) {
			o.put("type", "1");
			o.put("couponPoolId", ((JSONObject) pools.get(0)).getString("id"));
			o.put("couponPoolList", new JSONArray());
		} else {
			o.put("type", "2");
			o.put("couponPoolId", "");
			o.put("couponPoolList", pickAll(page(pools, c.intParam("start", 0), PAGE_SIZE), POOL_FIELDS));
		}
		return o;
	}

	/** userId (not needed) + start: a page of all coupon pools, as held. */
	JSONObject allPools(Call c) {
		List<Object> pools = new ArrayList<Object>(store.couponPools());
		JSONObject o = ok("");
		o.put("imagePath", store.imagePath());
		o.put("couponPoolList", pickAll(page(pools, c.intParam("start", 0), PAGE_SIZE), POOL_FIELDS));
		return o;
	}

	/**
	 * A shop named name with the given number of pools (ids shopId + "01", "02", ...; in no home
	 * tab), shown last in the home shops row. newPools: the pools count as new on the found page
	 * (addedAt now). Answers the shopId.
	 */
	String addShop(String name, int pools, boolean newPools) {
		String shopId = String.valueOf(nextShopId++);
		JSONObject shop = new JSONObject(true);
		shop.put("shopId", shopId);
		shop.put("name", name);
		shop.put("logo", "/shop/" + shopId + ".png");
		store.shops().add(shop);
		for (int i = 1; i <= pools; i++) {
			JSONObject pool = new JSONObject(true);
			pool.put("id", shopId + String.format("%02d", i));
			pool.put("shopId", shopId);
			pool.put("name", name + " 券" + i);
			pool.put("logo", "/pool/" + shopId + "_" + i + ".jpg");
			pool.put("logoSmall", "/pool/" + shopId + "_" + i + "_s.jpg");
			pool.put("saleIcon", "/pool/sale_new.png");
			pool.put("saleLable", "新品");
			pool.put("channelType", "1");
			pool.put("startValidityPeriod", "2024-01-01");
			pool.put("endValidityPeriod", "2030-12-31");
			pool.put("total", 100);
			pool.put("sortTypes", new JSONArray());
			if (newPools) {
				pool.put("addedAt", System.currentTimeMillis());
			}
			store.couponPools().add(pool);
		}
		JSONObject position = new JSONObject(true);
		position.put("posid", "s" + shopId);
		position.put("refValue", shopId);
		position.put("refValueType", "3");
		position.put("labelType", "2");
		position.put("labelImgPath", "/shop/" + shopId + ".png");
		position.put("labelText", name);
		position.put("targetType", "3");
		position.put("posGroupId", "shtj");
		homeShops().add(position);
		return shopId;
	}

	/** Removes a shop, its pools and its place in the home shops row. */
	void removeShop(String shopId) {
		removeWhere(store.shops(), "shopId", shopId);
		removeWhere(store.couponPools(), "shopId", shopId);
		removeWhere(homeShops(), "refValue", shopId);
	}

	private JSONArray homeShops() {
		return store.seed.getJSONObject("positions").getJSONObject("shop_homepage").getJSONArray("resultListshtj");
	}

	private static void removeWhere(JSONArray list, String field, String value) {
		for (int i = list.size() - 1; i >= 0; i--) {
			if (value.equals(list.getJSONObject(i).getString(field))) {
				list.remove(i);
			}
		}
	}

	/** The newest app version: version, isForce ("1" = must update), remark, url (download). */
	JSONObject version() {
		JSONObject o = ok("成功");
		o.putAll(pick(store.seed.getJSONObject("version"), "version", "isForce", "remark", "url"));
		return o;
	}
}
