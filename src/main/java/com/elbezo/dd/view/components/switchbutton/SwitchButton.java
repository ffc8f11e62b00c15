/*
 * Draws a two-state toggle as a rounded track with a white circular thumb, while CompoundButton
 * keeps the checked state itself. setChecked decides whether to animate. When the view is laid out
 * and shown, it posts animRunnable, which moves thumbPosition one step per frame toward the
 * current state and redraws; otherwise the thumb jumps straight to its end. onDraw reads
 * thumbPosition to pick both the track color and the thumb's place.
 */
package com.elbezo.dd.view.components.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态，圆形滑块在圆角轨道上滑到对应一侧。
 * 选中状态和监听沿用 CompoundButton（setChecked / isChecked / setOnCheckedChangeListener）。
 */
public class SwitchButton extends CompoundButton {

	private static final int COLOR_ON = Color.rgb(0x4c, 0xd9, 0x64);
	private static final int COLOR_OFF = Color.rgb(0xdd, 0xdd, 0xdd);
	/**
	 * Delay between animation steps. With a step of 0.15 the thumb crosses the whole track in 7
	 * steps (6 × 0.15 = 0.9, and the 7th clamps to 1), about 112 ms.
	 */
	private static final long ANIM_STEP = 16L;
	private static final float ANIM_DELTA = 0.15f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	/** 滑块位置：0 在左（关），1 在右（开） */
	private float thumbPosition;

	private final Runnable animRunnable = new Runnable() {
		@Override
		public void run() {
			// The target is read again on every step, so toggling mid-animation turns the thumb
			// back from wherever it is.
			float target = isChecked() ? 1f : 0f;
			if (thumbPosition < target) {
				thumbPosition = Math.min(target, thumbPosition + ANIM_DELTA);
			} else {
				thumbPosition = Math.max(target, thumbPosition - ANIM_DELTA);
			}
			invalidate();
			// The runnable reposts itself until the clamped position equals the target exactly.
			if (thumbPosition != target) {
				postDelayed(this, ANIM_STEP);
			}
		}
	};

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setClickable(true);
		// Removes the default check drawable, so only what onDraw paints is visible.
		setButtonDrawable(null);
		thumbPosition = isChecked() ? 1f : 0f;
	}

	@Override
	public void setChecked(boolean checked) {
		boolean changed = checked != isChecked();
		super.setChecked(checked);
		if (changed) {
			// Drops any pending step, so two runnables never advance the thumb at the same time.
			removeCallbacks(animRunnable);
			// Before layout or while hidden there is nothing to animate, so the thumb is set
			// straight to its end.
			if (getWidth() > 0 && isShown()) {
				post(animRunnable);
			} else {
				thumbPosition = checked ? 1f : 0f;
				invalidate();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Preferred size is 50×30 dp rounded to pixels, which is 150×90 at density 3. resolveSize
		// lets exact or smaller limits from the parent win.
		int width = resolveSize((int) (50 * density + 0.5f), widthMeasureSpec);
		int height = resolveSize((int) (30 * density + 0.5f), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float radius = h / 2f;

		// 轨道：颜色在关/开之间按滑块位置过渡
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(blend(COLOR_OFF, COLOR_ON, thumbPosition));
		if (!isEnabled()) {
			paint.setAlpha(128);
		}
		rect.set(left, top, left + w, top + h);
		canvas.drawRoundRect(rect, radius, radius, paint);

		// 滑块
		float inset = Math.max(1f, h / 15f);
		float thumbRadius = radius - inset;
		// The thumb center runs from left+radius to left+w−radius. For example, w=150 and h=90
		// give radius 45, centers from 45 to 105 past the padding, an inset of 6 and a thumb
		// radius of 39.
		float cx = left + radius + (w - 2 * radius) * thumbPosition;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + radius, thumbRadius, paint);
	}

	private static int blend(int from, int to, float ratio) {
		// Interpolates each channel linearly and truncates the result: ratio 0 gives from, 1 gives
		// to, and 0.5 the midpoint.
		int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio);
		int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio);
		int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio);
		return Color.rgb(r, g, b);
	}
}
