package com.elbezo.dd.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's data, all in memory: the users it registered, the SMS codes it "sent",
 * the push clients bound to users, and the catalogue read from seed.json. Callers hold the
 * BackendStub lock while they use it.
 */
public final class Store {

	/** How long an SMS code stays valid. */
	static final long SMS_VALID_MILLIS = 10 * 60 * 1000L;

	/** A registered user. */
	public static final class User {
		public final String userId;
		public String mobile;
		public String password;
		public String nickName;
		public String headIcon = "";
		public String job = "";
		public String level = "1";
		public String userLevel = "0";
		public String honor = "";
		public String recommendedCode;
		/** The recommendedCode of the user who recommended this one, or "". */
		public String referrerCode = "";
		public String token = "";
		/** The real name ("" when not set): set by the account and bank-card paths, read by isrealname. */
		public String realName = "";
		/** The withdrawal password ("" when not set): set by userReward/updateMoneyPassword.modi. */
		public String cashPassword = "";
		/**
		 * The bound bank card (cardUsername, userIdcode, openingBank, bankCardnumber), or null: set
		 * by cash/bindBank.modi; a user's "flag" (card bound) is bankCard != null.
		 */
		public JSONObject bankCard;
		public String clientId = "";
		public final long registeredAt = System.currentTimeMillis();
		/** Users this one follows / who follow this one (userIds). */
		public final List<String> focus = new ArrayList<String>();
		public final List<String> fans = new ArrayList<String>();
		/** Fans, messages and wallet records the user has not looked at yet. */
		public int unseenFans;
		public int unreadMessages;
		public int unseenMoney;
		/** When the user last looked at the found page; pools added later count as new. */
		public long foundSeenAt = registeredAt;

		User(String userId) {
			this.userId = userId;
		}
	}

	/** An SMS code that "sending" made. */
	public static final class SmsCode {
		public final String id;
		public final String mobile;
		public final String type;
		public final String code;
		public final long sentAt = System.currentTimeMillis();

		SmsCode(String id, String mobile, String type, String code) {
			this.id = id;
			this.mobile = mobile;
			this.type = type;
			this.code = code;
		}

		boolean isValid() {
			return System.currentTimeMillis() - sentAt < SMS_VALID_MILLIS;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private int nextUserId = 10001;
	private int nextSmsId = 1;

	final Map<String, User> usersById = new LinkedHashMap<String, User>();
	final Map<String, User> usersByMobile = new LinkedHashMap<String, User>();
	/** Latest code per mobile and SMS type ("mobile|type"), and the latest per mobile. */
	final Map<String, SmsCode> smsByMobileType = new LinkedHashMap<String, SmsCode>();
	final Map<String, SmsCode> smsByMobile = new LinkedHashMap<String, SmsCode>();
	/** The scheme ("http" or "https") of the latest call to each path. */
	final Map<String, String> schemeByPath = new LinkedHashMap<String, String>();
	/** Push client ids bound to users (clientId -> userId). */
	final Map<String, String> pushClients = new LinkedHashMap<String, String>();

	/**
	 * Orders (orderId -> record with at least orderId, userId, amount (yuan, "12.50"), subject and
	 * status: "1" waiting for payment). Filled by the order paths; read by the pay paths.
	 */
	final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();

	/** The catalogue (seed.json). */
	final JSONObject seed;

	Store(File seedFile) throws IOException {
		String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
		seed = JSON.parseObject(text, Feature.OrderedField);
	}

	// ---- users ----

	User addUser(String mobile, String password, String nickName) {
		User u = new User(String.valueOf(nextUserId++));
		u.mobile = mobile;
		u.password = password;
		u.nickName = nickName;
		u.recommendedCode = newRecommendedCode();
		usersById.put(u.userId, u);
		usersByMobile.put(mobile, u);
		return u;
	}

	User userByMobile(String mobile) {
		return usersByMobile.get(mobile);
	}

	User userById(String userId) {
		return usersById.get(userId);
	}

	User userByRecommendedCode(String code) {
		for (User u : usersById.values()) {
			if (u.recommendedCode.equalsIgnoreCase(code)) {
				return u;
			}
		}
		return null;
	}

	String newToken() {
		return hex(16);
	}

	String randomHex(int bytes) {
		return hex(bytes);
	}

	private String newRecommendedCode() {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		while (true) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				sb.append(chars.charAt(random.nextInt(chars.length())));
			}
			if (userByRecommendedCode(sb.toString()) == null) {
				return sb.toString();
			}
		}
	}

	// ---- SMS ----

	SmsCode sendSms(String mobile, String type) {
		String code = String.format("%06d", random.nextInt(1000000));
		SmsCode sms = new SmsCode(String.valueOf(nextSmsId++), mobile, type, code);
		smsByMobileType.put(mobile + "|" + type, sms);
		smsByMobile.put(mobile, sms);
		return sms;
	}

	/**
	 * Whether content is a valid code sent to mobile: the latest of the given SMS type (any type
	 * when type is empty), and the one with the given id when smsId is not empty.
	 */
	boolean checkSms(String mobile, String content, String type, String smsId) {
		SmsCode sms = type.isEmpty() ? smsByMobile.get(mobile) : smsByMobileType.get(mobile + "|" + type);
		if (sms == null && !type.isEmpty()) {
			sms = smsByMobile.get(mobile);
		}
		return sms != null && sms.isValid() && sms.code.equals(content)
				&& (smsId.isEmpty() || sms.id.equals(smsId));
	}

	// ---- catalogue ----

	String imagePath() {
		return seed.getString("imagePath");
	}

	JSONArray shops() {
		return seed.getJSONArray("shops");
	}

	JSONObject shop(String shopId) {
		return byField(shops(), "shopId", shopId);
	}

	JSONArray couponPools() {
		return seed.getJSONArray("couponPools");
	}

	JSONObject couponPool(String id) {
		return byField(couponPools(), "id", id);
	}

	JSONArray products() {
		return seed.getJSONArray("products");
	}

	static JSONObject byField(JSONArray list, String field, String value) {
		for (int i = 0; i < list.size(); i++) {
			JSONObject o = list.getJSONObject(i);
			if (value.equals(o.getString(field))) {
				return o;
			}
		}
		return null;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
