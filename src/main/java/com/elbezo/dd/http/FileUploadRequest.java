package com.elbezo.dd.http;

import android.content.Context;

import com.android.volley.Response;

import java.io.File;
import java.util.Map;

/**
 * Uploads a picture with form fields; see MultipartRequest for how the parts are built.
 */
public class FileUploadRequest<T> extends MultipartRequest<T> {

	public FileUploadRequest(Context context, String url, File file, Map<String, Object> params,
			Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(context, url, file, params, clazz, listener, errorListener);
	}
}
