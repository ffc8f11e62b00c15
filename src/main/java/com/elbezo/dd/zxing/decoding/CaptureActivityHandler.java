/*
 * Runs the scan loop between the main thread and its own decode thread. The constructor starts
 * that thread and the preview. It sets state to SUCCESS so that restartPreviewAndDecode asks for
 * the first frame. CameraManager sends each frame as DECODE to DecodeHandler, which decodes it and
 * answers this handler with DECODE_SUCCEEDED or DECODE_FAILED. state gates the loop: PREVIEW while
 * scanning, SUCCESS from a result until RESTART_PREVIEW, and DONE after quit, when late results
 * are dropped. The CameraManager is fetched from activity.initNotificationManager() on every use
 * and may be null.
 */
package com.elbezo.dd.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.elbezo.dd.view.CaptureActivity;
import com.elbezo.dd.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * 扫码界面的主线程 Handler：驱动"取一帧预览 → 后台线程解码 → 成功交给界面 / 失败再取一帧"的循环。
 * <p>
 * 消息（what）：
 * <ul>
 * <li>{@link #DECODE_SUCCEEDED}：obj 为 zxing 的 {@link Result}，data 里可带 {@link #BARCODE_BITMAP}
 * 缩略图；交给 CaptureActivity.handleDecode(Result, Bitmap)。</li>
 * <li>{@link #DECODE_FAILED}：再取一帧预览去解码。</li>
 * <li>{@link #RESTART_PREVIEW}（8）：CaptureActivity.restartPreviewAfterDelay 发来，重新开始扫描。</li>
 * <li>{@link #AUTO_FOCUS}：对焦完成后再次请求对焦。</li>
 * </ul>
 */
public final class CaptureActivityHandler extends Handler {

	public static final int AUTO_FOCUS = 1;
	/**
	 * DECODE and QUIT are handled by DecodeHandler on the decode thread. The other codes are
	 * handled here on the main thread.
	 */
	public static final int DECODE = 2;
	public static final int DECODE_SUCCEEDED = 3;
	public static final int DECODE_FAILED = 4;
	public static final int QUIT = 7;
	public static final int RESTART_PREVIEW = 8;

	/** DECODE_SUCCEEDED 消息 data 中缩略图的键 */
	public static final String BARCODE_BITMAP = "barcode_bitmap";

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final HandlerThread decodeThread;
	private final DecodeHandler decodeHandler;
	private State state;

	/**
	 * 创建后立即开始预览和扫描
	 *
	 * @param decodeFormats 要识别的码制，null 时识别二维码和常见一维码
	 * @param characterSet 文字编码，可为 null
	 */
	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		// Tying the handler to the main looper means replies from the decode thread always run on
		// the UI thread.
		super(Looper.getMainLooper());
		this.activity = activity;
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), buildHints(decodeFormats, characterSet));
		// SUCCESS is set first only so the guard in restartPreviewAndDecode lets the first scan
		// start.
		state = State.SUCCESS;
		CameraManager cameraManager = activity.initNotificationManager();
		if (cameraManager != null) {
			cameraManager.startPreview();
		}
		restartPreviewAndDecode();
	}

	private Map<DecodeHintType, Object> buildHints(Collection<BarcodeFormat> formats, String characterSet) {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// A null or empty format list falls back to eight formats: QR, Data Matrix, EAN-13, EAN-8,
		// UPC-A, UPC-E, Code 128 and Code 39.
		if (formats == null || formats.isEmpty()) {
			formats = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13,
					BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128,
					BarcodeFormat.CODE_39);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		return hints;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case AUTO_FOCUS:
			// 只在扫描中持续对焦
			if (state == State.PREVIEW) {
				CameraManager cameraManager = activity.initNotificationManager();
				if (cameraManager != null) {
					cameraManager.requestAutoFocus(this, AUTO_FOCUS);
				}
			}
			break;
		case RESTART_PREVIEW:
			// This does nothing unless state is SUCCESS, so a repeated or early restart has no
			// effect.
			restartPreviewAndDecode();
			break;
		case DECODE_SUCCEEDED:
			if (state == State.DONE) {
				break;
			}
			// SUCCESS stops asking for frames. Scanning resumes only on RESTART_PREVIEW.
			state = State.SUCCESS;
			Bundle bundle = message.peekData();
			// peekData returns null instead of creating a bundle when the message carries none.
			Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(BARCODE_BITMAP);
			activity.handleDecode((Result) message.obj, barcode);
			break;
		case DECODE_FAILED:
			// 这一帧没认出来，接着取下一帧
			if (state == State.DONE) {
				break;
			}
			// State goes back to PREVIEW so auto-focus messages keep refocusing while the next
			// frame is tried.
			state = State.PREVIEW;
			requestFrame();
			break;
		default:
			break;
		}
	}

	/**
	 * 停止扫描：停预览、结束解码线程、丢弃尚未处理的结果
	 */
	public void quit() {
		// DONE is set first, so any message handled from here on is ignored.
		state = State.DONE;
		CameraManager cameraManager = activity.initNotificationManager();
		if (cameraManager != null) {
			cameraManager.stopPreview();
		}
		// QUIT stops the decode looper. The join waits at most 500 ms, so a decode still running
		// may post later, and the DONE checks drop that reply.
		decodeHandler.sendEmptyMessage(QUIT);
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// The interrupt flag is restored for the caller.
			Thread.currentThread().interrupt();
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(AUTO_FOCUS);
		removeMessages(RESTART_PREVIEW);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			requestFrame();
			CameraManager cameraManager = activity.initNotificationManager();
			if (cameraManager != null) {
				cameraManager.requestAutoFocus(this, AUTO_FOCUS);
			}
			activity.drawViewfinder();
		}
	}

	private void requestFrame() {
		CameraManager cameraManager = activity.initNotificationManager();
		if (cameraManager != null) {
			// Frames are sent straight to decodeHandler, so decoding never runs on the main
			// thread.
			cameraManager.requestPreviewFrame(decodeHandler, DECODE);
		}
	}

	/**
	 * 解码线程上的 Handler：收到 DECODE（obj=预览帧，arg1=宽，arg2=高）后解码，
	 * 把 DECODE_SUCCEEDED 或 DECODE_FAILED 发回主线程。
	 */
	private final class DecodeHandler extends Handler {
		/**
		 * The reader is used only on the decode thread and is reset after every frame.
		 */
		private final MultiFormatReader reader = new MultiFormatReader();

		DecodeHandler(Looper looper, Map<DecodeHintType, Object> hints) {
			super(looper);
			reader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			if (message.what == DECODE) {
				decode((byte[]) message.obj, message.arg1, message.arg2);
			} else if (message.what == QUIT) {
				Looper looper = Looper.myLooper();
				if (looper != null) {
					looper.quit();
				}
			}
		}

		private void decode(byte[] data, int width, int height) {
			CameraManager cameraManager = activity.initNotificationManager();
			Result rawResult = null;
			PlanarYUVLuminanceSource source = null;
			// A missing camera manager or missing frame data counts as a failed frame, so the loop
			// asks for another frame.
			if (cameraManager != null && data != null) {
				try {
					source = cameraManager.buildLuminanceSource(data, width, height);
					rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				} catch (ReaderException e) {
					rawResult = null;
				} catch (RuntimeException e) {
					rawResult = null;
				} finally {
					reader.reset();
				}
			}
			Handler main = CaptureActivityHandler.this;
			if (rawResult != null) {
				Message message = Message.obtain(main, DECODE_SUCCEEDED, rawResult);
				Bundle bundle = new Bundle();
				// source is never null here, because a result is only possible after it was built.
				bundle.putParcelable(BARCODE_BITMAP, toBitmap(source));
				message.setData(bundle);
				message.sendToTarget();
			} else {
				Message.obtain(main, DECODE_FAILED).sendToTarget();
			}
		}

		/** 取景区域的灰度缩略图 */
		private Bitmap toBitmap(PlanarYUVLuminanceSource source) {
			// The grey pixels are taken from the cropped area at the thumbnail scale of
			// PlanarYUVLuminanceSource.
			int[] pixels = source.renderThumbnail();
			int width = source.getThumbnailWidth();
			int height = source.getThumbnailHeight();
			return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
		}
	}
}
