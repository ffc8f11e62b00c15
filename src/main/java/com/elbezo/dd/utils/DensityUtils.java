package com.elbezo.dd.utils;

import android.content.Context;

/**
 * Unit conversions to pixels, rounded to the nearest pixel.
 */
public class DensityUtils {

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int spToPx(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
