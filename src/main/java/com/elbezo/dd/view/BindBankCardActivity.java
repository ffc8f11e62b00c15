/*
 * Screen that binds a bank card to the user. The "ORbind" intent extra chooses the mode. With
 * "true", the name, ID and card number arrive prefilled and masked and are locked. With any other
 * value, the user types them in. Tapping the bank row loads the bank list from the server on first
 * use, then picks a bank from a popup. Submit validates the fields, then asks the server whether a
 * withdrawal password is needed. Result "2" opens a two-entry password dialog before bindBank is
 * called. Any other result binds at once with an empty password. Every request field is cancelled
 * in onDestroy.
 */
package com.elbezo.dd.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.analytics.agent.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.common.SensitiveInfoMasker;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.gridedittext.imebugfixer.ImeDelBugFixedEditText;
import com.elbezo.dd.gridedittext.layout.GridPasswordView;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.helper.IdCardValidator;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolBank;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.EditTextUtil;
import com.elbezo.dd.view.components.ImageCacheProvider;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;
import com.elbezo.dd.widget.InputLimiter;
import com.elbezo.dd.widget.JobPickerPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定银行卡意向
 */
public class BindBankCardActivity extends BaseActivity implements ImeDelBugFixedEditText.TextCallback{
	private EditText nameEdit,idCardEdit,cardNumberEdit;
	private Button submitButton;
	private RelativeLayout bankLayout;
	private NetworkImageView bankImage;
	private TextView bankNameText;
	private ImageView nextNicknameIcon,nextCardIcon;
	private JobPickerPopup bankListPopup;
	private ImageView backIcon;
	private RequestQueue mRequestQueue;
	private DDApplication app;
	/**
	 * Replaced by the server list on a successful fetch; popup positions index into it.
	 */
	private List<ProtocolBank.bankList> bankList=new ArrayList<ProtocolBank.bankList>();
	/**
	 * The same instance is handed to the popup in initBankPopup, and fetched names are appended to
	 * it rather than replacing it.
	 */
	List<String> bankNames=new ArrayList<String>();
	private InputMethodManager inputMethodManager;
	/**
	 * Bank chosen in the popup; its fields fill the label and icon.
	 */
	private ProtocolBank.bankList selectedBank;
	private String imagePath;
	/**
	 * Set when the bank row is tapped before the list has loaded, so the response opens the popup
	 * itself.
	 */
	private boolean showBankListPending = false;
	private String name,idCard,bankName,cardNum;
	private int screenHeight;
	private int screenWidth;
	/**
	 * Prefilled values from the intent, used only when bindFlag is "true". The unmasked idCode and
	 * cardNumber are what get submitted.
	 */
	private String bindFlag,accountName,idCode,openingBank,cardNumber,imageUrl;
	private ProtocolRequest<ProtocolResultMsg> pendingRequest;
	private ProtocolRequest bankListRequest;
	private ProtocolRequest bindBankRequest;
	private ProtocolRequest<ProtocolResultMsg> isCashPwdRequest;
	private String realName;
	private GridPasswordView passwordView;
	private String password;
	/**
	 * 0 while the first password entry is expected, 1 while the confirmation is expected.
	 */
	private int passwordStep = 0;
	private TextView passwordHint;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_bank_card);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		inputMethodManager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// A missing extras bundle throws here and the exception is swallowed. bindFlag then stays
		// null, and the later bindFlag.equals calls throw inside their own try blocks.
		try {
			Intent intentBind=getIntent();
			Bundle extraBind = intentBind.getExtras();
			bindFlag=extraBind.getString("ORbind");
			realName=extraBind.getString("realname");
			if (bindFlag.equals("true")) {
				accountName = extraBind.getString("userName");
				idCode = extraBind.getString("userIdcode");
				openingBank = extraBind.getString("openingBank");
				cardNumber = extraBind.getString("bankCardnumber");
				imageUrl = extraBind.getString("imageurl");
			}
		} catch (Exception e) {
		}
		// The screen size is kept only to size the password dialog.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		mRequestQueue = Volley.newRequestQueue(this);
		app = (DDApplication) getApplication();
		// The popup is built before the views are looked up. This works because its selection
		// listener only touches bankNameText after the user picks an item.
		initBankPopup();
		initNotificationManager();
	}
	
	private void initNotificationManager() {
		nameEdit=(EditText) findViewById(R.id.bank_name);
		InputLimiter.limit(this, nameEdit, 20, "");
		idCardEdit=(EditText) findViewById(R.id.Id_card);
		cardNumberEdit=(EditText) findViewById(R.id.back_num);
		nextNicknameIcon = (ImageView) findViewById(R.id.next_nickname);
		nextCardIcon = (ImageView) findViewById(R.id.next_card);
		bankNameText = (TextView) findViewById(R.id.bank_card_name);
		bankImage = (NetworkImageView) findViewById(R.id.bank_image);
		backIcon = (ImageView) findViewById(R.id.back);
		bankLayout = (RelativeLayout) findViewById(R.id.bank_layout);
		submitButton = (Button) findViewById(R.id.submit_bt);
		try {
			// A realName of "2" or "" leaves the name editable. Any other value, including null,
			// is shown and locked.
			if ("2".equals(realName) || "".equals(realName)) {
				nameEdit.setEnabled(true);
			}else {
				nameEdit.setText(realName);
				nameEdit.setFocusable(false);
				nameEdit.setEnabled(false);
			}
			// Bound mode shows masked ID and card values. cardNumberLocked tells submit to send
			// the unmasked cardNumber extra instead of the field text.
			if (bindFlag.equals("true")) {
				cardNumberLocked = true;
				nextCardIcon.setVisibility(View.GONE);
				nextNicknameIcon.setVisibility(View.GONE);
				nameEdit.setFocusable(false);
				nameEdit.setEnabled(false);
				idCardEdit.setFocusable(false);
				idCardEdit.setEnabled(false);
				nameEdit.setText(accountName);
				idCardEdit.setText(SensitiveInfoMasker.maskIdCard(idCode));
				bankNameText.setTextColor(getResources().getColor(R.color.text_main_color));
				bankNameText.setText(openingBank);
				cardNumberEdit.setText(SensitiveInfoMasker.maskBankCard(cardNumber));
                loadBankImage(imageUrl);
                EditTextUtil.formatCardNumber(cardNumberEdit);
                cardNumberEdit.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// 按删除键时清空已掩码的卡号，改为手动输入
						if (keyCode == KeyEvent.KEYCODE_DEL && cardNumberLocked) {
							cardNumberEdit.setText("");
							cardNumberLocked = false;
						}
						return false;
					}
				});
			}else {
				// Unbound mode keeps the ID field and both chevron icons active for manual entry.
				EditTextUtil.formatCardNumber(cardNumberEdit);
				bankNameText.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
				nextCardIcon.setVisibility(View.VISIBLE); 
				nextNicknameIcon.setVisibility(View.VISIBLE);
				idCardEdit.setFocusable(true);
				idCardEdit.setEnabled(true);
			}
		} catch (Exception e) {
		}
		backIcon.setOnClickListener(clickListener);
		bankLayout.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
	}
	
	DebouncedClickListener clickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				exit();
				break;
			case R.id.bank_layout:
				// The first tap triggers the fetch. Later taps reuse the names already loaded.
				if (bankNames.size() > 0) {
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					showBankPopup();
                } else {
                	showBankListPending = true;
                	showLoading();
                	requestBankList(app.getUid());
                }
				break;
			case R.id.submit_bt:
				name=nameEdit.getText().toString();
				try {
					// In bound mode the ID always comes from the unmasked idCode extra, never from
					// the masked text.
					if (bindFlag.equals("true")) {
						idCard=idCode;
					}else {
						idCard=idCardEdit.getText().toString();
					}
					if (bindFlag.equals("true")) {
						if (cardNumberLocked) {
							cardNum=cardNumber;
						}else {
							cardNum=cardNumberEdit.getText().toString();
							cardNum=cardNum.replace(" ","");// 去掉银行卡号中的空格
						}
					}else {
						cardNum = cardNumberEdit.getText().toString();
						cardNum = cardNum.replace(" ", "");// 去掉银行卡号中的空格
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The bank name is read from the label text, so it is whatever the label shows:
				// the prefilled openingBank or the last popup choice.
				bankName=bankNameText.getText().toString();
				// Checks run in order. Only the first failing check shows its toast, and no
				// request is sent.
				if (StringUtils.isEmpty(name)) {
					showToast(R.string.name_unnull);
				}else if (StringUtils.isNotChinese(name)) {
					showToast(R.string.name_Chinese);
				}else if (name.length()<2) {
					showToast(R.string.name_length);
				}else if (!StringUtils.hasNoSpecialChars(name)) {
					showToast(R.string.name_special);
				}else if (StringUtils.isEmpty(idCard)) {
					showToast(R.string.id_card_unnull);
				}else if (idCard.length()<18) {
					showToast(R.string.id_card_length);
				}else if (!IdCardValidator.isValid(idCard)) {
					ToastUtil.showText(BindBankCardActivity.this, "请输入合法身份证号");
				}else if (StringUtils.isEmpty(bankName)) {
					showToast(R.string.bank_name_unnull);
				}else if (StringUtils.isEmpty(cardNum)) {
					showToast(R.string.bank_num_unnull);
				}else if (cardNum.length() >= 19 ? cardNum.length() != 19 : cardNum.length() != 16) {
					// 卡号只能是16位或19位
					showToast(R.string.bank_num);
				}else {
					showLoading();
					// The loading dialog stays up until the isCashPwd response arrives.
					checkCashPassword(app.getUid());
				}
				break;
			}
		}
	};
	
	private void showBankPopup() {
		// Shown only if it is not already open, slid in at the bottom over the bank row.
		if (!bankListPopup.isShowing()) {
            bankListPopup.setAnimationStyle(R.style.PopupAnimation);
            bankListPopup.showAtLocation((View) findViewById(R.id.bank_layout), Gravity.BOTTOM, 0, 0);
        }
	}
	
	private void loadBankImage(String imagePath) {
        try {
        	// A new ImageLoader is created on each call, backed by the shared cache from
        	// ImageCacheProvider.
        	ImageLoader mImageLoader = new ImageLoader(mRequestQueue, ImageCacheProvider.getImageCache());
            bankImage.setImageUrl(imagePath, mImageLoader);
        } catch (Exception e) {
        }
	}
	
	private void initBankPopup() {
		bankListPopup = new JobPickerPopup(this, bankNames);
		bankListPopup.setOnJobSelectedListener(new JobPickerPopup.OnJobSelectedListener() {
			@Override
			public void onJobSelected(int position) {
				selectedBank = bankList.get(position);
				bankNameText.setText(selectedBank.getBankName());
				// The icon URL is the server's imagePath prefix joined with the bank's icon path.
				loadBankImage(imagePath +selectedBank.getBankIcon());
			}
		});
		bankListPopup.reload();
	}
	
	private void requestBankList(String userId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		bankListRequest = new ProtocolRequest<ProtocolBank>(
				this,"https://api.example/bankData/list.modi", params,
				ProtocolBank.class, new Response.Listener<ProtocolBank>() {

					@Override
					public void onResponse(ProtocolBank response) {
						dismissLoading();
						if (response == null) {
							return;
						}
						// The list is taken only for result "1" with at least one bank. Other
						// results just hide the loading dialog.
						if (response.getResultCode().equals("1")) {
							if (response.getBankDataList().size()>0) {
								bankList=response.getBankDataList();
								imagePath=response.getImagePath();
								// Names are appended in server order, so popup position i maps to
								// bankList index i.
								for (int i = 0; i < bankList.size(); i++) {
									bankNames.add(bankList.get(i).getBankName());
								}
								if (showBankListPending && bankNames.size() > 0) {
									inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
									showBankPopup();
								}
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {
						dismissLoading();
					}
				});
		mRequestQueue.add(bankListRequest);
	}
	
	private void bindBankCard(String userId,String cardUserName,String openingBank,String userIdcode,String bankCardnumber,String cashPwd) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("cardUsername", cardUserName);
		params.put("openingBank", openingBank);
		params.put("userIdcode", userIdcode);
		params.put("bankCardnumber", bankCardnumber);
		params.put("cashPwd", cashPwd);
		bindBankRequest = new ProtocolRequest<ProtocolResultMsg>(this,
				"https://api.example/cash/bindBank.modi", params,ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {
					@Override
					public void onResponse(ProtocolResultMsg response) {
						dismissLoading();
						if (response != null) {
							ToastUtil.showText(BindBankCardActivity.this, response.getResultMsg());
							// The server message is shown for every response. Only result "1"
							// closes the screen.
							if (response.getResultCode().equals("1")) {
								dismissLoading();
								exit();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						dismissLoading();
					}
				});
		mRequestQueue.add(bindBankRequest);
	}
	Dialog dialog;
	private void showPasswordDialog() {
		View view = LayoutInflater.from(this).inflate(	R.layout.application_password_dialog, null);
		passwordView = (GridPasswordView) view.findViewById(R.id.gpv_normal);
		passwordHint = (TextView) view.findViewById(R.id.pass_hint);
		passwordHint.setText(R.string.set_withdrawal_money);
		passwordStep = 0;
		passwordView.setInputOver(this);
		dialog = new AlertDialog.Builder(this).create();
		// Tapping outside cancels the dialog. passwordStep is reset the next time the dialog
		// opens.
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); 
        // The dialog is sized after show(). On a 1080 by 1920 screen this gives a height of
        // 1920/4.1, truncated to 468, and a width of 1080*0.75 = 810.
        p.height =(int) (screenHeight/4.1); 
        p.width = (int) (screenWidth*0.75);
        dialog.getWindow().setAttributes(p);
		dialog.getWindow().setContentView(view);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the password grid
		// inside the AlertDialog.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
	
	@Override
	public void onText(String psw) {
		// 第一次输入设置提现密码，第二次输入确认
		if (passwordStep != 1) {
			// Entering the first value hides the keyboard, clears the grid for the confirmation
			// and moves passwordStep to 1.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			passwordView.clearPassword();
			passwordStep++;
			password = psw;
			passwordHint.setText(R.string.please_enter_withdrawal_password);
		} else {
			// A match binds the card using the bank label text. A mismatch clears the grid
			// and restarts from the first entry.
			if (password.equals(psw)) {
				dialog.dismiss();
				bindBankCard(app.getUid(), name, bankName, idCard, cardNum, password);
				// The bind request is already queued when the loading dialog appears. Its response
				// listener hides the dialog again.
				showLoading();
			} else {
				passwordView.clearPassword();
				ToastUtil.showRes(this, R.string.password_unconsistent);
				passwordStep = 0;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("BindBankCardActivity");
		PageTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Kept inside the try because getCurrentFocus() can return null, which would throw
			// when the window token is read.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			PageTracker.onPageEnd("BindBankCardActivity");
			PageTracker.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling every outstanding request prevents its callbacks from touching this
		// activity's views after it is destroyed.
		if (pendingRequest != null) {
			pendingRequest.cancel();
		}
		if (bankListRequest != null) {
			bankListRequest.cancel();
		}
		if (bindBankRequest != null) {
			bindBankRequest.cancel();
		}
		if (isCashPwdRequest != null) {
			isCashPwdRequest.cancel();
		}
	}
	/**
	 * True while the card field holds the masked prefilled number. The first delete key press
	 * clears it to false.
	 */
	private boolean cardNumberLocked = false;
	/**
	 * Asks the server whether a withdrawal password must be set before binding.
	 */
	private void checkCashPassword(String userId){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        isCashPwdRequest = new ProtocolRequest<ProtocolResultMsg>(BindBankCardActivity.this,
                "https://api.example/userReward/isCashPwd.modi", params, ProtocolResultMsg.class, new Response.Listener<ProtocolResultMsg>() {
            // Shows the server message. Result "2" opens the password dialog. Any other code binds
            // at once with an empty cashPwd.
            public void handleResponse(ProtocolResultMsg response) {
                dismissLoading();
                if (response == null) {
                    return;
                }
                ToastUtil.showText(BindBankCardActivity.this, response.getResultMsg());
                if (response.getResultCode().equals("2")){
                    showPasswordDialog();
                }else{
                    bindBankCard(app.getUid(), name, bankName, idCard, cardNum, "");
                }
            }
			@Override
			public void onResponse(ProtocolResultMsg response) {
				handleResponse(response);
			}
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                // The error is mapped to a key, and only three keys have a toast. Any other key
                // shows nothing, but the loading dialog is still hidden.
                String errormsg= ErrorMessages.getErrorMessage(e, BindBankCardActivity.this);
				if (errormsg.equals("generic_error")) {
									ToastUtil.showRes(BindBankCardActivity.this,R.string.network_error);//网络错误
								}
				if (errormsg.equals("no_internet")) {
									ToastUtil.showRes(BindBankCardActivity.this,R.string.unnetwork_connection);//无网络连接
								}
				if (errormsg.equals("generic_server_down")) {
									ToastUtil.showRes(BindBankCardActivity.this,R.string.network_slow);//网络慢
								}
                dismissLoading();
            }
        });
        mRequestQueue.add(isCashPwdRequest);
    }
}
