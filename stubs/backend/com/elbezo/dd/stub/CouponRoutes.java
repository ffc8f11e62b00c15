package com.elbezo.dd.stub;

import static com.elbezo.dd.stub.Answers.code;
import static com.elbezo.dd.stub.Answers.fail;
import static com.elbezo.dd.stub.Answers.ok;
import static com.elbezo.dd.stub.Answers.page;
import static com.elbezo.dd.stub.Answers.pick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in (see BackendStub).
 * Coupons: a pool's details and recommendations, taking a coupon, sharing a pool (a "coupon
 * father") and receiving a shared one, my coupons by state and my shares, V certification and
 * real names, the job list, user search (the QR scan), the member card of the specials page and
 * the tracked transactions of shared coupons. Pools, jobs and member cards come from seed.json.
 * <p>
 * What a merchant does happens outside the app; tests do it with a test call:
 * {@code /__stub/coupon/redeem} (code, amount, confirmed "1"|"") marks a coupon used and, for a
 * coupon received through a share, records a transaction that earns the sharer amount (yuan).
 */
final class CouponRoutes {

	/** Fields of a pool in a pool's details (ProtocolCouponPool.CouponPool). */
	static final String[] POOL_FIELDS = CatalogueRoutes.POOL_FIELDS;
	/** Coupon states (ProtocolCouponDetails.Coupon, ProtocolMyCoupon). */
	static final String UNUSED = "1", USED = "2", EXPIRED = "3";
	/** Transaction states (cash/coupon.modi): not yet confirmed, confirmed. */
	static final String UNCONFIRMED = "3", CONFIRMED = "5";
	/** Share states (ProtocolShareCouponDetails.couponStatus). */
	static final String SHARE_OPEN = "1", SHARE_EXPIRED = "3", SHARE_SOLD_OUT = "5";
	/** Rows per page of the lists. */
	static final int PAGE_SIZE = 20;

	private final Store store;
	/** Coupons taken by users: couponId, couponPoolId, userId, code, status, created, couponFatherId. */
	private final List<JSONObject> coupons = new ArrayList<JSONObject>();
	/** Shares: id, couponPoolId, sourceUserId, type, comment, fansId, created. Read by SocialRoutes (found page). */
	final List<JSONObject> fathers = new ArrayList<JSONObject>();
	/** Transactions of shared coupons: userId (the sharer), code, amount, status. */
	private final List<JSONObject> transactions = new ArrayList<JSONObject>();
	/** Member cards bound (userId -> memberNumber). */
	private final Map<String, String> boundCards = new LinkedHashMap<String, String>();
	private int nextCouponId = 50001;
	private int nextFatherId = 70001;

	CouponRoutes(Store store) {
		this.store = store;
	}

	void register(Map<String, Route> table) {
		table.put("/couponPool/item.modi", new Route() {
			public Object answer(Call c) {
				return poolDetails(c);
			}
		});
		table.put("/index/couponListNewCount.modi", new Route() {
			public Object answer(Call c) {
				return recommended(c);
			}
		});
		table.put("/coupon/useCoupon.modi", new Route() {
			public Object answer(Call c) {
				return takeCoupon(c);
			}
		});
		table.put("/couponFather/sendcouponFather.modi", new Route() {
			public Object answer(Call c) {
				return share(c);
			}
		});
		table.put("/coupon/insertCoupon.modi", new Route() {
			public Object answer(Call c) {
				return receiveShared(c);
			}
		});
		table.put("/couponPool/itemtwo.modi", new Route() {
			public Object answer(Call c) {
				return shareDetails(c);
			}
		});
		table.put("/couponPool/itemthree.modi", new Route() {
			public Object answer(Call c) {
				return couponDetails(c);
			}
		});
		table.put("/coupon/couponListCount.modi", new Route() {
			public Object answer(Call c) {
				return couponCount(c);
			}
		});
		table.put("/coupon/couponList.modi", new Route() {
			public Object answer(Call c) {
				return myCoupons(c);
			}
		});
		table.put("/coupon/sharecouponList.modi", new Route() {
			public Object answer(Call c) {
				return myShares(c);
			}
		});
		table.put("/cash/coupon.modi", new Route() {
			public Object answer(Call c) {
				return tracked(c);
			}
		});
		table.put("/auditUserLevel/isrealname.modi", new Route() {
			public Object answer(Call c) {
				return realName(c);
			}
		});
		table.put("/auditUserLevel/addV.modi", new Route() {
			public Object answer(Call c) {
				return addV(c);
			}
		});
		table.put("/job/joblist.modi", new Route() {
			public Object answer(Call c) {
				return jobs();
			}
		});
		table.put("/user/userSearch.modi", new Route() {
			public Object answer(Call c) {
				return searchUser(c);
			}
		});
		table.put("/userAccountBound/accountBound.modi", new Route() {
			public Object answer(Call c) {
				return bindCard(c);
			}
		});
		table.put("/userAccountBound/select.modi", new Route() {
			public Object answer(Call c) {
				return boundCard(c);
			}
		});
		table.put(BackendStub.TEST_PREFIX + "coupon/redeem", new Route() {
			public Object answer(Call c) {
				return redeem(c);
			}
		});
	}

