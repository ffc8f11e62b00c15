/*
 * Draws a five-step progress bar. setCurrentStep clamps the step and invalidates the view.
 * onMeasure asks for 300 by 30 dp plus vertical padding. onDraw splits the inner width into five
 * equal cells and draws the connecting lines first and the numbered circles on top. Each line and
 * circle gets its colour by comparing its index with currentStep.
 */
package com.elbezo.dd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 退款进度条：横向排列的 5 个带序号的圆点，用线连起来。
 * 已到达的步骤（序号不大于当前步骤）和它们之间的连线用高亮色，其余为灰色。
 * 各步骤的文字说明由布局里的文本控件显示。
 */
public class XLHStepView extends View {

	private static final int STEP_COUNT = 5;
	private static final int COLOR_DONE = Color.rgb(0xf2, 0x30, 0x30);
	private static final int COLOR_TODO = Color.rgb(0xcc, 0xcc, 0xcc);

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 当前步骤，从 1 开始；0 表示还没有任何步骤完成 */
	private int currentStep = 0;

	public XLHStepView(Context context) {
		super(context);
		init();
	}

	public XLHStepView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		linePaint.setStrokeWidth(2 * density);
		circlePaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(11 * density);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * 设置当前进行到第几步（1~5），超出范围的值按边界处理
	 */
	public void setCurrentStep(int step) {
		// Out-of-range values are clamped. For example, 7 becomes 5 and -1 becomes 0, which shows
		// every step in grey.
		currentStep = Math.max(0, Math.min(STEP_COUNT, step));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize uses the desired size unless the parent's spec is exact or smaller.
		int width = resolveSize((int) (300 * density), widthMeasureSpec);
		int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft();
		int width = getWidth() - left - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn before layout, or when padding leaves no room.
		if (width <= 0 || height <= 0) {
			return;
		}
		float cellWidth = (float) width / STEP_COUNT;
		// The radius is 35% of the smaller of height and cell width. For example, 300 by 30 px
		// gives cells of 60, so the radius is 10.5.
		float radius = Math.min(height, cellWidth) * 0.35f;
		float cy = getPaddingTop() + height / 2f;

		// 连线：第 i 步到第 i+1 步之间
		for (int i = 1; i < STEP_COUNT; i++) {
			// Line i runs from the centre of step i to the centre of step i+1. It is shortened by
			// the radius at both ends so it stops at the circle edges.
			float x1 = left + cellWidth * (i - 0.5f);
			float x2 = x1 + cellWidth;
			linePaint.setColor(i + 1 <= currentStep ? COLOR_DONE : COLOR_TODO);
			canvas.drawLine(x1 + radius, cy, x2 - radius, cy, linePaint);
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// The ascent is negative, so subtracting half of ascent plus descent moves the baseline
		// down and centres the digit vertically on cy.
		float textOffset = (fm.descent + fm.ascent) / 2f;
		for (int i = 1; i <= STEP_COUNT; i++) {
			float cx = left + cellWidth * (i - 0.5f);
			circlePaint.setColor(i <= currentStep ? COLOR_DONE : COLOR_TODO);
			canvas.drawCircle(cx, cy, radius, circlePaint);
			canvas.drawText(String.valueOf(i), cx, cy - textOffset, textPaint);
		}
	}
}
