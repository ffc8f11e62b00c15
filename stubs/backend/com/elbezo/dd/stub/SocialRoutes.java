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
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in (see BackendStub).
 * People and the found page: the coupons shared by the users one follows, users with their shared
 * coupons by nickname (the shake list), coupon pools by name, certified users by job, follow and
 * unfollow, follow and fans lists, messages (made when someone follows a user), and the invite
 * code of the share-the-app page. Follows live in Store.User (focus, fans); the shares are those
 * that couponFather/sendcouponFather.modi made (CouponRoutes).
 * <p>
 * Follow states between a viewer and another user: "0" none, "1" the viewer follows the other,
 * "2" the other follows the viewer, "3" both.
 */
final class SocialRoutes {

	/** Rows per page of the lists. */
	static final int PAGE_SIZE = 20;
	/** Rows a shake brings (the shake lists go round: a shake goes on after the rows shown). */
	static final int SHAKE_SIZE = 5;
	/** Share types: to the found page (with a comment), to one fan. */
	static final String SHARE_FOUND = "1", SHARE_TO_FAN = "2";
	/** Message states. */
	static final String UNREAD = "0", READ = "1";

	private final Store store;
	/** The shares (id, couponPoolId, sourceUserId, type, comment, fansId, created), oldest first. */
	private final List<JSONObject> shares;
	/** Messages: id, userId (to), fromUserId, content, created ("yyyy-MM-dd HH:mm:ss"), status. */
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private int nextMessageId = 90001;

	SocialRoutes(Store store, List<JSONObject> shares) {
		this.store = store;
		this.shares = shares;
	}

	void register(Map<String, Route> table) {
		table.put("/couponFather/selectcouponFather.modi", new Route() {
			public Object answer(Call c) {
				return followedShares(c);
			}
		});
		table.put("/user/searchBrokerByNickname.modi", new Route() {
			public Object answer(Call c) {
				return sharersByNickname(c);
			}
		});
		table.put("/couponPool/listByCouponPoolName.modi", new Route() {
			public Object answer(Call c) {
				return poolsByName(c);
			}
		});
		table.put("/user/userListByFocus.modi", new Route() {
			public Object answer(Call c) {
				return certifiedUsers(c);
			}
		});
		table.put("/focus/addFocus.modi", new Route() {
			public Object answer(Call c) {
				return toggleFocus(c);
			}
		});
		table.put("/focus/focusList.modi", new Route() {
			public Object answer(Call c) {
				return focusList(c);
			}
		});
		table.put("/message/messageList.modi", new Route() {
			public Object answer(Call c) {
				return messageList(c);
			}
		});
		table.put("/message/updateMessage.modi", new Route() {
			public Object answer(Call c) {
				return readMessage(c);
			}
		});
		table.put("/message/deleteMessage.modi", new Route() {
			public Object answer(Call c) {
				return deleteMessages(c);
			}
		});
		table.put("/feedback/getProposalRule.do", new Route() {
			public Object answer(Call c) {
				return inviteRule();
			}
		});
		table.put("/feedback/iscode.do", new Route() {
			public Object answer(Call c) {
				return hasFilledCode(c);
			}
		});
		table.put("/feedback/fillcode.do", new Route() {
			public Object answer(Call c) {
				return fillCode(c);
			}
		});
	}

	// ---- the found page ----

