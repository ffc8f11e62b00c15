/*
 * Styles a small rounded label with white text on red and attaches it over a corner of another
 * view. init sets the look and default FrameLayout params. setTargetView moves the badge beside a
 * target inside a FrameLayout, wrapping the target first when needed. setBadgeGravity changes
 * which corner the badge sits in.
 */
package com.elbezo.dd.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：红底白字的小圆角标签，盖在目标视图的一角（如购物车图标上的数量）。
 * setTargetView 时若目标的父布局不是 FrameLayout，会用一个 FrameLayout 替换目标原来的位置，
 * 把目标和角标一起放进去。
 */
public class BadgeView extends TextView {

	private int badgeGravity = Gravity.RIGHT | Gravity.TOP;

	public BadgeView(Context context) {
		super(context);
		init();
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		// Dp values are rounded to pixels: 5 dp at density 1.5 is (int)(7.5 + 0.5) = 8 px.
		int padH = (int) (5 * density + 0.5f);
		int padV = (int) (1 * density + 0.5f);
		setPadding(padH, padV, padH, padV);
		setMinWidth((int) (16 * density + 0.5f));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.rgb(0xf2, 0x30, 0x30));
		bg.setCornerRadius(8 * density);
		setBackgroundDrawable(bg);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, badgeGravity);
		setLayoutParams(lp);
	}

	/**
	 * 角标在目标区域里的位置，取 Gravity 常量（如 Gravity.RIGHT）
	 */
	public void setBadgeGravity(int gravity) {
		badgeGravity = gravity;
		ViewGroup.LayoutParams params = getLayoutParams();
		// The gravity applies to the current params only when they are FrameLayout params;
		// otherwise it is just stored for the next setTargetView.
		if (params instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) params).gravity = gravity;
			setLayoutParams(params);
		}
	}

	/**
	 * 把角标放到目标视图上
	 */
	public void setTargetView(View target) {
		ViewParent oldParent = getParent();
		if (oldParent instanceof ViewGroup) {
			((ViewGroup) oldParent).removeView(this);
		}
		// A null target only detaches the badge. A target that has no parent also leaves the badge
		// unattached.
		if (target == null) {
			return;
		}
		FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, badgeGravity);
		ViewParent parent = target.getParent();
		// When the parent is already a FrameLayout, the badge is added beside the target. This
		// includes a target wrapped by an earlier call, so repeated calls do not nest wrappers.
		if (parent instanceof FrameLayout) {
			((FrameLayout) parent).addView(this, badgeParams);
		} else if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			group.removeView(target);
			FrameLayout container = new FrameLayout(getContext());
			// The wrapper takes the target's index and layout params, so the target keeps its
			// place among its siblings.
			group.addView(container, index, targetParams);
			// A size of 0, as used with layout weights, would collapse the target inside the
			// wrapper, so the target fills the wrapper instead.
			container.addView(target, new FrameLayout.LayoutParams(
					targetParams.width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : targetParams.width,
					targetParams.height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : targetParams.height));
			container.addView(this, badgeParams);
		}
	}
}
