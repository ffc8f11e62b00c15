/*
 * Builds a row of one-character password cells: the first cell is the EditText that actually takes
 * keyboard input, and the rest are TextViews separated by thin divider views. Typed characters are
 * kept in passwordArr, one per cell, and refresh copies that array into every cell, so the edit
 * box itself only ever shows the first character. A TextWatcher works out what was newly typed by
 * comparing the box with passwordArr[0], fills the first empty slots, and fires the TextCallback
 * once when the last slot fills. The updating flag keeps refresh's own setText calls from
 * re-entering the watcher.
 */
package com.elbezo.dd.gridedittext.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbezo.dd.R;
import com.elbezo.dd.gridedittext.imebugfixer.ImeDelBugFixedEditText;

/**
 * 密码格子输入框：一行 passwordLength 个格子，每格一位，格子之间有分隔线。
 * 第一个格子是真正接收输入的 ImeDelBugFixedEditText，输入的字符依次填进下一个空格子，
 * 删除键从最后一位删起。填满时回调 setInputOver 设置的 TextCallback.onText(密码)。
 * <p>
 * 属性（styleable gridPasswordView）：textColor、textSize、lineColor（边框和分隔线颜色）、
 * gridColor（格子底色）、lineWidth、passwordLength（默认 6）、passwordTransformation
 * （显示用的掩码字符，默认 ●）、passwordType（0 数字密码，1 文本密码，2 可见文本，3 网页密码）。
 */
public class GridPasswordView extends LinearLayout {

	/**
	 * Values of the passwordType attribute; inputTypeFor treats any other value as TYPE_NUMBER.
	 */
	private static final int TYPE_NUMBER = 0;
	private static final int TYPE_TEXT = 1;
	private static final int TYPE_TEXT_VISIBLE = 2;
	private static final int TYPE_TEXT_WEB = 3;

	private int textColor = Color.rgb(0x33, 0x33, 0x33);
	private int textSize;
	private int lineColor = Color.rgb(0xaa, 0xaa, 0xaa);
	private int gridColor = Color.WHITE;
	private int lineWidth;
	private int passwordLength = 6;
	private String passwordTransformation = "\u25CF";
	private int passwordType = TYPE_NUMBER;

	/**
	 * One string per cell, with null meaning empty. Filled slots always form a prefix, because
	 * input goes to the first empty slot and deletion clears the last filled one.
	 */
	private String[] passwordArr;
	/**
	 * cells[i] shows passwordArr[i], and cells[0] is inputView itself.
	 */
	private TextView[] cells;
	private ImeDelBugFixedEditText inputView;
	private ImeDelBugFixedEditText.TextCallback callback;
	/** 正在由本类刷新输入框内容，忽略 TextWatcher 回调 */
	private boolean updating;

