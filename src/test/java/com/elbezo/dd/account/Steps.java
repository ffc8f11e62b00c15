package com.elbezo.dd.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elbezo.dd.Jobs;
import com.elbezo.dd.stub.BackendStub;
import com.elbezo.dd.view.ForgetPassword;
import com.elbezo.dd.view.ModificationPhoneActivity;
import com.elbezo.dd.view.OutPutSMSVerificationActivity;
import com.elbezo.dd.view.PhoneLoginActivity;
import com.elbezo.dd.view.RegisterActivity;
import com.elbezo.dd.view.SMSVerificationActivity;
import com.elbezo.dd.view.SMSVerification_RealnameActivity;
import com.elbezo.dd.view.components.DDApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** What the account job tests share: screens, debounced taps, toasts, SMS codes, stand-in reads. */
final class Steps {

	private Steps() {
	}

	/** The mobile numbers the account tests sign up with. */
	static String mobile(int k) {
		return String.valueOf(13940000000L + k);
	}

	static DDApplication app() {
		return (DDApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * The SMS screens keep their countdown in static fields; a new process starts them idle
	 * (60 s), as each test's app does here.
	 */
	static void freshProcess() {
		RegisterActivity.countdownDuration = 60000;
		PhoneLoginActivity.countdownMillis = 60000;
		ForgetPassword.countdownMillis = 60000;
		SMSVerificationActivity.countdownMillis = 60000;
		OutPutSMSVerificationActivity.countdownMillis = 60000;
		ModificationPhoneActivity.countdownMillis = 60000;
		SMSVerification_RealnameActivity.countdownMillis = 60000;
	}

	/** Starts the activity with the extras (key, value, ...) the way the screen before it does. */
	static <T extends Activity> T open(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (extras.length > 0) {
			Bundle b = new Bundle();
			for (int i = 0; i + 1 < extras.length; i += 2) {
				b.putString(extras[i], extras[i + 1]);
			}
			intent.putExtras(b);
		}
		return open(type, intent);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next screen the activity starts, checked to be of the given class, opened. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent intent = Jobs.nextStarted(from);
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName());
		}
		return open(type, intent);
	}

	private static long lastTap;

	/**
	 * Taps a view once the one-second debounce of the screens' click listeners has passed: they
	 * read the wall clock (System.currentTimeMillis), so a second's real time passes too.
	 */
	static void tap(View view) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		long wait = lastTap + 1050 - System.currentTimeMillis();
		if (wait > 0) {
			Thread.sleep(wait);
		}
		lastTap = System.currentTimeMillis();
		view.performClick();
	}

	static void tap(Activity a, int id) throws InterruptedException {
		tap(a.findViewById(id));
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text. */
	static void waitToast(String text) throws Exception {
		try {
			Jobs.waitFor(() -> text.equals(toast()));
		} catch (AssertionError e) {
			throw new AssertionError("no toast \"" + text + "\"; the latest: " + toast());
		}
	}

	/** Waits for a showing dialog that holds a view with this id. */
	static Dialog waitDialog(int id) throws Exception {
		Dialog[] d = new Dialog[1];
		Jobs.waitFor(() -> {
			d[0] = ShadowDialog.getLatestDialog();
			return d[0] != null && d[0].isShowing() && d[0].findViewById(id) != null;
		});
		return d[0];
	}

	/** Waits for the stand-in to have sent a code to mobile, and returns it. */
	static String smsCode(String mobile) throws Exception {
		String[] code = new String[1];
		Jobs.waitFor(() -> (code[0] = BackendStub.lastSmsCode(mobile)) != null);
		return code[0];
	}

	/** Another six digits than code. */
	static String wrong(String code) {
		return String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
	}

	/** Asks the stand-in at one of its paths, as the app does (form POST), and answers its JSON. */
	static JSONObject ask(String path, String... params) throws Exception {
		return JSON.parseObject(Jobs.post(path, params));
	}

	/** Whether the stand-in lets mobile log in with password. */
	static boolean canLogIn(String mobile, String password) throws Exception {
		return "1".equals(ask("/user/login.modi", "mobile", mobile, "password", password).getString("resultCode"));
	}

	/** The user's member-centre record as the stand-in now holds it. */
	static JSONObject member(String userId) throws Exception {
		return ask("/user/memberCenter.modi", "userId", userId);
	}
}
