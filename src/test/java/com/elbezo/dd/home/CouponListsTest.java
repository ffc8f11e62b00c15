/*
 * Robolectric tests of two paged coupon lists reached from the home screen: all coupons behind the
 * home list's footer button, and one shop's coupons behind its gallery entry. Each test adds a
 * shop with 21 coupons and removes it in finally, so the shop is not left behind when an assertion
 * fails. A page shows 20 titles. Jobs.pull with false loads the next page and with true reloads
 * from the start, so the counts go 20, 21 and back to 20.
 */
package com.elbezo.dd.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.view.CouponListActivity;
import com.elbezo.dd.view.HomeFragmentActivity;
import com.elbezo.dd.view.MerchatsCouponListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** All coupons (home's "more") and a shop's coupons, page by page. */
@RunWith(RobolectricTestRunner.class)
public class CouponListsTest {

	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	@Test
	public void homesMoreOpensAllCouponsThatLoadTheNextPageOnPullUp() throws Exception {
		// 21 coupons is one more than a page.
		String shopId = Screens.addShop("满屋券铺", 21, false);
		try {
			HomeFragmentActivity home = Screens.launch();
			ListView homeList = (ListView) home.findViewById(android.R.id.list);
			Jobs.waitFor(() -> Screens.titles(homeList).size() == 3);
			// Discards the start that the home screen makes on launch, so the next call returns
			// the footer's intent.
			Jobs.nextStarted(home);
			// The footer is the adapter's last item. Its view is built from the adapter rather
			// than looked up among the list's children.
			View footer = homeList.getAdapter().getView(homeList.getAdapter().getCount() - 1, null, homeList);
			footer.findViewById(R.id.footer_bt).performClick();
			Intent more = Jobs.nextStarted(home);
			assertEquals(CouponListActivity.class.getName(), more.getComponent().getClassName());

			CouponListActivity all = Robolectric.buildActivity(CouponListActivity.class, more).setup().get();
			ListView list = (ListView) all.findViewById(android.R.id.list);
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			Jobs.waitFor(() -> Screens.titles(list).size() == 20);
			assertEquals("鲜果满50减10", Screens.titles(list).get(0));
			Jobs.pull((PullToRefreshListView) all.findViewById(R.id.listview), false);
			Jobs.waitFor(() -> Screens.titles(list).size() > 20);
			List<String> titles = Screens.titles(list);
			// The last title can only be the shop's 21st coupon, which comes with the second page.
			assertEquals("满屋券铺 券21", titles.get(titles.size() - 1));
		} finally {
			Screens.removeShop(shopId);
		}
	}

	@Test
	public void aShopsCouponsLoadMoreOnPullUpReloadOnPullDownAndTellAGoneShop() throws Exception {
		String shopId = Screens.addShop("满屋券铺", 21, false);
		try {
			HomeFragmentActivity home = Screens.launch();
			ViewGroup shops = (ViewGroup) home.findViewById(R.id.id_gallery);
			// Five gallery entries: the new shop is child 4.
			Jobs.waitFor(() -> shops.getChildCount() == 5);
			Jobs.nextStarted(home);
			((ViewGroup) shops.getChildAt(4)).getChildAt(0).performClick();
			Intent shop = Jobs.nextStarted(home);
			assertEquals(MerchatsCouponListActivity.class.getName(), shop.getComponent().getClassName());

			MerchatsCouponListActivity coupons = Robolectric.buildActivity(MerchatsCouponListActivity.class, shop)
					.setup().get();
			ListView list = (ListView) coupons.findViewById(android.R.id.list);
			PullToRefreshListView pull = (PullToRefreshListView) coupons.findViewById(R.id.listview);
			// Twenty titles are there right after setup, with no wait.
			assertEquals(20, Screens.titles(list).size());
			Jobs.pull(pull, false);
			Jobs.waitFor(() -> Screens.titles(list).size() == 21);
			assertEquals("满屋券铺 券21", Screens.titles(list).get(20));
			Jobs.pull(pull, true);
			Jobs.waitFor(() -> Screens.titles(list).size() == 20);

			// With the shop gone, a reload must toast 商家不存在 and keep the 20 rows already shown.
			// The finally block removes it again.
			Screens.removeShop(shopId);
			Jobs.pull(pull, true);
			Jobs.waitFor(() -> "商家不存在".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(20, Screens.titles(list).size());
		} finally {
			Screens.removeShop(shopId);
		}
	}
}
