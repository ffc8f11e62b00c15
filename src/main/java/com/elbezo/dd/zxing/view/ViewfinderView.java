/*
 * Paints the scanner overlay from the CameraManager's framing rectangle, converted from screen to
 * view coordinates. It draws a mask in four bands around the box, eight bars forming the corners
 * and a moving laser bar. Nothing is drawn until setCameraManager supplies a manager. Each onDraw
 * moves the laser and schedules a redraw of only the box area. drawViewfinder sets laserTop to -1,
 * which the next onDraw treats as outside the box and moves to the top.
 */
package com.elbezo.dd.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.elbezo.dd.R;
import com.elbezo.dd.zxing.camera.CameraManager;

/**
 * 盖在相机预览上的取景框：框外半透明遮罩，框的四角描边，框内一条上下往复的扫描线。
 * 取景框位置来自 CameraManager.getFramingRect()。
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 20L;
	/** 扫描线每帧移动的像素 */
	private static final int LASER_STEP = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int frameColor;
	private final int laserColor;
	private final int cornerLength;
	private final int cornerWidth;
	private final int laserHeight;

	private CameraManager cameraManager;
	/**
	 * -1 means the laser has not started yet.
	 */
	private int laserTop = -1;

	public ViewfinderView(Context context) {
		this(context, null);
	}

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		frameColor = getResources().getColor(R.color.viewfinder_frame);
		laserColor = getResources().getColor(R.color.viewfinder_laser);
		float density = getResources().getDisplayMetrics().density;
		cornerLength = (int) (18 * density);
		// Corner and laser thickness are kept at 2 px or more on low-density screens.
		cornerWidth = Math.max(2, (int) (4 * density));
		laserHeight = Math.max(2, (int) (2 * density));
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
		invalidate();
	}

	/**
	 * 重新开始扫描时调用：扫描线回到顶部并重绘
	 */
	public void drawViewfinder() {
		laserTop = -1;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		if (frame == null) {
			return;
		}
		// 取景框在屏幕坐标里，换成本视图坐标
		int[] location = new int[2];
		// The framing rect is in screen coordinates, and this view may not start at the screen
		// origin.
		getLocationOnScreen(location);
		Rect box = new Rect(frame);
		box.offset(-location[0], -location[1]);

		int width = getWidth();
		int height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
		// The mask has four bands: full width above the box, beside the box on the left and right,
		// and full width below it. The bands never overlap, so the translucent mask is even.
		canvas.drawRect(0, 0, width, box.top, paint);
		canvas.drawRect(0, box.top, box.left, box.bottom, paint);
		canvas.drawRect(box.right, box.top, width, box.bottom, paint);
		canvas.drawRect(0, box.bottom, width, height, paint);

		paint.setColor(frameColor);
		// 四个角
		canvas.drawRect(box.left, box.top, box.left + cornerLength, box.top + cornerWidth, paint);
		canvas.drawRect(box.left, box.top, box.left + cornerWidth, box.top + cornerLength, paint);
		canvas.drawRect(box.right - cornerLength, box.top, box.right, box.top + cornerWidth, paint);
		canvas.drawRect(box.right - cornerWidth, box.top, box.right, box.top + cornerLength, paint);
		canvas.drawRect(box.left, box.bottom - cornerWidth, box.left + cornerLength, box.bottom, paint);
		canvas.drawRect(box.left, box.bottom - cornerLength, box.left + cornerWidth, box.bottom, paint);
		canvas.drawRect(box.right - cornerLength, box.bottom - cornerWidth, box.right, box.bottom, paint);
		canvas.drawRect(box.right - cornerWidth, box.bottom - cornerLength, box.right, box.bottom, paint);

		// 扫描线
		if (laserTop < box.top || laserTop > box.bottom - laserHeight) {
			laserTop = box.top;
		} else {
			laserTop += LASER_STEP;
		}
		paint.setColor(laserColor);
		// The laser is inset by cornerWidth on both sides so it runs between the vertical corner
		// bars.
		canvas.drawRect(box.left + cornerWidth, laserTop, box.right - cornerWidth, laserTop + laserHeight, paint);

		// Only the box area is redrawn, after 20 ms, which limits the animation to about 50 frames
		// per second.
		postInvalidateDelayed(ANIMATION_DELAY, box.left, box.top, box.right, box.bottom);
	}
}
