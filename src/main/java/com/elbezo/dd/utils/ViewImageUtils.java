package com.elbezo.dd.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elbezo.dd.R;

/**
 * Prepares a full-width picture slot before its picture arrives.
 */
public class ViewImageUtils {

	/** Height of the slot as a share of the screen width. */
	private static final float HEIGHT_RATIO = 0.5f;

	/**
	 * Makes the view as wide as the screen and half as high, and shows the default coupon
	 * picture while it has none.
	 */
	public static void loadImage(Context context, ImageView view) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params != null) {
			params.width = width;
			params.height = (int) (width * HEIGHT_RATIO);
			view.setLayoutParams(params);
		}
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (view.getDrawable() == null) {
			view.setImageResource(R.drawable.coupon_default_focus);
		}
	}
}
