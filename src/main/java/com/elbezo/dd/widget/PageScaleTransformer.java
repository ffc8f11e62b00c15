package com.elbezo.dd.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

public class PageScaleTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View view, float position) {
		// position is the page's offset in page widths; 0 means fully shown.
		int pageWidth = view.getWidth();
        
        if (position < -1) {
            com.a.c.a_2.a(view, 0);
        } else if (position <= 0) {
            com.a.c.a_2.a(view, 1);
            com.a.c.a_2.d(view, 0);
            com.a.c.a_2.b(view, 1);
            com.a.c.a_2.c(view, 1);
        } else if (position <= 1) {
            // Fades out, counters the page slide and shrinks down to 0.75.
            com.a.c.a_2.a(view, 1 - position);
            com.a.c.a_2.d(view, pageWidth * -position);
            // At position 0.5 the factor is 0.875, and at 1 it is 0.75.
            float scaleFactor = 0.75f + (1 - 0.75f) * (1 - position);
            com.a.c.a_2.b(view, scaleFactor);
            com.a.c.a_2.c(view, scaleFactor);
        } else {
            com.a.c.a_2.a(view, 0);
        }

	}

}
