package com.elbezo.dd.stub;

import static com.elbezo.dd.stub.Answers.fail;
import static com.elbezo.dd.stub.Answers.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in (see BackendStub).
 * The web pages that the app's web screens load (WebActivity, SignWebActivity, the subjects tab,
 * Customer_WebActivity, APP_Recommned_WebActivity, CouponWebActivity), answered as HTML. A page
 * hands its share content to the app and asks it for a login through the JavaScript bridge that
 * the screens add under the name "myjs", in its script. The screens add zsz_uid (user id),
 * zsz_login ("1" logged in) and zsz_tt to the address.
 * <p>
 * act/actSign.modi is the daily sign-in to the act: a logged-in user's first visit of a day
 * signs him in (days in a row and points); a visit without login answers a page that asks the
 * app for its login.
 */
final class WebRoutes {

	/** A page's share button: the app's share dialog. */
	private static final String SHARE = "<a onclick=\"myjs.ZsZApp_GoShare()\">分享</a>";
	/** Points a sign-in gives. */
	static final int SIGN_POINTS = 5;

	/** An HTML answer, or a redirect (302) to location; BackendStub's handler sends it. */
	static final class Page {
		final int status;
		final String location;
		final byte[] bytes;

		private Page(int status, String location, String html) {
			this.status = status;
			this.location = location;
			this.bytes = html.getBytes(StandardCharsets.UTF_8);
		}

		static Page html(String title, String body, String script) {
			return new Page(200, null, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
					+ "</title></head><body>" + body + (script == null ? "" : "<script>" + script + "</script>")
					+ "</body></html>");
		}

		static Page redirect(String location) {
			return new Page(302, location, "");
		}
	}

	private final Store store;
	/** The days each user signed in on (userId -> dates, oldest first). */
	private final Map<String, List<LocalDate>> signDays = new LinkedHashMap<String, List<LocalDate>>();

	WebRoutes(Store store) {
		this.store = store;
	}

	void register(Map<String, Route> table) {
		// The subjects entry (home banner, subjects tab) forwards to the current subjects page.
		table.put("/t/share/subject", c -> Page.redirect("/t/share/subject/list" + query(c)));
		table.put("/t/share/subject/list", c -> Page.html("专题活动",
				"<a href=\"/t/share/subject/1\">鲜果季专题</a>"
						+ SHARE,
				"myjs.runJs('{\"url\":\"http://c.coupons.example/t/share/subject\",\"title\":\"专题活动\","
						+ "\"subweit\":\"精选优惠专题，天天有惊喜\",\"imageurl\":\"http://static.coupons.example/assets/subject.png\"}');"));
		table.put("/t/share/subject/1", c -> Page.html("鲜果季专题", "<p>鲜果满50减10</p>" + SHARE, null));
		table.put("/act/actSign.modi", c -> sign(c));
		table.put("/kefu/index.html", c -> Page.html("在线客服",
				"<a onclick=\"myjs.ShowSuggest()\">意见反馈</a><a onclick=\"myjs.ZszApp_GoLogin()\">登录</a>", null));
		table.put("/app/recommend.html", c -> Page.html("应用推荐",
				"<a onclick=\"myjs.getUserId('')\">领取推荐奖励</a>", null));
		table.put("/coupon/guide.html", c -> Page.html("领券指南", "<p>先领券，再消费</p>", null));
		table.put("/coupon/blank.html", c -> Page.html("", "<p></p>", null));
		table.put(BackendStub.TEST_PREFIX + "web/signDays", c -> signDaysOf(c));
	}

	/** zsz_uid + zsz_login: signs the user in for today, or tells that he already did. */
	Page sign(Call c) {
		Store.User u = store.userById(c.param("zsz_uid"));
		if (!"1".equals(c.param("zsz_login")) || u == null) {
			return Page.html("请先登录", "<p>登录后即可签到</p>", "myjs.ZszApp_GoLogin();");
		}
		List<LocalDate> days = signDays.get(u.userId);
		if (days == null) {
			days = new ArrayList<LocalDate>();
			signDays.put(u.userId, days);
		}
		LocalDate today = LocalDate.now();
		if (!days.isEmpty() && days.get(days.size() - 1).equals(today)) {
			return Page.html("今日已签到", "<p>已连续签到" + inARow(days) + "天</p>", null);
		}
		days.add(today);
		return Page.html("签到成功", "<p>已连续签到" + inARow(days) + "天，获得" + SIGN_POINTS + "积分</p>", null);
	}

	/** Test call: userId -> value: the days the user signed in on (yyyy-MM-dd). */
	JSONObject signDaysOf(Call c) {
		if (store.userById(c.param("userId")) == null) {
			return fail("用户不存在");
		}
		JSONArray out = new JSONArray();
		List<LocalDate> days = signDays.get(c.param("userId"));
		if (days != null) {
			for (LocalDate d : days) {
				out.add(d.toString());
			}
		}
		JSONObject o = ok("");
		o.put("value", out);
		return o;
	}

	private static int inARow(List<LocalDate> days) {
		int n = 1;
		for (int i = days.size() - 1; i > 0 && days.get(i - 1).plusDays(1).equals(days.get(i)); i--) {
			n++;
		}
		return n;
	}

	/** The call's query again ("?a=1&b=2"), or "". */
	private static String query(Call c) {
		StringBuilder q = new StringBuilder();
		for (Map.Entry<String, String> e : c.params().entrySet()) {
			q.append(q.length() == 0 ? '?' : '&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		return q.toString();
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
