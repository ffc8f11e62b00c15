package com.elbezo.dd.stub;

import static com.elbezo.dd.stub.Answers.fail;
import static com.elbezo.dd.stub.Answers.ok;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Backend stand-in (see BackendStub).
 * The account and settings paths: passwords (login and withdrawal), mobile, real name, signature,
 * the member centre, the hotline's hours and feedback (isCashPwd and auditPassword are the
 * wallet's, WalletRoutes). Users are identified by userId; the token is not checked (most login
 * paths of the app never keep one).
 * <p>
 * The hotline answers within its hours, read from the system property stub.hotlineHours
 * ("9-21" by default: from 9:00 to before 21:00, local time).
 */
final class AccountRoutes {

	static final String COUPON_COUNT = "/coupon/couponListCount.modi";

	private final Store store;
	/** Signatures (diySign) by userId. */
	final Map<String, String> diySigns = new LinkedHashMap<String, String>();
	/** Users who changed their real name. */
	final Set<String> realNameChanged = new HashSet<String>();
	/** Feedback received: userId and content, in order. */
	final List<String[]> feedback = new ArrayList<String[]>();
	/** All the stand-in's routes (the member centre asks the coupon area for its counts). */
	private Map<String, Route> routes;

	AccountRoutes(Store store) {
		this.store = store;
	}

	void register(Map<String, Route> table) {
		routes = table;
		table.put("/user/updatePassword.modi", new Route() {
			public Object answer(Call c) {
				return updatePassword(c);
			}
		});
		table.put("/userReward/updateMoneyPassword.modi", new Route() {
			public Object answer(Call c) {
				return updateMoneyPassword(c);
			}
		});
		table.put("/user/updateMobile.modi", new Route() {
			public Object answer(Call c) {
				return updateMobile(c);
			}
		});
		table.put("/user/changeRealName.modi", new Route() {
			public Object answer(Call c) {
				return changeRealName(c);
			}
		});
		table.put("/user/updateDiySign.modi", new Route() {
			public Object answer(Call c) {
				return updateDiySign(c);
			}
		});
		table.put("/user/memberCenter.modi", new Route() {
			public Object answer(Call c) throws Exception {
				return memberCenter(c);
			}
		});
		table.put("/user/checkConsultationTime.modi", new Route() {
			public Object answer(Call c) {
				return checkConsultationTime(c);
			}
		});
		table.put("/feedback/feedbackinsert.modi", new Route() {
			public Object answer(Call c) {
				return feedbackInsert(c);
			}
		});
	}

	/**
	 * Login password: with userId, the old password must match (change in the settings); without
	 * it, the user is found by mobile (forgotten password). Either way the SMS code (validateCode,
	 * validateId) sent to the user's mobile must match.
	 */
	JSONObject updatePassword(Call c) {
		String userId = c.param("userId");
		Store.User u = userId.isEmpty() ? store.userByMobile(c.param("mobile")) : store.userById(userId);
		if (u == null) {
			return fail(userId.isEmpty() ? "该手机号未注册" : "用户不存在");
		}
		if (!userId.isEmpty() && !u.password.equals(c.param("oldPassword"))) {
			return fail("原密码错误");
		}
		if (!store.checkSms(u.mobile, c.param("validateCode"), "", c.param("validateId"))) {
			return fail("验证码错误");
		}
		String password = c.param("newPassword");
		if (password.isEmpty()) {
			return fail("请输入新密码");
		}
		u.password = password;
		return ok("密码修改成功");
	}

	/** Withdrawal password: old (when one is set) and new, with the SMS code sent to the user. */
	JSONObject updateMoneyPassword(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (!store.checkSms(u.mobile, c.param("validateCode"), "", c.param("validateId"))) {
			return fail("验证码错误");
		}
		if (!u.cashPassword.isEmpty() && !u.cashPassword.equals(c.param("oldPassword"))) {
			return fail("原提现密码错误");
		}
		String password = c.param("newPassword");
		if (!password.matches("\\d{6}")) {
			return fail("提现密码须为六位数字");
		}
		u.cashPassword = password;
		return ok("提现密码修改成功");
	}

