package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory. There is no WeChat client here: by default the
 * handle reports none installed. A test's own call to setTestClient(true) makes one "installed";
 * its payments then come back to the app's wxapi.WXPayEntryActivity with the errCode chosen by
 * setTestPayResult() (by default ERR_COMM: not paid). No money moves.
 */
public class WXAPIFactory {

	private static volatile boolean clientInstalled;
	private static volatile int payResult = BaseResp.ErrCode.ERR_COMM;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StubWXApi(context, appId);
	}

	/** Test hook: whether a WeChat client counts as installed. */
	public static void setTestClient(boolean installed) {
		clientInstalled = installed;
	}

	/** Test hook: the errCode the next payments end with (0 = paid). */
	public static void setTestPayResult(int errCode) {
		payResult = errCode;
	}

	static boolean isClientInstalled() {
		return clientInstalled;
	}

	static int getPayResult() {
		return payResult;
	}
}
