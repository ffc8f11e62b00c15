package com.elbezo.dd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elbezo.dd.account.DbHelper;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.stub.BackendStub;
import com.elbezo.dd.view.components.DDApplication;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import java.util.concurrent.Callable;

/** What the job tests share: the backend stand-in and waiting for Volley's answers. */
public final class Jobs {

	private Jobs() {
	}

	/**
	 * Starts the backend stand-in and makes the app's data folder, as installing the app on a
	 * device would: DbHelper keeps its database under /data/data/com.elbezo.dd/databases.
	 */
	public static void backend() {
		BackendStub.start();
		new File(DbHelper.databasePath).getParentFile().mkdirs();
	}

	/**
	 * A user made in the stand-in and logged in on the app, with the fields a login leaves in
	 * DDApplication (for jobs that start behind the login).
	 */
	public static DDApplication signIn(String mobile) {
		DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
		app.setUserId(BackendStub.addUser(mobile, "pw" + mobile, "nick" + mobile));
		app.setMobile(mobile);
		app.setPassword("pw" + mobile);
		app.setNickName("nick" + mobile);
		app.setLoggedIn(true);
		return app;
	}

	/** A form POST straight to the stand-in (another user's app, or a /__stub/ test call); its answer. */
	public static String post(String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection(Proxy.NO_PROXY);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Fails unless the latest call to each path reached the stand-in over https. */
	public static void assertSentOverHttps(String... paths) {
		for (String path : paths) {
			org.junit.Assert.assertEquals(path, "https", BackendStub.lastScheme(path));
		}
	}

	/** Runs a page's call to a screen's JavaScript bridge as the WebView does: on a thread of its own with no looper. */
	public static void onBridgeThread(Callable<?> call) throws Exception {
		Exception[] failed = new Exception[1];
		Thread thread = new Thread(() -> {
			try {
				call.call();
			} catch (Exception e) {
				failed[0] = e;
			}
		}, "JavaBridge");
		thread.start();
		thread.join();
		if (failed[0] != null) {
			throw failed[0];
		}
	}

	/** Runs the main looper until the condition holds (Volley answers on background threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** A finger dragging a pull-to-refresh view down from its top, or up from its bottom. */
	public static void pull(PullToRefreshBase<? extends View> view, boolean down) {
		shadowOf(Looper.getMainLooper()).idle();
		if (view.getRefreshableView() instanceof ListView) {
			ListView list = (ListView) view.getRefreshableView();
			for (int i = 0; i < 100 && list.canScrollVertically(down ? -1 : 1); i++) {
				list.scrollListBy(down ? -list.getHeight() / 2 : list.getHeight() / 2);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		float x = view.getWidth() / 2f;
		float y = down ? 10 : view.getHeight() - 10;
		float step = down ? 40 : -40;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
	}
}
