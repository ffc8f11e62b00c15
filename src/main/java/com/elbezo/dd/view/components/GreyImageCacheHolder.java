/*
 * Process-wide Volley image cache that stores each bitmap it is given in grey, so views loading
 * through it show grey pictures. getImageCache creates the single instance lazily under a lock.
 * The LRU is limited to a sixteenth of the heap limit, counted in bitmap bytes.
 */
package com.elbezo.dd.view.components;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.elbezo.dd.helper.LayoutUtils;

/**
 * 灰色图片缓存：放入的图片转为灰度后保存，用于已过期、已使用的优惠券。
 */
public class GreyImageCacheHolder implements ImageLoader.ImageCache {

	private static GreyImageCacheHolder instance;
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	public static synchronized GreyImageCacheHolder getImageCache() {
		if (instance == null) {
			instance = new GreyImageCacheHolder();
		}
		return instance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, LayoutUtils.toGrayscale(bitmap));
	}
}
