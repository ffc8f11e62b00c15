package com.elbezo.dd.stub;

import static com.elbezo.dd.stub.Answers.code;
import static com.elbezo.dd.stub.Answers.fail;
import static com.elbezo.dd.stub.Answers.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in (see BackendStub).
 * The wallet: balance, account entries, withdrawal requests, the bank card and the password checks
 * (auditPassword: login or withdrawal password). The real name the wallet screens ask for
 * (auditUserLevel/isrealname.modi) is served by CouponRoutes from Store.User.realName, which
 * binding a card fills when empty. No money moves anywhere: a withdrawal only takes the amount off
 * the balance and records a request that waits for review (test calls review it or add income).
 * <p>
 * Withdrawal request states, as cash/getCashList.modi's "type" names them: "1" waiting, "3" paid,
 * "2" refused. Account entry types: "1" income, "2" expense; detail type "" or "0" is all.
 */
final class WalletRoutes {

	static final String WAITING = "1";
	static final String PAID = "3";
	static final String REFUSED = "2";
	static final String INCOME = "1";
	static final String EXPENSE = "2";
	/** isCashPwd's answer when no withdrawal password is set (the screens then ask for one). */
	static final String NO_CASH_PASSWORD = "2";
	/** user/auditPassword.modi "type": the login password, or the withdrawal password. */
	static final String LOGIN_PASSWORD = "1";
	static final String CASH_PASSWORD = "2";
	static final int PAGE_SIZE = 10;
	static final String BANK_IMAGE_PATH = "http://static.example/bank/";
	/** The banks a card can be bound to: name, icon. */
	static final String[][] BANKS = { { "中国工商银行", "icbc.png" }, { "中国建设银行", "ccb.png" },
			{ "中国农业银行", "abc.png" }, { "中国银行", "boc.png" }, { "招商银行", "cmb.png" } };

	/** One user's money. */
	static final class Wallet {
		BigDecimal usable = BigDecimal.ZERO;
		/** Withdrawal requests, oldest first: id, amount, createTime, auditTime, state. */
		final List<JSONObject> cash = new ArrayList<JSONObject>();
		/** Account entries, oldest first: type, amount, usableAmount, msg, createTime. */
		final List<JSONObject> details = new ArrayList<JSONObject>();
	}

	private final Store store;
	private final Map<String, Wallet> wallets = new LinkedHashMap<String, Wallet>();
	private int nextCashId = 1;

	WalletRoutes(Store store) {
		this.store = store;
	}

	void register(Map<String, Route> table) {
		table.put("/cash/userReward.modi", new Route() {
			public Object answer(Call c) {
				return userReward(c);
			}
		});
		table.put("/userReward/isBind.modi", new Route() {
			public Object answer(Call c) {
				return isBind(c);
			}
		});
		table.put("/bankData/list.modi", new Route() {
			public Object answer(Call c) {
				return bankList();
			}
		});
		table.put("/userReward/isCashPwd.modi", new Route() {
			public Object answer(Call c) {
				return isCashPwd(c);
			}
		});
		table.put("/user/auditPassword.modi", new Route() {
			public Object answer(Call c) {
				return auditPassword(c);
			}
		});
		table.put("/cash/bindBank.modi", new Route() {
			public Object answer(Call c) {
				return bindBank(c);
			}
		});
		table.put("/cash/getCash.modi", new Route() {
			public Object answer(Call c) {
				return getCash(c);
			}
		});
		table.put("/cash/getCashList.modi", new Route() {
			public Object answer(Call c) {
				return getCashList(c);
			}
		});
		table.put("/cash/userAccountDetails.modi", new Route() {
			public Object answer(Call c) {
				return accountDetails(c);
			}
		});
		table.put("/job/cashlist.modi", new Route() {
			public Object answer(Call c) {
				return kinds();
			}
		});
		// Test calls (the app never uses them): money earned, the withdrawal password as the
		// account screens set it, and the review of the waiting withdrawals.
		table.put(BackendStub.TEST_PREFIX + "wallet/income", new Route() {
			public Object answer(Call c) {
				return testIncome(c);
			}
		});
		table.put(BackendStub.TEST_PREFIX + "wallet/cashPassword", new Route() {
			public Object answer(Call c) {
				return testCashPassword(c);
			}
		});
		table.put(BackendStub.TEST_PREFIX + "wallet/review", new Route() {
			public Object answer(Call c) {
				return testReview(c);
			}
		});
	}

	private Wallet wallet(String userId) {
		Wallet w = wallets.get(userId);
		if (w == null) {
			w = new Wallet();
			wallets.put(userId, w);
		}
		return w;
	}

