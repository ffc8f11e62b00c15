/*
 * Checks the reward tracking for a shared coupon. A certified sharer shares a coupon through
 * ShareCouponsTest, and two other users each receive it through ShareCouponFragmentActivity.
 * Steps.redeem then has the merchant take the first code unconfirmed and the second confirmed. The
 * app's user is switched back to the sharer, and Transaction_trackingActivity must list each
 * reward on the matching side: waiting on the left list, confirmed on the right list behind rb2.
 * The second test checks that a user with no used shares gets an empty list and a toast.
 */
package com.elbezo.dd.coupon;

import static com.elbezo.dd.coupon.Steps.tap;
import static com.elbezo.dd.coupon.Steps.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.http.protocols.ProtocolMyCoupon.CouponAndCouponPoollist;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.view.ShareCouponFragmentActivity;
import com.elbezo.dd.view.Transaction_trackingActivity;
import com.elbezo.dd.view.components.DDApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rewards tracked for coupons that others received through my share (Transaction_trackingActivity). */
@RunWith(RobolectricTestRunner.class)
public class TransactionTrackingTest {

	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	/** The signed-in user receives the share; answers the coupon's code. */
	static String receive(CouponAndCouponPoollist share) throws Exception {
		// Extras go in as key-value pairs, so the trailing "1", "0" adds one more extra under the
		// key "1".
		ShareCouponFragmentActivity page = Steps.open(ShareCouponFragmentActivity.class, "validateId",
				share.getCouponPoolId(), "couponPoolid", share.getCouponFatherId(), "1", "0");
		// receiveButton is a static field of the activity; waiting for it to show and for the
		// title to fill lets the posted first load finish before the tap.
		Steps.until(() -> ShareCouponFragmentActivity.receiveButton.getVisibility() == View.VISIBLE
				&& !text(page, R.id.coupon_title).isEmpty());
		tap(ShareCouponFragmentActivity.receiveButton);
		// The received code is read from the coupon_code extra of the screen that the tap starts.
		return Jobs.nextStarted(page).getStringExtra("coupon_code");
	}

	static ListView list(Transaction_trackingActivity tracking, int id) {
		// The tracking lists are PullToRefreshListView wrappers; the rows live in the ListView
		// inside them.
		return ((PullToRefreshListView) tracking.findViewById(id)).getRefreshableView();
	}

	/** The reward a row of the list shows. */
	static String reward(ListView list, int row) {
		// Adapter positions count header views first, so data row 0 sits at position
		// getHeaderViewsCount().
		View v = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
		return text(v, R.id.tranc_num) + " " + text(v, R.id.reward_money);
	}

	@Test
	public void rewardsOfSharedCouponsUsedAtTheShopAreTrackedUntilConfirmed() throws Exception {
		DDApplication app = ShareCouponsTest.certified("13950000041");
		// Saved because the signIn calls below replace the app's current user; the id and mobile
		// are put back before the tracking screen opens.
		String[] sharer = { app.getUid(), app.getMobile() };
		ShareCouponsTest.share("1002", "鲜榨果汁第二杯半价", "下午茶");
		CouponAndCouponPoollist share = MyCouponsTest.row(
				(ListView) ShareCouponsTest.myShares(1).findViewById(android.R.id.list), 0);
		Jobs.signIn("13950000042");
		String first = receive(share);
		Jobs.signIn("13950000043");
		String second = receive(share);
		// The unconfirmed 3.00 redemption should appear under waiting, and the confirmed 1.50
		// redemption under confirmed.
		Steps.redeem(first, "3.00", false);
		Steps.redeem(second, "1.50", true);

		app.setUserId(sharer[0]);
		app.setMobile(sharer[1]);
		Transaction_trackingActivity tracking = Steps.open(Transaction_trackingActivity.class);
		ListView waiting = list(tracking, R.id.trans_listview_left);
		Steps.until(() -> ReceiveResultTest.rows(waiting) == 1);
		assertEquals(first + " ¥3.00", reward(waiting, 0));
		((RadioGroup) tracking.findViewById(R.id.group)).check(R.id.rb2);
		ListView confirmed = list(tracking, R.id.trans_listview_right);
		Steps.until(() -> ReceiveResultTest.rows(confirmed) == 1);
		assertEquals(second + " ¥1.50", reward(confirmed, 0));
		Jobs.assertSentOverHttps("/cash/coupon.modi");
	}

	@Test
	public void withoutSharesUsedThereIsNothingToTrack() throws Exception {
		Jobs.signIn("13950000044");
		Transaction_trackingActivity tracking = Steps.open(Transaction_trackingActivity.class);
		// With nothing to track, only a toast appears and the left list has no rows.
		Steps.waitToast("暂无数据");
		assertEquals(0, ReceiveResultTest.rows(list(tracking, R.id.trans_listview_left)));
	}
}
