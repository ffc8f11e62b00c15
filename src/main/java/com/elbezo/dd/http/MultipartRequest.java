/*
 * Builds a multipart upload body for Volley, which asks getBodyContentType and getBody when
 * sending, then parseNetworkResponse and deliverResponse with the reply. The boundary field stays
 * fixed for the object's life and ties the header value to the separators in the body, so the two
 * agree. The whole body, file bytes included, is assembled in memory before it is sent.
 */
package com.elbezo.dd.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * POSTs multipart/form-data: each String-like entry of params as a text part, each File entry as
 * a file part under its key, and file (when no entry holds it) under "headIcon". Entries with an
 * empty key or a null value are left out. The JSON answer is parsed with fastjson into clazz.
 */
public class MultipartRequest<T> extends Request<T> {

	/** Part name used for file when params does not name it. */
	public static final String FILE_FIELD = "headIcon";

	private static final String CRLF = "\r\n";
	private static final int TIMEOUT_MS = 30000;

	private final File file;
	private final Map<String, Object> params;
	private final Class<T> clazz;
	private final Response.Listener<T> listener;
	/**
	 * A UUID without dashes gives 32 hex characters, which are unlikely to occur inside a part, so
	 * they can separate the parts.
	 */
	private final String boundary = "----dd" + UUID.randomUUID().toString().replace("-", "");

	public MultipartRequest(Context context, String url, File file, Map<String, Object> params,
			Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.file = file;
		this.params = params;
		this.clazz = clazz;
		this.listener = listener;
		// Tagging with the context lets callers cancel that screen's pending requests with the
		// queue's cancelAll(tag).
		setTag(context);
		setShouldCache(false);
		// An upload is not retried, so a slow answer cannot store the file twice.
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Set to true once a params entry holds a File equal to file, so that file is not sent
			// a second time. Example: params {"name":"Tom","pic":f} with file f gives a text part
			// name and a file part pic, and no headIcon part.
			boolean fileSent = false;
			if (params != null) {
				for (Map.Entry<String, Object> e : params.entrySet()) {
					String key = e.getKey();
					Object value = e.getValue();
					// A part needs a non-empty name, and a null value has nothing to write.
					if (key == null || key.length() == 0 || value == null) {
						continue;
					}
					if (value instanceof File) {
						writeFilePart(out, key, (File) value);
						// File.equals compares pathnames, so a different File object with the same
						// path also counts.
						fileSent |= value.equals(file);
					} else {
						writeTextPart(out, key, String.valueOf(value));
					}
				}
			}
			if (file != null && !fileSent) {
				writeFilePart(out, FILE_FIELD, file);
			}
			// The closing delimiter has two trailing dashes and must come last, even when no part
			// was written.
			write(out, "--" + boundary + "--" + CRLF);
		} catch (IOException e) {
			// An IOException, such as an unreadable file, leaves getBody as an unchecked
			// exception.
			throw new IllegalStateException("cannot build upload body", e);
		}
		return out.toByteArray();
	}

	private void writeTextPart(ByteArrayOutputStream out, String name, String value)
			throws IOException {
		write(out, "--" + boundary + CRLF);
		write(out, "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF);
		write(out, "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF);
		write(out, value);
		write(out, CRLF);
	}

	private void writeFilePart(ByteArrayOutputStream out, String name, File f) throws IOException {
		// Guessed from the extension, so "a.jpg" gives image/jpeg; an unknown extension falls back
		// to application/octet-stream below.
		String type = URLConnection.guessContentTypeFromName(f.getName());
		write(out, "--" + boundary + CRLF);
		write(out, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
				+ f.getName() + "\"" + CRLF);
		write(out, "Content-Type: " + (type != null ? type : "application/octet-stream") + CRLF
				+ CRLF);
		InputStream in = new FileInputStream(f);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		write(out, CRLF);
	}

	private static void write(ByteArrayOutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// fastjson maps JSON keys to the setters of clazz. A null result is treated as a parse
			// error, and any exception thrown here becomes one too.
			T result = JSON.parseObject(json, clazz);
			if (result == null) {
				return Response.error(new ParseError(response));
			}
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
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
