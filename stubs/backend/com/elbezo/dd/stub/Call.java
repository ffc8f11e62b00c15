package com.elbezo.dd.stub;

import java.util.Collections;
import java.util.Map;

/** A request to the backend stand-in: the path, the host asked for, and the form/query parameters. */
public final class Call {

	public final String host;
	public final String path;
	private final Map<String, String> params;
	/** The file parts of a multipart upload, by part name (empty for other calls). */
	private final Map<String, byte[]> files;

	Call(String host, String path, Map<String, String> params) {
		this(host, path, params, Collections.<String, byte[]>emptyMap());
	}

	Call(String host, String path, Map<String, String> params, Map<String, byte[]> files) {
		this.host = host;
		this.path = path;
		this.params = params;
		this.files = files;
	}

	/** The uploaded file part's bytes, or null. */
	public byte[] file(String name) {
		return files.get(name);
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
