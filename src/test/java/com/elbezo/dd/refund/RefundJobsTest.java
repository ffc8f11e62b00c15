/*
 * Exercises the refund screens against the backend stub. Each test signs in its own mobile, so one
 * test's refunds never appear in another test's lists. Orders and refunds are seeded through
 * RefundStub, some by the app's own insert and courier paths and some moved on by the merchant
 * path. Robolectric then builds each screen from the intent the app would start, and the test
 * checks its texts and the intents it starts. After a screen submits, RefundStub.refund reads back
 * what the stub holds, so stored fields can be compared with what was entered.
 */
package com.elbezo.dd.refund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.http.protocols.ProtocollRefundInfoList.RefundList;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.view.CameraActivity;
import com.elbezo.dd.view.order.RefundActivity;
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

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The refund screens' jobs against the backend stand-in (mobiles 1398000000k). */
@RunWith(RobolectricTestRunner.class)
public class RefundJobsTest {

	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	/** Picks row position of the popup list that the screen shows last. */
	static void pick(int position) {
		// The application shadow keeps the most recently shown popup, which is the one the last
		// click opened; it must still be showing, or that click did nothing.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.options_list);
		// The row view comes from the adapter itself and the position doubles as the id, so the
		// screen's item listener gets the arguments a tap would give.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The screens' click listeners take one click a second (by the wall clock). */
	static void afterASecond() throws Exception {
		// 1100 ms leaves a margin over the one-second guard, which reads the real clock and not
		// the looper's.
		Thread.sleep(1100);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The camera app: writes a picture made for the run where the capture intent asks. */
	static Intent takePhoto(CameraActivity camera) throws Exception {
		// The capture request that CameraActivity started is read here and answered in place of a
		// real camera app.
		Intent capture = shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 64 by 48 picture filled with one colour is written as JPEG to the file behind the
		// output Uri, as a camera app would write it.
		BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = picture.getGraphics();
		g.setColor(new Color(0x3080c0));
		g.fillRect(0, 0, 64, 48);
		ImageIO.write(picture, "jpg", new File(output.getPath()));
		// The capture is answered with RESULT_OK and no data, so the camera screen has to take the
		// picture from the file; it must then finish, and its result intent is what the apply
		// screen receives.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		assertTrue(camera.isFinishing());
		return shadowOf(camera).getResultIntent();
	}

	@Test
	public void applyForReturnWithPhotoOpensItsWaitAuditDetail() throws Exception {
		DDApplication app = Jobs.signIn("13980000001");
		// Three units make the refundable maximum 3, the number that the count field's hint shows
		// once the options load.
		String line = RefundStub.addOrder(app.getUid(), "2001", 3);
		Intent start = new Intent(app, ApplyRefundActivity.class);
		start.putExtra("orderdetailid", line);
		start.putExtra("productName", "红富士苹果 5斤装");
		ApplyRefundActivity apply = Robolectric.buildActivity(ApplyRefundActivity.class, start).setup().get();
		EditText count = (EditText) apply.findViewById(R.id.num_refund);
		// The hint is set only when the options answer arrives, so it also signals that the screen
		// is ready.
		Jobs.waitFor(() -> count.getHint() != null);
		assertEquals("最多可退3件", count.getHint().toString());

		apply.findViewById(R.id.goods_state).performClick();
		// Row 0 of the goods-state popup is the received state; below it is stored as refundWay 2,
		// a return.
		pick(0);
		assertEquals("已收到货", text(apply, R.id.goods_state));
		// Submitting without a reason is stopped with a toast before anything is sent.
		apply.findViewById(R.id.submit_refund_info).performClick();
		assertEquals("请选择退货原因", ShadowToast.getTextOfLatestToast());

		apply.findViewById(R.id.goods_reason).performClick();
		// Row 1 of the reason popup for received goods is stored below as reasonKey 5.
		pick(1);
		assertEquals("商品与描述不符", text(apply, R.id.goods_reason));
		count.setText("2");
		((EditText) apply.findViewById(R.id.input_et)).setText("颜色不对");

		GridView photos = (GridView) apply.findViewById(R.id.gridview);
		// Clicking position 0 of the photo grid opens the chooser dialog; its camera button starts
		// CameraActivity.
		photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.camera).performClick();
		Intent cameraIntent = shadowOf(apply).getNextStartedActivity();
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
		// The camera screen's result is handed back to the apply screen as it would arrive on
		// return.
		shadowOf(apply).receiveResult(cameraIntent, Activity.RESULT_OK, takePhoto(camera));
		// The grid grows to two cells while the stored refund below holds one picture, so the grid
		// keeps one cell beyond its pictures.
		Jobs.waitFor(() -> photos.getAdapter().getCount() == 2);
		assertTrue(!chooser.isShowing());

		apply.findViewById(R.id.submit_refund_info).performClick();
		Intent below = Jobs.nextStarted(apply);
		// Asserts that these three paths went over https: the options load, the picture upload and
		// the insert.
		Jobs.assertSentOverHttps("/refundapply/getinsert.modi", "/user/upLoadHeadicon.modi", "/refundapply/insert.modi");
		assertEquals(ApplyRefundbelowActivity.class.getName(), below.getComponent().getClassName());
		ApplyRefundbelowActivity done = Robolectric.buildActivity(ApplyRefundbelowActivity.class, below).setup().get();
		assertEquals("商家将在3天内处理您的申请，请耐心等待", text(done, R.id.data_applyreturn));
		done.findViewById(R.id.check_refund_order).performClick();
		Intent detail = Jobs.nextStarted(done);
		assertEquals(Refund_DetailActivity_Wait_Audit.class.getName(), detail.getComponent().getClassName());

		// The detail intent carries the new refund's id, which is the key for reading the stored
		// refund.
		String id = detail.getStringExtra("refundApplyId");
		JSONObject held = RefundStub.refund(id);
		assertEquals("2", held.getString("refundWay"));
		assertEquals("5", held.getString("reasonKey"));
		assertEquals(2, held.getIntValue("units"));
		assertEquals("颜色不对", held.getString("note"));
		assertEquals(1, held.getJSONArray("pictures").size());
		assertTrue(held.getJSONArray("pictures").getString(0).startsWith("/refund/"));
		// The money is the units times the unit price: 2 x 29.90 = 59.80.
		assertEquals("59.80", held.getBigDecimal("money").toPlainString());

		Refund_DetailActivity_Wait_Audit waitAudit = Robolectric.buildActivity(
				Refund_DetailActivity_Wait_Audit.class, detail).setup().get();
		// The detail screen fills its fields from its own request, so the id appearing in
		// refund_good_num shows that the answer has been bound.
		Jobs.waitFor(() -> text(waitAudit, R.id.refund_good_num).equals(id));
		assertEquals("已收到货", text(waitAudit, R.id.good_state));
		assertEquals("商品与描述不符", text(waitAudit, R.id.refund_good_reason));
		assertEquals("颜色不对", text(waitAudit, R.id.comment));
		assertEquals(1, ((GridView) waitAudit.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	public void myRefundsOpenTheDetailScreenTheirStateNames() throws Exception {
		DDApplication app = Jobs.signIn("13980000002");
		// Five units leave room for the three refunds below, 1 + 2 + 1 units.
		String line = RefundStub.addOrder(app.getUid(), "2001", 5);
		// Goods state 1 with reason 1 is a refund of money only, which the merchant then moves to
		// status 6.
		String moneyOnly = RefundStub.apply(app.getUid(), line, "1", "1", 1);
		RefundStub.merchant(moneyOnly, "6");
		// A return of two units, moved by the merchant to status 3.
		String goods = RefundStub.apply(app.getUid(), line, "2", "4", 2);
		RefundStub.merchant(goods, "3");
		// Left as applied for: money only, still awaiting the audit.
		String waiting = RefundStub.apply(app.getUid(), line, "1", "2", 1);

		Intent start = new Intent(app, RefundActivity.class);
		start.putExtra("orderdetailid", line);
		RefundActivity refunds = Robolectric.buildActivity(RefundActivity.class, start).setup().get();
		// Advancing the looper by 300 ms lets the work the list posts at start run before its load
		// is awaited.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		ListView list = ((PullToRefreshListView) refunds.findViewById(R.id.listview)).getRefreshableView();
		// One header row plus the three refunds, newest first: position 1 is the waiting refund, 2
		// the return and 3 the money-only refund.
		Jobs.waitFor(() -> list.getAdapter().getCount() == 1 + 3);
		View goodsRow = list.getAdapter().getView(2, null, list);
		assertEquals("退换货", ((TextView) goodsRow.findViewById(R.id.refund_way)).getText().toString());
		assertEquals("审核通过", ((TextView) goodsRow.findViewById(R.id.refund_status)).getText().toString());
		// Two units at 29.90 give ¥59.80.
		assertEquals("¥59.80", ((TextView) goodsRow.findViewById(R.id.refund_money)).getText().toString());

		// A return at status 3 opens the audit-pass screen and passes its id.
		list.performItemClick(goodsRow, 2, 2);
		Intent detail = shadowOf(refunds).getNextStartedActivity();
		assertEquals(Refund_DetailActivity_Audit_Pass.class.getName(), detail.getComponent().getClassName());
		assertEquals(goods, detail.getStringExtra("refundApplyId"));
		// The money-only refund at status 6 opens the cancel screen.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		detail = shadowOf(refunds).getNextStartedActivity();
		assertEquals(Refund_DetailActivity_Cancel.class.getName(), detail.getComponent().getClassName());
		assertEquals(moneyOnly, detail.getStringExtra("refundApplyId"));
		// a refund of money still waiting for the audit has no screen of its own
		assertEquals(waiting, ((RefundList) list.getAdapter().getItem(1)).getRefundapplyId());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// A null next intent shows that the click started no activity.
		assertNull(shadowOf(refunds).getNextStartedActivity());

		// The return row's goods_info view opens the courier form for that refund and passes its
		// reason text as value.
		goodsRow.findViewById(R.id.goods_info).performClick();
		Intent courier = shadowOf(refunds).getNextStartedActivity();
		assertEquals(Refund_Good_Infomation.class.getName(), courier.getComponent().getClassName());
		assertEquals(goods, courier.getStringExtra("refundApplyId"));
		assertEquals("商品质量问题", courier.getStringExtra("value"));
		// The money-only row hides that view, so no courier form can be reached from it.
		assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.goods_info).getVisibility());
	}

	/** A return of one unit of the line, moved on by the courier and the merchant as given. */
	static String refundIn(String userId, String line, boolean goods, String... steps) throws Exception {
		// goods true applies as received with reason 5, otherwise as not received with reason 1,
		// always for one unit; the steps then run in the given order, "courier" giving a fixed
		// company and number and any other step being a merchant status.
		String id = RefundStub.apply(userId, line, goods ? "2" : "1", goods ? "5" : "1", 1);
		for (String step : steps) {
			if (step.equals("courier")) {
				RefundStub.courier(userId, id, "顺丰速运", "SF0001");
			} else {
				RefundStub.merchant(id, step);
			}
		}
		return id;
	}

	@Test
	public void eachDetailScreenShowsItsRefundAndGoesBackWithItsResult() throws Exception {
		DDApplication app = Jobs.signIn("13980000003");
		String uid = app.getUid();
		// Ten units cover the ten one-unit refunds made for the table.
		String line = RefundStub.addOrder(uid, "2001", 10);
		// screen, refund, a view that shows the refund's state and what it shows
		Object[][] screens = {
				{ Refund_DetailActivity_Wait_Audit.class, refundIn(uid, line, true), R.id.good_state, "已收到货" },
				{ Refund_DetailActivity_Audit_UnPass.class, refundIn(uid, line, true, "2"), R.id.close_reason, "不符合退货条件" },
				{ Refund_DetailActivity_Audit_Pass.class, refundIn(uid, line, true, "3"), R.id.receive_good_address, "东风路 12 号" },
				{ Refund_DetailActivity_Wait_Sure.class, refundIn(uid, line, true, "3", "courier"), R.id.refund_num, "SF0001" },
				{ Refund_DetailActivity_Refuse.class, refundIn(uid, line, true, "3", "courier", "5"), R.id.close_reason, "退回商品不符合要求" },
				{ Refund_DetailActivity_Proceed.class, refundIn(uid, line, true, "3", "courier", "6"), R.id.refund_amount, "¥29.90(含运费¥0.00)" },
				{ Refund_DetailActivity_Finish.class, refundIn(uid, line, true, "3", "courier", "6", "7"), R.id.store_name, "鲜果铺" },
				{ Refund_DetailActivity_Unrefund_Good.class, refundIn(uid, line, true, "3", "8"), R.id.close_reason, "超时未填写退货信息" },
				{ Refund_DetailActivity_Cancel.class, refundIn(uid, line, false, "6"), R.id.refund_amount, "¥29.90" },
				{ Refund_DetailActivity_Cancel_Finish.class, refundIn(uid, line, false, "6", "7"), R.id.refund_money_way, "原路退回" } };
		// Each row builds its screen from a fresh intent that holds only refundApplyId, so every
		// screen has to load everything else from that id.
		for (Object[] screen : screens) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
			String id = (String) screen[1];
			// The stored refund is read first, so its applyTime can be compared with the progress
			// text below.
			JSONObject held = RefundStub.refund(id);
			Intent start = new Intent(app, type);
			start.putExtra("refundApplyId", id);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, start).setup();
			Activity detail = controller.get();
			// The same readiness signal as above: the id text appears only after the screen's own
			// load.
			Jobs.waitFor(() -> text(detail, R.id.refund_good_num).equals(id));
			// The class name is the assertion message, so a failing row names its screen.
			assertEquals(type.getSimpleName(), screen[3], text(detail, (Integer) screen[2]));
			// the first progress step: when the refund was applied for
			assertEquals(held.getString("applyTime").replace(' ', '\n'), text(detail, R.id.start_refund));
			ListView products = (ListView) detail.findViewById(R.id.listview);
			// Each refund was for one unit, so the product row's amount reads x1.
			assertEquals("x1", ((TextView) products.getAdapter().getView(0, null, products)
					.findViewById(R.id.refund_amount)).getText().toString());

			// Clicking btn_left_img, the back control, must finish the screen with its result.
			detail.findViewById(R.id.btn_left_img).performClick();
			assertTrue(detail.isFinishing());
			// Audit_Pass reports RESULT_OK only once its courier was given
			int result = type == Refund_DetailActivity_Audit_Pass.class ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
			assertEquals(type.getSimpleName(), result, shadowOf(detail).getResultCode());
			// The controller takes each row's screen through pause, stop and destroy before the
			// next row builds another.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void returnedGoodsCourierIsGivenFromTheAuditPassScreen() throws Exception {
		DDApplication app = Jobs.signIn("13980000004");
		String line = RefundStub.addOrder(app.getUid(), "2001", 2);
		// A return that the merchant moved to status 3 is the state the audit-pass screen shows.
		String id = refundIn(app.getUid(), line, true, "3");
		Intent start = new Intent(app, Refund_DetailActivity_Audit_Pass.class);
		start.putExtra("refundApplyId", id);
		ActivityController<Refund_DetailActivity_Audit_Pass> passController = Robolectric
				.buildActivity(Refund_DetailActivity_Audit_Pass.class, start).setup();
		Refund_DetailActivity_Audit_Pass pass = passController.get();
		// The countdown starts just under seven days, so text that begins with 6 days, 23 hours
		// and 59 shows it was bound from a refund audited moments ago.
		Jobs.waitFor(() -> text(pass, R.id.reund_time).startsWith("6天23小时59:"));
		pass.findViewById(R.id.return_refund_bt).performClick();
		Intent courierIntent = shadowOf(pass).getNextStartedActivity();
		assertEquals(Refund_Good_Infomation.class.getName(), courierIntent.getComponent().getClassName());

		Refund_Good_Infomation courier = Robolectric.buildActivity(Refund_Good_Infomation.class, courierIntent)
				.setup().get();
		// The courier form shows the return's reason, reasonKey 5 from refundIn.
		assertEquals("商品与描述不符", text(courier, R.id.refund_goods_reason));
		// the merchant pays the postage of goods not as described: the fee may be given
		assertEquals(View.VISIBLE, courier.findViewById(R.id.refund_fee).getVisibility());
		courier.findViewById(R.id.select_company_name).performClick();
		// Row 1 of the company popup is the company stored as courierName below.
		pick(1);
		assertEquals("圆通速递", text(courier, R.id.text_courier_name));
		// Waits past the one-second guard so that this submit click counts.
		afterASecond();
		courier.findViewById(R.id.submit_refund_info).performClick();
		// Without a tracking number the form shows a toast and sends nothing.
		assertEquals("请输入快递单号", ShadowToast.getTextOfLatestToast());

		((EditText) courier.findViewById(R.id.courier_num)).setText("YT123456789");
		((EditText) courier.findViewById(R.id.refund_courier_money)).setText("12");
		afterASecond();
		courier.findViewById(R.id.submit_refund_info).performClick();
		// The form finishes only after the courier call succeeds, so this waits for that answer.
		Jobs.waitFor(() -> courier.isFinishing());
		Jobs.assertSentOverHttps("/refundapply/courier.modi");
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject held = RefundStub.refund(id);
		// The status moves from 3 to 4 once the courier is given.
		assertEquals("4", held.getString("refundStatus"));
		assertEquals("圆通速递", held.getString("courierName"));
		assertEquals("YT123456789", held.getString("courierOrderid"));
		// The typed fee 12 is stored with two decimals.
		assertEquals("12.00", held.getBigDecimal("fee").toPlainString());

		// Passing the courier form's result back makes the audit-pass screen finish with
		// RESULT_OK, unlike the back button in the previous test.
		shadowOf(pass).receiveResult(courierIntent, Activity.RESULT_OK, shadowOf(courier).getResultIntent());
		assertTrue(pass.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pass).getResultCode());
		passController.pause().stop().destroy();
	}

