/*
 * Draws one filled bar, one tab wide, at a horizontal position taken from the current tab plus a
 * fractional offset. It redraws whenever the position, offset, tab count or color changes, and the
 * bar is red until setSelectedColor changes it.
 */
package com.elbezo.dd.view.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 标签页下方的滑动指示条：宽度为 1/tabNum，随 ViewPager 的滑动跟随移动
 */
public class ScllorTabView extends View {

	private int tabNum = 1;
	private int currentNum = 0;
	private float offset = 0f;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ScllorTabView(Context context) {
		super(context);
		paint.setColor(Color.RED);
	}

	public ScllorTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
	}

	public void setTabNum(int n) {
		// At least one tab, which also keeps the division in onDraw from dividing by zero.
		tabNum = Math.max(1, n);
		invalidate();
	}

	public void setCurrentNum(int current) {
		currentNum = current;
		// A direct jump resets any partial slide, so the bar sits exactly on the tab.
		offset = 0f;
		invalidate();
	}

	public void setSelectedColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/**
	 * 按页面位置和滑向下一页的比例（0~1）移动指示条
	 */
	public void updateIndicator(int position, float positionOffset) {
		currentNum = position;
		offset = positionOffset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float tabWidth = (float) getWidth() / tabNum;
		// Example: width 300, 3 tabs, position 1 and offset 0.5 give a tab width of 100 and a left
		// edge of 150.
		float left = (currentNum + offset) * tabWidth;
		canvas.drawRect(left, 0, left + tabWidth, getHeight(), paint);
	}
}
