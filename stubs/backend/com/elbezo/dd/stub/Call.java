package com.elbezo.dd.stub;

import java.util.Collections;
import java.util.Map;

/** A request to the backend stand-in: the path, the host asked for, and the form/query parameters. */
public final class Call {

	public final String host;
	public final String path;
	private final Map<String, String> params;

	Call(String host, String path, Map<String, String> params) {
		this.host = host;
		this.path = path;
		this.params = params;
	}

	/** The parameter's value, trimmed; "" when absent. */
	public String param(String name) {
		String value = params.get(name);
		return value == null ? "" : value.trim();
	}

	public int intParam(String name, int fallback) {
		try {
			return Integer.parseInt(param(name));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public Map<String, String> params() {
		return Collections.unmodifiableMap(params);
	}

	@Override
	public String toString() {
		return host + path + " " + params;
	}
}
