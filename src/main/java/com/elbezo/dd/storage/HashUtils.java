package com.elbezo.dd.storage;

import java.security.MessageDigest;

/**
 * 由缓存键得到文件名：键的 MD5 十六进制串。
 */
public class HashUtils {

	public static String hash(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(key.hashCode());
		}
	}
}
