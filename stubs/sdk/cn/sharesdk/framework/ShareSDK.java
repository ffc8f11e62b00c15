package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stand-in for the share SDK's entry point. Shares are not done (no client apps, no network):
 * each one is reported to the platform's listener as an error, unless a test's own call to
 * setTestResult() chose another outcome. The last share is kept for tests to read.
 */
public class ShareSDK {

	public static final int RESULT_ERROR = 0;
	public static final int RESULT_COMPLETE = 1;
	public static final int RESULT_CANCEL = 2;

	private static Context appContext;
	private static volatile int testResult = RESULT_ERROR;
	private static String lastPlatform;
	private static Platform.ShareParams lastParams;

	public static void initSDK(Context context) {
		appContext = context.getApplicationContext();
	}

	public static Platform getPlatform(String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat();
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments();
		} else if (QQ.NAME.equals(name)) {
			return new QQ();
		} else if (ShortMessage.NAME.equals(name)) {
			return new ShortMessage();
		}
		return new Platform(name);
	}

	/** Test hook: the outcome of the shares that follow (RESULT_ERROR, RESULT_COMPLETE or RESULT_CANCEL). */
	public static void setTestResult(int result) {
		testResult = result;
	}

	static int getTestResult() {
		return testResult;
	}

	static synchronized void recordShare(Platform platform, Platform.ShareParams params) {
		lastPlatform = platform.getName();
		lastParams = params;
	}

	/** Test hook: the name of the platform last asked to share, or null. */
	public static synchronized String getLastPlatform() {
		return lastPlatform;
	}

	/** Test hook: what was last asked to be shared, or null. */
	public static synchronized Platform.ShareParams getLastShareParams() {
		return lastParams;
	}
}
