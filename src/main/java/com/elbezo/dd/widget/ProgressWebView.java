/*
 * WebView with a 3 px horizontal ProgressBar pinned to the top of its visible area. The chrome
 * client set in the constructor shows the bar and updates it with page progress, hiding it at 100.
 * Setting another WebChromeClient would replace it and stop these updates.
 */
package com.elbezo.dd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

public class ProgressWebView extends WebView {  
  
    private ProgressBar progressBar;  
  
	public ProgressWebView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        progressBar = new ProgressBar(context, null,  
                android.R.attr.progressBarStyleHorizontal);  
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(  
                LayoutParams.MATCH_PARENT, 3, 0, 0));//设置进度条高度  
        addView(progressBar);  
  
        setWebChromeClient(new ProgressChromeClient());  
    }  
  
    @Override  
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {  
        // Scroll offsets are content coordinates, so placing the bar at (l, t) keeps it at the
        // top-left of what is on screen as the page scrolls.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();  
        lp.x = l;  
        lp.y = t;  
        progressBar.setLayoutParams(lp);  
        super.onScrollChanged(l, t, oldl, oldt);  
    }  
  
    public class ProgressChromeClient extends WebChromeClient {  
        @Override  
        public void onProgressChanged(WebView view, int newProgress) {  
        	if (newProgress == 100) {  
                progressBar.setVisibility(GONE);  
            } else {  
                // Shows the bar again when a new load reports progress after the bar was hidden.
                if (progressBar.getVisibility() == GONE)  
                    progressBar.setVisibility(VISIBLE);  
                progressBar.setProgress(newProgress);  
            }  
            super.onProgressChanged(view, newProgress);  
        }  
    }  
}
