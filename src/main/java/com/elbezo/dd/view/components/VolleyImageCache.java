package com.elbezo.dd.view.components;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Shared in-memory picture cache for Volley's ImageLoader, holding up to an eighth of the
 * process's memory; the least recently used pictures go first.
 */
public class VolleyImageCache implements ImageLoader.ImageCache {

	private static VolleyImageCache instance;
	private final LruCache<String, Bitmap> mCache;

	private VolleyImageCache() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
	}

	public static synchronized VolleyImageCache getInstance() {
		if (instance == null) {
			instance = new VolleyImageCache();
		}
		return instance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