	@Test
	public void goodsNotReceivedAsksMoneyOnlyWithinTheRefundableCount() throws Exception {
		DDApplication app = Jobs.signIn("13980000005");
		// Two units make 2 the maximum count.
		String line = RefundStub.addOrder(app.getUid(), "2001", 2);
		Intent start = new Intent(app, ApplyRefundActivity.class);
		start.putExtra("orderdetailid", line);
		ApplyRefundActivity apply = Robolectric.buildActivity(ApplyRefundActivity.class, start).setup().get();
		EditText count = (EditText) apply.findViewById(R.id.num_refund);
		Jobs.waitFor(() -> count.getHint() != null);
		apply.findViewById(R.id.goods_state).performClick();
		// Row 1 of the goods state means not received, stored as refundWay 1, money only.
		pick(1);
		apply.findViewById(R.id.goods_reason).performClick();
		// For goods not received, reason row 0 is stored as reasonKey 1.
		pick(0);
		assertEquals("未按约定时间发货", text(apply, R.id.goods_reason));
		View submit = apply.findViewById(R.id.submit_refund_info);
		// A count of zero is refused only when submitting.
		count.setText("0");
		submit.performClick();
		assertEquals("退货数量须大于0", ShadowToast.getTextOfLatestToast());
		// 3 exceeds the maximum of 2, and the field shows a toast as soon as the text changes,
		// before any click.
		count.setText("3");
		assertEquals("已超过最大数量", ShadowToast.getTextOfLatestToast());
		submit.performClick();
		// Submitting the count that is too large gives a second, different toast.
		assertEquals("退货数量超过可退数量", ShadowToast.getTextOfLatestToast());

		count.setText("2");
		submit.performClick();
		Intent below = Jobs.nextStarted(apply);
		// The next screen's orderdetailid extra holds the id that RefundStub.refund looks up.
		JSONObject held = RefundStub.refund(below.getStringExtra("orderdetailid"));
		assertEquals("1", held.getString("refundWay"));
		assertEquals("1", held.getString("reasonKey"));
		// No picture was taken, so none is stored.
		assertEquals(0, held.getJSONArray("pictures").size());
	}

