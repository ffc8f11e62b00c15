/*
 * EditText that rejects inserted text containing characters outside the accepted ranges, such as
 * the surrogate pairs used by emoji. Before each change it saves the current text. When an
 * insertion of two or more chars fails the check, it shows a toast, restores the saved text and
 * moves the cursor to the end. isRestoring keeps that restore from being saved or checked again.
 */
package com.elbezo.dd.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 解决输入emoj表情问题，拒绝表情编辑
 *
 */
public class ContainsEmojiEditText extends EditText {	 
    	 
	private Context context;

	public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context=context;
		setupEmojiFilter();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		setupEmojiFilter();
	}
	 
	private int selectionPosition;
	 
	private String previousText;
	 
	/**
	 * Set just before the restoring setText. That call's own onTextChanged falls into the else
	 * branch and clears the flag, and its beforeTextChanged skips saving while the flag is set.
	 */
	private boolean isRestoring;
	 
	private void setupEmojiFilter() {
		addTextChangedListener(new TextWatcher() {
	 
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		//过滤表情符号
		if(!isRestoring) {
		// Single-char insertions are not checked; an emoji beyond 0xFFFF arrives as a two-char
		// surrogate pair.
		if(count >= 2) {
		// start is the offset where the inserted text begins in the new text.
		CharSequence input = s.subSequence(start, start + count);
		String emojiCheck = input.toString();
		if(containsEmoji(emojiCheck)){
		isRestoring = true;
		Toast.makeText(context, "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
		setText(previousText);
		CharSequence text = getText();
		if(text instanceof Spannable) {
		Spannable spanText = (Spannable) text;
		Selection.setSelection(spanText, text.length());
		}
		}					
		}
		}
		else{
		isRestoring = false;
		}
		}
		 
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if(!isRestoring) {
			selectionPosition = getSelectionEnd();
			previousText = s.toString();
		}
		}
		 
		@Override
		public void afterTextChanged(Editable s) {
		}
		 
		});
	}  
	   
	/**
	* 检测是否有emoji表情 
	* @param source
	* @return 含有则返回true
	*/
	public static boolean containsEmoji(String source) {
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isValidChar(codePoint)) {
				return true;
			}
		}
		return false;
	}
	 
	/**
	 * Surrogate chars 0xD800–0xDFFF fall in no range, so either half of a pair is rejected; 0xFFFE
	 * and 0xFFFF are rejected too.
	 */
	private static boolean isValidChar(char codePoint) {
		return (codePoint == 0x0)
		|| (codePoint == 0x9)
		|| (codePoint == 0xA)
		|| (codePoint == 0xD)
		|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
		|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
		|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}
}
