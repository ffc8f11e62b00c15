/*
 * Robolectric tests of the payment page and the two result pages it leads to. pay() starts the
 * page with an order id and amount; a test taps pay and follows the intents it starts through
 * Jobs.nextStarted. recommended() and collectTexts() flatten the text of a result page's
 * recommendation rows, so a test can check which products a page offers. One test runs with no
 * WeChat client and a failing Alipay payment. The other switches the WeChat test client on for a
 * successful payment and restores it in finally.
 */
package com.elbezo.dd.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.view.OrderPayActivity;
import com.elbezo.dd.view.Pay_resultFailedActivity;
import com.elbezo.dd.view.Pay_resultSggessActivity;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Paying an order, and the result pages (mobiles 1397000003k). */
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {

	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	/** The payment page as the order confirmation opens it after submitting. */
	static OrderPayActivity pay(DDApplication app, String orderId, double paid) {
		Intent start = new Intent(app, OrderPayActivity.class);
		start.putExtra("orderId", orderId);
		start.putExtra("orderPaid", paid);
		return Robolectric.buildActivity(OrderPayActivity.class, start).setup().get();
	}

	/** The texts shown in the recommendation rows (after the header) of a result page. */
	static List<String> recommended(Activity result) {
		// The recommendation list's rows before getHeaderViewsCount are headers and are skipped.
		ListView list = (ListView) result.findViewById(R.id.GridView);
		List<String> texts = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			collectTexts(list.getAdapter().getView(i, null, list), texts);
		}
		return texts;
	}

	static void collectTexts(View view, List<String> texts) {
		// A TextView's text is added; a ViewGroup is searched in child order; any other view adds
		// nothing.
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	@Test
	public void withoutWeChatAnAlipayPaymentThatFailsShowsTheFailedResultWithRecommendations() throws Exception {
		DDApplication app = Jobs.signIn("13970000031");
		String orderId = ShopStub.order(app.getUid(), "300101", 1, "");
		OrderPayActivity pay = pay(app, orderId, 29.90);
		assertEquals("¥29.90", ((TextView) pay.findViewById(R.id.order_amount_paid)).getText().toString());
		// Before another method is chosen, tapping pay tries WeChat, and with no client installed
		// it only shows the not-installed toast.
		pay.findViewById(R.id.order_pay).performClick();
		assertEquals("未安装微信或微信版本过低", ShadowToast.getTextOfLatestToast());

		pay.findViewById(R.id.alipay).performClick();
		Thread.sleep(1100); // the button takes no second tap within a second
		pay.findViewById(R.id.order_pay).performClick();
		// The Alipay attempt fails, and the page starts the failed result page with the order id.
		Intent failed = Jobs.nextStarted(pay);
		assertEquals(Pay_resultFailedActivity.class.getName(), failed.getComponent().getClassName());
		assertEquals(orderId, failed.getStringExtra("orderId"));

		Pay_resultFailedActivity result = Robolectric.buildActivity(Pay_resultFailedActivity.class, failed).setup().get();
		// The result page shows the order id in its coupon_dode view.
		assertEquals(orderId, ((TextView) result.findViewById(R.id.coupon_dode)).getText().toString());
		// Waits for the recommendations to load; the failed page lists two products but not the
		// one the success page offers.
		Jobs.waitFor(() -> recommended(result).contains("儿童绘本套装"));
		assertTrue(recommended(result).contains("婴儿湿巾 10包"));
		assertTrue(!recommended(result).contains("红富士苹果 5斤装"));
	}

	@Test
	public void aWeChatPaymentSetPaidShowsTheSuccessResultWithRecommendations() throws Exception {
		DDApplication app = Jobs.signIn("13970000032");
		String orderId = ShopStub.order(app.getUid(), "300201", 1, "");
		// Makes the WeChat factory report an installed client and an ERR_OK result; the finally
		// block puts back no client and ERR_COMM, so later tests start from that state.
		WXAPIFactory.setTestClient(true);
		WXAPIFactory.setTestPayResult(BaseResp.ErrCode.ERR_OK);
		try {
			OrderPayActivity pay = pay(app, orderId, 68.00);
			pay.findViewById(R.id.order_pay).performClick();
			Intent wechat = Jobs.nextStarted(pay);
			assertEquals(WXPayEntryActivity.class.getName(), wechat.getComponent().getClassName());
			// Building WXPayEntryActivity delivers the ERR_OK response, and the payment page then
			// starts the success result page.
			Robolectric.buildActivity(WXPayEntryActivity.class, wechat).setup();
			Intent paid = Jobs.nextStarted(pay);
			assertEquals(Pay_resultSggessActivity.class.getName(), paid.getComponent().getClassName());

			Pay_resultSggessActivity result = Robolectric.buildActivity(Pay_resultSggessActivity.class, paid).setup().get();
			assertEquals(orderId, ((TextView) result.findViewById(R.id.coupon_dode)).getText().toString());
			// The success page's recommendations are the reverse of the failed page's: this
			// product and not the picture book set.
			Jobs.waitFor(() -> recommended(result).contains("红富士苹果 5斤装"));
			assertTrue(!recommended(result).contains("儿童绘本套装"));
		} finally {
			WXAPIFactory.setTestClient(false);
			WXAPIFactory.setTestPayResult(BaseResp.ErrCode.ERR_COMM);
		}
	}
}
