/*
 * Robolectric tests of the product detail screen, whose content is a web page. open() starts it
 * with the product and sharer extras, and page() fetches the HTML at the URL its WebView loaded.
 * ShopStub.bridge pulls a button's JSON out of that HTML, and the test passes it to the activity's
 * bridge methods. badge() reads the count on the cart button. Signed in, an added product goes to
 * the server cart with the sharer recorded. Signed out, it goes into the device cart in
 * preferences, up to the stock.
 */
package com.elbezo.dd.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.http.parser.JsonParser;
import com.elbezo.dd.http.protocols.ProtocolSelectScCart;
import com.elbezo.dd.stub.BackendStub;
import com.elbezo.dd.utils.PrefsUtils;
import com.elbezo.dd.view.ShopDetailActivity;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.largerImage.LargerImageActivity;
import com.elbezo.dd.widget.BadgeView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * A product's page (mobiles 1397000000k). The page is a web page of the
 * stand-in; the JVM's WebView runs no script, so a test fetches the page the screen loaded and
 * makes the bridge call that the tapped button of the page makes, with the JSON the page holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {

	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	/** The product page as a pushed message or a payment result opens it. */
	static ShopDetailActivity open(String sspId, String sourceUserId) {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ShopDetailActivity.class);
		start.putExtra("sspid", sspId);
		start.putExtra("sourceUserId", sourceUserId);
		start.putExtra("skuId", "");
		start.putExtra("source", "");
		return Robolectric.buildActivity(ShopDetailActivity.class, start).setup().get();
	}

	/** The page the screen's WebView loaded. */
	static String page(ShopDetailActivity detail) throws Exception {
		WebView web = (WebView) detail.findViewById(R.id.webview);
		// The shadow only records the URL, so the page is read through a plain URL stream.
		return ShopStub.fetch(shadowOf(web).getLastLoadedUrl());
	}

	/** The number on the cart button ("" when the badge is hidden). */
	static String badge(ShopDetailActivity detail) {
		// The badge is a sibling of the cart button inside the button's parent and is found by
		// type; the first BadgeView child is used.
		ViewGroup holder = (ViewGroup) detail.findViewById(R.id.cart_buttom).getParent();
		for (int i = 0; i < holder.getChildCount(); i++) {
			if (holder.getChildAt(i) instanceof BadgeView) {
				TextView badge = (TextView) holder.getChildAt(i);
				// A hidden badge reads as "", so a wait for "1" lasts until the badge is shown.
				return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
			}
		}
		return "";
	}

	static void waitForToast(String text) throws Exception {
		Jobs.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sharedProductPageSharesShowsItsImagesAndAddsToTheServerCart() throws Exception {
		String sharer = BackendStub.addUser("13970000001", "pw13970000001", "分享人");
		DDApplication app = Jobs.signIn("13970000002");
		app.setUserLevel("4"); // V-certified, as its login leaves it: others are asked to certify first
		ShopDetailActivity detail = open("3001", sharer);
		String page = page(detail);
		assertTrue(page.contains("<h1 class=\"name\">红富士苹果 5斤装</h1>"));

		// shareProduct is called on the bridge thread, since a JavaScript interface call does not
		// arrive on the main thread; the main looper is then idled so the dialog it posts is
		// shown.
		Jobs.onBridgeThread(() -> {
			detail.shareProduct(ShopStub.bridge(page, "shareProduct", 0));
			return null;
		});
		ShadowLooper.idleMainLooper();
		Dialog share = ShadowDialog.getLatestDialog();
		// share_find picks a share channel; the stub backend records it for this user as channel
		// "1".
		share.findViewById(R.id.share_find).performClick();
		waitForToast("分享成功");
		// Checks the share request was sent over HTTPS.
		Jobs.assertSentOverHttps("/sellProduct/share.modi");
		assertEquals("1", JSON.parseArray(ShopStub.held("shares", "userId", app.getUid())).getJSONObject(0)
				.getString("channel"));

		// The second imgBig button (index 1) opens the image viewer on image 2 of 3.
		detail.imgBig(ShopStub.bridge(page, "imgBig", 1));
		Intent big = shadowOf(detail).getNextStartedActivity();
		assertEquals(LargerImageActivity.class.getName(), big.getComponent().getClassName());
		LargerImageActivity images = Robolectric.buildActivity(LargerImageActivity.class, big).setup().get();
		assertEquals("2/3", ((TextView) images.findViewById(R.id.indicator)).getText().toString());

		// For a signed-in user, adding inserts a cart line and then reloads the cart, both over
		// HTTPS, after which the badge shows 1.
		detail.addProduct(ShopStub.bridge(page, "addProduct", 0));
		waitForToast("加入购物车成功");
		Jobs.waitFor(() -> badge(detail).equals("1"));
		Jobs.assertSentOverHttps("/cart/insertScCart.modi", "/cart/selectScCart.modi");
		JSONObject line = JSON.parseArray(ShopStub.held("cart", "userId", app.getUid())).getJSONObject(0);
		assertEquals("300101", line.getString("skuId"));
		// The cart line carries the sharer's id, the sourceUserId given to open().
		assertEquals(sharer, line.getString("sourceUserId"));
	}

	@Test
	public void signedOutTheProductGoesIntoTheDeviceCartUpToItsStock() throws Exception {
		ShopDetailActivity detail = open("3001", "");
		// Signed out, the JSON of the second addProduct button is used for every add below.
		String tenJin = ShopStub.bridge(page(detail), "addProduct", 1);
		detail.addProduct(tenJin);
		detail.addProduct(tenJin);
		Jobs.waitFor(() -> badge(detail).equals("2"));
		// Two adds reach the stock; the third is refused with the stock toast, and the count stays
		// 2.
		detail.addProduct(tenJin);
		waitForToast("库存不足");

		// Signed out, the cart is kept as JSON in preferences under "cartData", in the same
		// protocol shape as the server's cart answer.
		String kept = PrefsUtils.getValue(detail, "cartData", "");
		ProtocolSelectScCart cart = JsonParser.parse(kept, ProtocolSelectScCart.class);
		assertEquals("鲜果铺", cart.getCartslist().get(0).getVendorName());
		assertEquals(2, cart.getCartslist().get(0).getProductlist().get(0).getCount());
		assertEquals("2", badge(detail));
	}

	@Test
	public void signedOutAQuantityOverTheStockLeftIsNotAddedToTheDeviceCart() throws Exception {
		ShopDetailActivity detail = open("3001", "");
		String tenJin = ShopStub.bridge(page(detail), "addProduct", 1);
		detail.addProduct(tenJin);
		Jobs.waitFor(() -> badge(detail).equals("1"));
		// Asks for 2 more while 1 is in the cart; the whole add is refused, not part of it, so the
		// count stays 1.
		detail.addProduct(tenJin.replace("\"count\":1", "\"count\":2")); // the page's quantity set to 2
		waitForToast("库存不足");

		ProtocolSelectScCart cart = JsonParser.parse(PrefsUtils.getValue(detail, "cartData", ""),
				ProtocolSelectScCart.class);
		assertEquals(1, cart.getCartslist().get(0).getProductlist().get(0).getCount());
	}
}
