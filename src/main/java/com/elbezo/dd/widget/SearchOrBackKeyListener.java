/*
 * Consumes every search and back key event on the dialog, so neither key cancels it. All other
 * keys return false and pass through.
 */
package com.elbezo.dd.widget;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class SearchOrBackKeyListener implements DialogInterface.OnKeyListener{

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
	}

}
