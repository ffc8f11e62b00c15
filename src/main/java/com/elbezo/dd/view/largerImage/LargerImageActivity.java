/*
 * Shows a swipeable set of images, one page per URL, with the URL array and a start index taken
 * from the launching intent's extras. A text indicator shows the current page. The adapter builds
 * each page's fragment on demand from the URL array. A page-change listener keeps the indicator at
 * the 1-based page number over the page count.
 */
package com.elbezo.dd.view.largerImage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.elbezo.dd.R;
import com.elbezo.dd.view.BaseFragmentActivity;
import com.elbezo.dd.view.components.HackyViewPager;

public class LargerImageActivity extends BaseFragmentActivity {

	private HackyViewPager pager;
	private TextView indicator;
	private int startIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.larger_mage);
		Bundle bundle = getIntent().getExtras();
		// getExtras() must be non-null here, so the caller has to pass both "image_index" and
		// "image_urls".
		startIndex = bundle.getInt("image_index");
		String[] urls = bundle.getStringArray("image_urls");
		pager = (HackyViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), urls);
		pager.setAdapter(mAdapter);
		CharSequence text = getString(R.string.viewpager_indicator, 1, pager
				.getAdapter().getCount());
		indicator.setText(text);
		// The listener is added before setCurrentItem so that moving to startIndex also updates
		// the indicator. With startIndex 0 no page change fires, and the initial "1" text stays.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				CharSequence text = getString(R.string.viewpager_indicator,
						arg0 + 1, pager.getAdapter().getCount());
				indicator.setText(text);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		pager.setCurrentItem(startIndex);

	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] urls;

		public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
			super(fm);
			urls = fileList;
		}

		@Override
		public int getCount() {
			// A null URL array gives an empty pager with zero pages.
			return urls == null ? 0 : urls.length;
		}

		@Override
		public Fragment getItem(int position) {
			String url = urls[position];
			return ImageFragment.newInstance(url);
		}
	}
}
