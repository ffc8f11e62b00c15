/*
 * formatCardNumber adds a watcher that regroups the text after each edit, and it regroups any text
 * already in the field at once. regroup builds the grouped form with group and replaces the whole
 * text only when that form differs. It then puts the cursor back after the same digit. The
 * mSelfChange flag makes the watcher ignore the edit its own replace call causes.
 */
package com.elbezo.dd.view.components;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a bank card number in groups of four: "6222021234567890" reads "6222 0212 3456 7890".
 * The spaces are only for display; callers strip them before sending.
 */
public class EditTextUtil {

	public static void formatCardNumber(final EditText edit) {
		edit.addTextChangedListener(new TextWatcher() {
			private boolean mSelfChange = false;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mSelfChange) {
					return;
				}
				mSelfChange = true;
				regroup(edit, s);
				mSelfChange = false;
			}
		});
		Editable current = edit.getText();
		if (current != null && current.length() > 0) {
			regroup(edit, current);
		}
	}


	private static void regroup(EditText edit, Editable s) {
		String text = s.toString();
		String grouped = group(text);
		if (grouped.equals(text)) {
			return;
		}
		// Keeps the cursor after the same number of non-space characters.
		int cursor = edit.getSelectionEnd();
		// An unknown or out-of-range selection counts as the end of the text.
		if (cursor < 0 || cursor > text.length()) {
			cursor = text.length();
		}
		int before = 0;
		for (int i = 0; i < cursor; i++) {
			if (text.charAt(i) != ' ') {
				before++;
			}
		}
		s.replace(0, s.length(), grouped);
		// Example: "12345" with the cursor at the end gives before 5 and grouped "1234 5"; the
		// walk stops at pos 6, after the "5".
		int pos = 0;
		int seen = 0;
		while (pos < grouped.length() && seen < before) {
			if (grouped.charAt(pos) != ' ') {
				seen++;
			}
			pos++;
		}
		edit.setSelection(Math.min(pos, edit.getText().length()));
	}

	private static String group(String text) {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ' ') {
				continue;
			}
			// Spaces in the input are dropped above, so old grouping never piles up; a space goes
			// before the 5th, 9th, 13th character, and so on.
			if (n > 0 && n % 4 == 0) {
				sb.append(' ');
			}
			sb.append(c);
			n++;
		}
		return sb.toString();
	}
}
