/*
 * Pages a list of ready-made views. Each page's key object is the view itself, which is added to
 * the pager when created and removed when destroyed.
 */
package com.elbezo.dd.view.components.detailUtils;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Holds because instantiateItem returns the view itself as the page key.
		return arg0 == arg1;

	}

	private List<View> views;

	public ViewListPagerAdapter(List<View> mList) {
		views = mList;
	}

	@Override
	public Object instantiateItem(ViewGroup arg0, int arg1) {
		// Index 0 places the page first among the container's children.
		arg0.addView(views.get(arg1), 0);
		return views.get(arg1);
	}

	@Override
	public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {

		arg0.removeView(views.get(arg1));
	}

}
