package com.elbezo.dd.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elbezo.dd.R;

import java.util.regex.Pattern;

/**
 * Second page of a coupon's detail pager: shows the coupon's note (usage notes, given as HTML or
 * plain text) in a web view. The note may be set before or after the view exists.
 */
public class NoteFragment extends BaseFragment {

	/** An HTML tag such as <p>, </div> or <br/>. */
	private static final Pattern TAG = Pattern.compile("</?[a-zA-Z][a-zA-Z0-9]*(\\s[^<>]*)?/?>");

	private WebView webView;
	private String note;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.details_product_webview, null);
		webView = (WebView) view.findViewById(R.id.webview);
		showNote();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		webView = null;
	}

	/**
	 * Sets the note to show; shown at once if the page is already built.
	 */
	public void setNote(String note) {
		this.note = note;
		showNote();
	}

	public String getNote() {
		return note;
	}

	private void showNote() {
		if (webView == null || note == null) {
			return;
		}
		webView.loadDataWithBaseURL(null, toHtml(note), "text/html", "utf-8", null);
	}

	/**
	 * Text with HTML tags is used as it is; plain text is escaped and its line breaks kept.
	 */
	private static String toHtml(String text) {
		if (TAG.matcher(text).find()) {
			return text;
		}
		return TextUtils.htmlEncode(text).replace("\r\n", "<br/>").replace("\n", "<br/>");
	}
}
