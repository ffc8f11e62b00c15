/*
 * Robolectric tests of the pick-a-fan screens: one sends a coupon pool to a fan, and the other
 * shares a shop product with one. The first two tests open the screen with People.open, wait for
 * the fan list, and tap a row's share_fans control. They then check the toast, the request paths
 * sent over HTTPS, that the screen finishes, and what the server recorded for the fan. The paging
 * test instead grows the fan list past one page. meAndFan builds the shared start: a signed-in,
 * certified user with one follower.
 */
package com.elbezo.dd.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.view.ShareFansActivity;
import com.elbezo.dd.view.ShareShopFansActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Picking fans and sending them a coupon, or sharing a shop's product with them. */
@RunWith(RobolectricTestRunner.class)
public class ShareToFansTest {

	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	/** The app's user, certified, with one fan (who follows them). */
	private static String[] meAndFan(String mobile, String fanMobile, String fanNick) throws Exception {
		String me = Jobs.signIn(mobile).getUid();
		// Certification is done before the fan is made, so the screens below start from a
		// certified user.
		People.post("/auditUserLevel/addV.modi", "userId", me, "realName", "实名", "jobId", "1");
		String fan = People.user(fanMobile, fanNick, null);
		People.follow(fan, me);
		// Index 0 is my uid and index 1 the fan's.
		return new String[] { me, fan };
	}

	@Test
	public void aCouponGoesToTheFanPickedAndFansAreFoundBySearch() throws Exception {
		String[] ids = meAndFan("13960000201", "13960000202", "粉丝甲");
		ShareFansActivity screen = People.open(ShareFansActivity.class, "couponPoolId", "1002");
		ListView fans = (ListView) screen.findViewById(android.R.id.list);
		Jobs.waitFor(() -> People.column(fans, R.id.nickName).equals(Arrays.asList("粉丝甲")));

		People.tap(screen.findViewById(R.id.fans_search));
		// The search popup's view is a private field, read by reflection to reach its input and
		// result list.
		View popup = (View) field(screen, "mPopupView");
		EditText input = (EditText) popup.findViewById(R.id.popup_window_et_search_mess);
		// A search before any text is typed must toast 没有搜索到用户; the typed 粉丝 then matches the one
		// fan.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("没有搜索到用户", People.toast());
		input.setText("粉丝");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = (ListView) popup.findViewById(R.id.popup_window_lv_mess);
		Jobs.waitFor(() -> People.column(found, R.id.nickName).equals(Arrays.asList("粉丝甲")));

		People.row(fans, 0).findViewById(R.id.share_fans).performClick();
		People.waitToast("赠送成功");
		// The coupon send must have gone over HTTPS.
		Jobs.assertSentOverHttps("/couponFather/sendcouponFather.modi");
		assertTrue(screen.isFinishing());
		// The fan's found page lists received coupons; entry 0 must name pool 1002 and me as its
		// userid.
		JSONObject sent = People.foundPage(ids[1]).getJSONArray("couponFatherDtoList").getJSONObject(0);
		assertEquals("1002", sent.getString("couponPoolid"));
		assertEquals(ids[0], sent.getString("userid"));
	}

	@Test
	public void fromAProductTheFanPickedGetsTheProductShareAndTheScreenCloses() throws Exception {
		String[] ids = meAndFan("13960000211", "13960000212", "粉丝乙");
		ShareShopFansActivity screen = People.open(ShareShopFansActivity.class, "sspid", "3002");
		ListView fans = (ListView) screen.findViewById(android.R.id.list);
		Jobs.waitFor(() -> People.column(fans, R.id.nickName).equals(Arrays.asList("粉丝乙")));
		People.row(fans, 0).findViewById(R.id.share_fans).performClick();
		People.waitToast("分享成功");
		// Both the fan-list load and the share call must be HTTPS requests.
		Jobs.assertSentOverHttps("/focus/focusList.modi", "/sellProduct/share.modi");
		assertTrue(screen.isFinishing());
		// The shop's shares come back as a JSON string under value and are parsed as an array.
		// Entry 0 must carry product 3002 and the fan as funsUserId.
		JSONObject share = JSON.parseArray(People.post("/__stub/shop/get", "what", "shares", "userId", ids[0])
				.getString("value")).getJSONObject(0);
		assertEquals("3002", share.getString("sspId"));
		assertEquals(ids[1], share.getString("funsUserId"));
	}

	@Test
	public void aPullUpBringsTheNextPageOfFansWithoutSkippingOne() throws Exception {
		String me = meAndFan("13960000231", "13960000232", "粉丝01")[0];
		// Twenty more fans, 粉丝02 to 粉丝21, on mobiles 13960000234 to 13960000253, make 21 fans in
		// all, one more than a page.
		for (int k = 2; k <= 21; k++) {
			People.follow(People.user(String.valueOf(13960000232L + k), String.format("粉丝%02d", k), null), me);
		}
		ShareFansActivity screen = People.open(ShareFansActivity.class, "couponPoolId", "1002");
		ListView fans = (ListView) screen.findViewById(android.R.id.list);
		Jobs.waitFor(() -> People.column(fans, R.id.nickName).size() == 20);
		// false asks for the pull-up, which loads the next page.
		Jobs.pull((PullToRefreshListView) screen.findViewById(R.id.listview), false);
		Jobs.waitFor(() -> People.column(fans, R.id.nickName).size() == 21);
		// Row 20, the 21st, must be 粉丝01, so the second page starts right after the first page's
		// last fan, with none repeated or skipped.
		assertEquals("粉丝01", People.column(fans, R.id.nickName).get(20));
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
