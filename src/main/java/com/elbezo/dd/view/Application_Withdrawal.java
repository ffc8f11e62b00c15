/*
 * Runs a withdrawal to the user's bank card. The name, ID card, bank, card number, bank icon URL
 * and usable balance arrive as intent extras, and a bank list is fetched for a picker popup. On
 * submit, the typed amount is checked against zero and the balance before a pay-password dialog
 * opens. The grid password view reports its text through onText. Confirming sends the password to
 * an audit request, and only a success reply triggers the cash request. A successful cash reply
 * returns RESULT_OK to the caller. The three requests share one queue and are cancelled in
 * onDestroy.
 */
package com.elbezo.dd.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.stats.agent.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.common.SensitiveInfoMasker;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.gridedittext.imebugfixer.ImeDelBugFixedEditText;
import com.elbezo.dd.gridedittext.layout.GridPasswordView;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolBank;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ImageCacheProvider;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;
import com.elbezo.dd.widget.JobPickerPopup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 转账提现页
 */
public class Application_Withdrawal extends BaseActivity implements
		ImeDelBugFixedEditText.TextCallback {
	/**
	 * Shared by the bank image loader and all three requests; stopped in onDestroy.
	 */
	private RequestQueue requestQueue;//请求通道
	private EditText moneyEdit;//提现金额
	private ImageView backButton;//返回
	private NetworkImageView bankImage;//银行头像图
	private String userName;//真实姓名
	private String idCardNumber;//身份证号
	private String openingBank;//开户银行
	private String bankCardNumber;//银行卡号
	private String imageUrl;//银行头像
	private String usableBalance;//可用余额
	private RelativeLayout bankLayout;
	private Button submitButton;//提现申请按钮
	private EditText userNameEdit,idCardEdit,bankNumberEdit;
	TextView bankNameText;
	private GridPasswordView passwordView;
	private String payPassword;//支付密码
	private String selectedBankName = "";// 选中的银行名称
	private Dialog passwordDialog;
	private DDApplication app;
	private JobPickerPopup bankPopup;// 下拉选择框
	/** 银行列表 */
	private List<ProtocolBank.bankList> bankList = new ArrayList<ProtocolBank.bankList>();
	// 银行名称列表
	List<String> bankNames = new ArrayList<String>();
	/**
	 * Server-supplied prefix that each bank's icon path is appended to when a bank is picked.
	 */
	private String bankImagePath;//图片地址
	// 转账提现金额
	private String amount;
	/**
	 * Lowered by one for each password the server rejects. When it reaches 0, the page closes, so
	 * the third wrong password in this instance ends the flow.
	 */
	private int remainingAttempts = 3;// 支付密码还可以输入的次数
	private InputMethodManager inputMethodManager;
	/**
	 * When true, the bank popup opens as soon as a non-empty bank list arrives.
	 */
	private boolean pendingBankPopup = false;
	private ProtocolRequest bankListRequest;
	private ProtocolRequest auditPasswordRequest;
	private ProtocolRequest cashRequest;
	/**
	 * Chooses the back button's path: once a withdrawal has succeeded, back returns RESULT_OK
	 * instead of a plain exit.
	 */
	private boolean withdrawalDone = false;
	/**
	 * Set while a password check is in flight so repeated confirm taps send only one request. Both
	 * the success and error callbacks clear it.
	 */
	private boolean passwordChecking = false;
	private int screenWidth;
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_withdrawal);

		// Any exception during setup, such as a null extras bundle, is caught here, and the steps
		// after the failing one are skipped.
		try {
			final Bundle bundle = this.getIntent().getExtras();
			this.userName = bundle.getString("userName");
			this.idCardNumber = bundle.getString("userIdcode");
			this.openingBank = bundle.getString("openingBank");
			this.bankCardNumber = bundle.getString("bankCardnumber");
			this.imageUrl = bundle.getString("imageurl");
			this.usableBalance = bundle.getString("usableReceipts");
			this.inputMethodManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			this.requestQueue = Volley.newRequestQueue(this);
			app = (DDApplication) this.getApplication();
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			screenWidth = d.getWidth();
			screenHeight = d.getHeight();
			// The popup is built around the bankNames list object, and loadBankList later appends
			// names to that same list.
			this.initBankPopup();
			this.initNotificationManager();
			// This must run after initNotificationManager, which looks up bankImage; before that
			// the field is null.
			this.loadBankImage(imageUrl);
			if (app != null)
			 this.loadBankList(app.getUid());
		} catch (final Exception ignored) {
		}
	}

	private void initNotificationManager() {
		this.userNameEdit = (EditText) this.findViewById(R.id.username);
		// The real name is shown but cannot be focused or edited.
		userNameEdit.setFocusable(false);
		userNameEdit.setEnabled(false);
		this.idCardEdit = (EditText) this.findViewById(R.id.User_Id_card);
		this.bankNameText = (TextView) this.findViewById(R.id.back_name);
		this.bankNumberEdit = (EditText) this.findViewById(R.id.bank_number);
		this.bankImage = (NetworkImageView) this.findViewById(R.id.bank_image);
		this.moneyEdit = (EditText) this.findViewById(R.id.application_money);
		moneyEdit.setHint(getResources().getString(R.string.money_large) + " ");
		this.backButton = (ImageView) this.findViewById(R.id.back);
		this.bankLayout = (RelativeLayout) this.findViewById(R.id.bank_layout);
		this.submitButton = (Button) this.findViewById(R.id.submit_bt);
		this.backButton.setOnClickListener(withdrawClickListener);
		this.submitButton.setOnClickListener(withdrawClickListener);
		this.userNameEdit.setText(this.userName);
		// The ID card and bank card numbers are shown only in masked form; the full values stay in
		// the fields read from the extras.
		this.idCardEdit.setText(SensitiveInfoMasker
				.maskIdCard(this.idCardNumber));
		this.bankNameText.setText(this.openingBank);
		this.bankNumberEdit.setText(SensitiveInfoMasker
				.maskBankCard(this.bankCardNumber));
	}

	private void showBankPopup() {
		if (!this.bankPopup.isShowing()) {
			this.bankPopup.setAnimationStyle(R.style.PopupAnimation);
			this.bankPopup.showAtLocation(
					(View) this.findViewById(R.id.bank_layout), Gravity.BOTTOM, 0, 0);
		}
	}
	
	DebouncedClickListener withdrawClickListener = new DebouncedClickListener() {
		private TextView passHintText,moneyText,confirmButton,cancelButton;

		@Override
				public void onDebouncedClick(View v) {
					switch (v.getId()) {
					case R.id.back:// 返回
				if(withdrawalDone){
						Application_Withdrawal.this.finishWithResult();
				}else {
						Application_Withdrawal.this.exit();
				}
						break;
					case R.id.submit_bt:// 提现申请
						try {
							amount = moneyEdit.getText().toString();
							if (StringUtils.isEmpty(amount)) {
								Application_Withdrawal.this.showToast(R.string.withdrawal_money);
							} else {
								// Zero, such as "0" or "0.00", shows the zero hint. An amount
								// above the balance, such as 150.5 against "100", shows the
								// too-large hint. Text that is not a number, or a null balance,
								// makes parseDouble throw, and the catch below shows the same
								// toast as an empty amount.
								if (Double.parseDouble(amount) == 0) {
									ToastUtil.show(Application_Withdrawal.this, R.string.withdrawal_hint_zero);
								} else if (Double.parseDouble(amount) > Double
										.parseDouble(usableBalance)) {
									ToastUtil.show(Application_Withdrawal.this, R.string.withdrawal_hint_large);
								} else {
									showPasswordDialog();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Application_Withdrawal.this.showToast(R.string.withdrawal_money);
						}
						break;
				}
			}
				
			private void showPasswordDialog() {
				final View dialogView = LayoutInflater.from(Application_Withdrawal.this).inflate(
						R.layout.password_dialog, null);
				passHintText = (TextView) dialogView.findViewById(R.id.pass_hint);
				moneyText = (TextView) dialogView.findViewById(R.id.application_money_text);
				confirmButton = (TextView) dialogView.findViewById(R.id.conner_sure);
				cancelButton = (TextView) dialogView.findViewById(R.id.conner_cancel);
				passHintText = (TextView) dialogView.findViewById(R.id.pass_hint);
				passwordView = (GridPasswordView) dialogView.findViewById(R.id.gpv_normal);
				passwordView.setInputOver(Application_Withdrawal.this);
				passHintText.setText(R.string.input_withdrawal_money);
				// Only the displayed figure is formatted, so "12.5" appears as 12.50.
				moneyText.setText(formatAmount(Double.parseDouble(amount)) + getResources().getString(R.string.money));
				passwordDialog = new AlertDialog.Builder(Application_Withdrawal.this).create();
				// Unlike the update dialog, this one closes on an outside touch without sending
				// anything.
				passwordDialog.setCanceledOnTouchOutside(true);
				passwordDialog.show();
				WindowManager.LayoutParams params = passwordDialog.getWindow().getAttributes();
				// On a 1080×1920 screen, the window becomes 810 wide and 600 high.
				params.height = (int) (screenHeight / 3.2);
				params.width = (int) (screenWidth * 0.75);
				passwordDialog.getWindow().setAttributes(params);
				passwordDialog.getWindow().setContentView(dialogView);
				// An AlertDialog blocks the soft keyboard with this flag when it is created
				// without editable views. Clearing it lets the grid password view, added
				// afterwards, receive IME input.
				passwordDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (passwordChecking) {
							return;
						}
						passwordChecking = true;
						inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						// Sends the last text reported through onText.
						checkPassword(app.getUid(), "2", payPassword);
						// The loading indicator is dismissed by either callback of the audit
						// request.
						showLoading();
					}
				});
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						passwordDialog.dismiss();
						inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
				});
			}
	};

	// 设置结果并关闭页面
	private void finishWithResult() {
		Intent intent = new Intent();
		// The result is set before exit so the caller receives RESULT_OK when this screen closes.
		this.setResult(RESULT_OK, intent);// 完成并发送信息:RESULT_OK
		this.exit();
	}

	/** 加载银行图片 */
	private void loadBankImage(String url) {
		// A new loader is made for each call, but it uses the shared cache from
		// ImageCacheProvider.
		final ImageLoader imageLoader = new ImageLoader(this.requestQueue,
				ImageCacheProvider.getImageCache());
		this.bankImage.setImageUrl(url, imageLoader);
	}
	
	private void initBankPopup() {
		this.bankPopup = new JobPickerPopup(this, this.bankNames);
		this.bankPopup
				.setOnJobSelectedListener(new JobPickerPopup.OnJobSelectedListener() {
					
					@Override
					public void onJobSelected(int position) {
						// The position indexes bankList directly, which relies on bankNames having
						// been filled from bankList in the same order.
						final ProtocolBank.bankList jobName = bankList.get(position);
						selectedBankName = jobName.getBankName();
						final String url = jobName.getBankIcon();
						bankNameText.setText(selectedBankName);
						Application_Withdrawal.this
								.loadBankImage(Application_Withdrawal.this.bankImagePath
										+ url);
					}
				});
		// Called once in onCreate, before the bank list has been fetched.
		this.bankPopup.reload();
	}
	
	/**
	 * 加载银行列表
	 */
	private void loadBankList(String userId) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		this.bankListRequest = new ProtocolRequest<ProtocolBank>(
				this,
				"https://c.service.example/bankData/list.modi",
				params,
				ProtocolBank.class,
				new Response.Listener<ProtocolBank>() {
					@Override
					public void onResponse(ProtocolBank response) {
						Application_Withdrawal.this.dismissLoading();
						if (response != null) {
							if (response.getResultCode().equals("1")) {
								Application_Withdrawal.this.bankImagePath = response.getImagePath();
								// An empty list leaves the previous bank list and names unchanged.
								if (response.getBankDataList().size() > 0) {
									Application_Withdrawal.this.bankList = response.getBankDataList();
									for (int i = 0; i < Application_Withdrawal.this.bankList
											.size(); i++) {
										// loadBankList is called once, from onCreate, so names are
										// appended a single time.
										Application_Withdrawal.this.bankNames.add(Application_Withdrawal.this.bankList
												.get(i).getBankName());
									}
									if (Application_Withdrawal.this.pendingBankPopup
											&& Application_Withdrawal.this.bankNames
													.size() > 0) {
										Application_Withdrawal.this.showBankPopup();
									}
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Application_Withdrawal.this.dismissLoading();

					}
				});
		this.requestQueue.add(this.bankListRequest);
	}

	/**
	 * 格式化金额，保留两位小数
	 */
	public String formatAmount(double amount) {
		// "##0.00" always shows two decimals and at least one integer digit: 5 becomes "5.00", 0.5
		// becomes "0.50", and 1234.567 becomes "1234.57".
		DecimalFormat df = new DecimalFormat("##0.00");
		return df.format(amount);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("Application_Withdrawal");
		PageTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd("Application_Withdrawal");
		PageTracker.onPause(this);
	}

	@Override
	public void onText(String text) {
		// Callback from the grid password view, registered with setInputOver; it keeps only the
		// latest text.
		this.payPassword = text;
	}

	/**
	 * 校验支付密码
	 */
	private void checkPassword(final String userId, final String type,
			final String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("type", type);
		params.put("password", password);
		this.auditPasswordRequest = new ProtocolRequest<ProtocolResultMsg>(this,
				"https://c.service.example/user/auditPassword.modi", params, ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {
					@Override
					public void onResponse(ProtocolResultMsg response) {
						Application_Withdrawal.this.dismissLoading();
						passwordChecking = false;
						if (response != null) {
							// 支付密码验证成功
							if (response.getResultCode().equals("1")) {
								passwordDialog.dismiss();
								withdraw(userId, amount, password);
							} else {
								// 支付密码有误
								remainingAttempts--;
								passwordView.clearPassword();
								if (remainingAttempts == 0) {
									passwordDialog.dismiss();
									Application_Withdrawal.this.exit();
								} else {
									ToastUtil.showText(Application_Withdrawal.this,
											getResources().getString(R.string.withdrawal_pass_error)
											+ remainingAttempts
											+ getResources().getString(R.string.withdrawal_num));
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error, Application_Withdrawal.this);
						if (errormsg != null) {  
								// 服务端错误提示
								if (errormsg.equals("generic_error")) {
									ToastUtil.show(Application_Withdrawal.this, R.string.network_error);
								}
								if (errormsg.equals("no_internet")) {
									ToastUtil.show(Application_Withdrawal.this, R.string.unnetwork_connection);
								}
								if (errormsg.equals("generic_server_down")) {
									ToastUtil.show(Application_Withdrawal.this, R.string.network_slow);
								}
						 }
						// Network errors do not use up an attempt; clearing the guard lets the
						// user confirm again.
						passwordChecking = false;
						Application_Withdrawal.this.dismissLoading();
					}
				});
		this.requestQueue.add(this.auditPasswordRequest);
	}

	/**
	 * 提现申请发送数据
	 */
	private void withdraw(String userId, String optitionIds, String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("amount", optitionIds);
		params.put("password", password);
		this.cashRequest = new ProtocolRequest<ProtocolResultMsg>(this,
				"https://c.service.example/cash/getCash.modi", params, ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {
					@Override
					public void onResponse(ProtocolResultMsg response) {
						Application_Withdrawal.this.dismissLoading();
						if (response != null) {
							// The server's message is shown whether the withdrawal succeeded or
							// failed.
							ToastUtil.showText(Application_Withdrawal.this,response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								passwordDialog.dismiss();
								// The flag is set before finishWithResult so that any later back
								// handling also reports success.
								withdrawalDone = true;
								Application_Withdrawal.this.finishWithResult();
							} 
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error, Application_Withdrawal.this);
						if (errormsg != null) {  
								// 服务端错误提示
								if (errormsg.equals("generic_error")) {
									ToastUtil.show(Application_Withdrawal.this, R.string.network_error);
								}
								if (errormsg.equals("no_internet")) {
									ToastUtil.show(Application_Withdrawal.this, R.string.unnetwork_connection);
								}
								if (errormsg.equals("generic_server_down")) {
									ToastUtil.show(Application_Withdrawal.this, R.string.network_slow);
								}
						 }
						// On a network error, the password dialog has already been dismissed by
						// the audit success, so the user stays on the form.
						Application_Withdrawal.this.dismissLoading();
					}
				});
		this.requestQueue.add(this.cashRequest);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending requests are cancelled so their callbacks never touch views of the destroyed
		// activity; the queue is stopped afterwards.
		if (auditPasswordRequest != null) {
			auditPasswordRequest.cancel();
		}
		if (bankListRequest != null) {
			bankListRequest.cancel();
		}
		if (cashRequest != null) {
			cashRequest.cancel();
		}
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}
}
