/*
 * A process-wide LRU bitmap cache keyed by URL that serves Volley's ImageLoader. getImageCache
 * builds the single instance on first use, and the least recently used entries are evicted once
 * the total byte size passes an eighth of the maximum heap.
 */
package com.elbezo.dd.view.components;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader 共用的内存图片缓存（按字节数限制大小）。
 */
public class ImageCacheProvider extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	private static ImageCacheProvider imageCache;

	private ImageCacheProvider(int maxSize) {
		super(maxSize);
	}

	public static synchronized ImageCacheProvider getImageCache() {
		if (imageCache == null) {
			imageCache = new ImageCacheProvider((int) (Runtime.getRuntime().maxMemory() / 8));
		}
		return imageCache;
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// Counted in bytes, the same unit as the maxMemory-based limit.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
