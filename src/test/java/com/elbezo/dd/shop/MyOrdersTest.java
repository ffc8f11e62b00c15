/*
 * Robolectric tests of the order list screen. Each test signs in through Jobs, seeds orders and
 * their status through ShopStub, and opens the screen with open(). It then finds a tab's list with
 * tab() and reads its adapter rows through rows() and text(). The checks are that orders land on
 * the tab of their status, that an unpaid order's pay button starts the payment page with its id
 * and amount, and that a signed-out user gets no rows and no toast.
 */
package com.elbezo.dd.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.view.OrderPayActivity;
import com.elbezo.dd.view.SureReceiptActivity;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.order.AllOrderFragment;
import com.elbezo.dd.view.order.MyOrderFragmentActivity;
import com.elbezo.dd.view.order.NoPaymentFragment;
import com.elbezo.dd.view.order.NotReceivedFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** My orders by status, confirming receipt (mobiles 1397000004k). */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

	/**
	 * Runs once before any test of the class, so all tests share one backend and its data; each
	 * test signs in with a different mobile number, so one test's orders do not appear in
	 * another's lists.
	 */
	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	/** My orders as the payment page's "query order" opens it, on the first tab. */
	static MyOrderFragmentActivity open() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MyOrderFragmentActivity.class);
		start.putExtra("order", 0);
		MyOrderFragmentActivity orders = Robolectric.buildActivity(MyOrderFragmentActivity.class, start).setup().get();
		// Runs the main looper tasks due within 300 ms after setup, so work the activity posted
		// while being set up has run before tab() looks for a fragment's view.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		return orders;
	}

	/** The order list of the tab whose fragment is of the given type. */
	static ListView tab(MyOrderFragmentActivity orders, Class<? extends Fragment> type) {
		for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
			// The manager's list may hold null entries, and a fragment whose view is not yet
			// created has no list to return, so both are skipped; the exact class comparison means
			// a subclass of type never matches.
			if (f != null && f.getClass() == type && f.getView() != null) {
				return (ListView) f.getView().findViewById(android.R.id.list);
			}
		}
		// A missing tab fails here with its class name rather than as a NullPointerException
		// further on.
		throw new AssertionError("tab not shown: " + type.getSimpleName());
	}

	/** The order rows of a tab's list. */
	static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<View>();
		// The adapter count includes header rows, so the loop starts after them: with one header
		// and two orders it reads positions 1 and 2. A null convertView builds each row fresh from
		// the adapter's current data.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void ordersAreListedByStatusAndAnUnpaidOneGoesToPayment() throws Exception {
		DDApplication app = Jobs.signIn("13970000041");
		String unpaid = ShopStub.order(app.getUid(), "300101", 1, "");
		String sent = ShopStub.order(app.getUid(), "300301", 2, "");
		ShopStub.status(sent, "3");
		MyOrderFragmentActivity orders = open();
		ListView all = tab(orders, AllOrderFragment.class);
		// waitFor polls until the asynchronous load has put both orders in the list.
		Jobs.waitFor(() -> rows(all).size() == 2);
		// The sent order comes first; its status was moved to "3" before the screen opened, and
		// its amount is 70.00 for the 2 units of sku 300301.
		assertEquals(sent, text(rows(all).get(0), R.id.order_number));
		assertEquals("待收货", text(rows(all).get(0), R.id.order_status));
		assertEquals("¥70.00", text(rows(all).get(0), R.id.order_amount));

		ViewGroup tabs = (ViewGroup) orders.findViewById(R.id.hsv_content);
		// Child 3 of the tab strip is the not-received tab and child 1 the unpaid tab, as the
		// fragment types looked up after each click show.
		tabs.getChildAt(3).performClick();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		ListView notReceived = tab(orders, NotReceivedFragment.class);
		Jobs.waitFor(() -> rows(notReceived).size() == 1);
		// Only the sent order is on this tab, and its row shows the refund button.
		assertEquals(View.VISIBLE, rows(notReceived).get(0).findViewById(R.id.apply_refund).getVisibility());

		tabs.getChildAt(1).performClick();
		ListView noPayment = tab(orders, NoPaymentFragment.class);
		Jobs.waitFor(() -> rows(noPayment).size() == 1);
		View row = rows(noPayment).get(0);
		assertEquals(unpaid, text(row, R.id.order_number));
		row.findViewById(R.id.order_pay).performClick();
		Intent pay = Jobs.nextStarted(orders);
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(unpaid, pay.getStringExtra("orderId"));
		// The amount is 29.90 for the one unit of sku 300101, read as a double extra and compared
		// within 0.001.
		assertEquals(29.90, pay.getDoubleExtra("orderPaid", 0), 0.001);
	}

	@Test
	public void signedOutNoOrdersAreAskedFor() throws Exception {
		MyOrderFragmentActivity orders = open();
		ListView all = tab(orders, AllOrderFragment.class);
		// Sleeps and drains the looper so any request the screen started has had time to answer;
		// signed out, the list must still be empty and no toast shown.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(0, rows(all).size());
		assertTrue(ShadowToast.getTextOfLatestToast() == null);
	}

	@Test
	public void theReceiptScreenShowsItsConfirmation() {
		SureReceiptActivity receipt = Robolectric.buildActivity(SureReceiptActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SureReceiptActivity.class)).setup().get();
		List<String> texts = new ArrayList<String>();
		// Reuses OrderPayTest's collector, which gathers the text of every TextView under the
		// decor view, and checks the confirmation title is among them.
		OrderPayTest.collectTexts(receipt.getWindow().getDecorView(), texts);
		assertTrue(texts.contains("确认收货"));
	}
}
