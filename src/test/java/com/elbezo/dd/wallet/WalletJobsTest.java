/*
 * Drives the wallet, bank card and withdrawal screens under Robolectric and checks both what each
 * screen shows and what the backend then holds. Every test signs in its own user with a distinct
 * k, seeds income or a bound card by posting straight to the backend, then opens screens, types,
 * clicks and reads texts, toasts, dialogs, list rows and started intents. open builds an activity
 * and runs the looper past the lists' delayed first load. follow opens whatever intent the
 * previous screen started, and click waits out the screens' one-second double-click guard before
 * each tap. Results are checked again by reading the wallet record back through the app's own
 * paths.
 */
package com.elbezo.dd.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.picker.WheelView;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.view.Application_Withdrawal;
import com.elbezo.dd.view.Application_Withdrawal_two;
import com.elbezo.dd.view.BindBankCardActivity;
import com.elbezo.dd.view.BindCardActivity;
import com.elbezo.dd.view.BindZhifubaoActivity;
import com.elbezo.dd.view.BindZhifubaoTwoActivity;
import com.elbezo.dd.view.MyWalletActivity;
import com.elbezo.dd.view.Wallet_Detail;
import com.elbezo.dd.view.WithdrawalActivity;
import com.elbezo.dd.view.Withdrawal_Fragment_Activity;
import com.elbezo.dd.view.components.DDApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The wallet, bank card and withdrawal screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

	/** A valid resident ID number (check character included). */
	static final String ID_CARD = "11010519491231002X";

	/**
	 * Runs once before any test of the class, so the backend exists before the first sign-in or
	 * post.
	 */
	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	// ---- helpers ----

	/** POSTs a form to the stand-in (a test call under /__stub/ or one of the app's paths). */
	static JSONObject post(String path, String... params) throws Exception {
		// The varargs are alternating name and value pairs; the response body is parsed as a JSON
		// object so tests can read resultCode, flag or nested records.
		return JSON.parseObject(Jobs.post(path, params));
	}

	/**
	 * The phone number is 13990000000 + k, so k = 6 signs in 13990000006; the income message is
	 * the entry kind the detail test later finds in its filtered list.
	 */
	static DDApplication user(int k, String income) throws Exception {
		DDApplication app = Jobs.signIn(String.valueOf(13990000000L + k));
		if (income != null) {
			post("/__stub/wallet/income", "userId", app.getUid(), "amount", income, "msg", "分享奖励");
		}
		return app;
	}

	/** A bank card bound (and withdrawal password 123456 set) through the app's own path. */
	static void bindCard(DDApplication app) throws Exception {
		// The holder name, bank and card number bound here are what later tests assert on the
		// withdrawal screens, and 123456 is the password they enter.
		JSONObject r = post("/cash/bindBank.modi", "userId", app.getUid(), "cardUsername", "张三",
				"openingBank", "招商银行", "userIdcode", ID_CARD, "bankCardnumber", "6225880112345678",
				"cashPwd", "123456");
		// A resultCode other than "1" stops the test here rather than at a later screen that
		// expects a card.
		assertEquals("1", r.getString("resultCode"));
	}

	/**
	 * Tests read the nested userReward object for balances (usableReceipts, takeCashWait) and card
	 * fields.
	 */
	static JSONObject wallet(DDApplication app) throws Exception {
		return post("/cash/userReward.modi", "userId", app.getUid());
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup drives the activity through create, start and resume, so its views and first
		// requests exist when it is returned.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("screen: " + type.getSimpleName());
		// the lists start their first load 200 ms after the screen opens
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		return activity;
	}

	/** Opens the screen that the given one started, with the intent it built. */
	static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
		Intent next = Jobs.nextStarted(from);
		// Checking the class before opening makes a wrong navigation fail here with both class
		// names.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return open(type, next);
	}

	/** Lets the screens' guard against a second click within one second (real time) pass. */
	static void pause() throws InterruptedException {
		// The guard uses real time, so the looper's fake clock cannot pass it; 1050 ms clears the
		// one second by 50 ms, and the idle then runs whatever was posted while sleeping.
		Thread.sleep(1050);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) throws InterruptedException {
		// Because of this pause, every click in these tests costs just over one second.
		pause();
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		EditText edit = (EditText) a.findViewById(id);
		edit.requestFocus();
		// Focus is set in the shadow activity as well, so code that asks the activity for its
		// current focus gets this field.
		shadowOf(a).setCurrentFocus(edit);
		edit.setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void toast(String expected) throws Exception {
		// Polls instead of asserting once, for toasts that only follow a backend reply.
		Jobs.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Enters six digits into the password grid of the dialog. */
	static void enterPassword(Dialog d, String digits) {
		// The six digits go into the grid's inner EditText in one setText, and the idle lets the
		// dialog react before the caller checks it.
		View grid = d.findViewById(R.id.gpv_normal);
		((EditText) grid.findViewById(R.id.inputView)).setText(digits);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the bank picker and confirms the first bank (the list loads on the first tap). */
	static void pickFirstBank(Activity a) throws Exception {
		// The first tap starts the bank list load, so the popup is waited for rather than expected
		// at once.
		click(a, R.id.bank_layout);
		Jobs.waitFor(() -> latestPopup() != null
				&& latestPopup().isShowing());
		PopupWindow popup = latestPopup();
		// Without this pause the confirm tap would fall within a second of the previous click and
		// be ignored.
		pause();
		// Confirming without moving the wheel takes its first item, which the tests expect to be
		// 中国工商银行.
		popup.getContentView().findViewById(R.id.confirm).performClick();
	}

	static PopupWindow latestPopup() {
		// The popup most recently shown anywhere in the application; null before any.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static ListView list(View pull) {
		// The pull-to-refresh view wraps the ListView that holds the adapter.
		return ((PullToRefreshListView) pull).getRefreshableView();
	}

	/** Rows of the list's data (without header and footer views). */
	static int count(ListView list) {
		// The adapter's count includes header and footer views; with one header, three rows and
		// one footer it is 5 - 1 - 1 = 3.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String row(ListView list, int position, int id) {
		// Positions are offset past the header views, and a fresh row view is built (null
		// convertView) so nothing is recycled.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	// ---- 1. MyWalletActivity ----

	@Test
	public void walletShowsBalanceAndWithdrawingWithoutCardLeadsToBinding() throws Exception {
		// 120.50 of income gives both the balance and the withdrawable amount checked below.
		DDApplication app = user(1, "120.50");
		MyWalletActivity wallet = open(MyWalletActivity.class, new Intent(app, MyWalletActivity.class));
		// wait_number becoming "0" shows the wallet data has arrived.
		Jobs.waitFor(() -> "0".equals(text(wallet, R.id.wait_number)));
		// Advances the looper two seconds so anything the screen posts with a delay has run before
		// the amounts are read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("120.50", text(wallet, R.id.wallet_money));
		assertEquals("120.50", text(wallet, R.id.withdrawal_num));

		// Mistake: withdrawing without a bank card shows the hint and leads to the binding screen.
		click(wallet, R.id.withdrawal_money);
		Intent bind = Jobs.nextStarted(wallet);
		// The paths the screen's loading and the click must have sent, in this order.
		Jobs.assertSentOverHttps("/cash/userReward.modi", "/userReward/isBind.modi", "/auditUserLevel/isrealname.modi");
		assertEquals(BindCardActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("2", bind.getStringExtra("realname"));
		assertEquals("120.50", bind.getStringExtra("usableReceipts"));
		// The hint is a toast with its own view, so its text is read from dialog_msg instead of
		// the toast's plain text.
		TextView hint = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.dialog_msg);
		assertEquals(wallet.getString(R.string.wallet_bind_card_hint), hint.getText().toString());

		// With a card bound, the same button opens the withdrawal form with the card.
		bindCard(app);
		// A new wallet screen is opened because the first one read the unbound state when it
		// loaded.
		MyWalletActivity again = open(MyWalletActivity.class, new Intent(app, MyWalletActivity.class));
		Jobs.waitFor(() -> "0".equals(text(again, R.id.wait_number)));
		click(again, R.id.withdrawal_money);
		Intent apply = Jobs.nextStarted(again);
		assertEquals(Application_Withdrawal.class.getName(), apply.getComponent().getClassName());
		assertEquals("6225880112345678", apply.getStringExtra("bankCardnumber"));
		// The image address is the one the backend answers for the bound bank.
		assertEquals("http://static.example/bank/cmb.png", apply.getStringExtra("imageurl"));
	}

	// ---- 2. WithdrawalActivity ----

	@Test
	public void withdrawalManagementOpensCardScreenForUnboundAndBoundUser() throws Exception {
		// No income is needed here, since only the card screens are checked.
		DDApplication app = user(2, null);
		// The bind state shown comes from this string extra, which callers pass as "true" or
		// "false".
		Intent intent = new Intent(app, WithdrawalActivity.class).putExtra("OR_bind_Flag", "false");
		WithdrawalActivity page = open(WithdrawalActivity.class, intent);
		assertEquals("未绑定", text(page, R.id.bind_state));
		click(page, R.id.bind_card);
		Intent unbound = Jobs.nextStarted(page);
		assertEquals(BindBankCardActivity.class.getName(), unbound.getComponent().getClassName());
		assertEquals("false", unbound.getStringExtra("ORbind"));
		assertEquals("2", unbound.getStringExtra("realname"));

		// After binding, the bound screen forwards the holder name and bank from the backend
		// record in its intent.
		bindCard(app);
		WithdrawalActivity bound = open(WithdrawalActivity.class,
				new Intent(app, WithdrawalActivity.class).putExtra("OR_bind_Flag", "true"));
		assertEquals("已绑定", text(bound, R.id.bind_state));
		click(bound, R.id.bind_card);
		Intent shown = Jobs.nextStarted(bound);
		assertEquals("true", shown.getStringExtra("ORbind"));
		assertEquals("张三", shown.getStringExtra("userName"));
		assertEquals("招商银行", shown.getStringExtra("openingBank"));
	}

	// ---- 3. BindCardActivity, BindBankCardActivity ----

	@Test
	public void bindCardSetsWithdrawalPasswordAndOpensWithdrawal() throws Exception {
		// 30 of income makes the wallet offer withdrawal, which leads to BindCardActivity because
		// no card is bound.
		DDApplication app = user(3, "30");
		MyWalletActivity wallet = open(MyWalletActivity.class, new Intent(app, MyWalletActivity.class));
		Jobs.waitFor(() -> "0".equals(text(wallet, R.id.wait_number)));
		click(wallet, R.id.withdrawal_money);
		BindCardActivity bind = follow(wallet, BindCardActivity.class);

		type(bind, R.id.bank_name, "李四");
		// Differs from ID_CARD only in its last character, so the check character fails.
		type(bind, R.id.Id_card, "110105194912310021");
		pickFirstBank(bind);
		assertEquals("中国工商银行", text(bind, R.id.bank_card_name));
		type(bind, R.id.back_num, "6222020200112233");
		// Mistake: an ID number whose check character is wrong.
		click(bind, R.id.submit_bt);
		assertEquals("请输入合法身份证号", ShadowToast.getTextOfLatestToast());

		// Only the ID field is corrected; the name, bank and card number typed before stay.
		type(bind, R.id.Id_card, ID_CARD);
		click(bind, R.id.submit_bt);
		toast("请设置提现密码");
		Dialog set = ShadowDialog.getLatestDialog();
		// The first entry only switches the hint to ask for the password again.
		enterPassword(set, "246810");
		assertEquals("请再次输入提现密码", ((TextView) set.findViewById(R.id.pass_hint)).getText().toString());
		enterPassword(set, "246811");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// After the mismatch the dialog starts over, so the password is entered twice more: once
		// as the first entry and once to confirm it.
		enterPassword(set, "246810");
		enterPassword(set, "246810");
		// Matching entries bind the card and open the second withdrawal form filled with the new
		// card.
		Application_Withdrawal_two two = follow(bind, Application_Withdrawal_two.class);
		assertEquals("李四", text(two, R.id.username));
		assertEquals("中国工商银行", text(two, R.id.back_name));

		// The backend now holds the new card number, and its password check accepts 246810.
		JSONObject held = wallet(app);
		assertEquals("6222020200112233", held.getJSONObject("userReward").getString("bankCardnumber"));
		assertEquals("1", post("/user/auditPassword.modi", "userId", app.getUid(), "type", "2",
				"password", "246810").getString("resultCode"));
	}

	@Test
	public void bindBankCardWithPasswordAlreadySetBindsAtOnce() throws Exception {
		// No income: this test only binds.
		DDApplication app = user(4, null);
		// With the withdrawal password already set, no password dialog appears and submit binds at
		// once.
		post("/__stub/wallet/cashPassword", "userId", app.getUid(), "password", "135790");
		WithdrawalActivity page = open(WithdrawalActivity.class,
				new Intent(app, WithdrawalActivity.class).putExtra("OR_bind_Flag", "false"));
		click(page, R.id.bind_card);
		BindBankCardActivity bind = follow(page, BindBankCardActivity.class);

		type(bind, R.id.bank_name, "王五");
		type(bind, R.id.Id_card, ID_CARD);
		pickFirstBank(bind);
		// Mistake: a card number of 17 digits.
		type(bind, R.id.back_num, "62220202001122334");
		click(bind, R.id.submit_bt);
		assertEquals("银行卡号格式不正确", ShadowToast.getTextOfLatestToast());

		// A 19-digit number is accepted, as was a 16-digit one in the test above; 17 digits is
		// refused.
		type(bind, R.id.back_num, "6222020200112233445");
		click(bind, R.id.submit_bt);
		toast("绑定成功");
		// After success the screen finishes, and the bind flag and real name are confirmed through
		// the app's paths.
		assertTrue(bind.isFinishing());
		assertEquals("true", post("/userReward/isBind.modi", "userId", app.getUid()).getString("flag"));
		assertEquals("王五", post("/auditUserLevel/isrealname.modi", "userId", app.getUid()).getString("realName"));
	}

	// ---- 3. BindZhifubaoActivity, BindZhifubaoTwoActivity ----

	@Test
	public void alipayFormsCheckNameAndAccount() throws Exception {
		// Both Alipay forms get the same checks: name first, then account.
		DDApplication app = user(5, null);
		WithdrawalActivity page = open(WithdrawalActivity.class,
				new Intent(app, WithdrawalActivity.class).putExtra("OR_bind_Flag", "false"));
		click(page, R.id.bind_zhifubao);
		BindZhifubaoActivity one = follow(page, BindZhifubaoActivity.class);
		// The second form is opened directly with only the application in its intent.
		BindZhifubaoTwoActivity two = open(BindZhifubaoTwoActivity.class,
				new Intent(app, BindZhifubaoTwoActivity.class));
		for (Activity form : new Activity[] { one, two }) {
			// The reset keeps a toast from the previous form from satisfying this one's
			// assertions.
			ShadowToast.reset();
			click(form, R.id.submit_bt);
			assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
			type(form, R.id.nickname, "赵六");
			click(form, R.id.submit_bt);
			assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
			// Resetting before the full submit lets a count of 0 show that no validation toast
			// followed.
			ShadowToast.reset();
			type(form, R.id.zhifubao, "zhao@pay.example");
			click(form, R.id.submit_bt);
			assertEquals(0, ShadowToast.shownToastCount());
			// With both fields filled, the form stays open and shows nothing.
			assertFalse(form.isFinishing());
		}
	}

	// ---- 4. Application_Withdrawal, Application_Withdrawal_two ----

	@Test
	public void withdrawalRefusesOverBalanceAndWrongPasswordThenAsksForCash() throws Exception {
		// 80 of income and a bound card, so the wallet opens Application_Withdrawal with the
		// holder's name.
		DDApplication app = user(6, "80");
		bindCard(app);
		MyWalletActivity wallet = open(MyWalletActivity.class, new Intent(app, MyWalletActivity.class));
		Jobs.waitFor(() -> "0".equals(text(wallet, R.id.wait_number)));
		click(wallet, R.id.withdrawal_money);
		Application_Withdrawal apply = follow(wallet, Application_Withdrawal.class);
		assertEquals("张三", text(apply, R.id.username));

		// One cent over the 80.00 balance is refused.
		type(apply, R.id.application_money, "80.01");
		click(apply, R.id.submit_bt);
		assertEquals("提现金额超过可提现余额", ShadowToast.getTextOfLatestToast());

		type(apply, R.id.application_money, "30.5");
		click(apply, R.id.submit_bt);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The amount typed as 30.5 is shown with two decimals in the dialog.
		assertEquals("30.50元", ((TextView) dialog.findViewById(R.id.application_money_text)).getText().toString());
		enterPassword(dialog, "111111");
		dialog.findViewById(R.id.conner_sure).performClick();
		// The first wrong password leaves two more tries, shown in the toast.
		toast("提现密码错误，您还可以输入2次");

		enterPassword(dialog, "123456");
		dialog.findViewById(R.id.conner_sure).performClick();
		toast("提现申请已提交");
		Jobs.assertSentOverHttps("/bankData/list.modi", "/user/auditPassword.modi", "/cash/getCash.modi");
		assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
		JSONObject reward = wallet(app).getJSONObject("userReward");
		// 80.00 - 30.50 = 49.50 stays withdrawable and 30.50 waits for review.
		assertEquals("49.50", reward.getString("usableReceipts"));
		assertEquals("30.50", reward.getString("takeCashWait"));
	}

	@Test
	public void withdrawalTwoRefusesZeroThenAsksForCash() throws Exception {
		// The intent is filled from the backend record the same way a caller of this screen would
		// fill it.
		DDApplication app = user(7, "50");
		bindCard(app);
		JSONObject card = wallet(app).getJSONObject("userReward");
		Intent intent = new Intent(app, Application_Withdrawal_two.class)
				.putExtra("userName", card.getString("userName"))
				.putExtra("userIdcode", card.getString("userIdcode"))
				.putExtra("openingBank", card.getString("openingBank"))
				.putExtra("bankCardnumber", card.getString("bankCardnumber"))
				.putExtra("usableReceipts", card.getString("usableReceipts"));
		Application_Withdrawal_two two = open(Application_Withdrawal_two.class, intent);

		// An amount of 0 is refused before any password dialog.
		type(two, R.id.application_money, "0");
		click(two, R.id.submit_bt);
		assertEquals("提现金额须大于0", ShadowToast.getTextOfLatestToast());

		type(two, R.id.application_money, "50");
		click(two, R.id.submit_bt);
		Dialog dialog = ShadowDialog.getLatestDialog();
		enterPassword(dialog, "123456");
		dialog.findViewById(R.id.conner_sure).performClick();
		toast("提现申请已提交");
		// Withdrawing the whole 50 finishes the screen and leaves 0.00.
		assertTrue(two.isFinishing());
		assertEquals("0.00", wallet(app).getJSONObject("userReward").getString("usableReceipts"));
	}

	@Test
	public void withdrawalTwoRefusesZeroWithDecimals() throws Exception {
		// No card is bound; the zero check fires before anything needs one.
		DDApplication app = user(12, "10");
		Application_Withdrawal_two two = open(Application_Withdrawal_two.class,
				new Intent(app, Application_Withdrawal_two.class).putExtra("usableReceipts", "10.00"));
		// "0.00" is refused as well as "0", so the check is on the amount's value rather than the
		// text.
		type(two, R.id.application_money, "0.00");
		click(two, R.id.submit_bt);
		assertEquals("提现金额须大于0", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void threeWrongPasswordsCloseTheWithdrawal() throws Exception {
		DDApplication app = user(11, "10");
		bindCard(app);
		Application_Withdrawal_two two = open(Application_Withdrawal_two.class,
				new Intent(app, Application_Withdrawal_two.class).putExtra("usableReceipts", "10.00"));
		type(two, R.id.application_money, "5");
		click(two, R.id.submit_bt);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Counts down the tries left: wrong entries with 2 and 1 left show a toast, and the last
		// one closes the screen.
		for (int left = 2; left >= 0; left--) {
			enterPassword(dialog, "654321");
			dialog.findViewById(R.id.conner_sure).performClick();
			if (left > 0) {
				toast("提现密码错误，您还可以输入" + left + "次");
			}
		}
		Jobs.waitFor(() -> two.isFinishing());
		// No money moved: the balance is still the 10.00 credited.
		assertEquals("10.00", wallet(app).getJSONObject("userReward").getString("usableReceipts"));
	}

	// ---- 5. Withdrawal_Fragment_Activity ----

	@Test
	public void withdrawalRecordsByState() throws Exception {
		DDApplication app = user(8, "100");
		bindCard(app);
		// Two requests: 40 is reviewed through the stub with state 3, while 25 stays waiting, so
		// each counter shows 1.
		post("/cash/getCash.modi", "userId", app.getUid(), "amount", "40", "password", "123456");
		post("/__stub/wallet/review", "userId", app.getUid(), "state", "3");
		post("/cash/getCash.modi", "userId", app.getUid(), "amount", "25", "password", "123456");

		MyWalletActivity wallet = open(MyWalletActivity.class, new Intent(app, MyWalletActivity.class));
		Jobs.waitFor(() -> "1".equals(text(wallet, R.id.wait_number)));
		assertEquals("1", text(wallet, R.id.submit_number));
		click(wallet, R.id.wait_layout);
		// The same activity class serves both lists; the waiting list is listview_left.
		Withdrawal_Fragment_Activity waiting = follow(wallet, Withdrawal_Fragment_Activity.class);
		ListView waitList = list(waiting.findViewById(R.id.listview_left));
		Jobs.waitFor(() -> count(waitList) == 1);
		assertEquals("¥25.00", row(waitList, 0, R.id.widthdrawal_money_num));

		click(wallet, R.id.submit_layout);
		Withdrawal_Fragment_Activity paid = follow(wallet, Withdrawal_Fragment_Activity.class);
		// The reviewed request shows up in listview_middle, labelled with its review time.
		ListView paidList = list(paid.findViewById(R.id.listview_middle));
		Jobs.waitFor(() -> count(paidList) == 1);
		assertEquals("¥40.00", row(paidList, 0, R.id.widthdrawal_money_num));
		assertEquals("审核时间", row(paidList, 0, R.id.withdrawal_title_time));
	}

	// ---- 6. Wallet_Detail ----

	@Test
	public void walletDetailListsEntriesAndFiltersByKind() throws Exception {
		DDApplication app = user(9, "50");
		bindCard(app);
		// 50 of income, then 20 withdrawn: two detail entries, newest first.
		post("/cash/getCash.modi", "userId", app.getUid(), "amount", "20", "password", "123456");
		MyWalletActivity wallet = open(MyWalletActivity.class, new Intent(app, MyWalletActivity.class));
		click(wallet, R.id.detail);
		Wallet_Detail detail = follow(wallet, Wallet_Detail.class);
		ListView rows = list(detail.findViewById(R.id.listview));
		Jobs.waitFor(() -> count(rows) == 2);
		assertEquals("-20.00", row(rows, 0, R.id.wallet_num));
		// The balance after the withdrawal: 50.00 - 20.00 = 30.00.
		assertEquals("30.00", row(rows, 0, R.id.wallet_money_num));
		assertEquals("+50.00", row(rows, 1, R.id.wallet_num));

		click(detail, R.id.pob_detail);
		PopupWindow popup = latestPopup();
		assertTrue(popup.isShowing());
		((WheelView) popup.getContentView().findViewById(R.id.job_whellview)).setCurrentItem(1);
		pause();
		popup.getContentView().findViewById(R.id.confirm).performClick();
		assertEquals("收入", text(detail, R.id.title_name));
		Jobs.waitFor(() -> count(rows) == 1);
		assertEquals("分享奖励", row(rows, 0, R.id.wallet_type));

		// A user without entries: the stand-in's message and the empty picture instead of the list.
		DDApplication empty = user(10, null);
		// A user with no entries: the screen shows the toast and the empty picture, and hides the
		// list.
		Wallet_Detail none = open(Wallet_Detail.class, new Intent(empty, Wallet_Detail.class));
		toast("暂无记录");
		assertEquals(View.VISIBLE, none.findViewById(R.id.nowallet).getVisibility());
		assertEquals(View.GONE, list(none.findViewById(R.id.listview)).getVisibility());
	}
}
