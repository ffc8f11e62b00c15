/*
 * Pages a ViewPager through a fixed list of prebuilt views. instantiateItem adds the view for a
 * position and returns that view as its key, isViewFromObject matches by identity, and destroyItem
 * removes the view again. No state is saved or restored.
 */
package com.elbezo.dd.view.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter
{
	/**
	 * Public and held by reference, so changes to this list change getCount.
	 */
	public List<View> views;
	public ViewListPagerAdapter(List<View> mListViews)
	{
		views = mListViews;
	}

	/**
	 * 销毁position位置的界面
	 */
	@Override
	public void destroyItem(View container, int position, Object object)
	{
		((ViewPager)container).removeView(views.get(position));
	}

	@Override
	public void finishUpdate(View container)
	{
		
	}

	@Override
	public int getCount()
	{
		return views.size();
	}

	@Override
	public Object instantiateItem(View container, int position)
	{
		((ViewPager) container).addView(views.get(position),0);
		// The page view itself is the key object handed back to isViewFromObject and destroyItem.
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view==object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader)
	{
		
	}

	@Override
	public Parcelable saveState()
	{
		return null;
	}

	@Override
	public void startUpdate(View container)
	{
		
	}
}
