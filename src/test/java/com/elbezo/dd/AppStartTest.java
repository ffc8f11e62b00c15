/*
 * Drives the app with Robolectric from its launcher intent through HomeFragmentActivity, the
 * splash and the guide pages, with BackendStub answering the app's requests. The first test lets
 * the tabs settle and then saves an auto-login account. It advances the main looper so the splash
 * starts the guide, and waits for the background login to fill in the nickname. It then pages
 * through the guide and leaves it with the home screen still open. The second test checks that,
 * with no account saved, the second and fourth tabs start LoginActivity and the first tab stays
 * selected.
 */
package com.elbezo.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.elbezo.dd.account.UserDao;
import com.elbezo.dd.stub.BackendStub;
import com.elbezo.dd.view.BaseActivity;
import com.elbezo.dd.view.HomeFragmentActivity;
import com.elbezo.dd.view.LoginActivity;
import com.elbezo.dd.view.NavigateActivity;
import com.elbezo.dd.view.SplashFragment;
import com.elbezo.dd.view.components.DDApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The app's start: launcher tabs, splash with auto-login, guide pages, back to the tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Runs once for the class, because the backend must be listening and the database folder must
	 * exist before any screen is built.
	 */
	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	/** Saves an account the way a login does, with auto-login on. */
	static DDApplication saveAccount(String mobile, String password) {
		// The account is stored the way a login leaves it, and then logout ends the session, so
		// only the saved account and the AUTO_LOGIN preference can log the splash back in.
		// BackendStub keeps the password as "pw-" plus the mobile, so auto-login works only when
		// the password argument matches it, as the test's "pw-13800000001" does.
		DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
		String userId = BackendStub.addUser(mobile, "pw-" + mobile, "nick" + mobile);
		app.setUserId(userId);
		app.setMobile(mobile);
		app.setPassword(password);
		UserDao.save(app, app);
		app.logout();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(BaseActivity.AUTO_LOGIN, true).commit();
		return app;
	}

	/**
	 * Builds the screen from the package's launcher intent, so it starts as a user's launch would;
	 * setup takes it through create, start and resume.
	 */
	static HomeFragmentActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.elbezo.dd");
		return Robolectric.buildActivity(HomeFragmentActivity.class, launcher).setup().get();
	}

	@Test
	public void startsThroughSplashAndGuideIntoTabsWithSavedAccountLoggedIn() throws Exception {
		HomeFragmentActivity home = launch();
		System.out.println("screen: " + home.getClass().getSimpleName());
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		// Four tab indicators are expected on the home screen.
		assertEquals(4, tabs.getTabWidget().getChildCount());

		Intent splashIntent = Jobs.nextStarted(home);
		// Saved after the tabs settled, so no late answer of an earlier test saves an account after it.
		DDApplication app = saveAccount("13800000001", "pw-13800000001");
		assertEquals(SplashFragment.class.getName(), splashIntent.getComponent().getClassName());
		SplashFragment splash = Robolectric.buildActivity(SplashFragment.class, splashIntent).setup().get();
		System.out.println("screen: " + splash.getClass().getSimpleName());

		// Moves the main looper's clock 1.5 s ahead so the splash's delayed step runs and starts
		// the guide.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		Intent guideIntent = shadowOf(splash).getNextStartedActivity();
		assertEquals(NavigateActivity.class.getName(), guideIntent.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		// The login answer arrives on Volley's threads, so the looper is pumped until it lands;
		// the nickname is BackendStub's "nick" plus the mobile.
		Jobs.waitFor(() -> app.isLoggedIn());
		assertEquals("nick13800000001", app.getNickName());

		NavigateActivity guide = Robolectric.buildActivity(NavigateActivity.class, guideIntent).setup().get();
		System.out.println("screen: " + guide.getClass().getSimpleName());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		// Starts at 1 because the pager opens on page 0; with N pages it selects pages 1 to N-1 in
		// turn, ending on the last.
		for (int page = 1; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page);
		}
		// The last page's button ends the guide, and the home screen behind it must stay alive.
		guide.findViewById(R.id.splash).performClick();
		assertTrue(guide.isFinishing());
		System.out.println("screen: " + home.getClass().getSimpleName() + " (tab "
				+ tabs.getCurrentTabTag() + ")");
		assertFalse(home.isFinishing());
	}

	@Test
	public void withoutLoginTheFoundAndPersonalTabsOpenLogin() throws Exception {
		// No account is saved here, so the app stays logged out; waiting for the splash intent
		// first lets the tabs settle.
		HomeFragmentActivity home = launch();
		Jobs.nextStarted(home);
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		// Tab indices 1 and 3 each start LoginActivity instead of switching, so the current tab
		// stays 0.
		tabs.getTabWidget().getChildAt(1).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		tabs.getTabWidget().getChildAt(3).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, tabs.getCurrentTab());
	}
}
