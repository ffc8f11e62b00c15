/*
 * Robolectric tests that drive the certified-people, fans, follows and profile screens against the
 * backend, then check both the rows on screen and the follow list the server returns. Each test
 * signs in under its own mobile number and makes its own users, so the data of one test does not
 * show up in another. A screen is reached either by tapping a control and building the activity
 * from the intent that Jobs.nextStarted hands back, or by People.open. Lists load asynchronously,
 * so they are read one column at a time and waited on. The field helper reaches private popups and
 * lists by reflection.
 */
package com.elbezo.dd.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.view.CelebrityActivity;
import com.elbezo.dd.view.HomeFragmentActivity;
import com.elbezo.dd.view.MyConcernActivity;
import com.elbezo.dd.view.MyFansActivity;
import com.elbezo.dd.view.UserDetailsActivity;
import com.elbezo.dd.view.UserPhoneDetailsActivity;
import com.elbezo.dd.picker.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** Certified people by job, my fans and follows, a user's profile. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

	/**
	 * Runs once before any test in the class; every signIn, user and post call below depends on
	 * it.
	 */
	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	@Test
	public void celebritiesOfAPickedJobAreListedAndOneIsFollowed() throws Exception {
		// The uid is kept to query this user's follow list at the end.
		String me = Jobs.signIn("13960000101").getUid();
		// Only the reader's id is kept: it must be the focusUserId of the single follow made
		// below.
		String reader = People.user("13960000102", "书虫老周", "3");
		People.user("13960000103", "吃货阿花", "1");

		// Tab 1 holds the add_v entry. Robolectric records an activity start without performing
		// it, so the recorded intent is built into CelebrityActivity by hand.
		HomeFragmentActivity home = People.tab(1);
		People.tap(home.findViewById(R.id.add_v));
		CelebrityActivity people = Robolectric
				.buildActivity(CelebrityActivity.class, Jobs.nextStarted(home)).setup().get();
		People.settle();
		ListView list = (ListView) people.findViewById(android.R.id.list);
		// Both users must show before filtering. Otherwise the later absence of 吃货阿花 could mean
		// the list had not loaded yet, not that the filter removed her.
		Jobs.waitFor(() -> People.column(list, R.id.nickName).containsAll(Arrays.asList("书虫老周", "吃货阿花")));

		People.tap(people.findViewById(R.id.search));
		// The job picker is a private PopupWindow field, read by reflection to check it is showing
		// and to reach its wheel.
		PopupWindow picker = (PopupWindow) field(people, "jobPopup");
		assertTrue(picker.isShowing());
		((WheelView) picker.getContentView().findViewById(R.id.job_whellview)).setCurrentItem(2);
		// Confirms wheel index 2, after which every listed job must read 阅读达人.
		People.tap(picker.getContentView().findViewById(R.id.confirm));
		// The disappearance of 吃货阿花 marks the end of the filtered reload.
		Jobs.waitFor(() -> !People.column(list, R.id.nickName).contains("吃货阿花"));
		List<String> readers = People.column(list, R.id.nickName);
		assertTrue(readers.contains("书虫老周"));
		// Comparing the name count with the count of 阅读达人 jobs checks that every remaining row
		// carries that job, for example 1 name and 1 matching job.
		assertEquals(readers.size(), People.column(list, R.id.job).stream().filter("阅读达人"::equals).count());

		// The row is looked up by name because the order of the filtered list is not fixed here.
		int row = readers.indexOf("书虫老周");
		People.tap(People.row(list, row).findViewById(R.id.concern));
		People.waitToast("关注成功");
		// The row is fetched again after the toast, so the check sees the button as it is after
		// the follow: it must read 已关注 and be disabled.
		TextView button = (TextView) People.row(list, row).findViewById(R.id.concern);
		assertEquals("已关注", button.getText().toString());
		assertFalse(button.isEnabled());
		// The first entry of the server's follow list for me must have status "1" and point at the
		// reader.
		assertEquals("1", People.post("/focus/focusList.modi", "userId", me, "flag", "1", "start", "0")
				.getJSONArray("focusList").getJSONObject(0).getString("status"));
		assertEquals(reader, People.post("/focus/focusList.modi", "userId", me, "flag", "1", "start", "0")
				.getJSONArray("focusList").getJSONObject(0).getString("focusUserId"));
	}

	@Test
	public void myFansAreFollowedBackAndAFollowIsCancelledOnlyWhenConfirmed() throws Exception {
		String me = Jobs.signIn("13960000111").getUid();
		// Certifies the signed-in user before the fans and follows are built.
		People.post("/auditUserLevel/addV.modi", "userId", me, "realName", "实名", "jobId", "2");
		String fan = People.user("13960000112", "铁粉小李", "2");
		String star = People.user("13960000113", "明星妈妈", "2");
		People.follow(fan, me);
		People.follow(me, star);

		MyFansActivity fans = People.open(MyFansActivity.class);
		ListView fansList = (ListView) fans.findViewById(android.R.id.list);
		Jobs.waitFor(() -> People.column(fansList, R.id.nickName).equals(Arrays.asList("铁粉小李")));
		People.tap(People.row(fansList, 0).findViewById(R.id.concern));
		People.waitToast("关注成功");
		assertEquals("已关注", ((TextView) People.row(fansList, 0).findViewById(R.id.concern)).getText().toString());

		MyConcernActivity follows = People.open(MyConcernActivity.class);
		ListView followList = (ListView) follows.findViewById(android.R.id.list);
		// After the follow-back the follow list holds the fan and then the star, so row 1 is the
		// star.
		Jobs.waitFor(() -> People.column(followList, R.id.nickName).equals(Arrays.asList("铁粉小李", "明星妈妈")));
		People.row(followList, 1).findViewById(R.id.item_right).performClick();
		// A first attempt is dismissed with conner_cancel. The row is then clicked again for a
		// fresh dialog, and only conner_sure removes the follow.
		People.dialog(R.id.conner_cancel).findViewById(R.id.conner_cancel).performClick();
		People.row(followList, 1).findViewById(R.id.item_right).performClick();
		Dialog confirm = People.dialog(R.id.conner_sure);
		assertEquals("确定取消“明星妈妈”的关注吗?", ((TextView) confirm.findViewById(R.id.dialog_msg)).getText().toString());
		confirm.findViewById(R.id.conner_sure).performClick();
		People.waitToast("已取消关注");
		People.settle();
		// After the cancel toast the list reloads to the fan alone, and the server's first follow
		// agrees.
		Jobs.waitFor(() -> People.column(followList, R.id.nickName).equals(Arrays.asList("铁粉小李")));
		assertEquals(fan, People.post("/focus/focusList.modi", "userId", me, "flag", "1", "start", "0")
				.getJSONArray("focusList").getJSONObject(0).getString("focusUserId"));
	}

	@Test
	public void aProfileShowsSharesAndFollowsAndIsFollowedFromThere() throws Exception {
		String me = Jobs.signIn("13960000121").getUid();
		String cook = People.user("13960000122", "私房菜大厨", "1");
		String plain = People.user("13960000123", "普通用户", null);
		// One share by the cook must show in the profile's share list as a single row titled
		// 鲜果满50减10.
		People.share(cook, "1001", "好吃");
		People.follow(plain, cook);

		UserDetailsActivity cookPage = People.open(UserDetailsActivity.class, "userId", cook, "CONCERN_STATE", "0",
				"level", "4");
		Jobs.waitFor(() -> "私房菜大厨".equals(People.text(cookPage, R.id.nick_name)));
		assertEquals("1粉丝", People.text(cookPage, R.id.fans));
		ListView shares = (ListView) field(cookPage, "shareList");
		Jobs.waitFor(() -> People.column(shares, R.id.coupon_title).equals(Arrays.asList("鲜果满50减10")));

		People.tap(cookPage.findViewById(R.id.attention_bt));
		People.waitToast("关注成功");
		assertEquals("已关注", People.text(cookPage, R.id.attention_bt));
		assertFalse(cookPage.findViewById(R.id.attention_bt).isEnabled());
		assertEquals(cook, People.post("/focus/focusList.modi", "userId", me, "flag", "1", "start", "0")
				.getJSONArray("focusList").getJSONObject(0).getString("focusUserId"));

		People.tap(cookPage.findViewById(R.id.fans));
		People.settle();
		ListView fans = (ListView) field(cookPage, "fansList");
		Jobs.waitFor(() -> People.column(fans, R.id.nickName).equals(Arrays.asList("nick13960000121", "普通用户")));
		// Item position 1 opens my row, which is entry 0 of the column read above, so item
		// positions run one ahead of that column. The click must start UserPhoneDetailsActivity.
		fans.performItemClick(null, 1, 0);
		Intent mine = shadowOf(cookPage).getNextStartedActivity();
		assertEquals(UserPhoneDetailsActivity.class.getName(), mine.getComponent().getClassName());
		UserPhoneDetailsActivity myPage = Robolectric.buildActivity(UserPhoneDetailsActivity.class, mine).setup().get();
		Jobs.waitFor(() -> "nick13960000121".equals(People.text(myPage, R.id.nick_name)));
		// 1关注 is my single follow, the cook.
		assertEquals("1关注", People.text(myPage, R.id.concern));

		UserDetailsActivity plainPage = People.open(UserDetailsActivity.class, "userId", plain, "CONCERN_STATE", "0",
				"level", "1");
		// The plain user's profile, opened with level 1, shows a disabled follow button from the
		// start.
		assertFalse(plainPage.findViewById(R.id.attention_bt).isEnabled());
	}

	/**
	 * Reads a field declared on the object's own class only, not an inherited one; a wrong name
	 * throws NoSuchFieldException.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
