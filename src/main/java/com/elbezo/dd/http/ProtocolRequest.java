/*
 * Posts params as a form and turns the JSON reply into clazz through JsonParser. Volley builds the
 * body from getParams, calls parseNetworkResponse off the main thread, then calls deliverResponse
 * with the parsed object. Caching is off, so each call reaches the server.
 */
package com.elbezo.dd.http;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.elbezo.dd.http.parser.JsonParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 以表单 POST 参数请求接口，并把返回的 JSON 解析为指定的协议类。
 */
public class ProtocolRequest<T> extends Request<T> {

	private final Map<String, Object> params;
	private final Class<T> clazz;
	private final Response.Listener<T> listener;

	public ProtocolRequest(Context context, String url, Map<String, Object> params,
			Class<T> clazz, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.params = params;
		this.clazz = clazz;
		this.listener = listener;
		// The context is the tag, so a screen can cancel its pending requests with
		// cancelAll(context).
		setTag(context);
		setShouldCache(false);
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> form = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				Object value = entry.getValue();
				// Values go through String.valueOf, so 3 becomes "3". A null becomes an empty
				// string, so the field is still sent.
				form.put(entry.getKey(), value == null ? "" : String.valueOf(value));
			}
		}
		return form;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// JsonParser returns null for an empty or malformed body, and that becomes a
			// ParseError here.
			T result = JsonParser.parse(json, clazz);
			if (result == null) {
				return Response.error(new ParseError(response));
			}
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
