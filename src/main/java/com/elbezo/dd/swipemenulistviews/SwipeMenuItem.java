package com.elbezo.dd.swipemenulistviews;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: a title on a background, with a fixed width in pixels.
 */
public class SwipeMenuItem {

	private final Context context;
	private String title;
	private int titleSize;
	private int titleColor;
	private Drawable background;
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	Context getContext() {
		return context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	String getTitle() {
		return title;
	}

	/** Text size in sp. */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	int getTitleSize() {
		return titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	int getTitleColor() {
		return titleColor;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	Drawable getBackground() {
		return background;
	}

	/** Width in pixels. */
	public void setWidth(int width) {
		this.width = width;
	}

	int getWidth() {
		return width;
	}
}