	/**
	 * userId + start: the shares to the found page by the users userId follows and the coupons
	 * sent to userId, newest first. "0" when there are none (the page then shows the shake list).
	 */
	JSONObject followedShares(Call c) {
		Store.User me = store.userById(c.param("userId"));
		if (me == null) {
			return fail("用户不存在");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = shares.size() - 1; i >= 0; i--) {
			JSONObject share = shares.get(i);
			String from = share.getString("sourceUserId");
			boolean toFound = SHARE_FOUND.equals(share.getString("type")) && me.focus.contains(from);
			boolean toMe = SHARE_TO_FAN.equals(share.getString("type")) && me.userId.equals(share.getString("fansId"));
			if (toFound || toMe) {
				rows.add(share);
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject share : page(rows, c.intParam("start", 0), PAGE_SIZE)) {
			Store.User from = store.userById(share.getString("sourceUserId"));
			JSONObject pool = store.couponPool(share.getString("couponPoolId"));
			JSONObject r = new JSONObject(true);
			r.put("couponFatherId", share.getString("id"));
			r.put("couponPoolid", pool.getString("id"));
			r.put("userid", from.userId);
			r.put("nickName", from.nickName);
			r.put("headIcon", from.headIcon);
			r.put("level", from.level);
			r.put("job", from.job);
			r.put("userfounsstatus", state(me, from));
			r.put("created", share.getString("created"));
			r.putAll(pick(pool, "name", "saleLable", "logoSmall", "saleIcon"));
			r.put("tips", share.getString("comment"));
			r.put("couponStatus", expired(pool) ? "3" : "1");
			out.add(r);
		}
		if (out.isEmpty()) {
			return fail(rows.isEmpty() ? "您关注的人还没有分享优惠券" : "没有更多了");
		}
		JSONObject o = ok("");
		o.put("imagePath", store.imagePath());
		o.put("couponFatherDtoList", out);
		return o;
	}

	/**
	 * userId + nickName + start: other users who shared coupons to the found page, whose nickname
	 * holds nickName, the latest sharers first, with their two newest shares. An empty nickName is
	 * the shake list: it goes round, from start on.
	 */
	JSONObject sharersByNickname(Call c) {
		Store.User me = store.userById(c.param("userId"));
		if (me == null) {
			return fail("用户不存在");
		}
		String nickName = c.param("nickName");
		// the users who shared most lately first
		List<Store.User> sharers = new ArrayList<Store.User>();
		for (int i = shares.size() - 1; i >= 0; i--) {
			Store.User u = store.userById(shares.get(i).getString("sourceUserId"));
			if (SHARE_FOUND.equals(shares.get(i).getString("type")) && !sharers.contains(u)
					&& !u.userId.equals(me.userId) && u.nickName.contains(nickName)) {
				sharers.add(u);
			}
		}
		List<Store.User> rows = nickName.isEmpty() ? round(sharers, c.intParam("start", 0), SHAKE_SIZE)
				: page(sharers, c.intParam("start", 0), PAGE_SIZE);
		if (rows.isEmpty() && !nickName.isEmpty()) {
			return fail("没有找到“" + nickName + "”");
		}
		JSONArray out = new JSONArray();
		for (Store.User u : rows) {
			JSONObject r = new JSONObject(true);
			r.put("status", state(me, u));
			r.put("jobName", u.job);
			JSONObject user = new JSONObject(true);
			user.put("id", u.userId);
			user.put("nickName", u.nickName);
			user.put("headIcon", u.headIcon);
			user.put("level", u.level);
			r.put("user", user);
			JSONArray pools = new JSONArray();
			for (JSONObject share : sharesOf(u)) {
				if (pools.size() == 2) {
					break;
				}
				JSONObject pool = store.couponPool(share.getString("couponPoolId"));
				JSONObject p = new JSONObject(true);
				p.put("id", pool.getString("id"));
				p.put("couponFatherId", share.getString("id"));
				p.putAll(pick(pool, "name", "saleLable", "logoSmall"));
				p.put("shareTime", share.getString("created"));
				pools.add(p);
			}
			r.put("couponPool", pools);
			out.add(r);
		}
		JSONObject o = ok(out.isEmpty() ? "还没有人分享优惠券" : "");
		o.put("imagePath", store.imagePath());
		o.put("shareCouponByNicknameDtoList", out);
		return o;
	}

	/** userId + name + start: pools whose name holds name; an empty name is the shake list (goes round). */
	JSONObject poolsByName(Call c) {
		String name = c.param("name");
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = store.couponPools();
		for (int i = 0; i < all.size(); i++) {
			if (all.getJSONObject(i).getString("name").contains(name)) {
				found.add(all.getJSONObject(i));
			}
		}
		List<JSONObject> rows = name.isEmpty() ? round(found, c.intParam("start", 0), SHAKE_SIZE - 1)
				: page(found, c.intParam("start", 0), PAGE_SIZE);
		if (rows.isEmpty()) {
			return fail(name.isEmpty() ? "暂无优惠券" : "没有找到“" + name + "”相关的优惠券");
		}
		JSONObject o = ok("");
		o.put("imagePath", store.imagePath());
		o.put("couponPoolList", Answers.pickAll(rows, CatalogueRoutes.POOL_FIELDS));
		return o;
	}

	/** userId + jobId (empty: every job) + start: certified users, most fans first, with the follow state. */
	JSONObject certifiedUsers(Call c) {
		Store.User me = store.userById(c.param("userId"));
		if (me == null) {
			return fail("用户不存在");
		}
		String jobName = null;
		if (!c.param("jobId").isEmpty()) {
			JSONObject job = Store.byField(store.seed.getJSONArray("jobs"), "id", c.param("jobId"));
			if (job == null) {
				return fail("职业不存在");
			}
			jobName = job.getString("name");
		}
		List<Store.User> users = new ArrayList<Store.User>();
		for (Store.User u : store.usersById.values()) {
			if ("4".equals(u.level) && !u.userId.equals(me.userId) && (jobName == null || jobName.equals(u.job))) {
				users.add(u);
			}
		}
		users.sort((a, b) -> b.fans.size() - a.fans.size());
		JSONArray out = new JSONArray();
		for (Store.User u : page(users, c.intParam("start", 0), PAGE_SIZE)) {
			JSONObject r = new JSONObject(true);
			r.put("status", state(me, u));
			r.put("name", u.job);
			JSONObject user = new JSONObject(true);
			user.put("id", u.userId);
			user.put("nickName", u.nickName);
			user.put("headIcon", u.headIcon);
			user.put("level", u.level);
			user.put("fansCount", String.valueOf(u.fans.size()));
			r.put("user", user);
			out.add(r);
		}
		JSONObject o = ok(users.isEmpty() ? "暂无认证用户" : "");
		o.put("imagePath", store.imagePath());
		o.put("userListDtoList", out);
		return o;
	}

	// ---- follows ----

	/**
	 * userId + focusUserId: follows focusUserId (only certified users), or unfollows when userId
	 * follows them already. resultFlag "1": followed now; "0": not.
	 */
	JSONObject toggleFocus(Call c) {
		Store.User me = store.userById(c.param("userId"));
		Store.User other = store.userById(c.param("focusUserId"));
		if (me == null || other == null) {
			return fail("用户不存在");
		}
		if (me == other) {
			return fail("不能关注自己");
		}
		JSONObject o;
		if (me.focus.remove(other.userId)) {
			other.fans.remove(me.userId);
			o = ok("已取消关注");
			o.put("resultFlag", "0");
		} else {
			if (!"4".equals(other.level)) {
				return fail("只能关注认证用户");
			}
			me.focus.add(other.userId);
			other.fans.add(me.userId);
			other.unseenFans++;
			message(other, me, me.nickName + "关注了你");
			o = ok("关注成功");
			o.put("resultFlag", "1");
		}
		return o;
	}

	/**
	 * userId + flag ("1": whom userId follows, "2": userId's fans) + keywords (nickname) + start;
	 * the states are those of the viewer fuserId (userId when empty). Looking at one's own fans
	 * clears the fans red dot.
	 */
	JSONObject focusList(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		Store.User viewer = c.param("fuserId").isEmpty() ? u : store.userById(c.param("fuserId"));
		if (viewer == null) {
			return fail("用户不存在");
		}
		String flag = c.param("flag");
		List<String> ids;
		if ("1".equals(flag)) {
			ids = u.focus;
		} else if ("2".equals(flag)) {
			ids = u.fans;
			if (viewer == u) {
				u.unseenFans = 0;
			}
		} else {
			return fail("参数错误");
		}
		List<Store.User> users = new ArrayList<Store.User>();
		for (int i = ids.size() - 1; i >= 0; i--) {
			Store.User f = store.userById(ids.get(i));
			if (f.nickName.contains(c.param("keywords"))) {
				users.add(f);
			}
		}
		JSONArray out = new JSONArray();
		for (Store.User f : page(users, c.intParam("start", 0), PAGE_SIZE)) {
			JSONObject r = new JSONObject(true);
			r.put("focusUserId", f.userId);
			r.put("nickName", f.nickName);
			r.put("headIcon", f.headIcon);
			r.put("job", f.job);
			r.put("level", f.level);
			r.put("mobile", f.mobile);
			r.put("status", state(viewer, f));
			out.add(r);
		}
		JSONObject o = ok("");
		o.put("imagePath", store.imagePath());
		o.put("focusList", out);
		return o;
	}

	// ---- messages ----

	/** userId + start: the user's messages, newest first, with their senders. */
	JSONObject messageList(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (u.userId.equals(messages.get(i).getString("userId"))) {
				mine.add(messages.get(i));
			}
		}
		JSONArray out = new JSONArray();
		for (JSONObject m : page(mine, c.intParam("start", 0), PAGE_SIZE)) {
			Store.User from = store.userById(m.getString("fromUserId"));
			JSONObject r = new JSONObject(true);
			r.put("nickName", from.nickName);
			r.put("headIcon", from.headIcon);
			r.put("message", pick(m, "id", "content", "created", "status"));
			out.add(r);
		}
		JSONObject o = ok(mine.isEmpty() ? "暂无消息" : "");
		o.put("messageListDtoList", out);
		return o;
	}

