/*
 * Sizes views to fixed aspect ratios and renders grayscale copies of bitmaps. The sizing methods
 * cast the context to Activity, store its default display in a shared static field, and replace
 * the view's layout params. Two of them take the width from the view's measured width; the banner
 * one takes it from the display width.
 */
package com.elbezo.dd.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class LayoutUtils {
	private static Display display;

    /**
     * 把一个原图变成灰度图 @ param bmpOriginal @ return bitmap
     */
    public static final Bitmap toGrayscale(Bitmap bmpOriginal){
        if (bmpOriginal == null ) {
            return null ;
        }
        int width , height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width , height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 removes all colour, so drawing the original through this filter gives a
        // grayscale copy while the original bitmap is left as is.
        cm.setSaturation(0 );
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0 , 0 , paint);
        return bmpGrayscale;
    }
    
	// 按照比例设置View的大小
	@SuppressWarnings("deprecation")
	public static void setViewSize(Context context, View view) {
		@SuppressWarnings("deprecation")
		WindowManager wm = ((Activity) context).getWindowManager();
		display = wm.getDefaultDisplay();
		// 读取View的测量宽度，以及按此宽度对应的比例设置高度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.app.ActionBar.LayoutParams.WRAP_CONTENT, android.app.ActionBar.LayoutParams.WRAP_CONTENT);
		int screenWidth = (display.getWidth() - 40);
		// The view must already be measured; before measurement the width is 0, which makes both
		// width and height 0.
		params.width = view.getMeasuredWidth();
		// Height keeps a 1150:380 ratio, so a width of 1150 gives 380 and 575 gives 190, with
		// integer division rounding down.
		params.height = (380 * params.width) / 1150;
		view.setLayoutParams(params);
	}
	
	public static void setRelativeViewSize(Context context, View view){
		@SuppressWarnings("deprecation")
		WindowManager wm = ((Activity) context).getWindowManager();
		display = wm.getDefaultDisplay();
		// 读取View的测量宽度，以及按此宽度对应的比例设置高度
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				android.app.ActionBar.LayoutParams.WRAP_CONTENT, android.app.ActionBar.LayoutParams.WRAP_CONTENT);
		int screenWidth = (display.getWidth() - 40);
		// Same ratio as setViewSize, but with RelativeLayout params for a view whose parent is a
		// RelativeLayout.
		params.width = view.getMeasuredWidth();
		params.height = (380 * params.width) / 1150;
		view.setLayoutParams(params);
	}
	
	public static void setBannerLayoutSize(Context context, RelativeLayout layout){
		@SuppressWarnings("deprecation")
		WindowManager wm = ((Activity) context).getWindowManager();
		display = wm.getDefaultDisplay();
		// 读取屏幕的宽度，以及按此宽度对应的比例设置高度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.app.ActionBar.LayoutParams.WRAP_CONTENT, android.app.ActionBar.LayoutParams.WRAP_CONTENT);
		params.width = display.getWidth();
		// Height follows a 1242:574 ratio of the display width; a 1080-pixel display gives 574 *
		// 1080 / 1242 = 499 after integer division.
		params.height = (574 * params.width) / 1242;
		layout.setLayoutParams(params);
	}
}
