/*
 * Robolectric tests of the order confirmation screen and the address screens it opens. confirm()
 * checks the cart lines against the stub backend and starts the screen with the parsed answer.
 * forResult() builds the activity the current screen started for a result, and handBack() delivers
 * a finished child's result code and intent back to its parent. The tests follow two paths through
 * the app. One adds an address through the region picker and submits. The other chooses another
 * address, then sets a default and deletes and edits addresses. Both check the screens and what
 * ShopStub reports the backend holds.
 */
package com.elbezo.dd.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.http.parser.JsonParser;
import com.elbezo.dd.http.protocols.ProtocolVerifyScCart;
import com.elbezo.dd.view.ChooseAddressActivity;
import com.elbezo.dd.view.ChooseJob;
import com.elbezo.dd.view.ModifyAddressActivity;
import com.elbezo.dd.view.NewAddressActivity;
import com.elbezo.dd.view.OrderConfirmationActivity;
import com.elbezo.dd.view.OrderPayActivity;
import com.elbezo.dd.view.components.DDApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Confirming an order with its address (mobiles 1397000002k). */
@RunWith(RobolectricTestRunner.class)
public class OrderConfirmTest {

	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	/** The order confirmation as the cart opens it: with the cart's checked lines. */
	static OrderConfirmationActivity confirm(DDApplication app, String skuIds, String counts) throws Exception {
		// The cart check is posted directly, as another client would call it, and its JSON is
		// parsed into the ProtocolVerifyScCart put under the "cart" extra.
		JSONObject checked = ShopStub.post("/cart/verifyScCart.modi", "userId", app.getUid(), "skuIds", skuIds,
				"counts", counts, "sourceUserIds", "");
		Intent start = new Intent(app, OrderConfirmationActivity.class);
		start.putExtra("cart", JsonParser.parse(checked.toJSONString(), ProtocolVerifyScCart.class));
		return Robolectric.buildActivity(OrderConfirmationActivity.class, start).setup().get();
	}

