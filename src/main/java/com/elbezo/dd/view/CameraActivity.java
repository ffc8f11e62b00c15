package com.elbezo.dd.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets one picture for the caller, with no screen of its own. Extra "type": 5000 picks a picture
 * from the gallery, 6000 takes one with the camera. Ends with RESULT_OK and the picture's file
 * path in extra "image_path", or RESULT_CANCELED.
 */
public class CameraActivity extends Activity {

	public static final int TYPE_ALBUM = 5000;
	public static final int TYPE_CAMERA = 6000;
	public static final String EXTRA_IMAGE_PATH = "image_path";

	private static final int REQUEST_PICK = 1;
	private static final int REQUEST_CAPTURE = 2;
	private static final String STATE_OUTPUT = "output";

	/** Where the camera is asked to write the full-size picture. */
	private File outputFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Back from the camera after this activity was recreated: wait for the result.
			String saved = savedInstanceState.getString(STATE_OUTPUT);
			outputFile = saved == null ? null : new File(saved);
			return;
		}
		int type = getIntent().getIntExtra("type", TYPE_ALBUM);
		try {
			if (type == TYPE_CAMERA) {
				outputFile = new File(pictureDir(), "camera_" + System.currentTimeMillis() + ".jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
				try {
					startActivityForResult(intent, REQUEST_CAPTURE);
				} catch (ActivityNotFoundException e) {
					throw e;
				} catch (RuntimeException e) {
					// Newer systems refuse to hand a file Uri to another app: the camera's
					// thumbnail is used instead.
					outputFile = null;
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
							REQUEST_CAPTURE);
				}
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_PICK);
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可用的相机或相册", Toast.LENGTH_SHORT).show();
			finishWith(null);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outputFile != null) {
			outState.putString(STATE_OUTPUT, outputFile.getPath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;
		if (resultCode == RESULT_OK) {
			try {
				path = resolvePicture(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finishWith(path);
	}

	/**
	 * The picture's path: the Uri in the answer if there is one, else the file the camera was
	 * asked to write, else the camera's thumbnail saved to a file.
	 */
	private String resolvePicture(Intent data) throws Exception {
		Uri uri = data == null ? null : data.getData();
		if (uri != null) {
			return pathOf(uri);
		}
		if (outputFile != null && outputFile.length() > 0) {
			return outputFile.getPath();
		}
		Object thumb = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
		if (thumb instanceof Bitmap) {
			File file = new File(pictureDir(), "camera_" + System.currentTimeMillis() + ".jpg");
			OutputStream out = new FileOutputStream(file);
			try {
				((Bitmap) thumb).compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return file.getPath();
		}
		return null;
	}

	/** A file Uri gives its path; a content Uri its file column, or a copy in the cache. */
	private String pathOf(Uri uri) throws Exception {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).canRead()) {
					return path;
				}
			}
		} catch (Exception e) {
			// Providers without a file column are copied below.
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		InputStream in = getContentResolver().openInputStream(uri);
		if (in == null) {
			return null;
		}
		File copy = new File(pictureDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		OutputStream out;
		try {
			out = new FileOutputStream(copy);
		} catch (Exception e) {
			in.close();
			throw e;
		}
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		return copy.getPath();
	}

	private File pictureDir() {
		File dir = getExternalCacheDir();
		if (dir == null) {
			dir = getCacheDir();
		}
		dir.mkdirs();
		return dir;
	}

	private void finishWith(String path) {
		if (path != null) {
			Intent result = new Intent();
			result.putExtra(EXTRA_IMAGE_PATH, path);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
