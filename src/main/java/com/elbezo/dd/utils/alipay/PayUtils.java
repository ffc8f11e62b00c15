package com.elbezo.dd.utils.alipay;

import com.elbezo.dd.http.protocols.ProtocolAlipay;

/**
 * The app's Alipay helper: getOrderInfo() and getSignType() build the order string that the pay
 * SDK's PayTask takes.
 */
public class PayUtils {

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

	private static void append(StringBuilder sb, String key, String value) {
		if (sb.length() > 0) {
			sb.append('&');
		}
		sb.append(key).append("=\"").append(value == null ? "" : value).append('"');
	}
}
