/*
 * Turns server text into an object of the given class with fastjson, returning null on failure
 * instead of throwing.
 */
package com.elbezo.dd.http.parser;

import com.alibaba.fastjson.JSON;

/**
 * JSON 解析：把服务端返回的文本转换为协议对象。
 */
public class JsonParser {

	/**
	 * @return 解析出的对象；文本为空或不是合法 JSON 时返回 null
	 */
	public static <T> T parse(String json, Class<T> clazz) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return JSON.parseObject(json, clazz);
		} catch (Exception e) {
			return null;
		}
	}
}
