package com.elbezo.dd.helper;

import java.util.Calendar;

/**
 * Checks a mainland Chinese resident ID number. 18 characters: a 6-digit region code whose first
 * two digits name a province, the birth date yyyyMMdd, a 3-digit sequence and a check character
 * (ISO 7064 MOD 11-2: digits weighted 2^(17-i) mod 11, then "10X98765432"[sum % 11]). The old
 * 15-digit form (birth date yyMMdd in the 1900s, no check character) is accepted too.
 */
public class IdCardValidator {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CHARS = "10X98765432";
	private static final int[] PROVINCES = { 11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35,
			36, 37, 41, 42, 43, 44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82 };

	public static boolean isValid(String idCard) {
		if (idCard == null) {
			return false;
		}
		String id = idCard.trim().toUpperCase();
		if (id.length() == 18) {
			return allDigits(id, 0, 17)
					&& (Character.isDigit(id.charAt(17)) || id.charAt(17) == 'X')
					&& isProvince(id) && isBirthDate(id.substring(6, 14))
					&& checkChar(id) == id.charAt(17);
		}
		if (id.length() == 15) {
			return allDigits(id, 0, 15) && isProvince(id)
					&& isBirthDate("19" + id.substring(6, 12));
		}
		return false;
	}

	private static char checkChar(String id) {
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CHARS.charAt(sum % 11);
	}

	private static boolean allDigits(String s, int from, int to) {
		for (int i = from; i < to; i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	private static boolean isProvince(String id) {
		int code = Integer.parseInt(id.substring(0, 2));
		for (int p : PROVINCES) {
			if (p == code) {
				return true;
			}
		}
		return false;
	}

	/** yyyyMMdd, a real calendar day from 1800-01-01 up to today. */
	private static boolean isBirthDate(String date) {
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(4, 6));
		int day = Integer.parseInt(date.substring(6, 8));
		if (year < 1800 || month < 1 || month > 12 || day < 1) {
			return false;
		}
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		if (day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return false;
		}
		cal.set(Calendar.DAY_OF_MONTH, day);
		return !cal.after(Calendar.getInstance());
	}
}
