package com.a.c;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Obfuscated name of nineoldandroids' ViewHelper as the page transformer calls it; hands on to
 * the served library: a = setAlpha, b = setScaleX, c = setScaleY, d = setTranslationX.
 */
public class a_2 {

	public static void a(View view, float alpha) {
		ViewHelper.setAlpha(view, alpha);
	}

	public static void b(View view, float scaleX) {
		ViewHelper.setScaleX(view, scaleX);
	}

	public static void c(View view, float scaleY) {
		ViewHelper.setScaleY(view, scaleY);
	}

	public static void d(View view, float translationX) {
		ViewHelper.setTranslationX(view, translationX);
	}
}
