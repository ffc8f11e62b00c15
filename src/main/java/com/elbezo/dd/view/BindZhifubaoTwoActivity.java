/*
 * Uses the same bind_zhifubao_card layout and the same back and submit handling. Submit reads the
 * name and Zhifubao account fields and toasts about the first one that is empty.
 */
package com.elbezo.dd.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.widget.OnViewClickListener;

public class BindZhifubaoTwoActivity extends BaseActivity {
	//返回按钮
	private ImageView backButton;
	//下一步
	private Button submitButton;
	private EditText nicknameEdit;
	private EditText zhifubaoEdit;
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.bind_zhifubao_card);
	initViews();
}

private void initViews()
{
	backButton=(ImageView) findViewById(R.id.back);
	
	nicknameEdit=(EditText) findViewById(R.id.nickname);
	zhifubaoEdit=(EditText) findViewById(R.id.zhifubao);
	submitButton=(Button) findViewById(R.id.submit_bt);
	
	
	backButton.setOnClickListener(clickListener);
	submitButton.setOnClickListener(clickListener);
}

//监听单击事件
OnViewClickListener clickListener = new OnViewClickListener() {

	@Override
	public void onViewClick(View v) {
	    
		// Holds the account text only for the submit branch; the back branch never reads it.
		String mzhifubao_num="";
		switch (v.getId()) {
		case R.id.back:
			//退出
			exit();
			break;
		case R.id.submit_bt:
			String myBank_name=nicknameEdit.getText().toString();
			 mzhifubao_num=zhifubaoEdit.getText().toString();
		    // The order matters. An empty name returns early, so the account message appears only
		    // once a name has been entered.
		    if (StringUtils.isEmpty(myBank_name)) {
		    	showToast(R.string.name_unnull);
				return;
			} 	   
		    else if (StringUtils.isEmpty(mzhifubao_num)) {
		    	showToast(R.string.zhifubao_Unnull);
			}
			break;
		default:
			break;
		}
	}
};
}