	// ---- a pool ----

	/** userId + couponPoolId: the pool with its images as full addresses. */
	JSONObject poolDetails(Call c) {
		JSONObject pool = store.couponPool(c.param("couponPoolId"));
		if (pool == null) {
			return fail("优惠券不存在");
		}
		JSONObject o = ok("成功");
		o.put("couponPool", poolWithUrls(pool));
		return o;
	}

	/** userId + posId: the pools recommended next to a coupon (all pools with stock, newest first). */
	JSONObject recommended(Call c) {
		JSONArray out = new JSONArray();
		JSONArray pools = store.couponPools();
		for (int i = pools.size() - 1; i >= 0; i--) {
			JSONObject pool = pools.getJSONObject(i);
			if (left(pool) > 0 && !expired(pool)) {
				out.add(pick(pool, "id", "name", "logoSmall", "saleIcon", "saleLable"));
			}
		}
		JSONObject o = ok("成功");
		o.put("imagePath", store.imagePath());
		o.put("couponRecommendCoupons", page(out, 0, PAGE_SIZE));
		return o;
	}

	/** userId + couponPoolId: takes one coupon of the pool (one unused coupon of a pool per user). */
	JSONObject takeCoupon(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("请先登录");
		}
		JSONObject pool = store.couponPool(c.param("couponPoolId"));
		String refused = refuse(pool, u);
		if (refused != null) {
			return fail(refused);
		}
		JSONObject coupon = newCoupon(pool, u, "");
		JSONObject o = ok("领取成功");
		o.put("couponId", coupon.getString("couponId"));
		o.put("couponPoolId", pool.getString("id"));
		o.put("couponCode", coupon.getString("code"));
		o.put("jumpUrl", jumpUrl(pool));
		return o;
	}

	// ---- shares ----

	/**
	 * userId + couponPoolId + type ("1" to the found page with comment, "3" SMS, "4" WeChat,
	 * "5" moments, "6" QQ; fansId for fans): makes a share and answers its link texts.
	 */
	JSONObject share(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("请先登录");
		}
		JSONObject pool = store.couponPool(c.param("couponPoolId"));
		if (pool == null) {
			return fail("优惠券不存在");
		}
		if (expired(pool) || left(pool) <= 0) {
			return fail("该优惠券已领完或已过期");
		}
		JSONObject father = new JSONObject(true);
		father.put("id", String.valueOf(nextFatherId++));
		father.put("couponPoolId", pool.getString("id"));
		father.put("sourceUserId", u.userId);
		father.put("type", c.param("type"));
		father.put("comment", c.param("comment"));
		father.put("fansId", c.param("fansId"));
		father.put("created", String.valueOf(System.currentTimeMillis()));
		fathers.add(father);
		JSONObject o = ok("赠送成功");
		o.put("url", "http://c.coupons.example/t/share/coupon/" + father.getString("id"));
		o.put("title", u.nickName + "送你一张优惠券");
		o.put("pic", store.imagePath() + pool.getString("logoSmall"));
		o.put("couponPoolName", pool.getString("name"));
		return o;
	}

	/**
	 * userId + couponFatherId + couponPoolId (or couponId, the share's id, alone): takes a coupon
	 * from a share, once per user and never from one's own share.
	 */
	JSONObject receiveShared(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("请先登录");
		}
		String fatherId = c.param("couponFatherId").isEmpty() ? c.param("couponId") : c.param("couponFatherId");
		JSONObject father = byField(fathers, "id", fatherId);
		String poolId = c.param("couponPoolId");
		if (father == null || (!poolId.isEmpty() && !poolId.equals(father.getString("couponPoolId")))) {
			return fail("分享不存在");
		}
		if (u.userId.equals(father.getString("sourceUserId"))) {
			return fail("不能领取自己分享的优惠券");
		}
		for (JSONObject coupon : coupons) {
			if (fatherId.equals(coupon.getString("couponFatherId")) && u.userId.equals(coupon.getString("userId"))) {
				return fail("您已领取过该优惠券");
			}
		}
		JSONObject pool = store.couponPool(father.getString("couponPoolId"));
		String refused = refuse(pool, null);
		if (refused != null) {
			return fail(refused);
		}
		JSONObject coupon = newCoupon(pool, u, fatherId);
		JSONObject o = ok("领取成功");
		o.put("couponId", coupon.getString("couponId"));
		o.put("couponCode", coupon.getString("code"));
		o.put("jumpUrl", jumpUrl(pool));
		return o;
	}

	/**
	 * userId + couponPoolId + couponFatherId (or couponId, the share's id, + source): the shared
	 * pool, the share and the users who received it.
	 */
	JSONObject shareDetails(Call c) {
		String fatherId = c.param("couponFatherId").isEmpty() ? c.param("couponId") : c.param("couponFatherId");
		JSONObject father = byField(fathers, "id", fatherId);
		String poolId = c.param("couponPoolId");
		if (father == null || (!poolId.isEmpty() && !poolId.equals(father.getString("couponPoolId")))) {
			return fail("分享不存在");
		}
		JSONObject pool = store.couponPool(father.getString("couponPoolId"));
		JSONObject o = ok("成功");
		o.put("imagePath", store.imagePath());
		o.put("couponStatus", expired(pool) ? SHARE_EXPIRED : left(pool) <= 0 ? SHARE_SOLD_OUT : SHARE_OPEN);
		JSONObject p = pick(pool, "name", "saleLable", "logo", "saleIcon", "startValidityPeriod", "endValidityPeriod",
				"limitCondition", "useMethod", "note");
		p.put("status", expired(pool) ? EXPIRED : UNUSED);
		o.put("couponPool", p);
		List<JSONObject> received = received(fatherId);
		JSONObject f = new JSONObject(true);
		f.put("sourceUserId", father.getString("sourceUserId"));
		f.put("getCount", String.valueOf(received.size()));
		o.put("couponfather", f);
		JSONArray users = new JSONArray();
		for (JSONObject coupon : received) {
			Store.User r = store.userById(coupon.getString("userId"));
			JSONObject user = new JSONObject(true);
			user.put("nickName", r.nickName);
			user.put("headIcon", r.headIcon);
			user.put("level", r.level);
			user.put("job", r.job);
			user.put("created", time(coupon.getLongValue("created")));
			user.put("status", coupon.getString("status"));
			users.add(user);
		}
		o.put("couponAndUserlist", users);
		return o;
	}

	// ---- my coupons ----

	/** userId + couponPoolId + couponId: one of the user's coupons with its pool. */
	JSONObject couponDetails(Call c) {
		JSONObject coupon = byField(coupons, "couponId", c.param("couponId"));
		if (coupon == null || !coupon.getString("userId").equals(c.param("userId"))
				|| !coupon.getString("couponPoolId").equals(c.param("couponPoolId"))) {
			return fail("优惠券不存在");
		}
		JSONObject pool = store.couponPool(coupon.getString("couponPoolId"));
		JSONObject o = ok("成功");
		JSONObject k = new JSONObject(true);
		k.put("code", coupon.getString("code"));
		k.put("status", status(coupon));
		o.put("coupon", k);
		o.put("couponPool", poolWithUrls(pool));
		return o;
	}

	/** userId: how many coupons the user holds and how many shares the user made. */
	JSONObject couponCount(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		int held = 0;
		for (JSONObject coupon : coupons) {
			if (u.userId.equals(coupon.getString("userId"))) {
				held++;
			}
		}
		int shared = 0;
		for (JSONObject father : fathers) {
			if (u.userId.equals(father.getString("sourceUserId"))) {
				shared++;
			}
		}
		JSONObject o = ok("成功");
		o.put("couponCount", String.valueOf(held));
		o.put("shareCount", String.valueOf(shared));
		return o;
	}

	/** userId + status ("1" unused, "2" used, "3" expired) + start: a page of the user's coupons, newest first. */
	JSONObject myCoupons(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		String status = c.param("status");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = coupons.size() - 1; i >= 0; i--) {
			JSONObject coupon = coupons.get(i);
			if (u.userId.equals(coupon.getString("userId")) && status.equals(status(coupon))) {
				mine.add(coupon);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject coupon : page(mine, c.intParam("start", 0), PAGE_SIZE)) {
			JSONObject father = byField(fathers, "id", coupon.getString("couponFatherId"));
			Store.User from = father == null ? null : store.userById(father.getString("sourceUserId"));
			out.add(row(coupon.getString("couponId"), coupon, from == null ? "" : from.nickName, status, "0"));
		}
		JSONObject o = ok("成功");
		o.put("imagePath", store.imagePath());
		o.put("couponAndCouponPoollist", out);
		return o;
	}

	/** userId + start: a page of the shares the user made, newest first, with how many were taken. */
	JSONObject myShares(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = fathers.size() - 1; i >= 0; i--) {
			if (u.userId.equals(fathers.get(i).getString("sourceUserId"))) {
				mine.add(fathers.get(i));
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject father : page(mine, c.intParam("start", 0), PAGE_SIZE)) {
			JSONObject pool = store.couponPool(father.getString("couponPoolId"));
			String status = expired(pool) ? SHARE_EXPIRED : left(pool) <= 0 ? SHARE_SOLD_OUT : SHARE_OPEN;
			out.add(row("", father, u.nickName, status, String.valueOf(received(father.getString("id")).size())));
		}
		JSONObject o = ok("成功");
		o.put("imagePath", store.imagePath());
		o.put("couponAndCouponPoollist", out);
		return o;
	}

	/** userId + status ("3" not confirmed, "5" confirmed) + start: the user's tracked transactions. */
	JSONObject tracked(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = transactions.size() - 1; i >= 0; i--) {
			JSONObject t = transactions.get(i);
			if (u.userId.equals(t.getString("userId")) && c.param("status").equals(t.getString("status"))) {
				mine.add(t);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject t : page(mine, c.intParam("start", 0), PAGE_SIZE)) {
			out.add(pick(t, "code", "amount"));
		}
		JSONObject o = ok(out.isEmpty() ? "暂无数据" : "成功");
		o.put("couponList", out);
		return o;
	}

	// ---- certification, jobs, users ----

	/** userId: resultCode "1" + realName + job once the user gave a real name, "2" before. */
	JSONObject realName(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (u.realName.isEmpty()) {
			return code("2", "未实名认证");
		}
		JSONObject o = ok("已实名认证");
		o.put("realName", u.realName);
		o.put("job", u.job);
		return o;
	}

	/** userId + realName + jobId: certifies the user (level "4"); a real name once given stays. */
	JSONObject addV(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		String name = c.param("realName");
		if (name.isEmpty()) {
			return fail("请输入姓名");
		}
		if (!u.realName.isEmpty() && !u.realName.equals(name)) {
			return fail("姓名与实名信息不符");
		}
		JSONObject job = Store.byField(store.seed.getJSONArray("jobs"), "id", c.param("jobId"));
		if (job == null) {
			return fail("请选择职业");
		}
		u.realName = name;
		u.job = job.getString("name");
		u.level = "4";
		u.userLevel = "4";
		return ok("认证成功");
	}

	/** The jobs a user may pick (seed.json "jobs"). */
	JSONObject jobs() {
		JSONObject o = ok("成功");
		o.put("jobList", Answers.pickAll(store.seed.getJSONArray("jobs"), "id", "name"));
		return o;
	}

	/** userId + search + type ("1": by mobile, else by nickname): the users found, with the follow state. */
	JSONObject searchUser(Call c) {
		Store.User me = store.userById(c.param("userId"));
		String search = c.param("search");
		if (search.isEmpty()) {
			return fail("请输入搜索内容");
		}
		JSONArray out = new JSONArray();
		for (Store.User u : store.usersById.values()) {
			boolean hit = "1".equals(c.param("type")) ? search.equals(u.mobile)
					: u.nickName != null && u.nickName.contains(search);
			if (hit) {
				JSONObject user = new JSONObject(true);
				user.put("id", u.userId);
				user.put("nickName", u.nickName);
				user.put("headIcon", u.headIcon);
				user.put("level", u.level);
				user.put("userjoblist", u.job);
				boolean follow = me != null && me.focus.contains(u.userId);
				boolean followed = me != null && u.focus.contains(me.userId);
				user.put("userfounsstatus", follow && followed ? "3" : follow ? "1" : followed ? "2" : "0");
				out.add(user);
			}
		}
		if (out.isEmpty()) {
			return fail("用户不存在");
		}
		JSONObject o = ok("成功");
		o.put("imagePath", store.imagePath());
		o.put("listuser", out);
		return o;
	}

	// ---- member card ----

	/**
	 * userId + memberNumber: binds a member card (seed.json "memberCards"). status "1" bound now,
	 * "2" the user had bound a card before, "3" the card is bound to another user.
	 */
	JSONObject bindCard(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("请先登录");
		}
		String number = c.param("memberNumber");
		if (Store.byField(store.seed.getJSONArray("memberCards"), "memberNumber", number) == null) {
			return fail("会员卡号不存在");
		}
		JSONObject o = ok("成功");
		if (boundCards.containsKey(u.userId)) {
			o.put("status", "2");
		} else if (boundCards.containsValue(number)) {
			o.put("status", "3");
		} else {
			boundCards.put(u.userId, number);
			o.put("status", "1");
		}
		return o;
	}

	/** userId: the card the user bound. */
	JSONObject boundCard(Call c) {
		String number = boundCards.get(c.param("userId"));
		if (number == null) {
			return fail("未绑定会员卡");
		}
		JSONObject o = ok("成功");
		o.putAll(pick(Store.byField(store.seed.getJSONArray("memberCards"), "memberNumber", number), "cardLevel",
				"name", "memberNumber", "expires"));
		return o;
	}

	// ---- the merchant (test call) ----

	/** code + amount (+ confirmed "1"): the coupon is used at the shop; a shared coupon earns its sharer amount. */
	JSONObject redeem(Call c) {
		JSONObject coupon = byField(coupons, "code", c.param("code"));
		if (coupon == null || !UNUSED.equals(status(coupon))) {
			return fail("优惠券不可用");
		}
		coupon.put("status", USED);
		JSONObject father = byField(fathers, "id", coupon.getString("couponFatherId"));
		if (father != null) {
			JSONObject t = new JSONObject(true);
			t.put("userId", father.getString("sourceUserId"));
			t.put("code", coupon.getString("code"));
			t.put("amount", c.param("amount"));
			t.put("status", "1".equals(c.param("confirmed")) ? CONFIRMED : UNCONFIRMED);
			transactions.add(t);
		}
		return ok("核销成功");
	}

	// ---- helpers ----

	/** Why a coupon of the pool can't be taken (by u, when given), or null. */
	private String refuse(JSONObject pool, Store.User u) {
		if (pool == null) {
			return "优惠券不存在";
		}
		if (expired(pool)) {
			return "该优惠券已过期";
		}
		if (left(pool) <= 0) {
			return "该优惠券已领完";
		}
		if (u != null) {
			for (JSONObject coupon : coupons) {
				if (u.userId.equals(coupon.getString("userId")) && pool.getString("id").equals(coupon.getString("couponPoolId"))
						&& UNUSED.equals(status(coupon))) {
					return "您已领取过该优惠券";
				}
			}
		}
		return null;
	}

	private JSONObject newCoupon(JSONObject pool, Store.User u, String fatherId) {
		JSONObject coupon = new JSONObject(true);
		coupon.put("couponId", String.valueOf(nextCouponId++));
		coupon.put("couponPoolId", pool.getString("id"));
		coupon.put("userId", u.userId);
		coupon.put("code", newCode());
		coupon.put("status", UNUSED);
		coupon.put("created", System.currentTimeMillis());
		coupon.put("couponFatherId", fatherId);
		coupons.add(coupon);
		return coupon;
	}

	private String newCode() {
		while (true) {
			String code = String.valueOf(Long.parseLong(store.randomHex(5), 16) % 9000000000L + 1000000000L);
			if (byField(coupons, "code", code) == null) {
				return code;
			}
		}
	}

	/** A list row of ProtocolMyCoupon from a coupon or a share. */
	private JSONObject row(String couponId, JSONObject record, String nickName, String status, String getCount) {
		JSONObject pool = store.couponPool(record.getString("couponPoolId"));
		JSONObject r = new JSONObject(true);
		r.put("couponId", couponId);
		r.put("couponPoolId", pool.getString("id"));
		r.put("couponFatherId", record.containsKey("couponFatherId") ? record.getString("couponFatherId") : record.getString("id"));
		r.put("name", pool.getString("name"));
		r.put("nickName", nickName);
		r.put("logoSmall", pool.getString("logoSmall"));
		r.put("saleIcon", pool.getString("saleIcon"));
		r.put("saleLable", pool.getString("saleLable"));
		r.put("status", status);
		r.put("created", String.valueOf(record.get("created")));
		r.put("getCount", getCount);
		return r;
	}

	/** The coupon's state, expired once its pool's validity has ended. */
	private String status(JSONObject coupon) {
		String status = coupon.getString("status");
		if (UNUSED.equals(status) && expired(store.couponPool(coupon.getString("couponPoolId")))) {
			return EXPIRED;
		}
		return status;
	}

	private List<JSONObject> received(String fatherId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject coupon : coupons) {
			if (fatherId.equals(coupon.getString("couponFatherId"))) {
				out.add(coupon);
			}
		}
		return out;
	}

	/** Coupons of the pool still to be taken. */
	private int left(JSONObject pool) {
		int taken = 0;
		for (JSONObject coupon : coupons) {
			if (pool.getString("id").equals(coupon.getString("couponPoolId"))) {
				taken++;
			}
		}
		return pool.getIntValue("total") - taken;
	}

	private static boolean expired(JSONObject pool) {
		String end = pool.getString("endValidityPeriod");
		return end != null && end.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
	}

	/** Where "use it now" leads: the pool's own page, else its shop's page. */
	private static String jumpUrl(JSONObject pool) {
		String url = pool.getString("jumpUrl");
		return url == null || url.isEmpty() ? "http://c.coupons.example/t/shop/" + pool.getString("shopId") : url;
	}

	private JSONObject poolWithUrls(JSONObject pool) {
		JSONObject p = pick(pool, POOL_FIELDS);
		for (String image : new String[] { "logo", "logoSmall", "saleIcon" }) {
			if (!p.getString(image).isEmpty()) {
				p.put(image, store.imagePath() + p.getString(image));
			}
		}
		p.put("jumpUrl", jumpUrl(pool));
		return p;
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	private static JSONObject byField(List<JSONObject> list, String field, String value) {
		for (JSONObject o : list) {
			if (value.equals(o.getString(field))) {
				return o;
			}
		}
		return null;
	}
}
