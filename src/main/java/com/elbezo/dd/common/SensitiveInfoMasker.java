/*
 * Masks phone, ID and bank card numbers by replacing fixed runs of characters with asterisks, one
 * character at a time through replaceMarkCharAt. Input that StringUtils.isEmpty reports as empty
 * gives null. Input outside the expected lengths comes back unmasked, although bank numbers still
 * get their grouping spaces.
 */
package com.elbezo.dd.common;

public class SensitiveInfoMasker {

	public static String maskPhone(String mobile) {
		String newMobile = null;
		if (StringUtils.isEmpty(mobile)) {
			newMobile = null;
		} else {
			newMobile = mobile;
			int index_begin = 3;
			int total = 4;
			int index = index_begin;
			// Characters 3 to 6 are starred, so 12345678901 becomes 123****8901; strings shorter
			// than 7 are returned as they are.
			if (newMobile != null && newMobile.length() >= 7) {
				int len = newMobile.length();
				int count = 0;
				while (index < len && count < total) {
					newMobile = replaceMarkCharAt(index, newMobile, "*");
					index++;
					count++;
				}
			}
		}
		return newMobile;
	}

	public static String maskIdCard(String idcard) {
		String newIdcard = null;
		if (StringUtils.isEmpty(idcard)) {
			newIdcard = null;
		} else {
			newIdcard = idcard;
			int index_begin = 3;
			int index = index_begin;
			int total = 11;
			// The threshold works out to 14 characters, and positions 3 to 13 are starred. An
			// 18-character ID keeps its first 3 and last 4 characters; a 15-character one keeps
			// its first 3 and last 1.
			if (newIdcard != null && newIdcard.length() >= index_begin * 4 + 2) {
				int len = newIdcard.length();
				int count = 0;
				while (index < len && count < total) {
					newIdcard = replaceMarkCharAt(index, newIdcard, "*");
					index++;
					count++;
				}
			}
		}
		return newIdcard;
	}

	public static String maskBankCard(String bankcard) {
		String newBankcard = null;
		if (StringUtils.isEmpty(bankcard)) {
			newBankcard = null;
		} else {
			// A space goes after every group of four except a final group that ends the string. So
			// 16 digits become 19 characters like 1234 5678 1234 5678, and 17 to 19 digits give 21
			// to 23 characters.
			newBankcard = bankcard.replaceAll(".{4}(?!$)", "$0 ");
			int index_begin = 4;
			int index = index_begin;
			int total = 11;
			// In this branch, positions 4 to 14 of the 19-character form are walked. The
			// separators are written back as spaces and the rest are starred, so 1234 5678 1234
			// 5678 becomes 1234 **** **** 5678.
			if (newBankcard != null && newBankcard.length() == 19) {
				int len = newBankcard.length();
				int count = 0;
				while (index < len && count < total) {
					if (index == 4) {
						newBankcard = replaceMarkCharAt(index, newBankcard, " ");
					} else if (index == 9) {
						newBankcard = replaceMarkCharAt(index, newBankcard, " ");
					} else if (index == 14) {
						newBankcard = replaceMarkCharAt(index, newBankcard, " ");
					} else {
						newBankcard = replaceMarkCharAt(index, newBankcard, "*");
					}
					index++;
					count++;
				}
			} else if (newBankcard != null && newBankcard.length() >= 21 && newBankcard.length() <= 23) {
				// In the 21- to 23-character forms, positions 4 to 18 are covered: 12 digits are
				// starred and the last 1 to 3 digits stay visible.
				total = 15;
				int len = newBankcard.length();
				int count = 0;
				while (index < len && count < total) {
					if (index == 4) {
						newBankcard = replaceMarkCharAt(index, newBankcard, " ");
					} else if (index == 9) {
						newBankcard = replaceMarkCharAt(index, newBankcard, " ");
					} else if (index == 14) {
						newBankcard = replaceMarkCharAt(index, newBankcard, " ");
					} else if (index == 19) {
						newBankcard = replaceMarkCharAt(index, newBankcard, " ");
					} else {
						newBankcard = replaceMarkCharAt(index, newBankcard, "*");
					}
					index++;
					count++;
				}
			}

		}

		return newBankcard;
	}

	/**
	 * 替换文字中某一个文字为新的字符
	 * 
	 * @param index
	 *            需要修改的文字位置
	 * @param str
	 *            需要操作的字符串
	 * @param newChar
	 *            需要修改为什么
	 * @return 返回新的字符
	 */
	private static String replaceMarkCharAt(int index, String str,
			String newChar) {
		// index must be below str.length(); each caller keeps this with its index < len loop
		// guard.
		return new StringBuilder(str.substring(0, index)).append(newChar)
				.append(str.substring(index + 1)).toString();

	}

}