	/** userId + messageId: marks the message read. */
	JSONObject readMessage(Call c) {
		JSONObject m = messageOf(c.param("userId"), c.param("messageId"));
		if (m == null) {
			return fail("消息不存在");
		}
		m.put("status", READ);
		countUnread(store.userById(m.getString("userId")));
		return ok("");
	}

	/** userId + messageId (one id, or several joined by ","): deletes the user's messages. */
	JSONObject deleteMessages(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		List<JSONObject> gone = new ArrayList<JSONObject>();
		for (String id : c.param("messageId").split(",")) {
			JSONObject m = messageOf(u.userId, id.trim());
			if (m == null) {
				return fail("消息不存在");
			}
			gone.add(m);
		}
		messages.removeAll(gone);
		countUnread(u);
		return ok("删除成功");
	}

	private void message(Store.User to, Store.User from, String content) {
		JSONObject m = new JSONObject(true);
		m.put("id", String.valueOf(nextMessageId++));
		m.put("userId", to.userId);
		m.put("fromUserId", from.userId);
		m.put("content", content);
		m.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		m.put("status", UNREAD);
		messages.add(m);
		countUnread(to);
	}

	private JSONObject messageOf(String userId, String messageId) {
		for (JSONObject m : messages) {
			if (m.getString("id").equals(messageId) && m.getString("userId").equals(userId)) {
				return m;
			}
		}
		return null;
	}

