package com.elbezo.dd.coupon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.account.UserDao;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.detailUtils.FragmentListPagerAdapter;
import com.elbezo.dd.view.components.detailUtils.view.VerticalViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the coupon job tests share: starting screens, debounced taps, toasts, the merchant's test call. */
final class Steps {

	private Steps() {
	}

	/** Starts the activity with the extras (key, value, ...) the way the screen before it does. */
	static <T extends Activity> T open(Class<T> type, String... extras) {
		return open(type, intent(type, extras));
	}

	static Intent intent(Class<?> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		Bundle b = new Bundle();
		for (int i = 0; i + 1 < extras.length; i += 2) {
			b.putString(extras[i], extras[i + 1]);
		}
		intent.putExtras(b);
		return intent;
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Opens a coupon screen, then recreates it as the system does after a rotation: the coupon
	 * page that the screen holds (its vertical pager's first fragment) is the one shown.
	 */
	static <T extends Activity> T openRecreated(Class<T> type, Intent intent) {
		DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
		if (app.isLoggedIn()) {
			UserDao.save(app, app); // as a login does: the saved state restores the newest account
		}
		T screen = Robolectric.buildActivity(type, intent).setup().recreate().get();
		VerticalViewPager pager = (VerticalViewPager) screen.findViewById(R.id.check_one);
		assertTrue(((FragmentListPagerAdapter) pager.getAdapter()).getFragments().get(0).isAdded());
		return screen;
	}

	private static long lastTap;

	/** Taps a view once the one-second debounce of the screen's click listeners (wall clock) has passed. */
	static void tap(View view) throws InterruptedException {
		long wait = lastTap + 1100 - System.currentTimeMillis();
		if (wait > 0) {
			Thread.sleep(wait);
		}
		shadowOf(Looper.getMainLooper()).idle();
		view.performClick();
		lastTap = System.currentTimeMillis();
	}

	/**
	 * Jobs.waitFor that also lets the screens' own delays pass (their first loads are posted 200
	 * ms after onCreate): the main looper's clock moves on 100 ms a round.
	 */
	static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		com.elbezo.dd.Jobs.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return condition.call();
		});
	}

	/** The text of the view with this id ("" while there is none). */
	static String text(View root, int id) {
		TextView v = (TextView) root.findViewById(id);
		return v == null ? "" : v.getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Waits for a toast with this text (other toasts may follow it). */
	static void waitToast(String text) throws Exception {
		until(() -> ShadowToast.showedToast(text));
	}

	/** Waits for a new dialog that holds a view with this id. */
	static Dialog waitDialog(int id) throws Exception {
		Dialog[] d = new Dialog[1];
		until(() -> {
			d[0] = ShadowDialog.getLatestDialog();
			return d[0] != null && d[0].isShowing() && d[0].findViewById(id) != null;
		});
		return d[0];
	}

	/** The merchant takes the coupon with this code at the till (a stand-in test call). */
	static void redeem(String code, String amount, boolean confirmed) throws Exception {
		JSONObject o = JSON.parseObject(post("/__stub/coupon/redeem", "code", code, "amount", amount,
				"confirmed", confirmed ? "1" : ""));
		if (!"1".equals(o.getString("resultCode"))) {
			throw new IllegalStateException(o.getString("resultMsg"));
		}
	}

	private static String post(String path, String... params) throws Exception {
		return Jobs.post(path, params);
	}
}
