package com.elbezo.dd.home;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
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
