/*
 * Tests the app's web screens: each test opens a screen, checks the exact address it gave its
 * WebView, then has Browser fetch that page, run its bridge calls and tap its links. Addresses are
 * built from the page address plus query(), with signed-in state coming from Jobs.signIn or its
 * absence. Results are read from the screen's title, the activities it started, the share SDK's
 * last parameters and, for signing in, the days the backend recorded. Most tests depend on the
 * backend that backend() starts once for the class.
 */
package com.elbezo.dd.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.common.ActivityUtils;
import com.elbezo.dd.stub.BackendStub;
import com.elbezo.dd.view.APP_Recommned_WebActivity;
import com.elbezo.dd.view.CouponWebActivity;
import com.elbezo.dd.view.Customer_WebActivity;
import com.elbezo.dd.view.HomeFragmentActivity;
import com.elbezo.dd.view.LoginActivity;
import com.elbezo.dd.view.SignWebActivity;
import com.elbezo.dd.view.SuggestActivity;
import com.elbezo.dd.view.WebActivity;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.MyGallery;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

/**
 * The web screens. Robolectric's WebView loads nothing; Browser fetches the page from the
 * backend stand-in (WebRoutes) and hands the screen its title and the page's bridge calls.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

	/**
	 * The page the second banner item and the subjects tab open; shares use it without the app's
	 * query.
	 */
	private static final String SUBJECTS = "http://c.coupons.example/t/share/subject";

	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	/** A home banner and a link on the subjects tab open WebActivity; its page shares through the share SDK. */
	@Test
	public void bannerAndSubjectsTabOpenWebPagesThatShowTheirTitleAndShare() throws Exception {
		DDApplication app = Jobs.signIn("13910000001");
		// Launching home the way the launcher does sets up its tabs and banner.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.elbezo.dd");
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class, launcher).setup().get();
		ViewGroup bannerDots = (ViewGroup) home.findViewById(R.id.pager_point_linear);
		// More than one dot means the banner has loaded items, so item 1 exists.
		Jobs.waitFor(() -> bannerDots.getChildCount() > 1);

		((MyGallery) home.findViewById(R.id.homehospital_banner)).performItemClick(null, 1, 1);
		// Skips any other screens home started until it reaches a WebActivity.
		WebActivity web = open(home, WebActivity.class);
		WebView view = (WebView) web.findViewById(R.id.webview);
		assertEquals(SUBJECTS + "?" + query(app), shadowOf(view).getLastLoadedUrl());
		String page = Browser.load(view);
		assertEquals("专题活动", text(web, R.id.web_title));
		// The share link's bridge call opens the share dialog; choosing WeChat fails in tests, but
		// the share parameters carry the page title and address.
		Browser.tap(view, page, "分享");
		ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
		Jobs.waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Wechat.NAME, ShareSDK.getLastPlatform());
		assertEquals("专题活动", ShareSDK.getLastShareParams().getTitle());
		assertEquals(SUBJECTS, ShareSDK.getLastShareParams().getUrl());

		((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
		Fragment[] tab = new Fragment[1];
		Jobs.waitFor(() -> (tab[0] = home.getSupportFragmentManager().findFragmentByTag("ProjectFragment")) != null
				&& tab[0].getView() != null);
		WebView tabView = (WebView) tab[0].getView().findViewById(R.id.webview);
		page = Browser.load(tabView);
		assertEquals("专题活动", text(tab[0].getView(), R.id.project_title));
		// null because the tab hands the subject link to a new WebActivity instead of loading it
		// itself.
		assertNull(Browser.tap(tabView, page, "鲜果季专题"));
		web = open(home, WebActivity.class);
		view = (WebView) web.findViewById(R.id.webview);
		assertEquals(SUBJECTS + "/1?" + query(app), shadowOf(view).getLastLoadedUrl());
		Browser.load(view);
		assertEquals("鲜果季专题", text(web, R.id.web_title));
	}

	/** A page that handed no share content: the share fails with the code's message. */
	@Test
	public void sharingAPageThatGaveNoShareContentFails() throws Exception {
		Jobs.signIn("13910000002");
		// Signed in, yet the page at /1 gives no share content, so sharing fails at once.
		WebActivity web = start(WebActivity.class, SUBJECTS + "/1");
		WebView view = (WebView) web.findViewById(R.id.webview);
		Browser.tap(view, Browser.load(view), "分享");
		ShadowDialog.getLatestDialog().findViewById(R.id.wechatMoments).performClick();
		assertEquals("未能获取到分享内容，分享失败", ShadowToast.getTextOfLatestToast());
	}

	/** The sign-in page signs the logged-in user in to the act and shows the result. */
	@Test
	public void signPageSignsTheUserInAndShowsTheResult() throws Exception {
		// Signed in, so the sign page signs straight away and the backend records today's date.
		DDApplication app = Jobs.signIn("13910000003");
		SignWebActivity sign = Robolectric.buildActivity(SignWebActivity.class).setup().get();
		WebView view = (WebView) sign.findViewById(R.id.webview);
		assertEquals("https://c2.checkin.example/act/actSign.modi?" + query(app), shadowOf(view).getLastLoadedUrl());
		Browser.load(view);
		assertEquals("签到成功", text(sign, R.id.web_title));
		assertEquals(Collections.singletonList(LocalDate.now().toString()), signDays(app.getUid()));
	}

	/** Logged out: the page asks the app for its login; after logging in the page signs in. */
	@Test
	public void signingInLoggedOutOpensLoginAndSignsAfterIt() throws Exception {
		// A user the backend knows but who is not signed in.
		String userId = BackendStub.addUser("13910000004", "pw13910000004", "nick13910000004");
		ActivityController<SignWebActivity> controller = Robolectric.buildActivity(SignWebActivity.class).setup();
		SignWebActivity sign = controller.get();
		WebView view = (WebView) sign.findViewById(R.id.webview);
		Browser.load(view);
		assertEquals("请先登录", text(sign, R.id.web_title));
		ShadowActivity.IntentForResult login = shadowOf(sign).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The login is started for a result, with request code 11.
		assertEquals(11, login.requestCode);

		// Stopping the sign screen first lets it be restarted after login, when it reloads its
		// address with the new user id.
		controller.pause().stop();
		LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		((EditText) loginScreen.findViewById(R.id.phone)).setText("13910000004");
		((EditText) loginScreen.findViewById(R.id.password)).setText("pw13910000004");
		loginScreen.findViewById(R.id.login_bt).performClick();
		Jobs.waitFor(loginScreen::isFinishing);
		// The login screen's result code is handed back as the sign screen would get it.
		shadowOf(sign).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), null);
		controller.restart().resume();
		// The trailing "&" keeps a longer id that merely begins with userId from passing.
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("zsz_uid=" + userId + "&"));
		Browser.load(view);
		assertEquals("签到成功", text(sign, R.id.web_title));
		assertEquals(1, signDays(userId).size());
	}

	/** SignWebActivity's back button goes back from a page opened by a link. */
	@Test
	public void signPageBackGoesBackFromALinkedPage() {
		SignWebActivity sign = Robolectric.buildActivity(SignWebActivity.class).setup().get();
		WebView view = (WebView) sign.findViewById(R.id.webview);
		// Two history entries let the WebView go back; onPageStarted tells the screen a linked
		// page is showing.
		shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());
		shadowOf(view).pushEntryToHistory("http://c2.checkin.example/act/rules.html");
		shadowOf(view).getWebViewClient().onPageStarted(view, "http://c2.checkin.example/act/rules.html", null);
		sign.findViewById(R.id.back).performClick();
		assertFalse(sign.isFinishing());
		// Back goes back one page in the WebView instead of finishing the screen.
		assertEquals(1, shadowOf(view).getGoBackInvocations());
	}

	/** The customer service, app recommendation and coupon pages load; their bridge opens feedback or login. */
	@Test
	public void otherWebScreensLoadTheirUrlAndTheirBridgeOpensFeedbackOrLogin() throws Exception {
		// No one is signed in here, so the pages' login calls open LoginActivity.
		DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
		Customer_WebActivity customer = start(Customer_WebActivity.class, "http://c.service.example/kefu/index.html");
		WebView view = (WebView) customer.findViewById(R.id.webview);
		assertEquals("http://c.service.example/kefu/index.html?" + query(app), shadowOf(view).getLastLoadedUrl());
		String page = Browser.load(view);
		assertEquals("在线客服", text(customer, R.id.web_title));
		Browser.tap(view, page, "意见反馈");
		assertEquals(SuggestActivity.class.getName(), next(customer));
		Browser.tap(view, page, "登录");
		assertEquals(LoginActivity.class.getName(), next(customer));

		APP_Recommned_WebActivity recommend = start(APP_Recommned_WebActivity.class,
				"http://c.app.example/app/recommend.html?from=home");
		view = (WebView) recommend.findViewById(R.id.webview);
		// The recommend page's address keeps its own query and adds the app's parameters and
		// clientType.
		assertEquals("http://c.app.example/app/recommend.html?from=home&" + query(app) + "&clientType=android",
				shadowOf(view).getLastLoadedUrl());
		page = Browser.load(view);
		assertEquals("应用推荐", text(recommend, R.id.web_title));
		Browser.tap(view, page, "领取推荐奖励");
		assertEquals(LoginActivity.class.getName(), next(recommend));

		CouponWebActivity coupon = start(CouponWebActivity.class, "http://c.coupon.example/coupon/guide.html");
		view = (WebView) coupon.findViewById(R.id.webview);
		// The coupon page's address is loaded unchanged.
		assertEquals("http://c.coupon.example/coupon/guide.html", shadowOf(view).getLastLoadedUrl());
		Browser.load(view);
		assertEquals("领券指南", text(coupon, R.id.web_title));
	}

	/** Logged in: the pages' login calls open nothing; a page without a title shows the screen's own. */
	@Test
	public void loggedInTheLoginCallsOpenNothingAndAnUntitledCouponPageShowsTheDefaultTitle() throws Exception {
		// Signed in, the login links start nothing.
		Jobs.signIn("13910000005");
		Customer_WebActivity customer = start(Customer_WebActivity.class, "http://c.service.example/kefu/index.html");
		WebView view = (WebView) customer.findViewById(R.id.webview);
		Browser.tap(view, Browser.load(view), "登录");
		assertNull(shadowOf(customer).getNextStartedActivity());

		APP_Recommned_WebActivity recommend = start(APP_Recommned_WebActivity.class, "http://c.app.example/app/recommend.html");
		view = (WebView) recommend.findViewById(R.id.webview);
		Browser.tap(view, Browser.load(view), "领取推荐奖励");
		assertNull(shadowOf(recommend).getNextStartedActivity());

		CouponWebActivity coupon = start(CouponWebActivity.class, "http://c.coupon.example/coupon/blank.html");
		Browser.load((WebView) coupon.findViewById(R.id.webview));
		// A page without a title leaves the screen's default title from app_referred.
		assertEquals(coupon.getString(R.string.app_referred), text(coupon, R.id.web_title));
	}

	/** A hash-routed recommend page: the parameters go before the page's fragment. */
	@Test
	public void aHashRoutedRecommendPageGetsTheParametersBeforeItsFragment() {
		DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
		APP_Recommned_WebActivity recommend = start(APP_Recommned_WebActivity.class,
				"http://c.app.example/app/recommend.html#/award");
		WebView view = (WebView) recommend.findViewById(R.id.webview);
		// The parameters go before the '#': recommend.html#/award becomes
		// recommend.html?...&clientType=android#/award.
		assertEquals("http://c.app.example/app/recommend.html?" + query(app) + "&clientType=android#/award",
				shadowOf(view).getLastLoadedUrl());
	}

	/** The parameters the web screens add to a page's address. */
	private static String query(DDApplication app) {
		// zsz_login is "1" or "0" by the app's login state; zsz_tt is always 1.
		return "zsz_uid=" + app.getUid() + "&zsz_sb=" + ActivityUtils.getDeviceId(app) + "&zsz_login="
				+ (app.isLoggedIn() ? "1" : "0") + "&zsz_tt=1";
	}

	/** A web screen started with the page address its callers put in the intent. */
	private static <T extends Activity> T start(Class<T> screen, String homeUrl) {
		// The screens read their page address from the home_url extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("home_url", homeUrl);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next activity of the given class that the screen started, started in turn. */
	private static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
		Intent next;
		// Takes started intents one by one until one is for the wanted class.
		do {
			next = Jobs.nextStarted(from);
		} while (!screen.getName().equals(next.getComponent().getClassName()));
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static String next(Activity from) {
		// getNextStartedActivity removes the intent it answers, so successive calls see successive
		// screens.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * For views inside a fragment rather than an activity.
	 */
	private static String text(android.view.View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The days the stand-in holds as the user's sign-ins. */
	private static List<Object> signDays(String userId) throws Exception {
		// Reads the stub's record directly, without a proxy, and answers its "value" array.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/__stub/web/signDays?userId=" + userId)
				.openConnection(Proxy.NO_PROXY);
		try (InputStream in = c.getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("value");
		}
	}
}
