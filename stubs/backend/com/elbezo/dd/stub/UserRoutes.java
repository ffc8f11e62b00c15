package com.elbezo.dd.stub;

import static com.elbezo.dd.stub.Answers.code;
import static com.elbezo.dd.stub.Answers.fail;
import static com.elbezo.dd.stub.Answers.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Backend stand-in (see BackendStub): users, SMS codes and push binding: register, log in
 * (password or SMS code), red dots.
 */
final class UserRoutes {

	/** SMS types whose mobile must not be registered yet (register, change of mobile). */
	private static final String SMS_NEW_MOBILE = "1";
	private static final String[] SMS_NEW_MOBILES = { SMS_NEW_MOBILE, "4" };
	/**
	 * SMS types whose mobile must be registered (login password, forget password, real name,
	 * withdrawal password, SMS login).
	 */
	private static final String[] SMS_KNOWN_MOBILE = { "2", "3", "5", "6", "7" };
	/** Where a user without a head icon points. */
	static final String DEFAULT_HEAD_ICON = "/member_logo/default.png";
	/** Login "type" that logs in with an SMS code (in "content") instead of the password. */
	private static final String LOGIN_BY_SMS = "2";

	private final Store store;

	UserRoutes(Store store) {
		this.store = store;
	}

	void register(Map<String, Route> table) {
		Route login = new Route() {
			public Object answer(Call c) {
				return login(c);
			}
		};
		table.put("/user/login.modi", login);
		table.put("/user/login.do", login);
		table.put("/user/register.modi", new Route() {
			public Object answer(Call c) {
				return register(c);
			}
		});
		table.put("/user/selectByMobile.modi", new Route() {
			public Object answer(Call c) {
				return selectByMobile(c);
			}
		});
		table.put("/messageSms/sendSms.modi", new Route() {
			public Object answer(Call c) {
				return sendSms(c);
			}
		});
		table.put("/messageSms/selectSms.modi", new Route() {
			public Object answer(Call c) {
				return selectSms(c);
			}
		});
		Route bindPush = new Route() {
			public Object answer(Call c) {
				return bindPush(c);
			}
		};
		table.put("/getui/getuiSdkUser.modi", bindPush);
		table.put("/getui/getuiSdkUser.do", bindPush);
		table.put("/user/findPoint.modi", new Route() {
			public Object answer(Call c) {
				return findPoint(c);
			}
		});
	}

	/** mobile + password, or (type "2") mobile + SMS code in content. Answers the user's profile. */
	JSONObject login(Call c) {
		String mobile = c.param("mobile");
		if (mobile.isEmpty()) {
			return fail("请输入手机号");
		}
		Store.User u = store.userByMobile(mobile);
		if (u == null) {
			return fail("该手机号未注册");
		}
		if (LOGIN_BY_SMS.equals(c.param("type"))) {
			if (!store.checkSms(mobile, c.param("content"), "", "")) {
				return fail("验证码错误");
			}
		} else if (!u.password.equals(c.param("password"))) {
			return fail("密码错误");
		}
		u.token = store.newToken();
		JSONObject o = ok("登录成功");
		putProfile(o, u);
		o.put("headIcon", headIconUrl(store, u));
		o.put("token", u.token);
		return o;
	}

	/** The head icon as a full address (the profile answers give it so; lists give the path). */
	static String headIconUrl(Store store, Store.User u) {
		String path = u.headIcon.isEmpty() ? DEFAULT_HEAD_ICON : u.headIcon;
		return path.startsWith("http") ? path : store.imagePath() + path;
	}

	static void putProfile(JSONObject o, Store.User u) {
		o.put("userId", u.userId);
		o.put("mobile", u.mobile);
		o.put("nickName", u.nickName);
		o.put("headIcon", u.headIcon);
		o.put("job", u.job);
		o.put("level", u.level);
		o.put("userLevel", u.userLevel);
		o.put("honor", u.honor);
		o.put("focusCount", String.valueOf(u.focus.size()));
		o.put("fansCount", String.valueOf(u.fans.size()));
		o.put("recommendedCode", u.recommendedCode);
	}

