/*
 * Tests sharing coupons and receiving shared ones. A certified user shares a pool from its details
 * page with share(). That user's share list is loaded with myShares(), and other users who signed
 * in open the share on ShareCouponFragmentActivity or ShareCouponDetailsActivity to receive it.
 * The sharer then sees the count and who received it. Each test signs in fresh mobiles, and one
 * test switches back to the sharer by restoring saved fields on the application object. The
 * receive button is read from a static field of ShareCouponFragmentActivity, which holds whichever
 * screen was set up last.
 */
package com.elbezo.dd.coupon;

import static com.elbezo.dd.coupon.Steps.tap;
import static com.elbezo.dd.coupon.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.http.protocols.ProtocolMyCoupon.CouponAndCouponPoollist;
import com.elbezo.dd.http.protocols.ProtocolShareCouponDetails.User;
import com.elbezo.dd.view.DetailsFragment;
import com.elbezo.dd.view.MyShareCouponActivity;
import com.elbezo.dd.view.MyShareCouponDetailsActivity;
import com.elbezo.dd.view.Receive_resultActivity;
import com.elbezo.dd.view.ShareCouponDetailsActivity;
import com.elbezo.dd.view.ShareCouponFragmentActivity;
import com.elbezo.dd.view.components.DDApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Share a coupon (DetailsFragment), see my shares and who received them
 * (MyShareCouponActivity, MyShareCouponDetailsActivity), receive a shared coupon
 * (ShareCouponFragmentActivity with ShareCouponDetailsFragment, and ShareCouponDetailsActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareCouponsTest {

	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	/** A certified user logged in (as a login of a V user leaves the app). */
	static DDApplication certified(String mobile) {
		DDApplication app = Jobs.signIn(mobile);
		// The level is set directly on the application object, so share() meets the share dialog
		// straight away and not the certification dialog.
		app.setUserLevel("4");
		return app;
	}

	/** Shares the pool to the found page from its details page. */
	static void share(String poolId, String title, String comment) throws Exception {
		DetailsFragment details = CouponDetailsTest.details(poolId, title);
		tap(details.findViewById(R.id.share));
		Steps.waitDialog(R.id.share_find).findViewById(R.id.share_find).performClick();
		Dialog find = Steps.waitDialog(R.id.share_find_dialog);
		((EditText) find.findViewById(R.id.share_find_dialog)).setText(comment);
		find.findViewById(R.id.conner_sure).performClick();
		// Returns only after the success toast, so the share exists on the backend when myShares
		// is called.
		Steps.waitToast("赠送成功");
	}

	/** My shares, loaded. */
	static MyShareCouponActivity myShares(int count) throws Exception {
		MyShareCouponActivity shares = Steps.open(MyShareCouponActivity.class);
		ListView list = (ListView) shares.findViewById(android.R.id.list);
		// Waits for exactly count data rows, headers and footers excluded.
		Steps.until(() -> ReceiveResultTest.rows(list) == count);
		return shares;
	}

	static CouponAndCouponPoollist row(MyShareCouponActivity shares, int i) {
		return MyCouponsTest.row((ListView) shares.findViewById(android.R.id.list), i);
	}

	@Test
	public void sharedCouponIsReceivedByOthersAndTheSharerSeesWho() throws Exception {
		DDApplication sharer = certified("13950000031");
		// Signing in the receiver below replaces the user on the application object. These three
		// values are saved here to be put back later.
		String[] as = { sharer.getUid(), sharer.getMobile(), sharer.getNickName() };
		share("1006", "咖啡外卖券", "请你喝咖啡");
		CouponAndCouponPoollist mine = row(myShares(1), 0);
		assertEquals("咖啡外卖券", mine.getName());
		assertEquals("0", mine.getGetCount());

		// someone opens the share from the sharer's profile (extras as UserDetailsActivity puts them)
		Jobs.signIn("13950000032");
		// The share is opened with pool id and parent share id as the sharer's profile would pass
		// them. The extra keyed "1" is passed as it stands.
		ShareCouponFragmentActivity shared = Steps.openRecreated(ShareCouponFragmentActivity.class, Steps.intent(
				ShareCouponFragmentActivity.class, "validateId", mine.getCouponPoolId(), "couponPoolid",
				mine.getCouponFatherId(), "1", "0"));
		// the recreated screen is set up whole: a volume key sets the sound
		assertTrue(shared.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		Steps.until(() -> "咖啡外卖券".equals(text(shared, R.id.coupon_title)));
		assertEquals("已领取0张", text(shared, R.id.coupon_receive_count));
		// The receive button shows to anyone but the sharer. Receiving starts the result page with
		// a 10-character code and finishes the share screen.
		assertEquals(View.VISIBLE, ShareCouponFragmentActivity.receiveButton.getVisibility());
		tap(ShareCouponFragmentActivity.receiveButton);
		Intent result = Jobs.nextStarted(shared);
		assertEquals(Receive_resultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(10, result.getStringExtra("coupon_code").length());
		assertTrue(shared.isFinishing());

		// the sharer: the list counts one taken, its details name who took it
		sharer.setUserId(as[0]);
		sharer.setMobile(as[1]);
		sharer.setNickName(as[2]);
		MyShareCouponActivity shares = myShares(1);
		assertEquals("1", row(shares, 0).getGetCount());
		ListView list = (ListView) shares.findViewById(android.R.id.list);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		MyShareCouponDetailsActivity details = Steps.open(MyShareCouponDetailsActivity.class,
				shadowOf(shares).getNextStartedActivity());
		ListView users = (ListView) details.findViewById(R.id.listview);
		// The receivers list is filled once the adapter exists and holds the single receiver.
		Steps.until(() -> users.getAdapter() != null && users.getAdapter().getCount() == 1);
		assertEquals("nick13950000032", ((User) users.getAdapter().getItem(0)).getNickName());
		assertEquals("咖啡外卖券", text(details, R.id.coupon_title));
	}

	@Test
	public void theOtherSharePageReceivesByTheSharesIdAlone() throws Exception {
		certified("13950000033");
		share("1003", "图书满100减20", "好书");
		// The parent share id alone is enough for ShareCouponDetailsActivity to load and receive
		// the share.
		String share = row(myShares(1), 0).getCouponFatherId();

		Jobs.signIn("13950000034");
		ShareCouponDetailsActivity page = Steps.open(ShareCouponDetailsActivity.class, "validateId", share);
		Steps.until(() -> "满100元可用".equals(text(page, R.id.coupon_condition)));
		View receive = page.findViewById(R.id.receive);
		assertEquals(View.VISIBLE, receive.getVisibility());
		tap(receive);
		Steps.waitToast("领取成功");
		// After a successful receive the button stops taking clicks.
		assertFalse(receive.isClickable());
	}

	@Test
	public void aReceiverWhoHasNotUsedTheCouponShowsNoUsedBadgeInARecycledRow() throws Exception {
		certified("13950000036");
		share("1001", "鲜果满50减10", "尝鲜");
		CouponAndCouponPoollist mine = row(myShares(1), 0);
		String[] codes = new String[2];
		for (int i = 0; i < 2; i++) {
			// Signs in 13950000037 and then 13950000038, each of whom receives the share once.
			// Their codes are kept, and only the first code is redeemed.
			Jobs.signIn("1395000003" + (7 + i));
			ShareCouponFragmentActivity shared = Steps.open(ShareCouponFragmentActivity.class, "validateId",
					mine.getCouponPoolId(), "couponPoolid", mine.getCouponFatherId(), "1", "0");
			Steps.until(() -> "鲜果满50减10".equals(text(shared, R.id.coupon_title)));
			tap(ShareCouponFragmentActivity.receiveButton);
			codes[i] = Jobs.nextStarted(shared).getStringExtra("coupon_code");
		}
		Steps.redeem(codes[0], "50.00", false);

		ShareCouponDetailsActivity page = Steps.open(ShareCouponDetailsActivity.class, "validateId",
				mine.getCouponFatherId());
		Steps.until(() -> page.findViewById(R.id.listview) != null
				&& ((ListView) page.findViewById(R.id.listview)).getAdapter().getCount() == 2);
		ListView records = (ListView) page.findViewById(R.id.listview);
		// The used receiver (status 2) is located by its status rather than by its position, since
		// the row order is not fixed. used is 0 or 1, and 1 - used is the other row.
		int used = "2".equals(((User) records.getAdapter().getItem(0)).getStatus()) ? 0 : 1;
		View row = records.getAdapter().getView(used, null, records);
		assertTrue(row.findViewById(R.id.coupon_state_icon).getBackground() != null);
		// The used row is passed back as convertView for the unused receiver, so the adapter must
		// clear the used badge when it reuses a row.
		row = records.getAdapter().getView(1 - used, row, records);
		assertEquals(null, row.findViewById(R.id.coupon_state_icon).getBackground());
	}

	@Test
	public void theSharerCannotReceiveHisOwnShare() throws Exception {
		certified("13950000035");
		share("1005", "纸尿裤买二送一", "囤货");
		CouponAndCouponPoollist mine = row(myShares(1), 0);
		ShareCouponFragmentActivity own = Steps.open(ShareCouponFragmentActivity.class, "validateId",
				mine.getCouponPoolId(), "couponPoolid", mine.getCouponFatherId(), "1", "0");
		Steps.until(() -> "纸尿裤买二送一".equals(text(own, R.id.coupon_title)));
		// The sharer opening their own share sees no receive button at all.
		assertEquals(View.GONE, ShareCouponFragmentActivity.receiveButton.getVisibility());
	}
}
