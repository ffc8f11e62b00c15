/*
 * Writes a bitmap as a PNG file named image.png in a dd folder under external storage, replacing
 * any earlier file with that name, and returns its absolute path.
 */
package com.elbezo.dd.helper;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

//截图保存到手机上
public class ImageSaver {

	public static String saveBitmap(Bitmap bitmap) {
		File file = null;
		try {
			file = new File(getStoragePath() + "image.png");// 创建文件
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			}

			try {
				// Quality 100 is passed, which the lossless PNG format ignores.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			if (bitmap != null) {
				// The bitmap is recycled after saving, so callers must not draw it again.
				bitmap.recycle();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	public static String getStoragePath() throws IOException {
		// 创建文件夹
		File sdcardDir = Environment.getExternalStorageDirectory();
		String path = sdcardDir.getPath() + "/dd/";
		File path1 = new File(path);
		// mkdirs also creates any missing parent folders along the path.
		if (!path1.exists()) {
			path1.mkdirs();
		}
		return path;
	}
}
