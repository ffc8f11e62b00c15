/*
 * Turns CountDownTimer callbacks into Handler messages. Each tick sends what = 1 with the
 * remaining milliseconds as a Long in obj, and the end sends what = -1. Without a handler, both
 * callbacks do nothing.
 */
package com.elbezo.dd.helper;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

public class HandlerCountDownTimer extends CountDownTimer {
	// 正常
	private static final int NORMAL_MESSAGE = 1;
	// 结束
	private static final int COMPLETE_MESSAGE = -1;
	// 接收回调消息的Handler
	private Handler handler;
	/**
	 * 
	 * @param startTime
	 *            时间
	 * @param interval
	 *            间隔时间
	 * @param handler
	 *            接收消息的Handler
	 */
	public HandlerCountDownTimer(long startTime, long interval, Handler handler) {
		super(startTime, interval);
		this.handler = handler;
	}

	@Override
	public void onFinish() {
		if (handler != null) {
			Message msg = new Message();
			msg.what = COMPLETE_MESSAGE;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = NORMAL_MESSAGE;
			msg.obj = millisUntilFinished;
			handler.sendMessage(msg);
		}
	}

	public void finishEarly() {
		// Cancelling first stops further ticks; then onFinish is called directly so the handler
		// still receives the completion message.
		this.cancel();
		this.onFinish();
	}
}
