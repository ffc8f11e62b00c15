/*
 * Drives the coupon details screen under Robolectric, covering taking and sharing a coupon while
 * logged out, logged in, uncertified and certified. Most tests open a pool through details(),
 * which waits for the pool's title, then tap use or share and follow the dialogs and started
 * intents that result. useAndLogIn and page fill the login dialog, and other coupon tests reuse
 * details and useAndLogIn. Two tests place DetailsProductFragment in a vertical pager by hand
 * through otherDetailsPage. Each test that logs in uses its own mobile number.
 */
package com.elbezo.dd.coupon;

import static com.elbezo.dd.coupon.Steps.tap;
import static com.elbezo.dd.coupon.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.picker.WheelView;
import com.elbezo.dd.stub.BackendStub;
import com.elbezo.dd.view.DetailsFragment;
import com.elbezo.dd.view.Receive_resultActivity;
import com.elbezo.dd.view.components.DDApplication;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.database.DataSetObserver;

import com.elbezo.dd.http.protocols.ProtocolCouponPoolList.CouponRecommmendCoupons;
import com.elbezo.dd.pulltorefresh.PullToRefreshScrollView;
import com.elbezo.dd.view.DetailsProductFragment;
import com.elbezo.dd.view.NoteFragment;
import com.elbezo.dd.view.components.detailUtils.FragmentListPagerAdapter;
import com.elbezo.dd.view.components.detailUtils.view.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

/** A coupon's details (DetailsFragment with CouponPoolFragment): take it, share it, with the login, SMS and certification steps it asks for. */
@RunWith(RobolectricTestRunner.class)
public class CouponDetailsTest {

	/**
	 * Runs once per class, before any test, so the backend the screens call is prepared before the
	 * first screen opens.
	 */
	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	/**
	 * Callers pass the expected title because the title showing is what tells them the pool's data
	 * has arrived. The condition re-reads the view each time it is checked.
	 */
	static DetailsFragment details(String poolId, String title) throws Exception {
		DetailsFragment details = Steps.open(DetailsFragment.class, "couponPoolId", poolId);
		Steps.until(() -> title.equals(text(details, R.id.coupon_title)));
		return details;
	}

	/** Taps "use" while logged out and logs in from the dialog that it opens. */
	static void useAndLogIn(DetailsFragment details, String mobile, String password) throws Exception {
		tap(details.findViewById(R.id.use_coupon));
		// The login button identifies the login dialog, and page() narrows the search to its pager
		// page. The register page in the same pager also has a phone field, so searching the whole
		// dialog could fill the wrong one.
		View login = page(Steps.waitDialog(R.id.login_bt).findViewById(R.id.login_bt));
		((EditText) login.findViewById(R.id.phone)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText(password);
		tap(login.findViewById(R.id.login_bt));
	}

	/** The page of the login dialog's pager that holds this view. */
	static View page(View v) {
		// Precondition: v must sit somewhere inside a CustomViewPager. The loop stops at the child
		// whose parent is the pager, which is the page itself rather than the pager.
		while (!(v.getParent() instanceof com.elbezo.dd.widget.CustomViewPager)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/**
	 * DetailsProductFragment, the other version of CouponPoolFragment, is built by no screen: it is
	 * put into a vertical pager the way DetailsFragment puts CouponPoolFragment there.
	 */
	@Test
	public void theOtherDetailsPageShowsThePoolAndRecommendsTheOthers() throws Exception {
		// The caller keeps this list so it can read the NoteFragment at index 1 after
		// otherDetailsPage has filled it.
		List<Fragment> fragments = new ArrayList<Fragment>();
		FragmentActivity host = otherDetailsPage(fragments);
		assertEquals("满200元可用", text(host, R.id.coupon_condition));
		assertEquals("指定品牌奶粉", ((NoteFragment) fragments.get(1)).getNote());
		android.widget.Adapter recommended = ((AdapterView<?>) host.findViewById(R.id.listView)).getAdapter();
		// Checks start only after at least one recommendation has loaded. Then every item is
		// checked, so the pool being shown (1004) must never recommend itself.
		Steps.until(() -> recommended.getCount() > 0);
		for (int i = 0; i < recommended.getCount(); i++) {
			assertNotEquals("1004", ((CouponRecommmendCoupons) recommended.getItem(i)).getId());
		}
	}

	@Test
	public void pullingTheOtherDetailsPageAgainListsEachRecommendationOnce() throws Exception {
		FragmentActivity host = otherDetailsPage(new ArrayList<Fragment>());
		android.widget.Adapter recommended = ((AdapterView<?>) host.findViewById(R.id.listView)).getAdapter();
		Steps.until(() -> recommended.getCount() > 0);
		int first = recommended.getCount();
		// A one-element array lets the anonymous observer set a flag that the lambda below can
		// read, since both may capture only effectively final locals.
		boolean[] answered = { false };
		// Registered after the first load has finished, so only a change caused by the refresh
		// below trips the flag.
		recommended.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				answered[0] = true;
			}
		});
		((PullToRefreshScrollView) host.findViewById(R.id.scrollview)).setRefreshing();
		Steps.until(() -> answered[0]);
		assertEquals(first, recommended.getCount());
	}

