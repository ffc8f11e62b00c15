package com.elbezo.dd.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Caps an EditText at a number of characters, each character counting 1. Input that would go
 * over is cut to what fits and a toast says so.
 */
public class InputLengthLimiter {

	/**
	 * Installs the limit on edit. text, when not empty, is put in the field cut to the limit.
	 */
	public static void limit(final Context context, EditText edit, final int max, String text) {
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				int room = max - (dest.length() - (dend - dstart));
				if (end - start <= room) {
					return null;
				}
				Toast.makeText(context, "最多输入" + max + "个字", Toast.LENGTH_SHORT).show();
				return room <= 0 ? "" : source.subSequence(start, start + room);
			}
		};
		edit.setFilters(new InputFilter[] { filter });
		if (text != null && text.length() > 0) {
			edit.setText(text.length() > max ? text.substring(0, max) : text);
			edit.setSelection(edit.getText().length());
		}
	}
}
