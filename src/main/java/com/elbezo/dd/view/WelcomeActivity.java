/*
 * Shows a swipeable guide of up to four pages in a ViewPager with a scaling page transformer. The
 * pages are inflated once and the same View objects are reused by the adapter. Reaching the last
 * page wires a click handler on its splash view that finishes the activity and calls exit(). The
 * tracking calls in onResume and onPause mark the page start and end.
 */
package com.elbezo.dd.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.analytics.agent.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.widget.PageScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {

	private ViewPager viewPager;
	/**
	 * Serves both as the adapter's data and as the views it shows. If inflation fails partway, it
	 * holds fewer than four pages and the adapter count follows.
	 */
	private List<View> pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigate);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pages = new ArrayList<View>();
		try {
			pages.add(LayoutInflater.from(this).inflate(R.layout.guide_view_page1, null));
			pages.add(LayoutInflater.from(this).inflate(R.layout.guide_view_page2, null));
			pages.add(LayoutInflater.from(this).inflate(R.layout.guide_view_page3, null));
			pages.add(LayoutInflater.from(this).inflate(R.layout.guide_view_page4, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		viewPager.setAdapter(new PageAdapter());
		viewPager.setPageTransformer(true, new PageScaleTransformer());
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private class PageAdapter extends PagerAdapter {  
		@Override  
		public int getCount() {  
			return pages.size();  
		}  
		@Override  
		public boolean isViewFromObject(View arg0, Object arg1) {  
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return arg0 == arg1;  
		}
		@Override  
		public void destroyItem(View container, int position, Object object) {   
			((ViewPager)container).removeView(pages.get(position));  
		}
		
		@Override  
		public Object instantiateItem(View container, int position) {  
			// If the pager has a parent, the page is first removed from that parent group; it is
			// then added to the pager.
			ViewGroup parent = (ViewGroup)container.getParent(); 
			if(parent!=null){
				parent.removeView(pages.get(position));
			}
			((ViewPager)container).addView(pages.get(position)); 
			return pages.get(position);
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			// With four pages the last index is 3. The listener is set again each time that page
			// is selected, replacing the earlier one. The splash view is looked up through the
			// activity, so it must be attached by then.
			if(position==pages.size()-1){
				TextView splash = (TextView) findViewById(R.id.splash);
				splash.setOnClickListener(new SplashClickListener());
			}
		}
		
		private class SplashClickListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				finish();
				exit();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("WelcomeActivity");
		PageTracker.onResumed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd("WelcomeActivity");
		PageTracker.onPaused(this);
	}

	
}
