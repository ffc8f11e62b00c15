/*
 * Collects a new delivery address, checks it, sends it to the server, and on success returns the
 * saved address to the calling screen. The name, phone and detail fields are typed, but the region
 * field is filled only through ChooseJob, whose result arrives in onActivityResult. The default
 * checkbox keeps isDefault up to date. The save click runs its checks in a fixed order and stops
 * at the first failure with a toast. If every check passes, it shows the loading indicator and
 * calls insertAddress, whose listeners dismiss it again.
 */
package com.elbezo.dd.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolNewAddress;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.OnViewClickListener;

import java.util.HashMap;
import java.util.Map;

public class NewAddressActivity extends BaseActivity {
	private CheckBox defaultCheckBox;
	private EditText nameEdit;
	private EditText detailAddressEdit;
	private EditText placeEdit;
	private ImageView backButton;
	private TextView saveButton;
	private EditText phoneEdit;
	/**
	 * Sent as the isDefault parameter: "1" while the checkbox is checked and "0" otherwise. It
	 * starts at "0", so a box that is never touched saves a non-default address.
	 */
	private String isDefault = "0";

	private RequestQueue requestQueue;
	private DDApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_address);
		requestQueue = RequestManager.getInstance(this).getRequestQueue();
		application = (DDApplication) getApplication();
		initViews();
	}

	private void initViews() {
		nameEdit = (EditText) findViewById(R.id.address_person);
		phoneEdit = (EditText) findViewById(R.id.address_phone);
		placeEdit = (EditText) findViewById(R.id.place);
		detailAddressEdit = (EditText) findViewById(R.id.detail_address);
		backButton = (ImageView) findViewById(R.id.back);
		saveButton = (TextView) findViewById(R.id.save);
		defaultCheckBox = (CheckBox) findViewById(R.id.check_select);
		defaultCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isDefault = "1";
						} else {
							isDefault = "0";
						}
					}
				});
		backButton.setOnClickListener(clickListener);
		placeEdit.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
	}

	OnViewClickListener clickListener = new OnViewClickListener() {

		@Override
		public void onViewClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				exit();
				break;
			case R.id.place:
				// Request code 11 is never inspected; onActivityResult acts on any RESULT_OK.
				showActivityForResult(NewAddressActivity.this,
						ChooseJob.class, 11);
				break;
			case R.id.save:
				String name = nameEdit.getText().toString();
				String phone = phoneEdit.getText().toString();
				String address = detailAddressEdit.getText().toString();
				String saveplace = placeEdit.getText().toString();

				// The checks run in this order: name, phone, region, detail. Only the first
				// failing one is reported.
				if (StringUtils.isEmpty(name)) {
					showToast(R.string.The_goodsname_unnull);
					return;
				}
				// The name may be 2 to 8 characters inclusive, so "Al" passes while "A" or a
				// 9-character name is rejected.
				if (name.length() < 2 || name.length() > 8) {
					showToast(R.string.The_goodsname_length);
					return;
				}
				if (StringUtils.isEmpty(phone)) {
					showToast(R.string.phone_unnull);
					return;
				}
				// Only the length is checked: exactly 11 characters, with no test that they are
				// digits.
				if (phone.length() != 11) {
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
				// Region and detail are joined with no separator. The region text already ends in
				// a space, so "A B C " plus "No. 5" gives "A B C No. 5".
				insertAddress(application.getToken(), application.getUid(),
						isDefault, name, phone, saveplace + address);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Branches on resultCode alone. A cancelled picker leaves the region field as it was.
		switch (resultCode) {
		case RESULT_OK:
			String key_one_name = data.getStringExtra("key_ont_name");
			String key_two_name = data.getStringExtra("key_two_name");
			String key_three_name = data.getStringExtra("key_three_name");
			// Joins the three levels with single spaces and a trailing space. A missing extra is
			// concatenated as the text "null".
			placeEdit.setText(key_one_name + " " + key_two_name + " "
					+ key_three_name + " ");
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * name, mobile and address are final so the success listener can return the same values it
	 * sent.
	 */
	private void insertAddress(String token, String userId, String isDefault,
			final String name, final String mobile, final String address) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("isDefault", isDefault);
		params.put("name", name);
		params.put("mobile", mobile);
		params.put("address", address);

		ProtocolRequest<ProtocolNewAddress> http2 = new ProtocolRequest<ProtocolNewAddress>(
				this, "https://c2.mall.example/address/insertAddress.modi", params,
				ProtocolNewAddress.class,
				new Response.Listener<ProtocolNewAddress>() {
					@Override
					public void onResponse(ProtocolNewAddress response) {
						dismissLoading();
						if (response != null) {
							// The server message is shown whatever the outcome. Only resultCode
							// "1" counts as success.
							ToastUtil.show(getApplicationContext(),
									response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								Intent intent = new Intent();
								// These id, name, mobile and address extras are what
								// OrderConfirmationActivity reads for its request codes 2 and 3.
								intent.putExtra("id", response.getAddressId());
								intent.putExtra("name", name);
								intent.putExtra("mobile", mobile);
								intent.putExtra("address", address);
								setResult(RESULT_OK, intent);
								exit();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the loading indicator is dismissed and the form stays
						// filled, so the user can save again.
						dismissLoading();
					}
				});

		requestQueue.add(http2);
	}
}