	private static String money(BigDecimal amount) {
		return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String bankIcon(String bankName) {
		for (String[] b : BANKS) {
			if (b[0].equals(bankName)) {
				return b[1];
			}
		}
		return null;
	}

	/** Sum of the amounts of the requests in a state. */
	private static BigDecimal total(Wallet w, String state) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JSONObject r : w.cash) {
			if (state.equals(r.getString("state"))) {
				sum = sum.add(new BigDecimal(r.getString("amount")));
			}
		}
		return sum;
	}

	private static int count(Wallet w, String state) {
		int n = 0;
		for (JSONObject r : w.cash) {
			if (state.equals(r.getString("state"))) {
				n++;
			}
		}
		return n;
	}

	private void addDetail(Wallet w, String type, BigDecimal amount, String msg) {
		JSONObject d = new JSONObject(true);
		d.put("type", type);
		d.put("amount", money(amount));
		d.put("usableAmount", money(w.usable));
		d.put("msg", msg);
		d.put("createTime", now());
		w.details.add(d);
	}

	/** Balance, amounts waiting and paid, request counts by state, and the bound card. */
	JSONObject userReward(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		Wallet w = wallet(u.userId);
		u.unseenMoney = 0;
		JSONObject o = ok("");
		o.put("wait", String.valueOf(count(w, WAITING)));
		o.put("pass", String.valueOf(count(w, PAID)));
		o.put("unpass", String.valueOf(count(w, REFUSED)));
		JSONObject reward = new JSONObject(true);
		reward.put("usableReceipts", money(w.usable));
		reward.put("takeCashWait", money(total(w, WAITING)));
		reward.put("takeCashSucc", money(total(w, PAID)));
		JSONObject card = u.bankCard;
		reward.put("userName", card == null ? "" : card.getString("cardUsername"));
		reward.put("userIdcode", card == null ? "" : card.getString("userIdcode"));
		reward.put("openingBank", card == null ? "" : card.getString("openingBank"));
		reward.put("bankCardnumber", card == null ? "" : card.getString("bankCardnumber"));
		o.put("imageurl", card == null ? "" : BANK_IMAGE_PATH + bankIcon(card.getString("openingBank")));
		o.put("userReward", reward);
		return o;
	}

	JSONObject isBind(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		JSONObject o = ok("");
		o.put("flag", u.bankCard == null ? "false" : "true");
		return o;
	}

	JSONObject bankList() {
		JSONObject o = ok("");
		o.put("imagePath", BANK_IMAGE_PATH);
		JSONArray list = new JSONArray();
		for (String[] b : BANKS) {
			JSONObject bank = new JSONObject(true);
			bank.put("bankName", b[0]);
			bank.put("bankIcon", b[1]);
			list.add(bank);
		}
		o.put("bankDataList", list);
		return o;
	}

	JSONObject isCashPwd(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (u.cashPassword.isEmpty()) {
			return code(NO_CASH_PASSWORD, "请设置提现密码");
		}
		return ok("已设置提现密码");
	}

	/** Checks the login password (type "1") or the withdrawal password (type "2"). */
	JSONObject auditPassword(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		String type = c.param("type");
		String expected;
		if (LOGIN_PASSWORD.equals(type)) {
			expected = u.password;
		} else if (CASH_PASSWORD.equals(type)) {
			if (u.cashPassword.isEmpty()) {
				return code(NO_CASH_PASSWORD, "请设置提现密码");
			}
			expected = u.cashPassword;
		} else {
			return fail("参数错误");
		}
		String password = c.param("password");
		if (password.isEmpty() || !password.equals(expected)) {
			return fail("密码错误");
		}
		return ok("密码正确");
	}

	/**
	 * Binds (or replaces) the user's bank card. Without a withdrawal password yet, cashPwd (six
	 * digits) becomes it. A user without a real name gets the card holder's name as real name.
	 */
	JSONObject bindBank(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		String holder = c.param("cardUsername");
		String bank = c.param("openingBank");
		String idCode = c.param("userIdcode");
		String number = c.param("bankCardnumber").replace(" ", "");
		if (holder.isEmpty()) {
			return fail("请输入姓名");
		}
		if (!u.realName.isEmpty() && !u.realName.equals(holder)) {
			return fail("持卡人须与实名一致");
		}
		if (idCode.length() != 18) {
			return fail("身份证号有误");
		}
		if (bankIcon(bank) == null) {
			return fail("请选择开户银行");
		}
		if (!number.matches("\\d{16}|\\d{19}")) {
			return fail("银行卡号有误");
		}
		if (u.cashPassword.isEmpty()) {
			String pwd = c.param("cashPwd");
			if (!pwd.matches("\\d{6}")) {
				return code(NO_CASH_PASSWORD, "请设置六位数字提现密码");
			}
			u.cashPassword = pwd;
		}
		JSONObject card = new JSONObject(true);
		card.put("cardUsername", holder);
		card.put("userIdcode", idCode);
		card.put("openingBank", bank);
		card.put("bankCardnumber", number);
		u.bankCard = card;
		if (u.realName.isEmpty()) {
			u.realName = holder;
		}
		return ok("绑定成功");
	}

	/** A withdrawal request: takes the amount off the balance; it waits for review. */
	JSONObject getCash(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (u.bankCard == null) {
			return fail("请先绑定银行卡");
		}
		if (u.cashPassword.isEmpty() || !u.cashPassword.equals(c.param("password"))) {
			return fail("提现密码错误");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(c.param("amount"));
		} catch (NumberFormatException e) {
			return fail("提现金额有误");
		}
		if (amount.signum() <= 0 || amount.scale() > 2) {
			return fail("提现金额有误");
		}
		Wallet w = wallet(u.userId);
		if (amount.compareTo(w.usable) > 0) {
			return fail("提现金额超过可提现余额");
		}
		w.usable = w.usable.subtract(amount);
		JSONObject r = new JSONObject(true);
		r.put("id", String.valueOf(nextCashId++));
		r.put("amount", money(amount));
		r.put("createTime", now());
		r.put("auditTime", "");
		r.put("state", WAITING);
		w.cash.add(r);
		addDetail(w, EXPENSE, amount, "提现");
		return ok("提现申请已提交");
	}

	/** The user's withdrawal requests in one state, newest first; start counts from 1 (0 = 1). */
	JSONObject getCashList(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		String state = c.param("type");
		List<JSONObject> found = new ArrayList<JSONObject>();
		List<JSONObject> cash = wallet(u.userId).cash;
		for (int i = cash.size() - 1; i >= 0; i--) {
			if (state.equals(cash.get(i).getString("state"))) {
				found.add(cash.get(i));
			}
		}
		int start = Math.max(c.intParam("start", 0) - 1, 0);
		JSONObject o = ok("");
		o.put("takeCashAudits", Answers.pickAll(Answers.page(found, start, PAGE_SIZE), "amount",
				"createTime", "auditTime"));
		return o;
	}

	/** Account entries of a type ("" or "0": all), newest first; none on the first page answers "0". */
	JSONObject accountDetails(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		String type = c.param("type");
		boolean all = type.isEmpty() || "0".equals(type);
		List<JSONObject> found = new ArrayList<JSONObject>();
		List<JSONObject> details = wallet(u.userId).details;
		for (int i = details.size() - 1; i >= 0; i--) {
			if (all || type.equals(details.get(i).getString("type"))) {
				found.add(details.get(i));
			}
		}
		int start = Math.max(c.intParam("start", 0) - 1, 0);
		List<JSONObject> page = Answers.page(found, start, PAGE_SIZE);
		if (page.isEmpty() && start == 0) {
			return fail("暂无记录");
		}
		JSONObject o = ok("");
		o.put("userAccountDetails", Answers.pickAll(page, "type", "amount", "usableAmount", "msg",
				"createTime"));
		return o;
	}

	/** The kinds of account entries the detail screen filters by (id sent back as "type"). */
	JSONObject kinds() {
		JSONObject o = ok("");
		JSONArray list = new JSONArray();
		String[][] kinds = { { "0", "全部" }, { INCOME, "收入" }, { EXPENSE, "提现" } };
		for (String[] k : kinds) {
			JSONObject kind = new JSONObject(true);
			kind.put("id", k[0]);
			kind.put("name", k[1]);
			list.add(kind);
		}
		o.put("cashList", list);
		return o;
	}

	// ---- test calls ----

	/** userId, amount, msg: money the user earned. */
	JSONObject testIncome(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		Wallet w = wallet(u.userId);
		BigDecimal amount = new BigDecimal(c.param("amount"));
		w.usable = w.usable.add(amount);
		addDetail(w, INCOME, amount, c.param("msg"));
		u.unseenMoney++;
		return ok("");
	}

	/** userId, password: the withdrawal password as the account screens set it. */
	JSONObject testCashPassword(Call c) {
		Store.User u = store.userById(c.param("userId"));
		if (u == null) {
			return fail("用户不存在");
		}
		u.cashPassword = c.param("password");
		return ok("");
	}

	/** userId, state ("3" paid, "2" refused): reviews all the user's waiting requests. */
	JSONObject testReview(Call c) {
		Store.User u = store.userById(c.param("userId"));
		String state = c.param("state");
		if (u == null || !(PAID.equals(state) || REFUSED.equals(state))) {
			return fail("参数错误");
		}
		Wallet w = wallet(u.userId);
		for (JSONObject r : w.cash) {
			if (WAITING.equals(r.getString("state"))) {
				r.put("state", state);
				r.put("auditTime", now());
				if (REFUSED.equals(state)) {
					BigDecimal amount = new BigDecimal(r.getString("amount"));
					w.usable = w.usable.add(amount);
					addDetail(w, INCOME, amount, "提现退回");
				}
			}
		}
		return ok("");
	}
}
