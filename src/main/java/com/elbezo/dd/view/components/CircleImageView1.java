/*
 * Image view clipped to its inscribed circle, with an optional ring around it. When the view is
 * inflated from a layout, init reads the border width and color from the CircularImage attributes,
 * defaulting to no border and white, and sets up the stroke paint once. onDraw clips to the
 * circle, draws the image and restores the canvas, then strokes the ring on the unclipped canvas.
 */
package com.elbezo.dd.view.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elbezo.dd.R;

/**
 * 圆形头像，可带描边（属性 border_width / border_color）
 */
public class CircleImageView1 extends ImageView {

	private final Path clipPath = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderWidth = 0;
	private int borderColor = Color.WHITE;

	public CircleImageView1(Context context) {
		super(context);
		init(context, null);
	}

	public CircleImageView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImage);
			borderWidth = a.getDimensionPixelSize(R.styleable.CircularImage_border_width, 0);
			borderColor = a.getColor(R.styleable.CircularImage_border_color, Color.WHITE);
			a.recycle();
		}
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		float cx = w / 2f;
		float cy = h / 2f;
		float radius = Math.min(w, h) / 2f;
		clipPath.reset();
		clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		// Example: a 100 by 80 view with a 4 px border has radius 40, and the stroke is centred at
		// 38, so the ring covers 36 to 40.
		if (borderWidth > 0) {
			// 描边画在圆内侧，避免被视图边界截掉
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
