package com.elbezo.dd.helper;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener for phone-number and SMS-code fields: digits pass, every other key is blocked.
 */
public class BlockedKeyListener extends NumberKeyListener {

	private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

	@Override
	protected char[] getAcceptedChars() {
		return DIGITS;
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_NUMBER;
	}
}