	/** Builds the activity that from started for a result, runs it, and hands its result back. */
	static <T extends Activity> T forResult(Activity from, Class<T> type) {
		// getNextStartedActivityForResult takes the next pending start-for-result of that
		// activity, so calls must follow the order in which screens were opened; a wrong class
		// fails the assertion before anything is built.
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, next.intent).setup().get();
	}

	static void handBack(Activity from, Activity child) {
		// The child must already be finishing, having set its result, before that result is handed
		// back to the parent.
		assertTrue(child.isFinishing());
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	static void tapRow(ListView list, int position) {
		// performItemClick needs a view, a position and an id; a freshly built row is passed and
		// the position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void waitForToast(String text) throws Exception {
		Jobs.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void withoutAnAddressOneIsAddedThroughTheRegionPickerAndTheOrderSubmitted() throws Exception {
		DDApplication app = Jobs.signIn("13970000021");
		OrderConfirmationActivity confirm = confirm(app, "300101,300201", "2,1");
		// Three items: 2 of sku 300101 and 1 of sku 300201. At 29.90 a unit for 300101, 2 x 29.90
		// = 59.80, and 127.80 - 59.80 leaves 68.00 for 300201, the amount OrderPayTest pays for
		// it.
		assertEquals("共3件商品", text(confirm, R.id.order_num));
		assertEquals("¥127.80", text(confirm, R.id.payment_amount_paid));
		// Submitting with no address only shows the receiver toast.
		confirm.findViewById(R.id.payment).performClick();
		assertEquals("请填写收货人", ShadowToast.getTextOfLatestToast());

		confirm.findViewById(R.id.add_address).performClick();
		NewAddressActivity form = forResult(confirm, NewAddressActivity.class);
		form.findViewById(R.id.place).performClick();
		ChooseJob regions = forResult(form, ChooseJob.class);
		ListView list = (ListView) regions.findViewById(R.id.listview);
		// Three taps on the same list pick province, city and district in turn; positions 2, 1, 1
		// give the place text checked below.
		tapRow(list, 2);
		tapRow(list, 1);
		tapRow(list, 1);
		handBack(form, regions);
		// Each picked level is followed by a space, so the place text ends with one and the saved
		// address has the detail written straight after it.
		assertEquals("广东省 深圳市 南山区 ", text(form, R.id.place));
		((EditText) form.findViewById(R.id.address_person)).setText("张三");
		((EditText) form.findViewById(R.id.address_phone)).setText("13800138000");
		((EditText) form.findViewById(R.id.detail_address)).setText("科技园1号");
		Thread.sleep(1100); // the form takes no second tap within a second
		form.findViewById(R.id.save).performClick();
		// Saving is asynchronous; the success toast shows the address was stored and the form
		// finished, so its result can be handed back.
		waitForToast("添加成功");
		handBack(confirm, form);
		assertEquals("广东省 深圳市 南山区 科技园1号", text(confirm, R.id.receiving_address));

		while (shadowOf(confirm).getNextStartedActivity() != null) {
			// drops the screens started before (the app's started list is shared)
		}
		// Waits more than a second after the earlier tap on the payment button before tapping it
		// again.
		Thread.sleep(1100);
		confirm.findViewById(R.id.payment).performClick();
		Intent pay = Jobs.nextStarted(confirm);
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(127.80, pay.getDoubleExtra("orderPaid", 0), 0.001);
		// The order is read back from the stub backend: status "1" is the unpaid status an order
		// is submitted with, and the receiver string joins name, mobile and the full address.
		JSONObject order = JSON.parseObject(ShopStub.held("order", "orderId", pay.getStringExtra("orderId")));
		assertEquals("1", order.getString("status"));
		assertEquals("张三 13800138000 广东省 深圳市 南山区 科技园1号", order.getString("receiver"));
	}

	@Test
	public void anotherAddressIsChosenAndTheAddressesAreManaged() throws Exception {
		DDApplication app = Jobs.signIn("13970000022");
		ShopStub.post("/address/insertAddress.modi", "userId", app.getUid(), "name", "王五", "mobile",
				"13900000001", "address", "北京市 北京市 东城区 1号");
		ShopStub.post("/address/insertAddress.modi", "userId", app.getUid(), "name", "赵六", "mobile",
				"13900000002", "address", "上海市 上海市 黄浦区 2号");
		OrderConfirmationActivity confirm = confirm(app, "300301", "1");
		// Of the two inserted addresses, the first is the one shown at the start.
		assertEquals("北京市 北京市 东城区 1号", text(confirm, R.id.receiving_address));

		confirm.findViewById(R.id.address_layout).performClick();
		ChooseAddressActivity choose = forResult(confirm, ChooseAddressActivity.class);
		ListView rows = (ListView) choose.findViewById(android.R.id.list);
		// The list has three adapter rows for two addresses; tapping position 2 picks the second
		// inserted address, as the check below shows.
		Jobs.waitFor(() -> rows.getAdapter().getCount() == 3);
		tapRow(rows, 2);
		handBack(confirm, choose);
		assertEquals("上海市 上海市 黄浦区 2号", text(confirm, R.id.receiving_address));

		Intent manage = new Intent(app, ChooseAddressActivity.class);
		// With "ismodify" set to "0" the list manages addresses instead of returning a choice:
		// tapping a row opens the edit screen.
		manage.putExtra("ismodify", "0");
		ChooseAddressActivity addresses = Robolectric.buildActivity(ChooseAddressActivity.class, manage).setup().get();
		ListView list = (ListView) addresses.findViewById(android.R.id.list);
		Jobs.waitFor(() -> list.getAdapter().getCount() == 3);
		// Makes the second inserted address the default; the held list then shows isDefault "1" at
		// index 1.
		menu(list, 2, "设为默认").performClick();
		Jobs.waitFor(() -> held(app).getJSONObject(1).getString("isDefault").equals("1"));
		// Deleting position 1 leaves one held address but two adapter rows, the list keeping its
		// one row beyond the addresses.
		menu(list, 1, "删除").performClick();
		Jobs.waitFor(() -> held(app).size() == 1 && list.getAdapter().getCount() == 2);

		// After the deletion, position 1 is the remaining address, and its edit screen shows only
		// the region part of it.
		tapRow(list, 1);
		ModifyAddressActivity modify = forResult(addresses, ModifyAddressActivity.class);
		assertEquals("上海市 上海市 黄浦区", text(modify, R.id.place));
		((EditText) modify.findViewById(R.id.address_person)).setText("赵小六");
		modify.findViewById(R.id.save).performClick();
		waitForToast("修改成功");
		// The edit is checked in the backend: the only remaining address, at index 0, has the new
		// name.
		assertEquals("赵小六", held(app).getJSONObject(0).getString("name"));
	}

	/**
	 * Parses the stub backend's JSON array of the user's addresses, in the order it holds them.
	 */
	static JSONArray held(DDApplication app) throws Exception {
		return JSON.parseArray(ShopStub.held("addresses", "userId", app.getUid()));
	}

	/** The swipe menu button with the title text in the row at list position. */
	static View menu(ListView list, int position, String title) {
		// The row is built fresh from the adapter, so the swipe menu's buttons are searched inside
		// it without any swipe.
		View row = list.getAdapter().getView(position, null, list);
		View button = find(row, title);
		if (button == null) {
			throw new AssertionError("no menu " + title);
		}
		return button;
	}

	private static View find(View view, String text) {
		// Depth-first search that returns the first TextView, buttons included, whose text equals
		// text exactly; null when no view matches.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
