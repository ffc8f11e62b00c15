/*
 * Covers the screens shown after a coupon is taken: the result page for a coupon in the app, the
 * result page for a shared pool, and the details of a held coupon. take(), rows() and recommends()
 * are reused by the other coupon tests. take() opens the pool, taps use and returns the intent
 * that would open the result page. The tests then open that intent themselves and follow its
 * buttons and list clicks to the next started intent.
 */
package com.elbezo.dd.coupon;

import static com.elbezo.dd.coupon.Steps.tap;
import static com.elbezo.dd.coupon.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.http.protocols.ProtocolCouponPoolList.CouponRecommmendCoupons;
import com.elbezo.dd.view.DetailsFragment;
import com.elbezo.dd.view.My_Share_Receive_resultActivity;
import com.elbezo.dd.view.ReceiveCouponDetailsActivity;
import com.elbezo.dd.view.Receive_resultActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The result of taking a coupon (Receive_resultActivity, My_Share_Receive_resultActivity) and its details (ReceiveCouponDetailsActivity). */
@RunWith(RobolectricTestRunner.class)
public class ReceiveResultTest {

	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	/** Takes a coupon of the pool on its details page; answers the result page's intent. */
	static Intent take(String poolId, String title) throws Exception {
		DetailsFragment details = CouponDetailsTest.details(poolId, title);
		tap(details.findViewById(R.id.use_coupon));
		return Jobs.nextStarted(details);
	}

	/** The rows of a list (without its header views). */
	static int rows(ListView list) {
		// Counts data rows only. For example, 5 items with one header and one footer give 3.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Scans every adapter position, headers included. The instanceof test skips items that are not
	 * recommendations, null ones as well.
	 */
	static boolean recommends(ListView list, String poolId) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			if (item instanceof CouponRecommmendCoupons && poolId.equals(((CouponRecommmendCoupons) item).getId())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theResultShowsTheCodeCopiesItForUseAndOpensTheCouponsDetails() throws Exception {
		Jobs.signIn("13950000011");
		Intent taken = take("1002", "鲜榨果汁第二杯半价");
		Receive_resultActivity result = Steps.open(Receive_resultActivity.class, taken);
		// The code shown on the page must equal the code carried in the intent that opened it.
		String code = text(result, R.id.coupon_dode);
		assertEquals(taken.getStringExtra("coupon_code"), code);
		ListView list = (ListView) result.findViewById(android.R.id.list);
		Steps.until(() -> rows(list) > 0);
		// The pool just taken must not appear among its own recommendations.
		assertFalse(recommends(list, "1002"));

		// Using the coupon first copies its code to the clipboard. Then a dialog asks for
		// confirmation, and confirming opens the shop's web page.
		result.findViewById(R.id.Immediate_use).performClick();
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		Dialog use = Steps.waitDialog(R.id.conner_sure);
		use.findViewById(R.id.conner_sure).performClick();
		Intent shop = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals("http://c.coupons.example/t/shop/101", shop.getDataString());

		// Opens the taken coupon's details, which must show the same code, title and condition,
		// with the shopping button visible.
		result.findViewById(R.id.find_coupon).performClick();
		Intent look = shadowOf(result).getNextStartedActivity();
		assertEquals(ReceiveCouponDetailsActivity.class.getName(), look.getComponent().getClassName());
		ReceiveCouponDetailsActivity coupon = Steps.openRecreated(ReceiveCouponDetailsActivity.class, look);
		Steps.until(() -> code.equals(text(coupon, R.id.coupon_id)));
		assertEquals("鲜榨果汁第二杯半价", text(coupon, R.id.coupon_title));
		assertEquals("购买两杯可用", text(coupon, R.id.coupon_condition));
		assertEquals(View.VISIBLE, coupon.findViewById(R.id.shopping).getVisibility());
	}

	@Test
	public void theResultOfASharedCouponRecommendsOthersAndOpensTheirDetails() throws Exception {
		Jobs.signIn("13950000012");
		Intent taken = take("1004", "奶粉立减30");
		My_Share_Receive_resultActivity result = Steps.open(My_Share_Receive_resultActivity.class, taken);
		assertEquals(taken.getStringExtra("coupon_code"), text(result, R.id.coupon_dode));
		ListView list = (ListView) result.findViewById(R.id.listview);
		Steps.until(() -> rows(list) > 0);
		assertFalse(recommends(list, "1004"));

		// Clicking the first recommended row must open the details screen for that row's pool id
		// and finish the result page.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent next = shadowOf(result).getNextStartedActivity();
		assertEquals(DetailsFragment.class.getName(), next.getComponent().getClassName());
		assertEquals(((CouponRecommmendCoupons) list.getAdapter().getItem(list.getHeaderViewsCount())).getId(),
				next.getStringExtra("couponPoolId"));
		assertTrue(result.isFinishing());
	}

	@Test
	public void anotherUsersCouponIsNotShown() throws Exception {
		Jobs.signIn("13950000013");
		Intent taken = take("1005", "纸尿裤买二送一");
		// A second user opens the first user's coupon: a toast says it does not exist and the
		// content is left invisible.
		Jobs.signIn("13950000014");
		ReceiveCouponDetailsActivity coupon = Steps.open(ReceiveCouponDetailsActivity.class, taken);
		Steps.waitToast("优惠券不存在");
		assertEquals(View.INVISIBLE, coupon.findViewById(R.id.content_layout).getVisibility());
	}
}
