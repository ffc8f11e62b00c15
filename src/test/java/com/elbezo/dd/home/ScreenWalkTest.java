package com.elbezo.dd.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabWidget;

import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.view.DetailsFragment;
import com.elbezo.dd.view.ForgetPassword;
import com.elbezo.dd.view.HomeFragmentActivity;
import com.elbezo.dd.view.LoginActivity;
import com.elbezo.dd.view.NavigateActivity;
import com.elbezo.dd.view.RegisterActivity;
import com.elbezo.dd.view.SplashFragment;
import com.elbezo.dd.view.components.DDApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The screens near the start on a phone of 360 by 740 dp, reached by touches from the launcher: every
 * control that the code listens to has a size, lies on the screen and takes a touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	/** What the walk found wrong, screen by screen. */
	static final List<String> faults = new ArrayList<String>();

	@Test
	public void everyControlNearTheStartIsOnTheScreenAndTakesATouch() throws Exception {
		DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		HomeFragmentActivity home = Screens.launch();
		Intent splashIntent = Jobs.nextStarted(home);
		ListView coupons = (ListView) home.findViewById(android.R.id.list);
		Jobs.waitFor(() -> coupons.getCount() > 4 && ShadowDialog.getLatestDialog() != null);
		Dialog update = ShadowDialog.getLatestDialog();
		controls(update.getWindow().getDecorView(), "update dialog: ");
		tap(update.findViewById(R.id.conner_cancel));
		controls(home);

		SplashFragment splash = open(SplashFragment.class, splashIntent);
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		NavigateActivity guide = open(NavigateActivity.class, shadowOf(splash).getNextStartedActivity());
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewPager);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
		controls(guide);
		tap(guide.findViewById(R.id.splash));
		assertTrue(guide.isFinishing());

		TabWidget tabs = (TabWidget) home.findViewById(android.R.id.tabs);
		tabs.setStripEnabled(false); // as TabHost.addTab does for indicator views; Robolectric's TabHost skips it
		tap(tabs.getChildAt(2));
		controls(home);
		tap(tabs.getChildAt(1));
		Intent loginIntent = shadowOf(home).getNextStartedActivity();
		LoginActivity login = open(LoginActivity.class, loginIntent);
		controls(login);
		tap(login.findViewById(R.id.registered));
		controls(open(RegisterActivity.class, shadowOf(login).getNextStartedActivity()));
		// the login screen's links take one click a second; the user comes back to it later
		login = open(LoginActivity.class, loginIntent);
		tap(login.findViewById(R.id.forgot_password));
		controls(open(ForgetPassword.class, shadowOf(login).getNextStartedActivity()));

		tap(tabs.getChildAt(0));
		View row = null; // the topmost coupon row that the list shows whole
		for (int i = coupons.getChildCount() - 1; i >= 0; i--) {
			View child = coupons.getChildAt(i);
			if (coupons.getItemAtPosition(coupons.getFirstVisiblePosition() + i) != null
					&& child.getBottom() <= coupons.getHeight()) {
				row = child;
			}
		}
		tap(row);
		controls(open(DetailsFragment.class, shadowOf(home).getNextStartedActivity()));

		Jobs.signIn("13920000001");
		tap(tabs.getChildAt(3));
		controls(home);
		for (int entry : new int[] { R.id.user_layout, R.id.coupon_layout, R.id.send_layout, R.id.concern_layout,
				R.id.fans_layout, R.id.message_layout, R.id.wallet_layout, R.id.more }) {
			enter(home, entry);
		}
		tap(tabs.getChildAt(1));
		controls(home);
		enter(home, R.id.popup_window_et_search_mess);
		enter(home, R.id.add_v);
		assertEquals("", String.join("\n", faults));
	}

	/** Starts the screen that the intent names, the way the system does, on the small phone. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
		Jobs.waitFor(() -> true);
		return activity;
	}

	/** Taps a control that opens a screen and checks that screen's controls. */
	static void enter(Activity from, int control) throws Exception {
		// A user takes a second: the click listeners take one click a second. Back on the screen, it is
		// drawn again, which ends the personal tab's half-second stretch-back after the last touch.
		Thread.sleep(1001);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View root = from.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		tap(from.findViewById(control));
		Intent next = shadowOf(from).getNextStartedActivity();
		controls(open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
	}

	/** Checks every shown, enabled control with a click listener in the window. */
	static void controls(Activity activity) {
		controls(activity.getWindow().getDecorView(), activity.getClass().getSimpleName() + ": ");
	}

	static void controls(View root, String screen) {
		ShadowLooper.idleMainLooper();
		check(root, root, screen);
	}

	static void check(View root, View v, String screen) {
		if (!v.isShown()) {
			return;
		}
		if (v.hasOnClickListeners() && v.isEnabled() && inView(v)) {
			try {
				touch(v, false);
			} catch (AssertionError e) {
				faults.add(screen + e.getMessage());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				check(root, ((ViewGroup) v).getChildAt(i), screen);
			}
		}
	}

	/**
	 * False for a control in a row or page that its list, pager or strip shows only in part or not at
	 * all (a finger scrolls it in first); a control further down a form is scrolled into view.
	 */
	static boolean inView(View v) {
		for (View child = v, parent = (View) v.getParent(); parent instanceof ViewGroup;
				child = parent, parent = parent.getParent() instanceof View ? (View) parent.getParent() : null) {
			if (parent instanceof ScrollView) {
				v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
				ShadowLooper.idleMainLooper();
			} else if (parent instanceof AbsListView || parent instanceof ViewPager || parent instanceof AbsSpinner
					|| parent instanceof HorizontalScrollView) {
				int[] c = new int[2];
				int[] p = new int[2];
				child.getLocationInWindow(c);
				parent.getLocationInWindow(p);
				if (c[0] < p[0] || c[1] < p[1] || c[0] + child.getWidth() > p[0] + parent.getWidth()
						|| c[1] + child.getHeight() > p[1] + parent.getHeight()) {
					return false;
				}
			}
		}
		return true;
	}

	/** A finger on the control's centre; with click, it lifts there, else it slides away (no click). */
	static void tap(View v) {
		inView(v);
		touch(v, true);
		ShadowLooper.idleMainLooper();
	}

	static void touch(View v, boolean click) {
		View root = v.getRootView();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		String place = " at " + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight();
		if (v.getWidth() <= 0 || v.getHeight() <= 0) {
			throw new AssertionError(name(v) + " is 0 px" + place);
		}
		if (at[0] < 0 || at[1] < 0 || at[0] + v.getWidth() > root.getWidth() || at[1] + v.getHeight() > root.getHeight()) {
			throw new AssertionError(name(v) + " is off the screen" + place);
		}
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		boolean reached = v.isPressed();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, click ? MotionEvent.ACTION_UP
				: MotionEvent.ACTION_CANCEL, x, y, 0));
		if (!reached) {
			throw new AssertionError(name(v) + " is not reached by a touch at its centre" + place);
		}
	}

	static String name(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Resources.NotFoundException e) {
			return v.toString();
		}
	}
}
