/*
 * Owns one Camera for scanning, used in this order: openCamera, startPreview, then repeated
 * requestPreviewFrame and requestAutoFocus, and finally stopPreview and closeCamera. Frames and
 * focus results are not returned. One-shot camera callbacks post them to a Handler given with each
 * request and then clear that handler, so a request yields at most one message. The screen size,
 * read once in the constructor, guides both the choice of preview size and the centred framing
 * rectangle. buildLuminanceSource scales that rectangle onto a frame to crop the part the decoder
 * reads.
 */
package com.elbezo.dd.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机管理：打开/关闭后置相机、开始/停止预览、取一帧预览数据、自动对焦，
 * 并给出屏幕中间的取景框区域（cropWidth × cropHeight）。
 * <p>
 * 设备没有相机或相机打不开时，openCamera 不抛异常，之后所有相机操作都什么也不做。
 * 竖屏使用：预览画面旋转 90 度显示，预览帧在解码前也要按同样方向旋转（见 buildLuminanceSource）。
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	private static final String TAG = "CameraManager";
	/** 自动对焦回调后，隔多久再发下一次对焦请求 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	private final Context context;
	private final int cropWidth;
	private final int cropHeight;
	/**
	 * The screen size is in pixels as read at construction and is not refreshed later.
	 */
	private final Point screenResolution;

	private Camera camera;
	/**
	 * previewSize is the preview size in use. It stays null if configuration failed, and then
	 * onPreviewFrame delivers nothing.
	 */
	private Point previewSize;
	private boolean previewing;
	private Rect framingRect;

	/**
	 * Each handler and message pair is set per request. It is cleared after one delivery and by
	 * stopPreview or closeCamera. A null handler means the callback is dropped.
	 */
	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera cam) {
			// The field is read once, so the null check and the send use the same handler.
			Handler handler = previewHandler;
			if (handler != null && data != null && previewSize != null) {
				// arg1 is the frame width, arg2 the height and obj the raw frame bytes.
				Message message = handler.obtainMessage(previewMessage, previewSize.x, previewSize.y, data);
				message.sendToTarget();
				previewHandler = null;
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera cam) {
			Handler handler = autoFocusHandler;
			if (handler != null) {
				Message message = handler.obtainMessage(autoFocusMessage, success);
				// The focus result arrives 1500 ms late, so a receiver that asks again on each
				// message focuses at most once every 1.5 s.
				handler.sendMessageDelayed(message, AUTO_FOCUS_INTERVAL_MS);
				autoFocusHandler = null;
			}
		}
	};

	/**
	 * @param cropWidth 取景框宽度（像素）
	 * @param cropHeight 取景框高度（像素）
	 */
	public CameraManager(Context context, int cropWidth, int cropHeight) {
		// The application context is kept when available, so the manager does not hold on to the
		// activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.cropWidth = cropWidth;
		this.cropHeight = cropHeight;
		DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
		screenResolution = new Point(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 打开相机并把预览输出到 holder。没有可用相机时直接返回。
	 *
	 * @throws IOException 预览输出设置失败
	 */
	public void openCamera(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			try {
				// Camera.open returns null when there is no back-facing camera and throws when the
				// camera cannot be opened. Both cases reach the return below.
				camera = Camera.open();
			} catch (RuntimeException e) {
				Log.w(TAG, "camera not available", e);
				camera = null;
			}
			if (camera == null) {
				return;
			}
			// Configuration runs only on the first open. Later calls only point the preview at the
			// new holder.
			configure(camera);
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// On failure the camera is released before the exception is rethrown, so no
			// half-opened camera is kept.
			closeCamera();
			throw e;
		}
	}

	private void configure(Camera cam) {
		try {
			Camera.Parameters parameters = cam.getParameters();
			previewSize = choosePreviewSize(parameters);
			if (previewSize != null) {
				parameters.setPreviewSize(previewSize.x, previewSize.y);
			}
			cam.setParameters(parameters);
			// The size is read back because the device may use a different size than the one
			// requested.
			Camera.Size actual = cam.getParameters().getPreviewSize();
			if (actual != null) {
				previewSize = new Point(actual.width, actual.height);
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "camera parameters rejected", e);
		}
		try {
			// The preview is turned 90 degrees for a portrait screen. buildLuminanceSource undoes
			// this for the frame data.
			cam.setDisplayOrientation(90);
		} catch (RuntimeException e) {
			Log.w(TAG, "display orientation not set", e);
		}
	}

	/** 选与屏幕（横向看）宽高比最接近、面积最接近的预览尺寸 */
	private Point choosePreviewSize(Camera.Parameters parameters) {
		// Scores each supported size by its long-to-short ratio difference times 4 plus its
		// relative area difference, and keeps the lowest. On a 1920x1080 screen, 1920x1080 scores
		// 0, 1280x720 scores 0.556 and 1600x1200 scores about 1.85.
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		int screenLong = Math.max(screenResolution.x, screenResolution.y);
		int screenShort = Math.min(screenResolution.x, screenResolution.y);
		if (sizes == null || sizes.isEmpty()) {
			// With no list of supported sizes, the current preview size is used, or null when
			// there is none.
			Camera.Size current = parameters.getPreviewSize();
			return current == null ? null : new Point(current.width, current.height);
		}
		float screenRatio = (float) screenLong / Math.max(1, screenShort);
		Camera.Size best = null;
		float bestScore = Float.MAX_VALUE;
		for (Camera.Size size : sizes) {
			int longSide = Math.max(size.width, size.height);
			int shortSide = Math.min(size.width, size.height);
			float ratioDiff = Math.abs((float) longSide / Math.max(1, shortSide) - screenRatio);
			float areaDiff = Math.abs((float) longSide * shortSide - (float) screenLong * screenShort)
					/ ((float) screenLong * screenShort);
			float score = ratioDiff * 4 + areaDiff;
			if (score < bestScore) {
				bestScore = score;
				best = size;
			}
		}
		return new Point(best.width, best.height);
	}

	/**
	 * 关闭相机，未打开时什么也不做
	 */
	public void closeCamera() {
		if (camera != null) {
			try {
				// stopPreview is called only if the preview was started. A failure there is
				// logged, and the camera is still released.
				if (previewing) {
					camera.stopPreview();
				}
			} catch (RuntimeException e) {
				Log.w(TAG, "stopPreview failed", e);
			}
			camera.release();
			camera = null;
			previewing = false;
			// The request handlers are cleared, so callbacks arriving after the close post
			// nothing.
			previewHandler = null;
			autoFocusHandler = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			try {
				camera.startPreview();
				previewing = true;
			} catch (RuntimeException e) {
				Log.w(TAG, "startPreview failed", e);
			}
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			try {
				// The one-shot callback is removed first, so a pending frame request does not fire
				// after stopping.
				camera.setOneShotPreviewCallback(null);
				camera.stopPreview();
			} catch (RuntimeException e) {
				Log.w(TAG, "stopPreview failed", e);
			}
			previewing = false;
		}
		// The handlers are cleared even when no preview was running.
		previewHandler = null;
		autoFocusHandler = null;
	}

	/**
	 * 取下一帧预览：数据到达时向 handler 发送 what=message、arg1=宽、arg2=高、obj=byte[] 的消息
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			// Only the next frame is delivered, so the caller must ask again for each frame.
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * 请求一次自动对焦，对焦完成后延时向 handler 发送 what=message 的消息
	 */
	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			autoFocusMessage = message;
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				// 不支持自动对焦的相机
				autoFocusHandler = null;
				Log.w(TAG, "autoFocus failed", e);
			}
		}
	}

	/**
	 * 屏幕坐标下的取景框：屏幕正中 cropWidth × cropHeight 的区域
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			// The box is capped to the screen and centred. For example, 600x600 on 1080x1920 gives
			// the rect from (240,660) to (840,1260).
			int width = Math.min(cropWidth, screenResolution.x);
			int height = Math.min(cropHeight, screenResolution.y);
			int left = (screenResolution.x - width) / 2;
			int top = (screenResolution.y - height) / 2;
			framingRect = new Rect(left, top, left + width, top + height);
		}
		return framingRect;
	}

	/**
	 * 取景框换算到（已转为竖向的）预览帧坐标
	 */
	private Rect getFramingRectInPreview(int frameWidth, int frameHeight) {
		Rect rect = new Rect(getFramingRect());
		// Screen coordinates are scaled by frame size over screen size, multiplying before
		// dividing to keep integer precision. For example, left 240 on a 1080-wide screen becomes
		// 160 in a 720-wide frame.
		rect.left = rect.left * frameWidth / screenResolution.x;
		rect.right = rect.right * frameWidth / screenResolution.x;
		rect.top = rect.top * frameHeight / screenResolution.y;
		rect.bottom = rect.bottom * frameHeight / screenResolution.y;
		return rect;
	}

	/**
	 * 由一帧预览数据（YUV，亮度平面在前）构造取景框区域的亮度源。
	 * 竖屏时先把亮度平面顺时针旋转 90 度，使其与屏幕方向一致。
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		boolean portrait = screenResolution.y > screenResolution.x;
		// Frames are rotated only on a portrait screen with a landscape frame. An already portrait
		// frame is used as it is.
		if (portrait && width > height) {
			// Only the width*height luminance bytes are rotated, and the chroma bytes are dropped.
			// Pixel (x,y) goes to row x, column height-1-y. For a 4x2 frame, (0,0) lands at index
			// 1, the top-right corner, which is a clockwise turn.
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - 1 - y] = data[y * width + x];
				}
			}
			data = rotated;
			int tmp = width;
			width = height;
			height = tmp;
		}
		Rect rect = getFramingRectInPreview(width, height);
		// The crop is clamped into the frame and kept at least 1x1, because
		// PlanarYUVLuminanceSource rejects a crop that does not fit the data.
		int left = Math.max(0, Math.min(rect.left, width - 1));
		int top = Math.max(0, Math.min(rect.top, height - 1));
		int cropW = Math.max(1, Math.min(rect.width(), width - left));
		int cropH = Math.max(1, Math.min(rect.height(), height - top));
		// The final false asks for no horizontal mirroring.
		return new PlanarYUVLuminanceSource(data, width, height, left, top, cropW, cropH, false);
	}
}
