/*
 * Robolectric tests of the list of products a user has shared and of one product's sales screen.
 * Each test signs in and seeds shares and orders through ShopStub. It opens the list with open()
 * and reads adapter rows through row() and text(). The first test follows a row to the details
 * screen; the second checks the empty picture for a user with no shares.
 */
package com.elbezo.dd.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.stub.BackendStub;
import com.elbezo.dd.view.CellShoppingActivity;
import com.elbezo.dd.view.CellshoppingDetailsActivity;
import com.elbezo.dd.view.components.DDApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The products a user sells by sharing, and one product's sales (mobiles 1397000005k). */
@RunWith(RobolectricTestRunner.class)
public class SalesTest {

	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	/** The sale list as a pushed message opens it. */
	static CellShoppingActivity open(DDApplication app) {
		CellShoppingActivity sales = Robolectric.buildActivity(CellShoppingActivity.class,
				new Intent(app, CellShoppingActivity.class)).setup().get();
		// Runs tasks due within 200 ms, so the load started during setup is under way before the
		// test waits on the adapter.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		return sales;
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void sharedProductsShowTheUnitsSoldAndWhoBoughtThem() throws Exception {
		String buyer = BackendStub.addUser("13970000052", "pw13970000052", "买家小李");
		DDApplication app = Jobs.signIn("13970000051");
		// Two shares, one per product, on different channels; the list then has three rows,
		// position 0 not being a product.
		ShopStub.post("/sellProduct/share.modi", "userId", app.getUid(), "sspId", "3001", "channel", "4");
		ShopStub.post("/sellProduct/share.modi", "userId", app.getUid(), "sspId", "3002", "channel", "5");
		// Of the two orders placed through this user's share, only the one moved to "2" (paid)
		// counts: the row shows its 2 units sold, and the unpaid 1-unit order adds nothing.
		ShopStub.status(ShopStub.order(buyer, "300101", 2, app.getUid()), "2");
		ShopStub.order(buyer, "300101", 1, app.getUid());

		CellShoppingActivity sales = open(app);
		ListView list = (ListView) sales.findViewById(android.R.id.list);
		Jobs.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("儿童绘本套装", text(row(list, 1), R.id.product_name));
		assertEquals("0", text(row(list, 1), R.id.sale_count));
		assertEquals("红富士苹果 5斤装", text(row(list, 2), R.id.product_name));
		assertEquals("2", text(row(list, 2), R.id.sale_count));
		assertEquals("¥39.90", text(row(list, 2), R.id.cost_price));

		// Clicking the row at position 2 opens the details screen for that product.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent detail = shadowOf(sales).getNextStartedActivity();
		assertEquals(CellshoppingDetailsActivity.class.getName(), detail.getComponent().getClassName());
		CellshoppingDetailsActivity one = Robolectric.buildActivity(CellshoppingDetailsActivity.class, detail)
				.setup().get();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		ListView buyers = (ListView) one.findViewById(android.R.id.list);
		// The header views are looked up from the decor view; waits until the vendor text has
		// arrived.
		Jobs.waitFor(() -> text(one.getWindow().getDecorView(), R.id.send_persoon).equals("该商品由鲜果铺发货"));
		// The total matches the 2 sold shown in the list row.
		assertEquals("2", text(one.getWindow().getDecorView(), R.id.sum_count));
		// Waits for at least one buyer row past the headers; the first is the paid order's buyer,
		// with x2.
		Jobs.waitFor(() -> buyers.getAdapter().getCount() > buyers.getHeaderViewsCount());
		View bought = row(buyers, buyers.getHeaderViewsCount());
		assertEquals("买家小李", text(bought, R.id.nickName));
		assertEquals("x2", text(bought, R.id.buy_count));
	}

	@Test
	public void withNothingSharedTheEmptyPictureShows() throws Exception {
		DDApplication app = Jobs.signIn("13970000053");
		CellShoppingActivity sales = open(app);
		View empty = sales.findViewById(R.id.gf_shop);
		Jobs.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		// With nothing shared, the adapter still counts one row.
		assertEquals(1, ((ListView) sales.findViewById(android.R.id.list)).getAdapter().getCount());
	}
}
