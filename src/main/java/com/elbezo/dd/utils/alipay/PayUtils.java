package com.elbezo.dd.utils.alipay;

import android.app.Activity;

import com.elbezo.dd.http.protocols.ProtocolAlipay;

/**
 * The app's Alipay helper. getOrderInfo() and
 * getSignType() build the order string the pay SDK takes, for real. pay() stands in for the pay
 * SDK's payment call: no SDK and no money here, so it answers the result string of a payment that
 * was not made (resultStatus 4000, failed), unless a test's own call to setTestResult() chose
 * another status (only tests call it).
 */
public class PayUtils {

	public static final String RESULT_PAID = "9000";
	public static final String RESULT_CONFIRMING = "8000";
	public static final String RESULT_FAILED = "4000";
	public static final String RESULT_CANCELLED = "6001";
	public static final String RESULT_NETWORK_ERROR = "6002";

	private static volatile String testResult = RESULT_FAILED;

	/** The order string of the signed order the server prepared (without the sign). */
	public static String getOrderInfo(ProtocolAlipay order) {
		StringBuilder sb = new StringBuilder();
		append(sb, "partner", order.getPartner());
		append(sb, "seller_id", order.getSellerId());
		append(sb, "out_trade_no", order.getOutTradeNo());
		append(sb, "subject", order.getSubject());
		append(sb, "body", order.getBody());
		append(sb, "total_fee", order.getTotalFee());
		append(sb, "notify_url", order.getNotifyUrl());
		append(sb, "service", "mobile.securitypay.pay");
		append(sb, "payment_type", "1");
		append(sb, "_input_charset", "utf-8");
		append(sb, "it_b_pay", "30m");
		append(sb, "return_url", "m.alipay.com");
		return sb.toString();
	}

	/** The sign type part of the pay string. */
	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Stand-in for the pay SDK's payment of payInfo (the order string with its sign): answers
	 * the result string. Blocks like the SDK call does; call it off the main thread.
	 */
	public static String pay(Activity activity, String payInfo) {
		String status = testResult;
		String memo;
		String result = "";
		if (RESULT_PAID.equals(status)) {
			memo = "";
			result = payInfo + "&success=\"true\"";
		} else if (RESULT_CONFIRMING.equals(status)) {
			memo = "正在处理中";
		} else if (RESULT_CANCELLED.equals(status)) {
			memo = "用户中途取消";
		} else if (RESULT_NETWORK_ERROR.equals(status)) {
			memo = "网络连接出错";
		} else {
			memo = "订单支付失败";
		}
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}

	/** Test hook: the resultStatus that the payments which follow end with ("9000" = paid). */
	public static void setTestResult(String resultStatus) {
		testResult = resultStatus;
	}

	private static void append(StringBuilder sb, String key, String value) {
		if (sb.length() > 0) {
			sb.append('&');
		}
		sb.append(key).append("=\"").append(value == null ? "" : value).append('"');
	}
}
