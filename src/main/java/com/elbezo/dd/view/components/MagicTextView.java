/*
 * Counts up with one runnable that reposts itself every 50 ms until step reaches STEPS. setValue
 * restarts the count, and detaching jumps straight to the target.
 */
package com.elbezo.dd.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 金额文本：setValue 后数字从 0 滚动增长到目标值（约 1 秒，20 步），以两位小数显示。
 * 动画结束时显示的一定是目标值本身。
 */
public class MagicTextView extends TextView {

	private static final int STEPS = 20;
	private static final long STEP_DELAY = 50L;

	private double target;
	private int step;
	private boolean running;

	private final Runnable stepRunnable = new Runnable() {
		@Override
		public void run() {
			step++;
			if (step >= STEPS) {
				running = false;
				setText(format(target));
			} else {
				// Each step shows a linear fraction of the target; for target 80 at step 5 it
				// shows 20.00.
				setText(format(target * step / STEPS));
				postDelayed(this, STEP_DELAY);
			}
		}
	};

	public MagicTextView(Context context) {
		super(context);
	}

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setValue(double value) {
		// Cancelling first keeps two step chains from running at once when the value is set again
		// mid-count.
		removeCallbacks(stepRunnable);
		target = value;
		step = 0;
		running = true;
		setText(format(0));
		postDelayed(stepRunnable, STEP_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 离开窗口时直接显示最终值
		if (running) {
			removeCallbacks(stepRunnable);
			running = false;
			setText(format(target));
		}
	}

	/**
	 * Locale.US keeps the decimal separator a dot on every device locale.
	 */
	private static String format(double value) {
		return String.format(Locale.US, "%.2f", value);
	}
}
