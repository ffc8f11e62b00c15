/*
 * Checks the cart screen signed in and signed out against the backend stub. ProductPageTest opens
 * the product pages, and ShopStub adds server cart lines and reads back what the stub holds.
 * Signed out, products added from a page stay in the device cart kept in preferences under
 * cartData. Signed in, opening the cart joins those lines to the server cart and empties that
 * preference. Totals are checked after each select, change and delete, and settling is followed to
 * the order confirmation screen or to the login dialog.
 */
package com.elbezo.dd.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.dialog.LoginDialog;
import com.elbezo.dd.http.protocols.ProtocolVerifyScCart;
import com.elbezo.dd.utils.PrefsUtils;
import com.elbezo.dd.view.OrderConfirmationActivity;
import com.elbezo.dd.view.ShopDetailActivity;
import com.elbezo.dd.view.cart.SpCartActivity;
import com.elbezo.dd.view.components.DDApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The cart, signed in and out (mobiles 1397000001k). */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	static ExpandableListView list(Activity screen) {
		return (ExpandableListView) screen.findViewById(android.R.id.list);
	}

	/** Clicks a view of a product row of the cart list (as the adapter binds it). */
	static void clickInRow(ExpandableListView list, int group, int child, int id) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The child view is made by the adapter, so the click reaches the listeners bound to that
		// row without a layout pass.
		adapter.getChildView(group, child, false, null, list).findViewById(id).performClick();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void waitForToast(String text) throws Exception {
		// Polls because the toast appears only after the change's answer returns.
		Jobs.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Adds the page's index-th sku to the cart, as its button does. */
	static void addFromPage(String sspId, int index) throws Exception {
		ShopDetailActivity detail = ProductPageTest.open(sspId, "");
		// The page's addProduct is called directly, with the argument that ShopStub.bridge takes
		// from the page for that sku index.
		detail.addProduct(ShopStub.bridge(ProductPageTest.page(detail), "addProduct", index));
	}

	@Test
	public void signedInTheDeviceCartJoinsTheServerCartToSelectChangeDeleteAndSettle() throws Exception {
		// Added before signing in, so this line starts in the device cart.
		addFromPage("3003", 0);
		DDApplication app = Jobs.signIn("13970000011");
		// The server cart gets two of sku 300101 and one of 300201; with the device line this
		// makes three groups.
		ShopStub.post("/cart/insertScCart.modi", "userId", app.getUid(), "skuId", "300101", "count", "2");
		ShopStub.post("/cart/insertScCart.modi", "userId", app.getUid(), "skuId", "300201", "count", "1");

		ActivityController<SpCartActivity> controller = Robolectric.buildActivity(SpCartActivity.class,
				new Intent(app, SpCartActivity.class)).setup();
		SpCartActivity cart = controller.get();
		ExpandableListView list = list(cart);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		// Three groups once the device line has joined the server's two.
		Jobs.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		// After the join the device cart preference is empty and the stub holds all three lines.
		assertEquals("", PrefsUtils.getValue(cart, "cartData", ""));
		assertEquals(3, JSON.parseArray(ShopStub.held("cart", "userId", app.getUid())).size());

		cart.findViewById(R.id.settlement).performClick();
		assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());

		cart.findViewById(R.id.check_all).performClick();
		// With all three selected: 2 x 29.90 + 68.00 + 35.00 = 162.80, where the last two are the
		// line totals that the later steps reveal.
		assertEquals("¥162.80", text(cart, R.id.total));

		cart.findViewById(R.id.btn_right_text).performClick();
		clickInRow(list, 0, 0, R.id.add);
		waitForToast("修改成功");
		// One more unit of group 0 adds 29.90: 162.80 + 29.90 = 192.70.
		assertEquals("¥192.70", text(cart, R.id.total));
		clickInRow(list, 1, 0, R.id.product_delete);
		waitForToast("删除成功");
		// Deleting group 1 removes its 68.00: 192.70 - 68.00 = 124.70.
		assertEquals("¥124.70", text(cart, R.id.total));
		JSONArray held = JSON.parseArray(ShopStub.held("cart", "userId", app.getUid()));
		assertEquals(2, held.size());
		// The first held line is sku 300101, now at count 3.
		assertEquals(3, held.getJSONObject(0).getIntValue("count"));

		Thread.sleep(1100); // the button takes no second tap within a second
		cart.findViewById(R.id.settlement).performClick();
		Intent confirm = Jobs.nextStarted(cart);
		assertEquals(OrderConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
		// The confirmation screen receives the checked cart as a serializable extra holding both
		// remaining lines.
		ProtocolVerifyScCart checked = (ProtocolVerifyScCart) confirm.getSerializableExtra("cart");
		assertEquals(2, checked.getList().size());
		assertEquals(3, checked.getList().get(0).getCount());
		controller.pause().stop().destroy();
	}

	@Test
	public void signedOutTheDeviceCartChangesAndSettlingAsksToLogIn() throws Exception {
		addFromPage("3001", 0);
		// Adding the same sku twice makes one line of count 2, hence one group.
		addFromPage("3001", 0);
		ActivityController<SpCartActivity> controller = Robolectric.buildActivity(SpCartActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SpCartActivity.class)).setup();
		SpCartActivity cart = controller.get();
		ExpandableListView list = list(cart);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());

		cart.findViewById(R.id.btn_right_text).performClick();
		// Reduce brings the count to 1 and writes it back to the cartData preference.
		clickInRow(list, 0, 0, R.id.reduce);
		waitForToast("修改成功");
		assertTrue(PrefsUtils.getValue(cart, "cartData", "").contains("\"count\":1"));

		clickInRow(list, 0, 0, R.id.product_check);
		assertEquals("¥29.90", text(cart, R.id.total));
		controller.pause().stop().restart().resume(); // back from another screen: the device cart comes back unselected
		assertEquals("¥0.00", text(cart, R.id.total));
		clickInRow(list, 0, 0, R.id.product_check);
		assertEquals("¥29.90", text(cart, R.id.total));
		cart.findViewById(R.id.settlement).performClick();
		// Settling while signed out shows the login dialog instead of starting the confirmation
		// screen.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);

		clickInRow(list, 0, 0, R.id.product_delete);
		// Deleting the last line clears the preference and makes choose_layout visible.
		assertEquals("", PrefsUtils.getValue(cart, "cartData", ""));
		assertEquals(View.VISIBLE, cart.findViewById(R.id.choose_layout).getVisibility());
		controller.pause().stop().destroy();
	}

	@Test
	public void theProductPageCartButtonOpensTheCartPage() throws Exception {
		DDApplication app = Jobs.signIn("13970000012");
		// Two of sku 300201 at 68.00 each make the ¥136.00 checked below.
		ShopStub.post("/cart/insertScCart.modi", "userId", app.getUid(), "skuId", "300201", "count", "2");
		ShopDetailActivity detail = ProductPageTest.open("3002", "");
		detail.findViewById(R.id.cart_buttom).performClick();
		// The page's cart button starts the cart screen, and that started intent is replayed to
		// build it.
		Intent page = shadowOf(detail).getNextStartedActivity();
		assertEquals(SpCartActivity.class.getName(), page.getComponent().getClassName());
		ActivityController<SpCartActivity> controller = Robolectric.buildActivity(SpCartActivity.class, page).setup();
		SpCartActivity cart = controller.get();
		ExpandableListView list = list(cart);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		Jobs.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);

		cart.findViewById(R.id.check_all).performClick();
		assertEquals("¥136.00", text(cart, R.id.total));
		cart.findViewById(R.id.settlement).performClick();
		Intent confirm = Jobs.nextStarted(cart);
		assertEquals(OrderConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
		controller.pause().stop().destroy();
	}
}
