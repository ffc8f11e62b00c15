package com.elbezo.dd.view.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 首页分类标签下的指示条：宽度为 1/tabNum，画在当前标签的位置
 */
public class HomeScllorTabView extends View {

	private int tabNum = 1;
	private int currentNum = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HomeScllorTabView(Context context) {
		super(context);
		paint.setColor(Color.RED);
	}

	public HomeScllorTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
	}

	public void setTabNum(int n) {
		tabNum = Math.max(1, n);
		invalidate();
	}

	public void setCurrentNum(int current) {
		currentNum = current;
		invalidate();
	}

	public void setSelectedColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float tabWidth = (float) getWidth() / tabNum;
		float left = currentNum * tabWidth;
		canvas.drawRect(left, 0, left + tabWidth, getHeight(), paint);
	}
}
