/*
 * Robolectric tests of the main tab screen: tab switching and the found tab's badge, keeping the
 * signed-in user across a recreate, the home tab's category filter, shop gallery and hot image, a
 * removed shop's message, and the subjects tab's web page. Most tests start the screen with
 * Screens.launch and discard its first started intent through Jobs.nextStarted. They then act and
 * read the next intent to check which screen and couponPoolId were asked for.
 */
package com.elbezo.dd.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TabHost;

import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.account.UserDao;
import com.elbezo.dd.view.DetailsFragment;
import com.elbezo.dd.view.HomeFragmentActivity;
import com.elbezo.dd.view.SplashFragment;
import com.elbezo.dd.view.WebActivity;
import com.elbezo.dd.view.components.DDApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The main tabs and their badge, the home tab, the subjects tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	@Test
	public void signedInTheTabsSwitchAndTheFoundBadgeTellsOfNewPools() throws Exception {
		Jobs.signIn("13950009001");
		// The shop is added with its last argument true; the found tab's badge must then show
		// while the personal one stays hidden.
		String shopId = Screens.addShop("新开小店", 1, true);
		try {
			HomeFragmentActivity home = Screens.launch();
			TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
			View foundBadge = tabs.getTabWidget().getChildAt(1).findViewById(R.id.bottom_tag_update);
			View personalBadge = tabs.getTabWidget().getChildAt(3).findViewById(R.id.bottom_tag_update);
			Jobs.waitFor(() -> foundBadge.getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, personalBadge.getVisibility());

			// Visits tabs 1, 2, 3 and back to 0; each click must make tabTags[tab] the current
			// tag, and the found badge is gone after the round.
			for (int tab : new int[] { 1, 2, 3, 0 }) {
				tabs.getTabWidget().getChildAt(tab).performClick();
				assertEquals(HomeFragmentActivity.tabTags[tab], tabs.getCurrentTabTag());
			}
			assertEquals(View.GONE, foundBadge.getVisibility());
			// Launch recorded SplashFragment as its only start; no tab click started another
			// screen.
			assertEquals(SplashFragment.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			assertNull(shadowOf(home).getNextStartedActivity());
		} finally {
			Screens.removeShop(shopId);
		}
	}

	/** A login saved while the tabs are up, then the tabs turned: the user's fields stay. */
	@Test
	public void signedInTheTabsKeepTheUserWhenTurned() throws Exception {
		DDApplication app = Jobs.signIn("13950009011");
		String userId = app.getUid();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.elbezo.dd");
		ActivityController<HomeFragmentActivity> tabs = Robolectric.buildActivity(HomeFragmentActivity.class, launcher).setup();
		// Saves the login while the tabs are up; recreate then tears the screen down and restores
		// it, and uid and nickname must be unchanged.
		UserDao.save(app, app);
		tabs.recreate();
		assertEquals(userId, app.getUid());
		assertEquals("nick13950009011", app.getNickName());
	}

	@Test
	public void homeTabsSortTheCouponsAndAShopHotImageAndRowOpenTheirCoupons() throws Exception {
		HomeFragmentActivity home = Screens.launch();
		ListView list = (ListView) home.findViewById(android.R.id.list);
		ViewGroup shops = (ViewGroup) home.findViewById(R.id.id_gallery);
		// Waits for both the three coupon titles and at least four gallery entries before
		// discarding the launch intent.
		Jobs.waitFor(() -> Screens.titles(list).size() == 3 && shops.getChildCount() >= 4);
		Jobs.nextStarted(home);

		home.findViewById(R.id.maternal_and_infant).performClick();
		Jobs.waitFor(() -> Screens.titles(list).equals(Arrays.asList("奶粉立减30", "纸尿裤买二送一")));
		// With two rows shown, item position 3 must open pool 1004; ListView positions also count
		// the list's header views.
		list.performItemClick(null, 3, 0);
		assertEquals("1004", Jobs.nextStarted(home).getStringExtra("couponPoolId"));

		((ViewGroup) shops.getChildAt(1)).getChildAt(0).performClick();
		// Gallery child 1 opens DetailsFragment for pool 1003.
		Intent shop = Jobs.nextStarted(home);
		assertEquals(DetailsFragment.class.getName(), shop.getComponent().getClassName());
		assertEquals("1003", shop.getStringExtra("couponPoolId"));

		Thread.sleep(1100); // the tabs and hot images share one listener that drops a second click within 1 s
		home.findViewById(R.id.imageView_three).performClick();
		assertEquals("1006", Jobs.nextStarted(home).getStringExtra("couponPoolId"));
	}

	@Test
	public void aShopGoneFromTheStandInAnswersItsMessage() throws Exception {
		// The shop is removed only after the gallery shows it, so entry 4 still exists. Tapping it
		// must toast 商家不存在 and start nothing.
		String shopId = Screens.addShop("关门小店", 2, false);
		HomeFragmentActivity home = Screens.launch();
		ViewGroup shops = (ViewGroup) home.findViewById(R.id.id_gallery);
		Jobs.waitFor(() -> shops.getChildCount() == 5);
		Jobs.nextStarted(home);
		Screens.removeShop(shopId);

		((ViewGroup) shops.getChildAt(4)).getChildAt(0).performClick();
		Jobs.waitFor(() -> "商家不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void subjectsTabShowsTheSubjectListWhoseLinksOpenInWebActivity() throws Exception {
		HomeFragmentActivity home = Screens.launch();
		Jobs.nextStarted(home);
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildAt(2).performClick();
		// Idling the main looper lets the subjects tab load its page before the URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = (WebView) home.findViewById(R.id.webview);
		String subjects = "http://c.coupons.example/t/share/subject";
		assertEquals(subjects, shadowOf(page).getLastLoadedUrl());

		// What the page does: its own load goes on in place, a tapped subject asks to leave it.
		WebViewClient client = shadowOf(page).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(page, subjects));
		assertTrue(client.shouldOverrideUrlLoading(page, subjects + "/7"));
		// The true return comes with a start of WebActivity that carries the tapped link in
		// home_url.
		Intent next = Jobs.nextStarted(home);
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(subjects + "/7", next.getStringExtra("home_url"));
	}
}