	private void countUnread(Store.User u) {
		int n = 0;
		for (JSONObject m : messages) {
			if (u.userId.equals(m.getString("userId")) && UNREAD.equals(m.getString("status"))) {
				n++;
			}
		}
		u.unreadMessages = n;
	}

	// ---- inviting friends ----

	/** The texts of the share-the-app page; "@" in wxShareContent stands for the user's invite code. */
	JSONObject inviteRule() {
		JSONObject o = ok("");
		o.put("wxShareTitle", "送你一个省钱好帮手");
		o.put("wxShareContent", "注册时填写我的邀请码@，领券购物更省钱");
		o.put("redTitle", "填写好友的邀请码");
		o.put("invitationTitle", "邀请规则");
		o.put("invitationHtml", "好友注册后填写你的邀请码，你们都能得到奖励。");
		o.put("shareTitle", "填写规则");
		o.put("shareHtml", "每位用户只能填写一次邀请码，不能填写自己的邀请码。");
		return o;
	}

	/** userId: "2" when the user already gave a friend's invite code, else "1". */
	JSONObject hasFilledCode(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		return u.referrerCode.isEmpty() ? ok("") : code("2", "");
	}

	/** userId + code: the invite code of the friend who brought the user, once. */
	JSONObject fillCode(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (!u.referrerCode.isEmpty()) {
			return fail("您已填写过邀请码");
		}
		Store.User friend = store.userByRecommendedCode(c.param("code"));
		if (friend == null) {
			return fail("邀请码不存在");
		}
		if (friend == u) {
			return fail("不能填写自己的邀请码");
		}
		u.referrerCode = friend.recommendedCode;
		return ok("提交成功");
	}

	// ---- helpers ----

	/** The follow state between viewer and other (see the class comment). */
	static String state(Store.User viewer, Store.User other) {
		boolean follows = viewer.focus.contains(other.userId);
		boolean followed = other.focus.contains(viewer.userId);
		return follows && followed ? "3" : follows ? "1" : followed ? "2" : "0";
	}

	/** The user's shares to the found page, newest first. */
	private List<JSONObject> sharesOf(Store.User u) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = shares.size() - 1; i >= 0; i--) {
			JSONObject share = shares.get(i);
			if (u.userId.equals(share.getString("sourceUserId")) && SHARE_FOUND.equals(share.getString("type"))) {
				out.add(share);
			}
		}
		return out;
	}

	/** Up to size rows from start on, going round to the list's beginning, each row once. */
	static <T> List<T> round(List<T> list, int start, int size) {
		List<T> out = new ArrayList<T>();
		for (int i = 0; i < Math.min(size, list.size()); i++) {
			out.add(list.get((Math.max(start, 0) + i) % list.size()));
		}
		return out;
	}

	private static boolean expired(JSONObject pool) {
		String end = pool.getString("endValidityPeriod");
		return end != null && end.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
	}
}
