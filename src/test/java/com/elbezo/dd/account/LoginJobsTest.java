/*
 * Runs the account screens end to end with Robolectric against BackendStub: password login,
 * SMS-code login, registration with a head icon, and a forgotten-password reset. Each test types
 * into views and taps through the Steps helpers. It then waits on the main looper for Volley's
 * answers, toasts or the next started screen. Results are checked on both sides: in
 * DDApplication's state, and in BackendStub, through its recorded schemes and fresh login calls.
 * Each test uses its own mobile number so that users added by other tests never collide.
 */
package com.elbezo.dd.account;

import static com.elbezo.dd.account.Steps.app;
import static com.elbezo.dd.account.Steps.canLogIn;
import static com.elbezo.dd.account.Steps.mobile;
import static com.elbezo.dd.account.Steps.next;
import static com.elbezo.dd.account.Steps.open;
import static com.elbezo.dd.account.Steps.smsCode;
import static com.elbezo.dd.account.Steps.tap;
import static com.elbezo.dd.account.Steps.text;
import static com.elbezo.dd.account.Steps.type;
import static com.elbezo.dd.account.Steps.waitDialog;
import static com.elbezo.dd.account.Steps.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.elbezo.dd.Jobs;
import com.elbezo.dd.R;
import com.elbezo.dd.stub.BackendStub;
import com.elbezo.dd.view.ForgetPassword;
import com.elbezo.dd.view.LoginActivity;
import com.elbezo.dd.view.PhoneLoginActivity;
import com.elbezo.dd.view.RegisterActivity;
import com.elbezo.dd.view.Register_personinfoActivity;
import com.elbezo.dd.view.ServiceAgreementActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Logging in (password, SMS code), registering, and resetting a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	/**
	 * Runs once for the class, because the backend must be up and the database folder present
	 * before any screen opens.
	 */
	@BeforeClass
	public static void backend() {
		Jobs.backend();
	}

	/**
	 * The SMS screens keep their countdowns in static fields, which outlive a test in the same
	 * JVM, so each test starts with them reset to 60 s.
	 */
	@Before
	public void freshProcess() {
		Steps.freshProcess();
	}

	@Test
	public void logsInWithPasswordAndSavesTheAccount() throws Exception {
		// mobile(1) is 13940000001, which is 13940000000 plus 1.
		String m = mobile(1);
		BackendStub.addUser(m, "abc123", "小明");
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.phone, m);
		// A wrong password must leave the app logged out, with the backend's error shown as a
		// toast.
		type(login, R.id.password, "abc124");
		tap(login, R.id.login_bt);
		waitToast("密码错误");
		assertFalse(app().isLoggedIn());

		type(login, R.id.password, "abc123");
		tap(login, R.id.login_bt);
		Jobs.waitFor(() -> app().isLoggedIn());
		Jobs.assertSentOverHttps("/user/login.modi");
		assertEquals("小明", app().getNickName());
		// The saved account list must hold this mobile as its first entry.
		assertEquals(m, UserDao.list(app()).get(0).getMobile());
		assertTrue(login.isFinishing());
	}

	@Test
	public void logsInWithAnSmsCode() throws Exception {
		String m = mobile(2);
		BackendStub.addUser(m, "abc123", "小红");
		PhoneLoginActivity login = open(PhoneLoginActivity.class);
		type(login, R.id.phone, m);
		// Tapping login before any code is typed only warns and sends nothing.
		tap(login, R.id.login_bt);
		waitToast("请输入验证码");

		tap(login, R.id.send_sms);
		// smsCode waits until BackendStub has recorded a code for this number; the button label
		// turning to a text with "秒" shows the countdown has begun.
		String code = smsCode(m);
		Jobs.waitFor(() -> text(login, R.id.send_sms).contains("秒"));
		type(login, R.id.verification_code, code);
		tap(login, R.id.login_bt);
		Jobs.waitFor(() -> app().isLoggedIn());
		Jobs.assertSentOverHttps("/messageSms/sendSms.modi", "/messageSms/selectSms.modi", "/user/login.modi");
		assertEquals("小红", app().getNickName());
		assertFalse(app().getToken().isEmpty());
		assertTrue(login.isFinishing());
	}

	@Test
	public void registersWithSmsCodeNicknameAndHeadIconThenIsLoggedIn() throws Exception {
		// mobile(3) is registered beforehand so that the first code request gets the
		// already-registered answer; mobile(4) is new.
		BackendStub.addUser(mobile(3), "abc123", "老用户");
		String m = mobile(4);
		LoginActivity login = open(LoginActivity.class);
		tap(login, R.id.registered);
		RegisterActivity register = next(login, RegisterActivity.class);
		tap(register, R.id.agreement);
		ServiceAgreementActivity agreement = next(register, ServiceAgreementActivity.class);
		assertTrue(text(agreement, R.id.agreement_text).length() > 20);

		type(register, R.id.phone, mobile(3));
		tap(register, R.id.send_sms);
		waitToast("该手机号已注册");
		type(register, R.id.phone, m);
		tap(register, R.id.send_sms);
		type(register, R.id.verification_code, smsCode(m));
		Jobs.waitFor(() -> text(register, R.id.send_sms).contains("秒"));
		type(register, R.id.login_password, "abc123");
		tap(register, R.id.register_bt);
		// The controller is kept so the finished screen can be destroyed later, at the point the
		// system would do it.
		ActivityController<Register_personinfoActivity> infoScreen = Robolectric.buildActivity(
				Register_personinfoActivity.class, Jobs.nextStarted(register)).setup();
		Register_personinfoActivity info = infoScreen.get();

		// The head icon goes through a dialog, then a gallery pick started for a result, then a
		// crop whose result carries a 100×100 bitmap in its "data" extra.
		tap(info, R.id.headicon);
		tap(waitDialog(R.id.photo).findViewById(R.id.photo));
		ShadowActivity shadow = shadowOf(info);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		type(info, R.id.nickname, "新来的");
		tap(info, R.id.register_bt);
		// The bitmap shown in the head icon must still be usable after registering has started.
		assertFalse(((BitmapDrawable) ((ImageView) info.findViewById(R.id.headicon)).getDrawable()).getBitmap().isRecycled());

		Jobs.waitFor(info::isFinishing);
		infoScreen.pause().stop().destroy(); // as the system destroys a finished screen, before the login answers
		Jobs.waitFor(() -> app().isLoggedIn());
		Jobs.assertSentOverHttps("/user/register.modi", "/user/login.modi");
		assertEquals("新来的", app().getNickName());
		// If the check fails, the message shows the stored icon path.
		assertTrue(app().getHeadIcon(), app().getHeadIcon().contains("/headicon/"));
		assertTrue(info.isFinishing());
		// BackendStub must accept the new account with the password chosen at registration.
		assertTrue(canLogIn(m, "abc123"));
	}

	@Test
	public void resetsAForgottenPasswordBySmsCode() throws Exception {
		// mobile(5) is unknown at first, so the code request is refused; once the user is added,
		// the same tap succeeds.
		String m = mobile(5);
		LoginActivity login = open(LoginActivity.class);
		tap(login, R.id.forgot_password);
		ForgetPassword forget = next(login, ForgetPassword.class);
		type(forget, R.id.phone, m);
		tap(forget, R.id.send_sms);
		waitToast("该手机号未注册");

		BackendStub.addUser(m, "old123", "忘记了");
		tap(forget, R.id.send_sms);
		String code = smsCode(m);
		waitToast("验证码已发送");
		type(forget, R.id.verification_code, code);
		type(forget, R.id.login_password, "new456");
		tap(forget, R.id.submit_bt);
		waitToast("密码修改成功");
		assertTrue(forget.isFinishing());
		// Afterwards only the new password logs in.
		assertFalse(canLogIn(m, "old123"));
		assertTrue(canLogIn(m, "new456"));
	}
}
