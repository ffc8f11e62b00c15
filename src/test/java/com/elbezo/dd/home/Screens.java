package com.elbezo.dd.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.view.HomeFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the home tests share: the launcher, list rows, a finger pull, and the stand-in's test shop. */
final class Screens {

	private Screens() {
	}

	static HomeFragmentActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.elbezo.dd");
		return Robolectric.buildActivity(HomeFragmentActivity.class, launcher).setup().get();
	}

	/** The coupon titles that a list's rows show (headers and footers left out). */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) != null) {
				View row = adapter.getView(i, null, list);
				titles.add(((TextView) row.findViewById(R.id.coupon_title)).getText().toString());
			}
		}
		return titles;
	}

	/** A finger dragging a pull-to-refresh view down from its top, or up from its bottom. */
	static void pull(PullToRefreshBase<? extends View> view, boolean down) {
		shadowOf(Looper.getMainLooper()).idle();
		if (view.getRefreshableView() instanceof ListView) {
			ListView list = (ListView) view.getRefreshableView();
			for (int i = 0; i < 100 && list.canScrollVertically(down ? -1 : 1); i++) {
				list.scrollListBy(down ? -list.getHeight() / 2 : list.getHeight() / 2);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		float x = view.getWidth() / 2f;
		float y = down ? 10 : view.getHeight() - 10;
		float step = down ? 40 : -40;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
	}

	/** Adds a shop with the given number of pools to the stand-in (last in the home shops row). */
	static String addShop(String name, int pools, boolean newPools) {
		return stub("catalogue/addShop", "name", name, "pools", String.valueOf(pools), "new", newPools ? "1" : "0")
				.getString("value");
	}

	static void removeShop(String shopId) {
		stub("catalogue/removeShop", "shopId", shopId);
	}

	/** A test call to the running stand-in over plain http. */
	private static JSONObject stub(String name, String... params) {
		try {
			return JSON.parseObject(Jobs.post("/__stub/" + name, params));
		} catch (Exception e) {
			throw new IllegalStateException("stand-in test call " + name, e);
		}
	}
}