	@Test
	public void aCountTypedWhenTheLineHasNothingLeftToRefundIsTakenWithoutACrash() throws Exception {
		DDApplication app = Jobs.signIn("13980000007");
		// One unit, all of it applied for on the next line, leaves nothing to refund.
		String line = RefundStub.addOrder(app.getUid(), "2001", 1);
		RefundStub.apply(app.getUid(), line, "1", "1", 1);
		Intent start = new Intent(app, ApplyRefundActivity.class);
		start.putExtra("orderdetailid", line);
		ApplyRefundActivity apply = Robolectric.buildActivity(ApplyRefundActivity.class, start).setup().get();
		// the options' load is refused ("该商品不能申请退款"): no maximum is known
		Jobs.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		EditText count = (EditText) apply.findViewById(R.id.num_refund);
		// With no maximum loaded, the typed 1 is kept and the screen stays open.
		count.setText("1");
		assertEquals("1", count.getText().toString());
		assertTrue(!apply.isFinishing());
	}

	@Test
	public void courierFeeIsAskedOnlyWhenTheMerchantPaysItAndAtMost15() throws Exception {
		DDApplication app = Jobs.signIn("13980000006");
		String line = RefundStub.addOrder(app.getUid(), "2001", 2);
		// A return with reason 8 and one with reason 7 on the same line, both moved to status 3.
		String noReason = RefundStub.apply(app.getUid(), line, "2", "8", 1);
		String broken = RefundStub.apply(app.getUid(), line, "2", "7", 1);
		RefundStub.merchant(noReason, "3");
		RefundStub.merchant(broken, "3");
		// as the refund list opens it: key is the reason's key, value its text
		Intent start = new Intent(app, Refund_Good_Infomation.class);
		start.putExtra("refundApplyId", noReason);
		start.putExtra("key", "8");
		start.putExtra("value", "七天无理由退货");
		start.putExtra("courierName", "顺丰速运,EMS");
		Refund_Good_Infomation own = Robolectric.buildActivity(Refund_Good_Infomation.class, start).setup().get();
		// With key 8 the fee field stays hidden.
		assertEquals(View.GONE, own.findViewById(R.id.refund_fee).getVisibility());

		start.putExtra("refundApplyId", broken);
		start.putExtra("key", "7");
		// The same start intent is reused with its id and key replaced, and key 7 shows the fee
		// field.
		Refund_Good_Infomation merchants = Robolectric.buildActivity(Refund_Good_Infomation.class, start).setup().get();
		assertEquals(View.VISIBLE, merchants.findViewById(R.id.refund_fee).getVisibility());
		merchants.findViewById(R.id.select_company_name).performClick();
		pick(1);
		((EditText) merchants.findViewById(R.id.courier_num)).setText("EMS0001");
		// a fee too large for an int is refused like any fee over 15
		((EditText) merchants.findViewById(R.id.refund_courier_money)).setText("20000000000");
		// Typing the fee opens the notice dialog at once.
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("退货运费最多15元", ((TextView) notice.findViewById(R.id.dialog_msg)).getText().toString());
		notice.findViewById(R.id.conner_sure).performClick();
		// Idling the looper lets the dialog's dismissal run before it is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(!notice.isShowing());
		afterASecond();
		// Submitting the fee over the limit opens a dialog again instead of sending, so the screen
		// stays open and the stored status is still 3.
		merchants.findViewById(R.id.submit_refund_info).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(!merchants.isFinishing());
		assertEquals("3", RefundStub.refund(broken).getString("refundStatus"));
	}
}
