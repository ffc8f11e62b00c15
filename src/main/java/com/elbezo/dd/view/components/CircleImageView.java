/*
 * Network image view that draws its picture clipped to the largest circle centred in it. onDraw
 * rebuilds the circle path on each draw, clips the canvas to it around the normal draw and then
 * restores the canvas. It draws nothing while the view has zero width or height.
 */
package com.elbezo.dd.view.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆形网络头像：NetworkImageView 的内容被裁成内切圆显示
 */
public class CircleImageView extends NetworkImageView {

	private final Path clipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		clipPath.reset();
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
