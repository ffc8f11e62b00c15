package com.elbezo.dd.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Helpers that build the stand-in's JSON answers. */
public final class Answers {

	private Answers() {
	}

	/** {"resultCode":"1","resultMsg":msg}, ordered, ready for more fields. */
	public static JSONObject ok(String msg) {
		JSONObject o = new JSONObject(true);
		o.put("resultCode", "1");
		o.put("resultMsg", msg);
		return o;
	}

	/** {"resultCode":"0","resultMsg":msg}. */
	public static JSONObject fail(String msg) {
		return code("0", msg);
	}

	public static JSONObject code(String resultCode, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("resultCode", resultCode);
		o.put("resultMsg", msg);
		return o;
	}

	/** A copy of the given fields of a record (missing ones as ""). */
	public static JSONObject pick(JSONObject record, String... fields) {
		JSONObject o = new JSONObject(true);
		for (String f : fields) {
			Object v = record.get(f);
			o.put(f, v == null ? "" : v);
		}
		return o;
	}

	/** pick() over each record of a list. */
	public static JSONArray pickAll(Iterable<?> records, String... fields) {
		JSONArray out = new JSONArray();
		for (Object r : records) {
			out.add(pick((JSONObject) r, fields));
		}
		return out;
	}

	/** The page [start, start + size) of a list. */
	public static <T> java.util.List<T> page(java.util.List<T> list, int start, int size) {
		int from = Math.max(0, Math.min(start, list.size()));
		int to = Math.min(list.size(), from + size);
		return new java.util.ArrayList<T>(list.subList(from, to));
	}
}
