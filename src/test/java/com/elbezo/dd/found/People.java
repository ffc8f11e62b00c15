package com.elbezo.dd.found;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elbezo.dd.Jobs;
import com.elbezo.dd.stub.BackendStub;
import com.elbezo.dd.view.HomeFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the found/people tests share: other users acting through the stand-in as their own app
 * would (certify, follow, share), starting screens, taps, shakes, and reading lists and toasts.
 */
final class People {

	private People() {
	}

	/** A user of the stand-in (not logged in on the app); certified with the job when jobId is given. */
	static String user(String mobile, String nickName, String jobId) throws Exception {
		String id = BackendStub.addUser(mobile, "pw" + mobile, nickName);
		if (jobId != null) {
			ok(post("/auditUserLevel/addV.modi", "userId", id, "realName", "实名" + nickName, "jobId", jobId));
		}
		return id;
	}

	/** userId follows (or unfollows) focusUserId from their own app. */
	static void follow(String userId, String focusUserId) throws Exception {
		ok(post("/focus/addFocus.modi", "userId", userId, "focusUserId", focusUserId));
	}

	/** userId shares the pool to the found page with a comment from their own app. */
	static void share(String userId, String couponPoolId, String comment) throws Exception {
		ok(post("/couponFather/sendcouponFather.modi", "userId", userId, "couponPoolId", couponPoolId,
				"type", "1", "comment", comment, "fansId", "1"));
	}

	/** The coupons on userId's found page, as the stand-in holds them. */
	static JSONObject foundPage(String userId) throws Exception {
		return post("/couponFather/selectcouponFather.modi", "userId", userId, "start", "0");
	}

	static JSONObject ok(JSONObject answer) {
		if (!"1".equals(answer.getString("resultCode"))) {
			throw new IllegalStateException(answer.getString("resultMsg"));
		}
		return answer;
	}

	/** A POST to the stand-in, as another user's app would send it. */
	static JSONObject post(String path, String... params) throws Exception {
		return JSON.parseObject(Jobs.post(path, params));
	}

	/** The launcher's tabs with the splash on top dismissed, on the given tab. */
	static HomeFragmentActivity tab(int index) throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.elbezo.dd");
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class, launcher).setup().get();
		Jobs.nextStarted(home);
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildAt(index).performClick();
		settle();
		return home;
	}

	/** Starts the activity with the extras (key, value, ...) the way the screen before it does. */
	static <T extends Activity> T open(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		Bundle b = new Bundle();
		for (int i = 0; i + 1 < extras.length; i += 2) {
			b.putString(extras[i], extras[i + 1]);
		}
		intent.putExtras(b);
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Runs what the screens posted for later (their first refresh is posted 200 ms on). */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private static long lastTap;

	/**
	 * Taps a view once the one-second debounce of the screens' click listeners (on the wall clock)
	 * has passed since the last tap.
	 */
	static void tap(View view) throws InterruptedException {
		long wait = lastTap + 1050 - System.currentTimeMillis();
		if (wait > 0) {
			Thread.sleep(wait);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		view.performClick();
		lastTap = System.currentTimeMillis();
	}

	/** Gives the device an accelerometer and the shake sound something to play. */
	static void shakeable() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/** Shakes the device: two accelerometer samples 100 ms and far apart. */
	static void shake() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0, 0, 0 }).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 30, 0, 0 }).build());
		// the screens reload 700 ms after the shake
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
	}

	/** The texts of the views with this id in the list's rows (headers and footers left out). */
	static List<String> column(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		if (list.getAdapter() == null) {
			return out;
		}
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 5000);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View v = row == null ? null : row.findViewById(id);
			if (v instanceof TextView) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	/** A fresh view of the list's row for data item i (the row's listeners act on item i). */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** The latest dialog, once it shows a view with this id. */
	static android.app.Dialog dialog(int id) throws Exception {
		android.app.Dialog[] d = new android.app.Dialog[1];
		Jobs.waitFor(() -> {
			d[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			return d[0] != null && d[0].isShowing() && d[0].findViewById(id) != null;
		});
		return d[0];
	}

	/** The texts of the views with this id in the group's children. */
	static List<String> texts(ViewGroup group, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i).findViewById(id);
			if (v instanceof TextView) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text. */
	static void waitToast(String text) throws Exception {
		Jobs.waitFor(() -> text.equals(toast()));
	}
}