	/** userId, newmobile + the SMS code sent to it (content, messageSmsid). */
	JSONObject updateMobile(Call c) {
		Store.User u = store.userById(c.param("userId"));
		String mobile = c.param("newmobile");
		if (u == null) {
			return fail("用户不存在");
		}
		if (!mobile.matches("1\\d{10}")) {
			return fail("手机号格式不正确");
		}
		if (store.userByMobile(mobile) != null) {
			return fail("该手机号已注册");
		}
		if (!store.checkSms(mobile, c.param("content"), "", c.param("messageSmsid"))) {
			return fail("验证码错误");
		}
		store.usersByMobile.remove(u.mobile);
		u.mobile = mobile;
		store.usersByMobile.put(mobile, u);
		return ok("手机号修改成功");
	}

	JSONObject changeRealName(Call c) {
		Store.User u = store.userById(c.param("userId"));
		String name = c.param("realName");
		if (u == null) {
			return fail("用户不存在");
		}
		if (name.isEmpty()) {
			return fail("请输入真实姓名");
		}
		u.realName = name;
		realNameChanged.add(u.userId);
		return ok("修改成功");
	}

	/** userId + diySign (may be empty: clears it). */
	JSONObject updateDiySign(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		diySigns.put(u.userId, c.param("diySign"));
		return ok("保存成功");
	}

	/** The user's profile and counts for the member centre and the settings screens. */
	JSONObject memberCenter(Call c) throws Exception {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		JSONObject o = ok("");
		o.put("headIcon", UserRoutes.headIconUrl(store, u));
		o.put("nickName", u.nickName);
		o.put("mobile", u.mobile);
		o.put("realName", u.realName);
		o.put("updateRealName", realNameChanged.contains(u.userId) ? "1" : "0");
		o.put("job", u.job);
		o.put("level", u.level);
		String sign = diySigns.get(u.userId);
		o.put("diySign", sign == null ? "" : sign);
		o.put("flag", String.valueOf(u.bankCard != null));
		// the coupons held and shares made, as the coupon area counts them
		Route count = routes.get(COUPON_COUNT);
		Object counts = count == null ? null : count.answer(c);
		JSONObject n = counts instanceof JSONObject ? (JSONObject) counts : new JSONObject();
		o.put("couponCount", n.containsKey("couponCount") ? n.getString("couponCount") : "0");
		o.put("shareCount", n.containsKey("shareCount") ? n.getString("shareCount") : "0");
		o.put("focusCount", String.valueOf(u.focus.size()));
		o.put("fansCount", String.valueOf(u.fans.size()));
		o.put("messageNum", String.valueOf(u.unreadMessages));
		return o;
	}

	/** status "1": the hotline is open now; otherwise "0" with a warningMsg. */
	JSONObject checkConsultationTime(Call c) {
		String[] hours = System.getProperty("stub.hotlineHours", "9-21").split("-");
		int from = Integer.parseInt(hours[0].trim());
		int to = Integer.parseInt(hours[1].trim());
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		JSONObject o = ok("");
		if (hour >= from && hour < to) {
			o.put("status", "1");
			o.put("warningMsg", "");
		} else {
			o.put("status", "0");
			o.put("warningMsg", "客服工作时间为" + from + ":00至" + to + ":00，现在可以给我们留言");
		}
		return o;
	}

	/** userId + feedbackContent. */
	JSONObject feedbackInsert(Call c) {
		Store.User u = store.userById(c.param("userId"));
		String content = c.param("feedbackContent");
		if (u == null) {
			return fail("用户不存在");
		}
		if (content.isEmpty()) {
			return fail("请输入您的意见");
		}
		feedback.add(new String[] { u.userId, content });
		return ok("感谢您的反馈");
	}
}
