/*
 * Converts date-time strings from one pattern to another using SimpleDateFormat. The three public
 * helpers fix the input and output patterns and hand off to convertDateFormat. On input it cannot
 * parse, convertDateFormat returns the input string unchanged instead of throwing.
 */
package com.elbezo.dd.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static String formatDate(String odate) {
		String resultstrdate;
		String orignalstrdate = "yyyy-MM-dd hh:mm:ss";
		String require = "yyyy-MM-dd";
		resultstrdate = convertDateFormat(odate, orignalstrdate, require);
		return resultstrdate;
	}

	public static String formatTime(String odate) {
		String resultstrdate;
		String orignalstrdate = "yyyy-MM-dd HH:mm:ss";
		String require = "HH:mm:ss";
		resultstrdate = convertDateFormat(odate, orignalstrdate, require);
		return resultstrdate;
	}

	public static String formatDateOnly(String odate) {
		String resultstrdate;
		String orignalstrdate = "yyyy-MM-dd hh:mm:ss";
		String require = "yyyy-MM-dd";
		resultstrdate = convertDateFormat(odate, orignalstrdate, require);
		return resultstrdate;
	}
	
	// 解析失败时原样返回输入
	public static String convertDateFormat(String odate, String original,
			String require) {
		// New formatters are built on every call, so no formatter state is shared between callers.
		SimpleDateFormat originaldf = new SimpleDateFormat(original);
		SimpleDateFormat requiredf = new SimpleDateFormat(require);
		try {
			Date d1 = originaldf.parse(odate);
			String resultstrdate = requiredf.format(d1);
			odate = resultstrdate;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return odate;
	}
}
