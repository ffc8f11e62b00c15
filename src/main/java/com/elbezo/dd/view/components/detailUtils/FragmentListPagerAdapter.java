/*
 * Serves a fixed list of fragments as ViewPager pages: page i is element i, and the page count is
 * the list size.
 */
package com.elbezo.dd.view.components.detailUtils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

	/**
	 * This is the caller's list itself, stored without copying; getFragments returns the same
	 * list.
	 */
	private List<Fragment> fragments;

	public List<Fragment> getFragments() {
		return fragments;
	}

	public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> oneListFragments) {
		super(fm);
		fragments = oneListFragments;
	}

	@Override
	public Fragment getItem(int arg0) {
		return fragments.get(arg0);
	}
	@Override
	public int getCount() {
		return fragments.size();
	}
	@Override
	public int getItemPosition(Object object) {
		// Delegates to PagerAdapter, whose default reports every page as unchanged.
		return super.getItemPosition(object);
	}


}
