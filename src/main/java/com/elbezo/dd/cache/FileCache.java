/*
 * Stores bitmaps as JPEG files in the image directory that StorageUtils resolves, and finds them
 * by name there; saveBitmap and findFile both build the path through StorageUtils.getImagePath.
 */
package com.elbezo.dd.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.elbezo.dd.storage.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 图片文件缓存，文件保存在 StorageUtils 的图片目录中。
 */
public class FileCache {

	/** @return 已缓存的文件；没有时为 null */
	public static File findFile(String name, Context context) throws FileNotFoundException {
		File file = new File(StorageUtils.getImagePath(name, context));
		return file.exists() ? file : null;
	}

	/** 把图片压缩为 JPEG 存入缓存，返回保存的文件 */
	public static File saveBitmap(Bitmap bitmap, Context context) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			// The file name is the current time in milliseconds plus ".jpg". The bitmap is
			// compressed in memory at quality 80 before StorageUtils writes the bytes, and any
			// IOException while saving yields null.
			String name = System.currentTimeMillis() + ".jpg";
			StorageUtils.saveImage(out.toByteArray(), name, context);
			return new File(StorageUtils.getImagePath(name, context));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
