/*
 * Checks what a signed-in user sees of their own coupons: the counts on MyCouponActivity, the
 * unused and used tabs of UseCouponsActivity, and one unused coupon's details. Coupons are taken
 * through the details screen with ReceiveResultTest.take, or by posting to the backend, and marked
 * used with Steps.redeem. tab() reaches the list inside a pager page and row() skips header views,
 * so every position is counted from the first data row. Further tests cover paging of the used tab
 * and a session the backend does not know.
 */
package com.elbezo.dd.coupon;

import static com.elbezo.dd.coupon.Steps.tap;
import static com.elbezo.dd.coupon.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.http.protocols.ProtocolMyCoupon.CouponAndCouponPoollist;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.view.MyCouponActivity;
import com.elbezo.dd.view.ReceiveCouponDetailsActivity;
import com.elbezo.dd.view.UseCouponsActivity;
import com.elbezo.dd.view.adapter.ViewListPagerAdapter;
import com.elbezo.dd.view.components.DDApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My coupons by state (MyCouponActivity, UseCouponsActivity) and one unused coupon (UnusedCouponDetailsFragment). */
@RunWith(RobolectricTestRunner.class)
public class MyCouponsTest {

	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	/** The list on a tab's page of UseCouponsActivity. */
	static ListView tab(UseCouponsActivity coupons, int page) {
		// Each tab's page is a view held in the pager adapter's views list. Index 0 is unused and
		// index 1 is used, and the pull-to-refresh wrapper yields the inner ListView.
		ViewPager pager = (ViewPager) coupons.findViewById(R.id.viewPager);
		return ((PullToRefreshListView) ((ViewListPagerAdapter) pager.getAdapter()).views.get(page)
				.findViewById(R.id.listview)).getRefreshableView();
	}

	static CouponAndCouponPoollist row(ListView list, int i) {
		// List positions count header views first. With one header, row 0 is position 1.
		return (CouponAndCouponPoollist) list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	@Test
	public void myCouponsAreCountedListedByStateAndOneUnusedCouponOpens() throws Exception {
		Jobs.signIn("13950000021");
		// Takes two coupons and redeems only the first, so the count must read 2, with one coupon
		// on each tab.
		String usedCode = ReceiveResultTest.take("1001", "鲜果满50减10").getStringExtra("coupon_code");
		Intent unused = ReceiveResultTest.take("1003", "图书满100减20");
		Steps.redeem(usedCode, "50.00", false);

		MyCouponActivity mine = Steps.open(MyCouponActivity.class);
		Steps.until(() -> "2".equals(text(mine, R.id.coupon_number)));
		assertEquals("0", text(mine, R.id.share_number));
		tap(mine.findViewById(R.id.my_coupon));
		Intent list = shadowOf(mine).getNextStartedActivity();
		// Opens UseCouponsActivity with the exact intent the my_coupon button started.
		UseCouponsActivity coupons = Steps.open(UseCouponsActivity.class, list);

		ListView unusedList = tab(coupons, 0);
		Steps.until(() -> ReceiveResultTest.rows(unusedList) == 1);
		assertEquals("图书满100减20", row(unusedList, 0).getName());
		((RadioGroup) coupons.findViewById(R.id.group)).check(R.id.has_been_used);
		ListView usedList = tab(coupons, 1);
		Steps.until(() -> ReceiveResultTest.rows(usedList) == 1);
		assertEquals("鲜果满50减10", row(usedList, 0).getName());

		// The click position is offset by the header count to hit the first data row.
		unusedList.performItemClick(null, unusedList.getHeaderViewsCount(), 0);
		Intent one = shadowOf(coupons).getNextStartedActivity();
		assertEquals(ReceiveCouponDetailsActivity.class.getName(), one.getComponent().getClassName());
		assertEquals("1003", one.getStringExtra("validateId"));
		ReceiveCouponDetailsActivity coupon = Steps.open(ReceiveCouponDetailsActivity.class, one);
		Steps.until(() -> unused.getStringExtra("coupon_code").equals(text(coupon, R.id.coupon_id)));
		assertEquals("结账时出示券码", text(coupon, R.id.coupon_method));
	}

	@Test
	public void theUsedTabsNextPageStartsRightAfterTheLoadedCoupons() throws Exception {
		DDApplication app = Jobs.signIn("13950000023");
		// Takes and redeems 21 coupons straight through the backend, one more than the first page
		// of the used tab holds.
		for (int i = 0; i < 21; i++) {
			String code = JSON.parseObject(Jobs.post("/coupon/useCoupon.modi", "userId", app.getUid(), "couponPoolId",
					"1005")).getString("couponCode");
			Steps.redeem(code, "50.00", false);
		}
		UseCouponsActivity coupons = Steps.open(UseCouponsActivity.class);
		((RadioGroup) coupons.findViewById(R.id.group)).check(R.id.has_been_used);
		ViewPager pager = (ViewPager) coupons.findViewById(R.id.viewPager);
		PullToRefreshListView used = (PullToRefreshListView) ((ViewListPagerAdapter) pager.getAdapter()).views.get(1)
				.findViewById(R.id.listview);
		// The first load stops at 20 rows, with the pull header at the top of the list having zero
		// height.
		Steps.until(() -> ReceiveResultTest.rows(used.getRefreshableView()) == 20);
		assertEquals(0, used.getRefreshableView().getChildAt(0).getHeight()); // the pull header is hidden at rest
		// Pulling to load more must bring exactly 21 rows, so the next page starts right after the
		// 20 loaded, with no row repeated or skipped.
		Jobs.pull(used, false);
		Steps.until(() -> ReceiveResultTest.rows(used.getRefreshableView()) == 21);
	}

	@Test
	public void aSessionTheBackendDoesNotKnowKeepsTheCounts() throws Exception {
		// A user id the backend does not know makes the counts request fail with a toast, and the
		// count keeps its initial 0.
		Jobs.signIn("13950000022").setUserId("1");
		MyCouponActivity mine = Steps.open(MyCouponActivity.class);
		Steps.waitToast("用户不存在");
		assertEquals("0", text(mine, R.id.coupon_number));
	}
}
