/*
 * Sends a GET through Volley and hands the raw body bytes, unchanged, to the listener.
 */
package com.elbezo.dd.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * GET 请求，原样返回响应字节（用于下载图片等文件）。
 */
public class ByteArrayRequest extends Request<byte[]> {

	private final Response.Listener<byte[]> listener;

	public ByteArrayRequest(String url, Response.Listener<byte[]> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		// Cache headers are parsed so Volley may store the bytes by URL, since caching is left on
		// for this request.
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		// listener is called without a null check, so the constructor must be given a non-null
		// one.
		listener.onResponse(response);
	}
}
