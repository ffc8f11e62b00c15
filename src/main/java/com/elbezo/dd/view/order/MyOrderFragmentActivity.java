/*
 * Shows the user's orders split over five tabs, each a header cell one fifth of the screen wide,
 * paired with a pager page that holds an order-list fragment. Tapping a cell jumps the pager
 * without animation and sends an analytics event. A page change highlights the matching cell,
 * scrolls the tab strip and moves a cursor image under the tabs. While the user drags, the cursor
 * follows the swipe fraction, and the scroll-state callback turns that tracking on and off. It
 * also snaps the cursor back when the page does not change. The starting tab comes from saved
 * state or the "order" intent extra.
 */
package com.elbezo.dd.view.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.elbezo.dd.R;
import com.elbezo.dd.utils.DensityUtils;
import com.elbezo.dd.view.BaseFragmentActivity;
import com.elbezo.dd.view.components.ScrollbleViewPager;
import com.elbezo.dd.widget.OnViewClickListener;

import java.util.ArrayList;

public class MyOrderFragmentActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	// tab自动滑动相关变量
	private int screenWidth;
	/**
	 * Page the cursor is anchored to, in tab units; only onPageSelected updates it.
	 */
	private int currentPosition;
	/**
	 * True while the pager settles, which stops onPageScrolled from moving the cursor; it is set
	 * false when a drag starts.
	 */
	private boolean scrolling;
	/**
	 * Width in pixels of every tab cell and of the cursor, so a cursor offset is this value times
	 * a tab index.
	 */
	private int itemWidth;
	private HorizontalScrollView tabScrollView;
	private LinearLayout tabContainer;
	private TextView[] tabTextViews;
	private int selectedIndex;
	private ImageView cursor;
	/**
	 * Cursor x positions in pixels: startOffset is the target worked out during scrolling, and
	 * currentOffset is where the last zero-length animation left the cursor, used as the next
	 * animation's origin.
	 */
	private int startOffset, currentOffset;
	private ScrollbleViewPager viewPager;
	/**
	 * titleIds and fragments are parallel arrays: index i gives the title of tab i and the
	 * fragment on page i.
	 */
	final int[] titleIds = { R.string.all_order, R.string.my_order_no_payment,
			R.string.my_order_not_delivered, R.string.my_order_not_receiving,
			R.string.my_order_accomplish };
	final Fragment[] fragments = new Fragment[] { new AllOrderFragment(),
			new NoPaymentFragment(), new NotDeliveredFragment(),
			new NotReceivedFragment(), new CompletedFragment() };
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private int initialIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The starting tab is read before super.onCreate. Saved state wins over the intent, and a
		// missing extra leaves tab 0.
		if (savedInstanceState != null) {
			initialIndex = savedInstanceState.getInt("order", 0);
		} else {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				initialIndex = bundle.getInt("order");
			}
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		tabScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
		tabContainer = (LinearLayout) findViewById(R.id.hsv_content);
		cursor = (ImageView) findViewById(R.id.img1);
		// Rounds to the nearest pixel: a 1080-pixel screen gives 216.0 + 0.5 → 216, while 1083
		// gives 216.6 + 0.5 → 217.
		itemWidth = (int) (screenWidth / 5.0 + 0.5);
		cursor.getLayoutParams().width = itemWidth;
		viewPager = (ScrollbleViewPager) findViewById(R.id.viewpager);
		viewPager.setScanScroll(false);
		initTitleBar();
		initTabs();
		selectTab(initialIndex);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the index the screen was opened with, so a recreated activity starts on that same
		// tab.
		outState.putInt("order", initialIndex);
	}

	private void initTitleBar() {
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		mBtnLeft.setBackgroundResource(R.drawable.back);
		mTitleCenter.setText(getResources().getString(R.string.my_order));
		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(backListener);
	}

	/**
	 * Inflates one cell per title, centred in a RelativeLayout sized itemWidth by 50 dp. Each cell
	 * is tagged with its index for onClick, and the pager list is filled from the fragments array
	 * in the same order.
	 */
	private void initTabs() {

		fragmentList = new ArrayList<Fragment>();
		tabTextViews = new TextView[titleIds.length];

		for (int i = 0; i < titleIds.length; i++) {
			View mTabsView = LayoutInflater.from(this).inflate(
					R.layout.otder_tab_item, null);
			final TextView textView = (TextView) mTabsView
					.findViewById(R.id.name);
			textView.setText(titleIds[i]);
			RelativeLayout layout = new RelativeLayout(this);
			tabTextViews[i] = textView;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(mTabsView, params);

			tabContainer.addView(layout, itemWidth,
					DensityUtils.dpToPx(this, 50));

			layout.setOnClickListener(this);
			layout.setTag(i);

			fragmentList.add(fragments[i]);
		}

		OrderPagerAdapter fragmentPagerAdapter = new OrderPagerAdapter(
				getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(fragmentPagerAdapter);
		// setFragments receives the same list. It first removes that list's fragments from the
		// manager, then notifies the pager.
		fragmentPagerAdapter.setFragments(fragmentList);
		viewPager.addOnPageChangeListener(new TabPageChangeListener());
		viewPager.setCurrentItem(initialIndex);
		viewPager.setOffscreenPageLimit(1);

	}

	/**
	 * Moves the selected state from the previously highlighted cell to index. selectedIndex starts
	 * at 0, so the first call clears tab 0 before selecting the target.
	 */
	private void selectTab(int index) {
		try {
			tabTextViews[selectedIndex].setSelected(false);
			tabTextViews[index].setSelected(true);
			selectedIndex = index;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onClick(View v) {
		// Passing false jumps straight to the page, and the page listener then updates the
		// highlight and the cursor.
		viewPager.setCurrentItem((Integer) v.getTag(), false);
		switch ((Integer) v.getTag()) {
		case 0:
			Analytics.sendEvent(this, "My_order");
			break;
		case 1:
			Analytics.sendEvent(this, "My_order_waitpay");
			break;
		case 2:
			Analytics.sendEvent(this, "My_order_wailsend");
			break;
		case 3:
			Analytics.sendEvent(this, "My_order_wailgoods");
			break;
		case 4:
			Analytics.sendEvent(this, "My_order_complete");
			break;
		}
	}

	private class OrderPagerAdapter extends FragmentPagerAdapter {
		/**
		 * setFragments needs this manager to remove old fragments.
		 */
		private FragmentManager fragmentManager;
		private ArrayList<Fragment> fragments;

		public OrderPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fragmentManager = fm;
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged drop and rebuild all pages, so a list
			// passed to setFragments takes effect.
			return POSITION_NONE;
		}

		public void setFragments(ArrayList<Fragment> fragments) {
			if (this.fragments != null) {
				// Removes the previous fragments in one transaction and runs it at once, so they
				// are gone before the pager rebuilds from the new list.
				FragmentTransaction ft = fragmentManager.beginTransaction();
				for (Fragment f : this.fragments) {
					ft.remove(f);
				}
				ft.commit();
				fragmentManager.executePendingTransactions();
			}
			this.fragments = fragments;
			notifyDataSetChanged();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object obj = super.instantiateItem(container, position);

			return obj;
		}
	}

	public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			selectTab(position);

			// Animates from the last tracked drag offset to the new tab's slot; e.g. position 2
			// with itemWidth 216 ends at x 432. Zero duration with fillAfter makes this an instant
			// move that stays in place.
			Animation animation = new TranslateAnimation(startOffset,
					itemWidth * position, 0, 0);
			currentOffset = itemWidth * position;
			currentPosition = position;
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(0);
				cursor.startAnimation(animation);
				// Scrolls the strip so the tab before the selected one sits at the left edge. For
				// position 0 the target is negative and the scroll view clamps it to 0.
				tabScrollView.smoothScrollTo((currentPosition - 1) * itemWidth,
						0);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Position is the page at the left of the viewport. The two cases cover dragging
			// towards the next page and towards the previous one.
			if (!scrolling) {
				if (currentPosition == position) {
					// Dragging forward from page 1 with itemWidth 216 at offset 0.25 gives 216 +
					// 54 = 270.
					startOffset = itemWidth * currentPosition
							+ (int) (itemWidth * positionOffset);
				}
				if (currentPosition == position + 1) {
					// Dragging back from page 1 reports position 0, so at offset 0.75 this gives
					// 216 - (int)(216 × 0.25) = 162.
					startOffset = itemWidth * currentPosition
							- (int) (itemWidth * (1.0F - positionOffset));
				}

				Animation mAnimation = new TranslateAnimation(currentOffset,
						startOffset, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(0);
				cursor.startAnimation(mAnimation);
				tabScrollView.invalidate();
				currentOffset = startOffset;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

			// 1 and 2 are ViewPager's dragging and settling states; idle leaves everything as is.
			if (state == 1) {
				scrolling = false;
			} else if (state == 2) {
				scrolling = true;
				currentOffset = currentPosition * itemWidth;
				// Settling on the same page means the drag was released without switching pages.
				// The cursor snaps back to its slot and startOffset is reset to match; otherwise
				// onPageSelected moves the cursor.
				if (viewPager.getCurrentItem() == currentPosition) {
					cursor.clearAnimation();
					Animation animation = new TranslateAnimation(startOffset,
							currentPosition * itemWidth, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(1);
					cursor.startAnimation(animation);
					tabScrollView.invalidate();
					startOffset = currentPosition * itemWidth;
				}
			}
		}

	}

	OnViewClickListener backListener = new OnViewClickListener() {
		@Override
		public void onViewClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_img:
				finish();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears static refresh flags shared by these fragment classes, so later instances do not
		// start with them set.
		AllOrderFragment.shouldRefresh = false;
		NotDeliveredFragment.shouldRefresh = false;
		NotReceivedFragment.shouldRefresh = false;
		CompletedFragment.shouldRefresh = false;

	}

}
