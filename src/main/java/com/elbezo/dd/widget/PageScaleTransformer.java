/*
 * Pages on the left slide as usual. The page coming in from the right is held in place while it
 * fades in and grows from 0.75 scale to full size. Pages more than one page away are made fully
 * transparent.
 */
package com.elbezo.dd.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class PageScaleTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();
        
        if (position < -1) {
            ViewHelper.setAlpha(view, 0);
        } else if (position <= 0) {
            ViewHelper.setAlpha(view, 1);
            ViewHelper.setTranslationX(view, 0);
            ViewHelper.setScaleX(view, 1);
            ViewHelper.setScaleY(view, 1);
        } else if (position <= 1) {
            // Fades out, counters the page slide and shrinks down to 0.75.
            ViewHelper.setAlpha(view, 1 - position);
            ViewHelper.setTranslationX(view, pageWidth * -position);
            // Example: at position 0.5 the scale is 0.75 + 0.25 * 0.5 = 0.875 with alpha 0.5. At
            // position 1 the scale is 0.75 with alpha 0.
            float scaleFactor = 0.75f + (1 - 0.75f) * (1 - position);
            ViewHelper.setScaleX(view, scaleFactor);
            ViewHelper.setScaleY(view, scaleFactor);
        } else {
            ViewHelper.setAlpha(view, 0);
        }

	}

}
