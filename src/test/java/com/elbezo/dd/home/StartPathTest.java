/*
 * Drives the launcher activity against the backend stub and checks two things: what the home tab
 * loads, and what the splash screen's auto-login does. The first test adds one shop through
 * Screens before launching and removes it in a finally block, so the shop row goes back to what it
 * was even when an assertion fails. The second test lets the home activity start its next screen
 * first. Only then does it save an account, and it replays that started intent as a fresh splash
 * activity.
 */
package com.elbezo.dd.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.account.UserDao;
import com.elbezo.dd.stub.BackendStub;
import com.elbezo.dd.view.BaseActivity;
import com.elbezo.dd.view.HomeFragmentActivity;
import com.elbezo.dd.view.SplashFragment;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.MyGallery;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The home tab's data from the stand-in at start, and auto-login of a saved account. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

	/**
	 * Base of every image URL the stub answers; the expected URLs below are built by appending a
	 * path to it.
	 */
	static final String IMAGES = "http://static.coupons.example";

	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	@Test
	public void homeTabShowsTheBannersCouponsAndShopsThatTheStandInHoldsAndTheNewVersion() throws Exception {
		DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
		// The installed version name is lowered below the V1.0 that the stub offers, which is what
		// makes the update dialog appear; the wait below also waits for that dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		// Adds a shop with one pool that is not new; addShop puts it last in the shop row, which
		// is why its image is expected at index 4.
		String shopId = Screens.addShop("花语花店", 1, false);
		try {
			HomeFragmentActivity home = Screens.launch();
			ListView list = (ListView) home.findViewById(android.R.id.list);
			LinearLayout shops = (LinearLayout) home.findViewById(R.id.id_gallery);
			ViewGroup bannerDots = (ViewGroup) home.findViewById(R.id.pager_point_linear);
			MyGallery banners = (MyGallery) home.findViewById(R.id.homehospital_banner);
			// All conditions are polled together because the coupons, shops, banners and version
			// answer arrive separately; the five shop children include the one just added.
			Jobs.waitFor(() -> Screens.titles(list).size() == 3 && shops.getChildCount() == 5
					&& bannerDots.getChildCount() == 3 && banners.getAdapter() != null
					&& ShadowDialog.getLatestDialog() != null);

			assertEquals(Arrays.asList("鲜果满50减10", "图书满100减20", "咖啡外卖券"), Screens.titles(list));
			assertEquals(IMAGES + "/shop/101.png", shopImage(shops, 0).getImageURL());
			assertEquals(IMAGES + "/shop/" + shopId + ".png", shopImage(shops, 4).getImageURL());
			// the banner the gallery selects, as its adapter draws it (no layout pass is needed)
			assertEquals(IMAGES + "/banner/b1.jpg", ((NetworkImageView) banners.getAdapter()
					.getView(banners.getSelectedItemPosition(), null, banners)).getImageURL());
			assertEquals(IMAGES + "/hot/h2.jpg",
					((NetworkImageView) home.findViewById(R.id.imageView_two)).getImageURL());

			Dialog update = ShadowDialog.getLatestDialog();
			assertEquals("发现新版本 V1.0，是否立即更新？", ((TextView) update.findViewById(R.id.version)).getText());
			assertEquals("当前已是最新版本", ((TextView) update.findViewById(R.id.version_msg)).getText().toString());
		} finally {
			Screens.removeShop(shopId);
		}
	}

	/**
	 * Each shop cell is a group whose first child is the shop's image view.
	 */
	private static NetworkImageView shopImage(LinearLayout shops, int index) {
		return (NetworkImageView) ((ViewGroup) shops.getChildAt(index)).getChildAt(0);
	}

	@Test
	public void savedAccountWhosePasswordWasChangedStaysLoggedOut() throws Exception {
		HomeFragmentActivity home = Screens.launch();
		// The intent the launcher activity starts next is kept so the splash screen can later be
		// built from exactly that intent.
		Intent splashIntent = Jobs.nextStarted(home);
		// Saved after the tabs settled, so no late answer of an earlier test saves an account after it.
		DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
		// The stub holds this user with new-password while the device saves old-password, so
		// auto-login must be refused.
		app.setUserId(BackendStub.addUser("13930000001", "new-password", "nick13930000001"));
		app.setMobile("13930000001");
		app.setPassword("old-password");
		UserDao.save(app, app);
		// Logging out after saving leaves the account on disk but the app signed out, so only
		// auto-login could sign it in again.
		app.logout();
		// commit writes the flag synchronously, so it is in place before the splash activity reads
		// it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(BaseActivity.AUTO_LOGIN, true).commit();
		Robolectric.buildActivity(SplashFragment.class, splashIntent).setup();
		// Advances the main looper's clock by three seconds so the splash screen's delayed work
		// runs.
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		// For two more seconds of wall time the main looper is drained every 20 ms, so answers
		// posted from background work run before the assertion.
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertFalse(app.isLoggedIn());
	}
}
