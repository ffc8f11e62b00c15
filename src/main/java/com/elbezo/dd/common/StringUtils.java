/*
 * Holds precompiled patterns for input checks, and every pattern check uses matches(), so the
 * whole string must fit; isEmpty, isNotChinese and isInvalidNameLength return true for null, the
 * other checks false.
 */
package com.elbezo.dd.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * 字符串判断与校验。
 */
public class StringUtils {

	/**
	 * Case-sensitive: only lowercase http or https is accepted, with no whitespace anywhere after
	 * the scheme.
	 */
	private static final Pattern URL = Pattern.compile("^https?://\\S+$");
	private static final Pattern LETTERS_DIGITS = Pattern.compile("^[A-Za-z0-9]+$");
	private static final Pattern NAME_CHARS = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");
	private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+$");
	/**
	 * Because matches() needs the whole string, the .* on both sides lets a digit anywhere pass,
	 * e.g. "ab3c".
	 */
	private static final Pattern DIGIT = Pattern.compile(".*\\d.*");

	public static boolean isEmpty(String str) {
		// Whitespace-only strings such as "  " count as empty.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** 是否为 http/https 地址 */
	public static boolean isUrl(String str) {
		return str != null && URL.matcher(str).matches();
	}

	/** 密码只能由字母和数字组成 */
	public static boolean isValidPassword(String str) {
		return str != null && LETTERS_DIGITS.matcher(str).matches();
	}

	/** 只含汉字、字母、数字和下划线 */
	public static boolean hasNoSpecialChars(String str) {
		return str != null && NAME_CHARS.matcher(str).matches();
	}

	/** 含有非汉字字符 */
	public static boolean isNotChinese(String str) {
		// The empty string also counts as not Chinese, since the pattern needs at least one
		// character.
		return str == null || !CHINESE.matcher(str).matches();
	}

	public static boolean containsDigit(String str) {
		return str != null && DIGIT.matcher(str).matches();
	}

	/** 姓名长度不在 2 到 15 个字之间 */
	public static boolean isInvalidNameLength(String str) {
		return str == null || str.length() < 2 || str.length() > 15;
	}

	/** URL 编码（UTF-8） */
	public static String escape(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
}
