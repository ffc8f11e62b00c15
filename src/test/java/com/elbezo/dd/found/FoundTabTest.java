/*
 * Tests the found tab of HomeFragmentActivity and the share search screen. Other users are set up
 * through People: they are created, certified, made to share pools and follow, just as their own
 * apps would do. The screens' lists are then read with People.column. The found tab's list is
 * reached through the static BaseActivity2.refreshListView. The tests cover a followed user's
 * share and opening its author, the latest sharers plus a shake that loads the next ones, and a
 * search for people by nickname and coupons by name. page picks the search pager's people list or
 * coupon list by whether it holds search_recored.
 */
package com.elbezo.dd.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.view.BaseActivity2;
import com.elbezo.dd.view.DetailsFragment;
import com.elbezo.dd.view.HomeFragmentActivity;
import com.elbezo.dd.view.ShareSearch_activity;
import com.elbezo.dd.view.UserDetailsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The found tab (coupons of followed users, the shake list) and the search screen. */
@RunWith(RobolectricTestRunner.class)
public class FoundTabTest {

	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	@Test
	public void foundTabShowsTheCouponsSharedByFollowedUsersAndTheirAuthor() throws Exception {
		// The chef shares pool 1001 before the signed-in user follows him, so the tab must show
		// that share with its comment.
		String me = Jobs.signIn("13960000001").getUid();
		String chef = People.user("13960000002", "大厨小王", "1");
		People.share(chef, "1001", "这家水果很新鲜");
		People.follow(me, chef);

		HomeFragmentActivity home = People.tab(1);
		ListView list = BaseActivity2.refreshListView.getRefreshableView();
		// Waits until exactly one username row has loaded before checking the other columns.
		Jobs.waitFor(() -> People.column(list, R.id.username).size() == 1);
		assertEquals(Arrays.asList("鲜果满50减10"), People.column(list, R.id.coupon_title));
		assertEquals(Arrays.asList("这家水果很新鲜"), People.column(list, R.id.share_comment));

		// Builds a fresh view for adapter position 1 and clicks its head_layout; the intent it
		// starts must open UserDetailsActivity with the chef's userId.
		list.getAdapter().getView(1, null, list).findViewById(R.id.head_layout).performClick();
		Intent author = shadowOf(home).getNextStartedActivity();
		assertEquals(UserDetailsActivity.class.getName(), author.getComponent().getClassName());
		assertEquals(chef, author.getStringExtra("userId"));
	}

	@Test
	public void withNoFollowsTheTabShowsTheLatestSharersAndAShakeBringsTheNextOnes() throws Exception {
		String me = Jobs.signIn("13960000011").getUid();
		// With k running from 2 to 7, this creates six users, 面包师2 to 面包师7, who share pool 1002 in
		// that order.
		for (int k = 2; k <= 7; k++) {
			People.share(People.user("1396000001" + k, "面包师" + k, "1"), "1002", "");
		}
		People.shakeable();

		People.tab(1);
		ListView list = BaseActivity2.refreshListView.getRefreshableView();
		Jobs.waitFor(() -> !People.column(list, R.id.username).isEmpty());
		List<String> shown = People.column(list, R.id.username);
		// Only five rows show, newest sharer first, so 面包师2 is left for a later page.
		assertEquals(Arrays.asList("面包师7", "面包师6", "面包师5", "面包师4", "面包师3"), shown);

		People.shake();
		// Asks the backend directly for the page that starts after the five rows shown; its
		// nicknames are what the shake must load.
		JSONArray next = People.post("/user/searchBrokerByNickname.modi", "userId", me, "nickName", "",
				"start", String.valueOf(shown.size())).getJSONArray("shareCouponByNicknameDtoList");
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < next.size(); i++) {
			expected.add(next.getJSONObject(i).getJSONObject("user").getString("nickName"));
		}
		// Proves that the next page differs from the current one, so the wait below can only pass
		// once the shake has reloaded the list.
		assertFalse(expected.equals(shown));
		Jobs.waitFor(() -> People.column(list, R.id.username).equals(expected));
	}

	@Test
	public void searchScreenFindsPeopleByNicknameAndCouponsByName() throws Exception {
		Jobs.signIn("13960000021");
		String florist = People.user("13960000022", "花店老板娘", "4");
		People.share(florist, "1003", "");
		HomeFragmentActivity home = People.tab(1);
		// Clicking the search box starts ShareSearch_activity; the test builds that activity
		// itself from the started intent.
		home.findViewById(R.id.popup_window_et_search_mess).performClick();
		ShareSearch_activity search = Robolectric
				.buildActivity(ShareSearch_activity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		People.settle();
		EditText input = (EditText) search.findViewById(R.id.popup_window_et_search_mess);

		input.setText("花店");
		// Fires the IME search action, as the keyboard's search key would.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		People.settle();
		ListView people = page(search, false);
		Jobs.waitFor(() -> People.column(people, R.id.username).equals(Arrays.asList("花店老板娘")));

		input.setText("没有这个人");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		People.settle();
		// A search with no hits raises a toast, and the people list keeps its earlier result.
		People.waitToast("没有找到“没有这个人”");
		assertEquals(Arrays.asList("花店老板娘"), People.column(people, R.id.username));

		((CheckBox) search.findViewById(R.id.share_coupon_people)).setChecked(false);
		input.setText("鲜果");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		People.settle();
		ListView coupons = page(search, true);
		Jobs.waitFor(() -> People.column(coupons, R.id.coupon_title).equals(Arrays.asList("鲜果满50减10")));
		// Clicking adapter position 1 must open DetailsFragment with that coupon's pool id, 1001.
		coupons.performItemClick(null, 1, 0);
		Intent details = shadowOf(search).getNextStartedActivity();
		assertEquals(DetailsFragment.class.getName(), details.getComponent().getClassName());
		assertEquals("1001", details.getStringExtra("couponPoolId"));
	}

	/** The list of the search screen's coupon page (the one with the search history) or people page. */
	private static ListView page(ShareSearch_activity search, boolean coupons) {
		// Walks the pager's child pages and returns the list of the first page whose having
		// search_recored matches the coupons flag; it fails the test if no page matches.
		ViewGroup pager = (ViewGroup) search.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if ((page.findViewById(R.id.search_recored) != null) == coupons) {
				return (ListView) page.findViewById(android.R.id.list);
			}
		}
		throw new AssertionError("no such page");
	}
}
