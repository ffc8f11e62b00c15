package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's payment call. There is no SDK and no money here: pay() answers
 * the result string of a payment that was not made (resultStatus 4000, failed), unless a test's
 * own call to setTestResult() chose another status ("9000" = paid). Blocks like the SDK call
 * does; call it off the main thread.
 */
public class PayTask {

	private static volatile String testResult = "4000";

	public PayTask(Activity activity) {
	}

	/** Pays orderInfo (the order string with its sign); answers the result string. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = testResult;
		String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
		return "resultStatus={" + status + "};memo={};result={" + result + "}";
	}

	/** Test hook: the resultStatus that the payments which follow end with. */
	public static void setTestResult(String resultStatus) {
		testResult = resultStatus;
	}
}
