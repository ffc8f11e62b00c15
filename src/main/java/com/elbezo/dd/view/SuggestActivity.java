/*
 * Feedback form that limits input to 120 characters with a live remaining count and posts the text
 * to the feedback endpoint. Submit trims the text, escapes "&" and "#", and needs at least 10
 * characters before it sends the request with the user's token and uid. On success the keyboard is
 * hidden and the screen closes, and network errors are shown as toasts by type.
 */
package com.elbezo.dd.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @function            : 意见页面
 */
public class SuggestActivity extends Activity
{
	private RequestQueue requestQueue;
	protected boolean edited;
	private EditText inputEdit;
	private TextView countView;
	/**
	 * Parsed from the counter's initial text in onCreate.
	 */
	private int maxLength;
	private InputMethodManager inputMethodManager;
	private DDApplication app;  

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest);
		app = ((DDApplication) getApplication());
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		requestQueue = RequestManager.getInstance(this).getRequestQueue(); 

		bindViews();
		// bindViews must run first: it sets the counter to "120", which is the value parsed here.
		maxLength = Integer.parseInt(countView.getText().toString());
		inputEdit.addTextChangedListener(textWatcher);
	}
	
	private void bindViews(){
		inputEdit = (EditText) this.findViewById(R.id.input_et);
		RelativeLayout autograph_input = (RelativeLayout) this.findViewById(R.id.autograph_input);
		countView = (TextView) findViewById(R.id.input_count);
		ImageView back = (ImageView) findViewById(R.id.back);
		TextView submit = (TextView) findViewById(R.id.submit);

		countView.setText("120");
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String suggest = inputEdit.getText().toString();
				String suggest_content = trimSpaces(suggest);
				String suggest_question;
				// The 10-character minimum is checked after escaping, so escaped characters count
				// in their escaped form.
				if (suggest_content.contains("&") || suggest_content.contains("#")) {
					suggest_question= suggest_content.replaceAll("&", StringUtils.escape("&"));
					suggest_question = suggest_question.replaceAll("#", StringUtils.escape("#"));
				} else {
					suggest_question = suggest_content;
				}
				if (StringUtils.isEmpty(suggest_question)) {
					ToastUtil.show(SuggestActivity.this, R.string.input_suggest);
				} else {
					if (suggest_question.length() < 10) {
						ToastUtil.show(SuggestActivity.this, R.string.input_suggest_length);
					} else {
						// Token and uid come from the application object; an empty or short text
						// never reaches the server.
						submitFeedback(app.getToken(), app.getUid(), suggest_question);
					}
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
				finish();
			}
		});

		autograph_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMethodManager.showSoftInput(inputEdit, 2);
			}
		});
		
	}
	/**
	 * Returns the text without leading or trailing whitespace or control characters, e.g. "  hi  "
	 * gives "hi"; an all-space string gives "".
	 */
	public String trimSpaces(String originalString) {
		originalString = originalString.trim();
		while (originalString.startsWith(" ")) {
			originalString = originalString.substring(1,originalString.length()).trim();
		}
		while (originalString.endsWith(" ")) {
			originalString = originalString.substring(
					0,originalString.length() - 1).trim();
		}
		return originalString;
	}

	TextWatcher textWatcher = new TextWatcher() {
		private CharSequence previousText;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Remaining count is 120 minus the current length, shown as 0 once the length passes
			// 120; e.g. 95 characters shows "25".
			int len = 120 - s.length();	
			if (len < 0) {
				countView.setText("0");
			} else {
				int show_text_number = s.length() > 120 ? 0 : len;
				countView.setText(String.valueOf(show_text_number));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			previousText = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			edited = true;
			selectionStart = inputEdit.getSelectionStart();
			selectionEnd = inputEdit.getSelectionEnd();
			// Over 120 characters, the character before the cursor is removed along with any
			// selection, or the last character if the cursor is at 0. The text is then set again
			// with the cursor clamped to the new length.
			if (previousText.length() > 120) {
				if (selectionStart > 0) {
					s.delete(selectionStart - 1, selectionEnd);
				} else {
					s.delete(s.length() - 1, s.length());
				}
				int tempSelection = Math.min(selectionStart, s.length());
				// setText fires this watcher again, and the counter is updated on that pass.
				inputEdit.setText(s);
				inputEdit.setSelection(tempSelection);
			}
		}
	};
	
	private void submitFeedback(String token,String userId,String feedbackContent) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("feedbackContent", feedbackContent);
		ProtocolRequest<ProtocolResultMsg> feedbackRequest = new ProtocolRequest<ProtocolResultMsg>(this,
				"https://app.example/feedback/feedbackinsert.modi", params,
				ProtocolResultMsg.class, new Response.Listener<ProtocolResultMsg>() {
			@Override
			public void onResponse(ProtocolResultMsg response) {
				if (response != null) {
					ToastUtil.show(SuggestActivity.this, response.getResultMsg());
					// The server message is always shown as a toast; only resultCode "1" hides the
					// keyboard and closes the form, so a failure leaves the text for another try.
					if (response.getResultCode() != null) {
						String resultCode = response.getResultCode();
						
						if (resultCode.equals("1")) {
						
							inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
							finish();
						}
					}
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only the three known error keys show a toast; any other key or null shows
				// nothing.
				String errormsg = ErrorMessages.getErrorMessage(error,SuggestActivity.this);
				if(errormsg != null){
					if(errormsg.equals("generic_error")){
						ToastUtil.show(SuggestActivity.this, R.string.network_error);            			
					}            		  
					if(errormsg.equals("no_internet")){              			  
						ToastUtil.show(SuggestActivity.this, R.string.unnetwork_connection);
					}
					if(errormsg.equals("generic_server_down")){
						ToastUtil.show(SuggestActivity.this, R.string.network_slow);             			  
					}
				}
			}
		});

		requestQueue.add(feedbackRequest);
	}
}
