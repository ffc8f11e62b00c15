package com.elbezo.dd.tools;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.elbezo.dd.R;
import com.elbezo.dd.common.DateUtils;

import java.util.Locale;

/**
 * Text formatting for money, dates and comma-separated id lists.
 */
public class FormatUtils {

	/** Two decimals, e.g. 12.5 gives "12.50". */
	public static String formatPrice(double price) {
		return String.format(Locale.US, "%.2f", price);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" shortened to "yyyy-MM-dd HH:mm"; text in another form comes back
	 * unchanged.
	 */
	public static String formatDate(String dateTime) {
		if (dateTime == null) {
			return "";
		}
		return DateUtils.convertDateFormat(dateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
	}


	/** Adds item to a comma-separated list: ("", "a") gives "a", ("a", "b") gives "a,b". */
	public static String append(String list, String item) {
		if (list == null || list.length() == 0) {
			return item == null ? "" : item;
		}
		return list + "," + item;
	}



	/**
	 * Colours text in the main colour, leaving the first `prefix` and the last `suffix`
	 * characters as they are.
	 */
	public static CharSequence highlight(Context context, String text, int prefix, int suffix) {
		SpannableString span = new SpannableString(text);
		int end = text.length() - suffix;
		if (prefix >= 0 && end > prefix) {
			span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_color)),
					prefix, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
}