	/** nickName, headIcon, mobile, password, validateCode + validateId (the SMS), recommendedCode. */
	JSONObject register(Call c) {
		String mobile = c.param("mobile");
		String password = c.param("password");
		String nickName = c.param("nickName");
		if (mobile.isEmpty()) {
			return fail("请输入手机号");
		}
		if (store.userByMobile(mobile) != null) {
			return fail("该手机号已注册");
		}
		if (!store.checkSms(mobile, c.param("validateCode"), SMS_NEW_MOBILE, c.param("validateId"))) {
			return fail("验证码错误");
		}
		if (password.isEmpty()) {
			return fail("请输入密码");
		}
		if (nickName.isEmpty()) {
			return fail("请输入昵称");
		}
		String recommended = c.param("recommendedCode");
		Store.User referrer = null;
		if (!recommended.isEmpty()) {
			referrer = store.userByRecommendedCode(recommended);
			if (referrer == null) {
				return fail("推荐码不存在");
			}
		}
		Store.User u = store.addUser(mobile, password, nickName);
		u.headIcon = c.param("headIcon");
		if (referrer != null) {
			u.referrerCode = referrer.recommendedCode;
		}
		return ok("注册成功");
	}

	/** "1": the mobile is free (may register); "2": it is registered. */
	JSONObject selectByMobile(Call c) {
		String mobile = c.param("mobile");
		if (mobile.isEmpty()) {
			return fail("请输入手机号");
		}
		if (store.userByMobile(mobile) != null) {
			return code("2", "该手机号已注册");
		}
		return ok("该手机号未注册");
	}

	/** mobile + type: makes and keeps a code; answers its messageSmsid (never the code). */
	JSONObject sendSms(Call c) {
		String mobile = c.param("mobile");
		String type = c.param("type");
		if (!mobile.matches("1\\d{10}")) {
			return fail("手机号格式不正确");
		}
		boolean registered = store.userByMobile(mobile) != null;
		for (String t : SMS_NEW_MOBILES) {
			if (t.equals(type) && registered) {
				return fail("该手机号已注册");
			}
		}
		for (String t : SMS_KNOWN_MOBILE) {
			if (t.equals(type) && !registered) {
				return fail("该手机号未注册");
			}
		}
		Store.SmsCode sms = store.sendSms(mobile, type);
		JSONObject o = ok("验证码已发送");
		o.put("messageSmsid", sms.id);
		return o;
	}

	/**
	 * mobile + content (+ type, + messageSmsId): whether the code is the one sent. With
	 * messageSmsId the code is that SMS's, whatever type the check names (the screens resend
	 * under another type than they check).
	 */
	JSONObject selectSms(Call c) {
		String smsId = c.param("messageSmsId");
		String type = smsId.isEmpty() ? c.param("type") : "";
		if (!store.checkSms(c.param("mobile"), c.param("content"), type, smsId)) {
			return fail("验证码错误");
		}
		return ok("验证成功");
	}

	/** userId + clientId (+ clientType): binds the push client to the user. */
	JSONObject bindPush(Call c) {
		Store.User u = store.userById(c.param("userId"));
		String clientId = c.param("clientId");
		if (u == null) {
			return fail("用户不存在");
		}
		if (clientId.isEmpty()) {
			return fail("clientId为空");
		}
		u.clientId = clientId;
		store.pushClients.put(clientId, u.userId);
		return ok("绑定成功");
	}

	/** userId: the red dots (new found pools; new fans, unread messages, new wallet records). */
	JSONObject findPoint(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		boolean found = false;
		JSONArray pools = store.couponPools();
		for (int i = 0; i < pools.size(); i++) {
			Long addedAt = pools.getJSONObject(i).getLong("addedAt");
			if (addedAt != null && addedAt >= u.foundSeenAt) {
				found = true;
			}
		}
		JSONObject o = ok("成功");
		o.put("foundFlag", found);
		o.put("moneyFlag", u.unseenMoney > 0);
		o.put("commentFlag", u.unreadMessages > 0);
		o.put("fansFlag", u.unseenFans > 0);
		return o;
	}
}
