/*
 * Walks the settings screens with Robolectric against BackendStub: login and withdrawal passwords,
 * the bound mobile, the real name, the signature, the security screen, the hotline, the about
 * pages and feedback. Most tests sign a user in through Jobs.signIn and open a screen directly
 * with extras. They then type, tap and wait for a toast, a dialog or the next screen. Each change
 * is confirmed afterwards by asking BackendStub directly, through canLogIn, member or
 * auditPassword. One test also drives the main looper's clock to check that the SMS countdown,
 * kept in static fields, expires.
 */
package com.elbezo.dd.account;

import static com.elbezo.dd.account.Steps.app;
import static com.elbezo.dd.account.Steps.ask;
import static com.elbezo.dd.account.Steps.canLogIn;
import static com.elbezo.dd.account.Steps.member;
import static com.elbezo.dd.account.Steps.mobile;
import static com.elbezo.dd.account.Steps.next;
import static com.elbezo.dd.account.Steps.open;
import static com.elbezo.dd.account.Steps.smsCode;
import static com.elbezo.dd.account.Steps.tap;
import static com.elbezo.dd.account.Steps.text;
import static com.elbezo.dd.account.Steps.type;
import static com.elbezo.dd.account.Steps.waitDialog;
import static com.elbezo.dd.account.Steps.waitToast;
import static com.elbezo.dd.account.Steps.wrong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.view.AboutActivity;
import com.elbezo.dd.view.Account_security_Activity;
import com.elbezo.dd.view.IndividualityActivity;
import com.elbezo.dd.view.LoginActivity;
import com.elbezo.dd.view.LoginPasswordActivity;
import com.elbezo.dd.view.ModificationPhoneActivity;
import com.elbezo.dd.view.Modify_RealNameActivity;
import com.elbezo.dd.view.MoreActivity;
import com.elbezo.dd.view.OutPutSMSVerificationActivity;
import com.elbezo.dd.view.OutputPasswordActivity;
import com.elbezo.dd.view.PasswordManagementActivity;
import com.elbezo.dd.view.Privacy_Activity;
import com.elbezo.dd.view.Re_agreement_Activity;
import com.elbezo.dd.view.SMSVerificationActivity;
import com.elbezo.dd.view.SMSVerification_RealnameActivity;
import com.elbezo.dd.view.Set_UpActivity;
import com.elbezo.dd.view.SuggestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The settings screens: passwords, mobile, real name, signature, security, hotline, about, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Runs once for the class, because the backend and the database folder must exist before any
	 * screen is built.
	 */
	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	@Before
	public void freshProcess() {
		Steps.freshProcess();
	}

	/**
	 * System properties outlive a test in the same JVM, and the hotline test sets this one, so it
	 * is cleared after every test.
	 */
	@After
	public void hotlineHours() {
		System.clearProperty("stub.hotlineHours");
	}

	@Test
	public void changesTheLoginPasswordAfterAnSmsCode() throws Exception {
		String m = mobile(11);
		// signIn gives the user the password "pw" plus the mobile, which is used below as the
		// correct old password.
		Jobs.signIn(m);
		Account_security_Activity security = open(Account_security_Activity.class);
		tap(security, R.id.information_password_layout);
		PasswordManagementActivity passwords = next(security, PasswordManagementActivity.class);
		tap(passwords, R.id.modify_login_password);
		SMSVerificationActivity sms = next(passwords, SMSVerificationActivity.class);
		// The SMS screen requests a code as soon as it opens, so the code is read without any tap.
		String code = smsCode(m);
		waitToast("验证码已发送");
		type(sms, R.id.verification_code, code);
		tap(sms, R.id.next);
		LoginPasswordActivity change = next(sms, LoginPasswordActivity.class);
		Jobs.assertSentOverHttps("/messageSms/sendSms.modi", "/messageSms/selectSms.modi");

		// A wrong old password must be refused before the correct one changes the password.
		type(change, R.id.old_password, "wrong-old");
		type(change, R.id.new_password, "fresh789");
		type(change, R.id.confirm_new_password, "fresh789");
		tap(change, R.id.confirm_bt);
		waitToast("原密码错误");
		type(change, R.id.old_password, "pw" + m);
		tap(change, R.id.confirm_bt);
		waitToast("密码修改成功");
		assertTrue(change.isFinishing());
		assertTrue(canLogIn(m, "fresh789"));
		assertFalse(canLogIn(m, "pw" + m));
	}

	@Test
	public void aMistypedConfirmationLeavesTheLoginPassword() throws Exception {
		String m = mobile(20);
		Jobs.signIn(m);
		// Requests a code straight from BackendStub with type "2" and hands it to the change
		// screen as an extra, skipping the SMS screen.
		ask("/messageSms/sendSms.modi", "mobile", m, "type", "2");
		LoginPasswordActivity change = open(LoginPasswordActivity.class, "validateCode", smsCode(m), "validateId", "");
		type(change, R.id.old_password, "pw" + m);
		type(change, R.id.new_password, "fresh789");
		// "fresh789" and "fresh798" differ, so the screen stops with a toast and the old password
		// still logs in.
		type(change, R.id.confirm_new_password, "fresh798");
		tap(change, R.id.confirm_bt);
		waitToast("两次输入的密码不一致");
		assertTrue(canLogIn(m, "pw" + m));
	}

	@Test
	public void changesTheWithdrawalPasswordAfterPasswordAndSmsCode() throws Exception {
		String m = mobile(12);
		String userId = Jobs.signIn(m).getUid();
		// Gives the user the withdrawal password 112233 through BackendStub's test path, before
		// any screen opens.
		ask("/__stub/wallet/cashPassword", "userId", userId, "password", "112233");
		PasswordManagementActivity passwords = open(PasswordManagementActivity.class);
		tap(passwords, R.id.modify_take_password);
		Dialog check = waitDialog(R.id.validation_dialog);
		((TextView) check.findViewById(R.id.validation_dialog)).setText("wrong-pw");
		tap(check.findViewById(R.id.validation_sure));
		waitToast("密码错误");
		Jobs.assertSentOverHttps("/user/auditPassword.modi");

		// After the refusal the dialog is opened again, and waitDialog returns the newest showing
		// one.
		tap(passwords, R.id.modify_take_password);
		check = waitDialog(R.id.validation_dialog);
		((TextView) check.findViewById(R.id.validation_dialog)).setText("pw" + m);
		tap(check.findViewById(R.id.validation_sure));
		OutPutSMSVerificationActivity sms = next(passwords, OutPutSMSVerificationActivity.class);
		String code = smsCode(m);
		waitToast("验证码已发送");
		type(sms, R.id.verification_code, code);
		tap(sms, R.id.next);
		OutputPasswordActivity change = next(sms, OutputPasswordActivity.class);
		type(change, R.id.old_password, "112233");
		type(change, R.id.new_password, "445566");
		type(change, R.id.confirm_new_password, "445566");
		tap(change, R.id.confirm_bt);
		waitToast("提现密码修改成功");
		Jobs.assertSentOverHttps("/userReward/updateMoneyPassword.modi");
		assertTrue(change.isFinishing());
		// The check with type "2" answers resultCode "1" for 445566, which shows the withdrawal
		// password changed.
		assertEquals("1", ask("/user/auditPassword.modi", "userId", userId, "type", "2", "password", "445566")
				.getString("resultCode"));
	}

	@Test
	public void changesTheMobileWithAnSmsCodeSentToTheNewOne() throws Exception {
		String m = mobile(13);
		String m2 = mobile(14);
		String userId = Jobs.signIn(m).getUid();
		ModificationPhoneActivity phone = open(ModificationPhoneActivity.class);
		// The old number is shown masked: 13940000013 keeps its first three and last four digits,
		// giving 139****0013.
		assertEquals("139****0013", text(phone, R.id.oid_phone));
		type(phone, R.id.new_phone, m2);
		tap(phone, R.id.send_sms);
		String code = smsCode(m2);
		Jobs.waitFor(() -> text(phone, R.id.send_sms).contains("秒"));
		// wrong adds one modulo a million and pads the result to six digits, so 123456 becomes
		// 123457 and 999999 becomes 000000; the code never matches.
		type(phone, R.id.verification_code, wrong(code));
		tap(phone, R.id.confirm_bt);
		assertEquals("验证码错误", text(waitDialog(R.id.dialog_msg).getWindow().getDecorView(), R.id.dialog_msg));

		type(phone, R.id.verification_code, code);
		tap(phone, R.id.confirm_bt);
		// The send button's label returning to its initial text marks the change as done.
		Jobs.waitFor(() -> text(phone, R.id.send_sms).equals("获取验证码"));
		assertEquals(m2, member(userId).getString("mobile"));
		// The old password now logs in with the new number.
		assertTrue(canLogIn(m2, "pw" + m));
	}

	@Test
	public void changesTheRealNameAfterAnSmsCode() throws Exception {
		String m = mobile(15);
		String userId = Jobs.signIn(m).getUid();
		SMSVerification_RealnameActivity sms = open(SMSVerification_RealnameActivity.class);
		String code = smsCode(m);
		waitToast("验证码已发送");
		type(sms, R.id.verification_code, code);
		tap(sms, R.id.next);
		Modify_RealNameActivity name = next(sms, Modify_RealNameActivity.class);
		type(name, R.id.modify_name, "王小2");
		tap(name, R.id.confirm_bt);
		// A digit in the name is refused before anything is saved.
		waitToast("姓名不能包含数字");

		// The space is dropped on saving, so "王 小二" is stored as "王小二", and updateRealName becomes
		// "1".
		type(name, R.id.modify_name, "王 小二");
		tap(name, R.id.confirm_bt);
		waitToast("修改成功");
		assertTrue(name.isFinishing());
		JSONObject member = member(userId);
		assertEquals("王小二", member.getString("realName"));
		assertEquals("1", member.getString("updateRealName"));
	}

	@Test
	public void anSmsScreenReopenedAfterItsCountdownRanOutSendsAFreshCode() throws Exception {
		Jobs.signIn(mobile(21));
		// Both screens run within one test, so their static countdowns carry over from the first
		// opening to the second.
		for (Class<? extends Activity> screen : Arrays.asList(SMSVerificationActivity.class,
				SMSVerification_RealnameActivity.class)) {
			ActivityController<? extends Activity> first = Robolectric.buildActivity(screen).setup();
			waitToast("验证码已发送");
			// The first screen is destroyed 15 s into its 60 s countdown. The toast record is then
			// cleared so the next wait needs a new toast. Another 60 s puts the clock 75 s after
			// the first send, past the countdown, so reopening the screen must send a fresh code.
			ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
			first.pause().stop().destroy();
			ShadowToast.reset();
			ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
			open(screen);
			waitToast("验证码已发送");
		}
	}

	@Test
	public void setsTheSignature() throws Exception {
		String userId = Jobs.signIn(mobile(16)).getUid();
		// The "diysign" extra is empty, so the screen starts with no signature and an empty submit
		// is refused.
		IndividualityActivity sign = open(IndividualityActivity.class, "diysign", "");
		tap(sign, R.id.submit);
		waitToast("请输入个性签名");

		type(sign, R.id.input_et, "  今天也要开心  ");
		// The counter shows how much of the 60-character limit is left: the typed text has two
		// spaces, six characters and two more spaces, 10 in all, and 60 − 10 = 50.
		assertEquals("50", text(sign, R.id.input_count));
		tap(sign, R.id.submit);
		waitToast("保存成功");
		assertTrue(sign.isFinishing());
		// The spaces at both ends are trimmed before saving.
		assertEquals("今天也要开心", member(userId).getString("diySign"));
	}

	@Test
	public void aSixtyFirstCharacterTypedAtTheSignaturesEndIsCut() throws Exception {
		IndividualityActivity sign = open(IndividualityActivity.class, "diysign", "");
		EditText input = (EditText) sign.findViewById(R.id.input_et);
		// Sixty characters fill the limit; with the cursor at the end, the appended character is
		// the 61st and is cut, so the counter reads 60 − 60 = 0.
		type(sign, R.id.input_et, "开".repeat(60));
		input.setSelection(60);
		input.getText().append("心");
		assertEquals("开".repeat(60), input.getText().toString());
		assertEquals("0", text(sign, R.id.input_count));
	}

	@Test
	public void securityScreenShowsTheMembersBoundMobile() throws Exception {
		String m = mobile(17);
		// The local mobile is blanked, so the number can only come back through the security
		// screen's fetch.
		Jobs.signIn(m).setMobile("");
		Set_UpActivity settings = open(Set_UpActivity.class);
		tap(settings, R.id.account_security_layout);
		Account_security_Activity security = next(settings, Account_security_Activity.class);
		// The screen shows 13940000017 masked and writes the full number back into the app.
		Jobs.waitFor(() -> "139****0017".equals(text(security, R.id.bind_phone)));
		assertEquals(m, app().getMobile());
		assertEquals("false", app().getFlag());
	}

	@Test
	public void settingsDialTheHotlineInHoursOfferFeedbackOutsideAndLogOut() throws Exception {
		Jobs.signIn(mobile(18));
		Set_UpActivity settings = open(Set_UpActivity.class);
		// The property is set after the screen opens and before the tap, so the hours are read at
		// the tap; "0-24" covers every hour, so the tap dials.
		System.setProperty("stub.hotlineHours", "0-24");
		tap(settings, R.id.service_hotline);
		Intent dial = Jobs.nextStarted(settings);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + text(settings, R.id.service_phone), dial.getDataString());

		// "0-0" covers no hour, so a warning dialog showing those hours appears, and confirming it
		// opens the feedback screen.
		System.setProperty("stub.hotlineHours", "0-0");
		tap(settings, R.id.service_hotline);
		Dialog warning = waitDialog(R.id.conner_sure);
		assertTrue(text(warning.getWindow().getDecorView(), R.id.dialog_msg).startsWith("客服工作时间为0:00至0:00"));
		tap(warning.findViewById(R.id.conner_sure));
		next(settings, SuggestActivity.class);

		// Logging out asks for confirmation, then starts LoginActivity, ends the session and
		// finishes the settings screen.
		tap(settings, R.id.out_login_bt);
		tap(waitDialog(R.id.conner_sure).findViewById(R.id.conner_sure));
		next(settings, LoginActivity.class);
		assertFalse(app().isLoggedIn());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aboutChecksTheVersionAndShowsTheAgreementAndPrivacyTexts() throws Exception {
		// These screens need no sign-in.
		MoreActivity more = open(MoreActivity.class);
		tap(more, R.id.about);
		AboutActivity about = next(more, AboutActivity.class);
		assertEquals("DD 1.0", text(about, R.id.about_version));
		tap(about, R.id.version_layout);
		// The version check must reach the backend over https and answer that the app is current.
		waitToast("当前已是最新版本");
		Jobs.assertSentOverHttps("/index/isForce.modi");
		tap(about, R.id.re_agreement_layout);
		// Each text is checked by a word it must contain.
		assertTrue(text(next(about, Re_agreement_Activity.class), R.id.agreement_text).contains("注册"));
		tap(about, R.id.privacy_layout);
		assertTrue(text(next(about, Privacy_Activity.class), R.id.agreement_text).contains("隐私"));
	}

	@Test
	public void sendsFeedback() throws Exception {
		Jobs.signIn(mobile(19));
		SuggestActivity suggest = open(SuggestActivity.class);
		// "太慢了" has three characters, under the minimum of ten; the second text has 14 and is
		// accepted.
		type(suggest, R.id.input_et, "太慢了");
		tap(suggest, R.id.submit);
		waitToast("意见内容不能少于10个字");

		type(suggest, R.id.input_et, "希望能按距离排序附近的优惠券");
		tap(suggest, R.id.submit);
		waitToast("感谢您的反馈");
		Jobs.assertSentOverHttps("/feedback/feedbackinsert.modi");
		assertTrue(suggest.isFinishing());
	}
}
