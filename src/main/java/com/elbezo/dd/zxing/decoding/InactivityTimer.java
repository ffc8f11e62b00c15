/*
 * Keeps one delayed finishTask posted on a main-looper handler. Each onActivity removes it and
 * posts it again, so the activity finishes only after five minutes with no call. shutdown removes
 * the task and blocks any later reposting.
 */
package com.elbezo.dd.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面闲置计时：一段时间（5 分钟）内没有扫描结果就关闭界面，省电。
 * 每次有结果时调用 onActivity 重新计时，界面销毁时调用 shutdown。
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean shutdown;

	private final Runnable finishTask = new Runnable() {
		@Override
		public void run() {
			// If the activity is already finishing, finish is not called again.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	};

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	/**
	 * 重新开始计时
	 */
	public void onActivity() {
		handler.removeCallbacks(finishTask);
		if (!shutdown) {
			handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
		}
	}

	/**
	 * 停止计时，之后不会再关闭界面
	 */
	public void shutdown() {
		shutdown = true;
		handler.removeCallbacks(finishTask);
	}
}
