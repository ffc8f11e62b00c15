package com.elbezo.dd.utils.alipay;

/**
 * The app's reading of an Alipay result string, "resultStatus={9000};memo={...};result={...}".
 * resultStatus "9000" is paid, "8000" still being confirmed, "6001" cancelled, anything else
 * failed.
 */
public class PayResult {

	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = value(rawResult, "resultStatus");
		result = value(rawResult, "result");
		memo = value(rawResult, "memo");
	}

	/** The text in braces after "key=", up to the "};" that ends it (or the last brace). */
	private static String value(String raw, String key) {
		String open = key + "={";
		int start = 0;
		while (true) {
			start = raw.indexOf(open, start);
			if (start < 0) {
				return "";
			}
			// the key must start the string or follow the ';' that ends the previous field
			if (start == 0 || raw.charAt(start - 1) == ';') {
				break;
			}
			start += open.length();
		}
		start += open.length();
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		return end < start ? "" : raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
