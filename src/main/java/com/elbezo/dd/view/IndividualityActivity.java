/*
 * Edits the user's personal signature, limited to 60 characters with a live count of what remains.
 * onCreate prefills any existing signature from the intent after the text watcher is attached, so
 * the counter starts correct. Submit hides the keyboard, trims the text, escapes "&" and "#" and
 * posts token, userId and diySign through Volley. A result code "1" shows the server message and
 * closes the screen, and request errors are mapped to network toasts.
 */
package com.elbezo.dd.view;

import android.annotation.SuppressLint;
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
import com.elbezo.dd.widget.OnViewClickListener;

import java.util.HashMap;
import java.util.Map;

/**    
 * 个性签名
 */
public class IndividualityActivity extends BaseActivity {

	//填写个性签名
	private EditText inputEdit;
	//还可输入X个字显示框
	private TextView countView,submitView;
	//个性签名Layout
	private RelativeLayout autographLayout;
	//输入法控制
	private InputMethodManager inputMethodManager; 
	//返回按钮
	private ImageView backButton;
	//原始字符数
	private int initialCount;  
	//记录文字是否有改动
	protected boolean edited;
	
	private DDApplication	app;
	private String			diySign;
	private RequestQueue 	requestQueue;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.individuality);
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		requestQueue = RequestManager.getInstance(this).getRequestQueue();
		
		// Defaults to an empty string when the extra is absent; a missing extras bundle would
		// throw here.
		diySign = getIntent().getExtras().getString("diysign","");
		app = (DDApplication) getApplication();
		
		initViews();
		// Read after initViews sets the counter to "60", so initialCount is 60.
		initialCount = Integer.parseInt(countView.getText().toString());
		// The watcher is added before setText, so the prefilled signature also updates the
		// counter.
		inputEdit.addTextChangedListener(textWatcher);
		if(!StringUtils.isEmpty(diySign)){
			inputEdit.setText(diySign);
		}
	}
	
	// 去除字符串两边空格
	public String trimSpaces(String str) {
		// Example: "  ab  " becomes "ab"; text of spaces only becomes an empty string.
		String tempStr = str.trim();
		while (tempStr.startsWith(" ")) {
			tempStr = tempStr.substring(1, tempStr.length()).trim();
		}
		while (tempStr.endsWith(" ")) {
			tempStr = tempStr.substring(0, tempStr.length() - 1).trim();
		}
		return tempStr;
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		//个性签名输入框
		inputEdit = (EditText) findViewById(R.id.input_et);
		//提交按钮
		submitView = (TextView) findViewById(R.id.submit);
		//返回按钮
		backButton = (ImageView) findViewById(R.id.back);
		//限制显示还可输入的字数
		countView = (TextView) findViewById(R.id.input_count);
		//点击屏幕任意位置可以弹出软键盘进行输入！
		autographLayout = (RelativeLayout) findViewById(R.id.autograph_input);
		countView.setText("60");
		backButton.setOnClickListener(clickListener);
		submitView.setOnClickListener(clickListener);
		autographLayout.setOnClickListener(clickListener);
	}
	
	// 控件监听
	OnViewClickListener clickListener = new OnViewClickListener() {

		@Override
		public void onViewClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
				exit();
				break;
			case R.id.autograph_input://屏幕任意位置点击弹出输入法
				// 2 is InputMethodManager.SHOW_FORCED.
				inputMethodManager.showSoftInput(inputEdit, 2);
				break;
			case R.id.submit:
				//隐藏输入法
				inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
				String suggest = inputEdit.getText().toString();
				String suggest_content = IndividualityActivity.this.trimSpaces(suggest);
				String suggest_question = null;
				// Only "&" and "#" are replaced; "a&b" becomes "a" followed by
				// StringUtils.escape("&") and "b".
				if(suggest_content.contains("&") || suggest_content.contains("#")){
					suggest_question = suggest_content.replaceAll("&", StringUtils.escape("&"));
					suggest_question = suggest_question.replaceAll("#", StringUtils.escape("#"));
				}else{
					suggest_question = suggest_content;
				}
				
				// With no earlier signature an empty submission is refused with a toast; when one
				// exists even empty text is sent, which clears it.
				if(diySign == null || diySign.equals("")){
					if(!StringUtils.isEmpty(suggest_question)){
						showLoading();
						submitSign(app.getToken(),app.getUid(),suggest_question);
					}else{
						ToastUtil.showRes(IndividualityActivity.this, R.string.input_individuality);
					}
				}else{
					showLoading();
					submitSign(app.getToken(),app.getUid(),suggest_question);
				}
				break;
	        }
		}
	};
	
	/**
	 * 提交个性签名
	 */
	private void submitSign(String token, String userId, String diySign){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("diySign", diySign);
		ProtocolRequest<ProtocolResultMsg> request = new ProtocolRequest<ProtocolResultMsg>(
			this,
			"http://api.shop.example/user/updateDiySign.modi",
			params,
			ProtocolResultMsg.class,
			new Response.Listener<ProtocolResultMsg>() {
				@Override
				public void onResponse(ProtocolResultMsg response) {
					dismissLoading();
					if(null != response)
					{
						// Only result code "1" shows a message and closes the screen; any other
						// code just dismisses the loading indicator.
						if(response.getResultCode().equals("1")){
							ToastUtil.show(IndividualityActivity.this, response.getResultMsg());
							inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
							exit();
						}
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dismissLoading();
					// Only the keys "generic_error", "no_internet" and "generic_server_down"
					// produce a toast; other errors stay silent.
					String errormsg = ErrorMessages.getErrorMessage(error, IndividualityActivity.this);
					if (errormsg != null) {
						if (errormsg.equals("generic_error"))//network error.
							ToastUtil.showRes(IndividualityActivity.this, R.string.network_error);
						if (errormsg.equals("no_internet"))
							ToastUtil.showRes(IndividualityActivity.this, R.string.unnetwork_connection);
						if (errormsg.equals("generic_server_down"))//service error.
							ToastUtil.showRes(IndividualityActivity.this, R.string.network_slow);
					}
				}
			});
		requestQueue.add(request);
	}
	
	/**
	 * 监听输入框内容变化
	 */
	TextWatcher textWatcher = new TextWatcher() {

		private CharSequence previousText;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			previousText = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Example: 45 characters shows "15"; 63 characters shows "0" because the count is
			// floored at zero.
			int px = 60 - s.length();
			if(px < 0){
				countView.setText("0");
			}else{
				countView.setText(s.length() > 60 ? "0" : String.valueOf(px));
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			edited = true;
			int selectionStart = inputEdit.getSelectionStart();
			int selectionEnd = inputEdit.getSelectionEnd();
			// Over 60, the character before the cursor is deleted and the text is set again, which
			// re-enters the watcher until the length is no longer over 60; the selection is
			// clamped to the new length.
			if (previousText.length() > 60) {
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart - 1; 
				inputEdit.setText(s);
				inputEdit.setSelection(Math.min(tempSelection, inputEdit.length()));
			}
		}
	};
}
