package com.elbezo.dd.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Caps an EditText by weighted length: an ASCII character counts 1, any other (e.g. a Chinese
 * character) counts 2, so a limit of 12 allows 12 letters or 6 Chinese characters. Input that
 * would go over is cut to what fits and a toast says so.
 */
public class InputLimiter {

	/**
	 * Installs the limit on edit. text, when not empty, is put in the field cut to the limit.
	 */
	public static void limit(final Context context, EditText edit, final int max, String text) {
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				int kept = weight(dest, 0, dstart) + weight(dest, dend, dest.length());
				int room = max - kept;
				int i = start;
				int used = 0;
				while (i < end) {
					int w = weight(source.charAt(i));
					if (used + w > room) {
						break;
					}
					used += w;
					i++;
				}
				if (i == end) {
					return null;
				}
				Toast.makeText(context, "最多输入" + max + "个字符（汉字算两个）", Toast.LENGTH_SHORT).show();
				return source.subSequence(start, i);
			}
		};
		edit.setFilters(new InputFilter[] { filter });
		if (text != null && text.length() > 0) {
			edit.setText(cut(text, max));
			edit.setSelection(edit.getText().length());
		}
	}



	private static String cut(String text, int max) {
		int used = 0;
		for (int i = 0; i < text.length(); i++) {
			used += weight(text.charAt(i));
			if (used > max) {
				return text.substring(0, i);
			}
		}
		return text;
	}

	private static int weight(CharSequence s, int from, int to) {
		int n = 0;
		for (int i = from; i < to; i++) {
			n += weight(s.charAt(i));
		}
		return n;
	}

	private static int weight(char c) {
		return c < 0x80 ? 1 : 2;
	}
}
