/*
 * Routes backspace from the soft keyboard to a listener. Each input connection this view creates
 * is wrapped. A DEL key-down, or a one-character backward delete turned into a DEL press, then
 * calls the listener and is consumed instead of editing the text. With no listener set, key events
 * and deletions pass through to the wrapped connection.
 */
package com.elbezo.dd.gridedittext.imebugfixer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * ImeDelBugFixedEditText，通过InputConnectionWrapper回调删除键
 */
public class ImeDelBugFixedEditText extends EditText {

	public interface DelKeyEventListener {
		public void onDelKeyPressed();
	};

	public interface TextCallback {
		public void onText(String s);
	}

	private DelKeyEventListener delKeyListener;

	public ImeDelBugFixedEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	public ImeDelBugFixedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImeDelBugFixedEditText(Context context) {
		super(context);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return new DelKeyInputConnection(super.onCreateInputConnection(outAttrs), true);
	}

	private class DelKeyInputConnection extends InputConnectionWrapper {

		public DelKeyInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
				// Only the key-down is consumed here; the matching key-up still goes on to the
				// wrapped connection.
				if (delKeyListener != null) {
					delKeyListener.onDelKeyPressed();
                    return true;
				}
			}
			return super.sendKeyEvent(event);
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			// 单字符回删转为DEL按键事件
			if (beforeLength == 1 && afterLength == 0) {
				// These calls go through this wrapper's own sendKeyEvent, so the listener check
				// applies; the key-up is sent only if the key-down returned true.
				return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DEL))
						&& sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
								KeyEvent.KEYCODE_DEL));
			}

			return super.deleteSurroundingText(beforeLength, afterLength);
		}

	}

	/**
	 * Passing null turns interception off again, so DEL presses edit the text normally.
	 */
	public void setDelKeyEventListener(DelKeyEventListener listener) {
		this.delKeyListener = listener;
	}
}