	/** Pool 1004's DetailsProductFragment and a note page in a vertical pager, shown. */
	private static FragmentActivity otherDetailsPage(List<Fragment> fragments) throws Exception {
		// setup() takes the bare FragmentActivity through create, start and resume before any
		// content is added.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		View pages = LayoutInflater.from(host).inflate(R.layout.viewpager_one, null);
		VerticalViewPager pager = (VerticalViewPager) pages.findViewById(R.id.check_one);
		host.setContentView(pages);
		// The fragment receives the pager it lives in, and the note page sits at index 1 behind
		// it.
		fragments.add(new DetailsProductFragment("1004", pager));
		fragments.add(new NoteFragment());
		pager.setAdapter(new FragmentListPagerAdapter(host.getSupportFragmentManager(), fragments));
		// Returns only once the pool's title is shown, so callers can read its fields straight
		// away.
		Steps.until(() -> "奶粉立减30".equals(text(host, R.id.coupon_title)));
		return host;
	}

	@Test
	public void withoutLoginTakingTheCouponLogsInFirstThenShowsTheResult() throws Exception {
		// Registers the credentials that are typed into the login dialog later in this test.
		BackendStub.addUser("13950000001", "secret1", "小红");
		DetailsFragment details = Steps.openRecreated(DetailsFragment.class,
				Steps.intent(DetailsFragment.class, "couponPoolId", "1001"));
		Steps.until(() -> "鲜果满50减10".equals(text(details, R.id.coupon_title)));
		assertEquals("2024-01-01至2030-12-31", text(details, R.id.coupon_date));

		useAndLogIn(details, "13950000001", "secret1");

		// Taking the coupon after login must start the result screen with the pool id and a coupon
		// code of 10 characters. The details screen finishes, and the login call must have gone
		// over HTTPS.
		Intent result = Jobs.nextStarted(details);
		Jobs.assertSentOverHttps("/user/login.modi");
		assertEquals(Receive_resultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("1001", result.getStringExtra("validateId"));
		assertEquals(10, result.getStringExtra("coupon_code").length());
		assertTrue(details.isFinishing());
		// The logged-in user's nickname from the backend is stored on the application object.
		assertEquals("小红", ((DDApplication) RuntimeEnvironment.getApplication()).getNickName());
	}

	@Test
	public void anUnusedCouponIsNotTakenTwiceAndAnOutsideCouponOpensItsPage() throws Exception {
		Jobs.signIn("13950000003");
		DetailsFragment first = details("1005", "纸尿裤买二送一");
		tap(first.findViewById(R.id.use_coupon));
		// Takes the first result intent off the queue so it does not mix with the checks on the
		// second details screen.
		Jobs.nextStarted(first);
		DetailsFragment again = details("1005", "纸尿裤买二送一");
		// Taking the same unused coupon a second time shows a toast instead, and the screen stays
		// open.
		tap(again.findViewById(R.id.use_coupon));
		Steps.waitToast("您已领取过该优惠券");
		assertFalse(again.isFinishing());

		DetailsFragment outside = details("1006", "咖啡外卖券");
		tap(outside.findViewById(R.id.use_coupon));
		// Pool 1006 is handled outside the app: using it opens its web page with ACTION_VIEW
		// instead of the result screen.
		Intent page = shadowOf(outside).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://c.coupons.example/t/share/subject", page.getDataString());
	}

	@Test
	public void withoutLoginAnOutsideCouponOpensItsPageOnceLoggedIn() throws Exception {
		BackendStub.addUser("13950000004", "secret4", "小蓝");
		DetailsFragment outside = details("1006", "咖啡外卖券");
		// Logged out, the same outside pool opens its page only after the login dialog succeeds.
		useAndLogIn(outside, "13950000004", "secret4");
		Intent page = Jobs.nextStarted(outside);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://c.coupons.example/t/share/subject", page.getDataString());
	}

	@Test
	public void aNewUserRegistersWithAnSmsCodeGetsCertifiedAndSharesTheCoupon() throws Exception {
		String mobile = "13950000002";
		DetailsFragment details = details("1003", "图书满100减20");
		tap(details.findViewById(R.id.share));
		Dialog login = Steps.waitDialog(R.id.login_bt);
		((CheckBox) login.findViewById(R.id.button_text)).setChecked(true);
		View register = page(login.findViewById(R.id.register_bt));
		((EditText) register.findViewById(R.id.phone)).setText(mobile);
		tap(register.findViewById(R.id.send_sms));
		// The SMS code is read from what the backend recorded for this mobile, once a code exists,
		// and is then typed in.
		Steps.until(() -> BackendStub.lastSmsCode(mobile) != null);
		((EditText) register.findViewById(R.id.verification_code)).setText(BackendStub.lastSmsCode(mobile));
		((EditText) register.findViewById(R.id.nickname)).setText("小明同学");
		((EditText) register.findViewById(R.id.login_password)).setText("secret2");
		tap(register.findViewById(R.id.register_bt));

		Dialog certification = Steps.waitDialog(R.id.certification_bt);
		// Registration must have led to each of these calls over HTTPS, login included, before the
		// certification dialog shows.
		Jobs.assertSentOverHttps("/user/selectByMobile.modi", "/messageSms/sendSms.modi", "/user/register.modi", "/user/login.modi");
		((EditText) certification.findViewById(R.id.ceticication_name)).setText("王小明");
		tap(certification.findViewById(R.id.certification_bt));
		// A name alone is refused with a toast until a job is chosen from the wheel.
		Steps.waitToast("请选择职业");
		tap(certification.findViewById(R.id.plus_v));
		// A one-element array lets the lambda hand out the popup it found, since the lambda cannot
		// assign a plain local.
		PopupWindow[] popup = new PopupWindow[1];
		Steps.until(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null);
		PopupWindow jobs = popup[0];
		((WheelView) jobs.getContentView().findViewById(R.id.job_whellview)).setCurrentItem(2);
		jobs.getContentView().findViewById(R.id.confirm).performClick();
		assertEquals("阅读达人", text(certification.getWindow().getDecorView(), R.id.dialog_choice_of_occupation));
		tap(certification.findViewById(R.id.certification_bt));

		Dialog share = Steps.waitDialog(R.id.share_find);
		share.findViewById(R.id.share_find).performClick();
		Dialog find = Steps.waitDialog(R.id.share_find_dialog);
		((EditText) find.findViewById(R.id.share_find_dialog)).setText("开学季好书");
		find.findViewById(R.id.conner_sure).performClick();
		Steps.waitToast("赠送成功");

		// certified now: the next share goes straight to the share dialog (the SDK stand-in fails it)
		tap(details.findViewById(R.id.share));
		Steps.waitDialog(R.id.weixin).findViewById(R.id.weixin).performClick();
		Steps.waitToast("分享失败");
	}
}
