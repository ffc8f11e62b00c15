/*
 * Lets the user edit or delete one saved address: the launching intent supplies the current values
 * and the address id, and these pre-fill the form. Tapping the region field opens ChooseJob for a
 * result, and its three names replace that field's text. Save validates the form first, delete
 * does not, and both post the same update request, with save sending isDel "1" and delete sending
 * "0". When the reply's result code is "1" the activity returns RESULT_OK to its caller and exits;
 * any other reply only shows the server's message.
 */
package com.elbezo.dd.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolQuseryAddress;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.OnViewClickListener;

import java.util.HashMap;
import java.util.Map;

public class ModifyAddressActivity extends BaseActivity {

	private EditText recipientName;
	private EditText recipientPhone;
	private EditText place;				// 二、三级地址
	private EditText detailAddress;		// 详细地址

	private ImageView backButton;		// 返回
	private TextView deleteButton;		// 删除按钮
	private Button saveButton;			// 保存

	private RequestQueue requestQueue;
	private DDApplication app;

	/**
	 * Values from the launching intent; they pre-fill the form and are what delete sends, so edits
	 * typed into the form before deleting are not included in a delete request.
	 */
	private String nameText;
	private String phoneText;
	private String addressText;
	private String detailAddressText;
	/**
	 * Sent unchanged as isDefault by both save and delete; this screen never changes it.
	 */
	private String defaultFlag;
	private int addressId;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_address);
		// The intent must carry extras or the next line throws; a missing string key falls back to
		// "", so the matching field starts empty.
		Bundle bundle = getIntent().getExtras();
		nameText = bundle.getString("name", "");
		phoneText = bundle.getString("phone", "");
		addressText = bundle.getString("address", "");
		detailAddressText = bundle.getString("detail_address", "");
		defaultFlag = bundle.getString("isdefault", "");
		// getInt yields 0 when the key is absent, and that 0 is then sent as addressId.
		addressId = bundle.getInt("addressid");
		requestQueue = RequestManager.getInstance(ModifyAddressActivity.this).getRequestQueue();
		app = (DDApplication) getApplication();
		// Must run after the extras are read, because initViews copies those strings into the edit
		// fields.
		initViews();
	}

	// 初始化布局
	private void initViews() {
		recipientName = (EditText) findViewById(R.id.address_person);
		recipientPhone = (EditText) findViewById(R.id.address_phone);
		place = (EditText) findViewById(R.id.place);
		detailAddress = (EditText) findViewById(R.id.detail_address);
		backButton = (ImageView) findViewById(R.id.back);
		deleteButton = (TextView) findViewById(R.id.delete_address_bt);
		saveButton = (Button) findViewById(R.id.save);

		recipientName.setText(nameText);
		recipientPhone.setText(phoneText);
		place.setText(addressText);
		detailAddress.setText(detailAddressText);

		backButton.setOnClickListener(clickListener);
		place.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
	}

	// 监听器
    OnViewClickListener clickListener = new OnViewClickListener() {
		
		@Override
		public void onViewClick(View view) {
			switch (view.getId()) {
			case R.id.back:
				exit();
				break;
			// No validation here, and the original intent values are sent rather than the current
			// form text.
			case R.id.delete_address_bt:				// 删除
				showLoading();
				updateAddress(app.getToken(), app.getUid(), 
						defaultFlag, nameText, phoneText, addressText, 
						addressId, "0");
				break;
			case R.id.place :
				// Request code 11 is passed, but onActivityResult switches only on the result
				// code, so it is not checked.
				showActivityForResult(ModifyAddressActivity.this, ChooseJob.class, 11);
				break;
			case R.id.save:								// 保存提交
				String name = recipientName.getText().toString();
				String phone = recipientPhone.getText().toString();
				String address = detailAddress.getText().toString();
				String saveplace = place.getText().toString();
				// Checks run in this order and the first failure shows its toast and stops; for
				// example the name "A" fails the 2 to 8 length rule and the phone is never looked
				// at.
				if (StringUtils.isEmpty(name)) {
					showToast(R.string.The_goodsname_unnull);
					return;
				}
				if(name.length() < 2 || name.length() > 8){
					showToast(R.string.The_goodsname_length);
					return;
				}
				if (StringUtils.isEmpty(phone)) {
					showToast(R.string.phone_unnull);
					return;
				}
				// Only the length is checked, so any 11 characters pass, digits or not.
				if(phone.length() != 11){
					showToast(R.string.phone_length);
					return;
				}
				if (StringUtils.isEmpty(saveplace)) {
					showToast(R.string.place);
					return;
				}
				if (StringUtils.isEmpty(address)) {
					showToast(R.string.The_goodsaddress);
					return;
				}
				showLoading();
				updateAddress(app.getToken(), app.getUid(), 
						defaultFlag, name, phone, saveplace + address, 
						addressId, "1");
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK leaves the region text as it was.
		switch (resultCode) {
		case RESULT_OK:
			// The extra keys must match the ones ChooseJob puts, including "key_ont_name" as
			// spelled; the trailing space feeds the join done on save.
			String key_one_name = data.getStringExtra("key_ont_name");
			String key_two_name = data.getStringExtra("key_two_name");
			String key_three_name = data.getStringExtra("key_three_name");
			place.setText(key_one_name + " " + key_two_name + " " + key_three_name + " ");
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 编辑 或 删除 地址
	private void updateAddress(String token, String userId, String isDefault,
			String name, String mobile, String address, int addressId,
			String isDel) {

		Map<String, Object> params = new HashMap<String, Object>();

		params.put("token", token);
		params.put("userId", userId);
		params.put("isDefault", isDefault);
		params.put("name", name);
		params.put("mobile", mobile);
		params.put("address", address);
		// addressId goes in as a boxed Integer, while every other value is a String.
		params.put("addressId", addressId);
		params.put("isDel", isDel);

		String urlString = "http://c2.shop.example/address/updateAddress.modi";

		ProtocolRequest<ProtocolQuseryAddress> http3 = new ProtocolRequest<ProtocolQuseryAddress>(
				ModifyAddressActivity.this, urlString, params, ProtocolQuseryAddress.class,
				new Response.Listener<ProtocolQuseryAddress>() {
					@Override
					public void onResponse(ProtocolQuseryAddress response) {
						// The loading indicator is cleared first, so it disappears on any reply,
						// including a null one.
						dismissLoading();
						if (response != null) {
							ToastUtil.showText(ModifyAddressActivity.this, response
									.getResultMsg());
							// The server message is shown in every case, but only result code "1"
							// closes the screen.
							if (response.getResultCode().equals("1")) {
								Intent intent = new Intent();
								// The intent is empty; the caller learns only that the change
								// succeeded.
								setResult(RESULT_OK, intent);
								exit();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						// Only the three keys below produce a toast; a null or any other key shows
						// nothing, though loading is already dismissed.
						String errormsg = ErrorMessages.getErrorMessage(error,
								ModifyAddressActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showResource(ModifyAddressActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showResource(ModifyAddressActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showResource(ModifyAddressActivity.this,
										R.string.network_slow);
							}

						}
					}
				});

		// Volley delivers both listeners on the main thread, so they can touch views directly.
		requestQueue.add(http3);

	}

}