	public GridPasswordView(Context context) {
		super(context);
		init(context, null);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		float density = getResources().getDisplayMetrics().density;
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics());
		// One line width in pixels, rounded and at least 1: density 1.5 gives (int) 2.0 = 2, and
		// density 0.75 gives (int) 1.25 = 1.
		lineWidth = Math.max(1, (int) (density + 0.5f));
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.gridPasswordView);
			textColor = a.getColor(R.styleable.gridPasswordView_textColor, textColor);
			textSize = a.getDimensionPixelSize(R.styleable.gridPasswordView_textSize, textSize);
			lineColor = a.getColor(R.styleable.gridPasswordView_lineColor, lineColor);
			gridColor = a.getColor(R.styleable.gridPasswordView_gridColor, gridColor);
			lineWidth = a.getDimensionPixelSize(R.styleable.gridPasswordView_lineWidth, lineWidth);
			passwordLength = a.getInt(R.styleable.gridPasswordView_passwordLength, passwordLength);
			String mask = a.getString(R.styleable.gridPasswordView_passwordTransformation);
			if (mask != null) {
				passwordTransformation = mask;
			}
			passwordType = a.getInt(R.styleable.gridPasswordView_passwordType, passwordType);
			a.recycle();
		}
		// A length below 1 from the attribute is raised to 1, which leaves only the edit box and
		// no dividers; the arrays are sized after this clamp.
		if (passwordLength < 1) {
			passwordLength = 1;
		}
		passwordArr = new String[passwordLength];
		cells = new TextView[passwordLength];
		buildViews(context);
	}

	private void buildViews(Context context) {
		setOrientation(HORIZONTAL);
		setShowDividers(SHOW_DIVIDER_NONE);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(gridColor);
		bg.setStroke(lineWidth, lineColor);
		setBackgroundDrawable(bg);
		// Padding by the stroke width keeps the cells inside the drawn border.
		setPadding(lineWidth, lineWidth, lineWidth, lineWidth);

		// One transformation instance is shared by the edit box and every display cell, so they
		// all mask the same way.
		MaskTransformation mask = new MaskTransformation();
		inputView = new ImeDelBugFixedEditText(context);
		inputView.setId(R.id.inputView);
		inputView.setBackgroundDrawable(null);
		inputView.setPadding(0, 0, 0, 0);
		inputView.setGravity(Gravity.CENTER);
		inputView.setTextColor(textColor);
		inputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		inputView.setCursorVisible(false);
		inputView.setLongClickable(false);
		inputView.setSingleLine(true);
		inputView.setInputType(inputTypeFor(passwordType));
		inputView.setTransformationMethod(mask);
		inputView.addTextChangedListener(inputWatcher);
		inputView.setDelKeyEventListener(new ImeDelBugFixedEditText.DelKeyEventListener() {
			@Override
			public void onDelKeyPressed() {
				deleteLast();
			}
		});
		// Hardware delete key: the down event clears the last filled slot, and both down and up
		// are consumed, so the EditText never deletes its own character for this key.
		inputView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						deleteLast();
					}
					return true;
				}
				return false;
			}
		});
		cells[0] = inputView;
		addView(inputView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

		// With passwordLength 6 this adds five divider-and-cell pairs after the edit box, 11
		// children in all, with the cells equally weighted.
		for (int i = 1; i < passwordLength; i++) {
			View divider = new View(context);
			divider.setBackgroundColor(lineColor);
			addView(divider, new LayoutParams(lineWidth, LayoutParams.MATCH_PARENT));

			TextView cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setTextColor(textColor);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			cell.setSingleLine(true);
			cell.setTransformationMethod(mask);
			cells[i] = cell;
			addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}

		// 点任意格子都把焦点交给输入框并弹出键盘
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showKeyboard();
			}
		});
		for (int i = 1; i < passwordLength; i++) {
			cells[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showKeyboard();
				}
			});
		}
		inputView.requestFocus();
	}

	private static int inputTypeFor(int type) {
		switch (type) {
		case TYPE_TEXT:
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		case TYPE_TEXT_VISIBLE:
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		case TYPE_TEXT_WEB:
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
		case TYPE_NUMBER:
		default:
			return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
		}
	}

	/**
	 * Focus moves first so that showSoftInput targets the edit box; SHOW_IMPLICIT is a request the
	 * input method may decline.
	 */
	private void showKeyboard() {
		inputView.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 设置输满全部格子时的回调
	 */
	public void setInputOver(ImeDelBugFixedEditText.TextCallback callback) {
		this.callback = callback;
	}

	/**
	 * 清空所有格子
	 */
	public void clearPassword() {
		// Clearing does not call the callback, but the next fill to full will.
		for (int i = 0; i < passwordArr.length; i++) {
			passwordArr[i] = null;
		}
		refresh();
	}

	/**
	 * Joins the filled slots; with the prefix rule this gives the typed characters in order.
	 */
	private String getPassword() {
		StringBuilder sb = new StringBuilder();
		for (String s : passwordArr) {
			if (s != null) {
				sb.append(s);
			}
		}
		return sb.toString();
	}

	private boolean isFull() {
		for (String s : passwordArr) {
			if (s == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Scans from the end to clear the last filled slot; with nothing filled it only refreshes.
	 */
	private void deleteLast() {
		for (int i = passwordArr.length - 1; i >= 0; i--) {
			if (passwordArr[i] != null) {
				passwordArr[i] = null;
				break;
			}
		}
		refresh();
	}

	/** 把格子内容同步到各个显示控件 */
	private void refresh() {
		// cells[0] is the edit box, so the setText below fires inputWatcher, and this flag makes
		// that call return at once.
		updating = true;
		for (int i = 0; i < cells.length; i++) {
			cells[i].setText(passwordArr[i] == null ? "" : passwordArr[i]);
		}
		// Puts the caret at the end so the next character is appended after the one shown, e.g.
		// box "7" and typing 3 gives "73".
		inputView.setSelection(inputView.getText().length());
		updating = false;
	}

	private final TextWatcher inputWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (updating) {
				return;
			}
			String text = s.toString();
			String typed;
			// With the first slot empty, refresh left the box blank, so all of its text is new
			// input.
			if (passwordArr[0] == null) {
				typed = text;
			} else if (text.length() == 0) {
				// 输入框里唯一的字符被删掉了
				deleteLast();
				return;
			} else {
				// 去掉已经在第一格里的那个字符，剩下的是新输入的
				int index = text.indexOf(passwordArr[0]);
				// Example: slots [7, 3, empty...] with the box showing "7"; typing 5 makes "75",
				// dropping the first "7" leaves "5", and 5 goes into slot 2. If the stored
				// character is gone, the whole text counts as new.
				typed = index < 0 ? text : text.substring(0, index) + text.substring(index + 1);
			}
			// Taken before filling, so the callback fires only on the change to full and not on
			// every edit made while already full.
			boolean wasFull = isFull();
			for (int i = 0; i < typed.length(); i++) {
				int slot = firstEmptySlot();
				// Characters beyond the last free slot, such as a paste longer than the empty
				// cells, are dropped.
				if (slot < 0) {
					break;
				}
				passwordArr[slot] = String.valueOf(typed.charAt(i));
			}
			refresh();
			// With length 6 and five slots filled, typing one character fills slot 5 and onText
			// gets all six; more typing while full changes nothing and does not call it again.
			if (!wasFull && isFull() && callback != null) {
				callback.onText(getPassword());
			}
		}
	};

	private int firstEmptySlot() {
		for (int i = 0; i < passwordArr.length; i++) {
			if (passwordArr[i] == null) {
				return i;
			}
		}
		return -1;
	}

	/** 显示时把每个字符换成掩码；掩码为空或类型为可见文本时原样显示 */
	private class MaskTransformation implements TransformationMethod {
		@Override
		public CharSequence getTransformation(final CharSequence source, View view) {
			// An empty mask string from the attribute, or the visible-text type, shows the real
			// characters.
			if (passwordType == TYPE_TEXT_VISIBLE || passwordTransformation.length() == 0) {
				return source;
			}
			return new CharSequence() {
				@Override
				public int length() {
					return source.length();
				}

				@Override
				public char charAt(int index) {
					// Every position maps to the first mask character whatever the source holds;
					// only the length is kept.
					return passwordTransformation.charAt(0);
				}

				@Override
				public CharSequence subSequence(int start, int end) {
					StringBuilder sb = new StringBuilder();
					for (int i = start; i < end; i++) {
						sb.append(charAt(i));
					}
					return sb.toString();
				}

				@Override
				public String toString() {
					return subSequence(0, length()).toString();
				}
			};
		}

		@Override
		public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
				Rect previouslyFocusedRect) {
		}
	}
}
