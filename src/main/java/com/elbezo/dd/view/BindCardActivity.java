/*
 * Collects a cardholder's name, ID number, bank and card number, checks them, then binds the card
 * through a chain of Volley requests. On submit the fields are validated, then the server is asked
 * about the withdrawal password. Result code "2" opens a dialog where a password is typed twice
 * before binding; any other code binds straight away with an empty password. A separate list
 * request fills the bank picker, and picking a bank sets both its name and its icon. A successful
 * bind opens the next withdrawal screen with request code 12, and an OK result from it closes this
 * screen with OK as well.
 */
package com.elbezo.dd.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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

import com.analytics.tracking.PageTracker;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.common.SensitiveInfoMasker;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.helper.IdCardValidator;
import com.elbezo.dd.gridedittext.imebugfixer.ImeDelBugFixedEditText;
import com.elbezo.dd.gridedittext.layout.GridPasswordView;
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

public class BindCardActivity extends BaseActivity implements ImeDelBugFixedEditText.TextCallback {
    /**
     * Set to the most recently created instance in onCreate, so this activity can be reached
     * statically.
     */
    public static BindCardActivity instance = null;
    private RelativeLayout bankLayout;
    private TextView bankNameText;
    private NetworkImageView bankImage;
    private ImageView backButton;
    private Button submitButton;
    private ImageView nextNicknameArrow;
    private ImageView nextCardArrow;

    /**
     * Read once in onCreate and used only to size the password dialog.
     */
    private int screenWidth;
    private int screenHeight;

    private EditText nameEdit;
    private EditText idCardEdit;
    private EditText bankNumEdit;

    /**
     * Captured on submit and read again later by checkCashPassword and onText when the bind
     * request is sent, so they must stay unchanged between the click and the password dialog.
     */
    private String name;
    private String idCard;
    private String bankNum;
    private String bankName;

    private RequestQueue requestQueue;

    private JobPickerPopup bankPopup;
    private ProtocolBank.bankList selectedBank;

    private InputMethodManager inputMethodManager;

    private GridPasswordView passwordView;
    private TextView passwordHint;

    private ProtocolRequest<ProtocolResultMsg> pendingRequest;
    private ProtocolRequest bankListRequest;
    private ProtocolRequest bindBankRequest;
    private ProtocolRequest<ProtocolResultMsg> cashPwdRequest;

    private String realName;
    /**
     * The "ORbind" extra. "true" selects the prefilled rebind mode; any other value leaves the
     * fields empty and editable.
     */
    private String bindFlag;

    private Bundle extras;
    private String userName;
    private String userIdCode;
    private String openingBank;
    private String bankCardNumber;
    private String imageUrl;

    private DDApplication app;
    private String imagePath;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_bank_card);
        instance = this;

        WindowManager wm = this.getWindowManager();
        Display mDisplay = wm.getDefaultDisplay();
        try {
            // If there are no extras, the getString calls throw and the exception is swallowed.
            // bindFlag then stays null, and its later equals calls throw inside their own try
            // blocks.
            extras = getIntent().getExtras();
            bindFlag = extras.getString("ORbind");
            realName = extras.getString("realname");
            usableReceipts = extras.getString("usableReceipts");
            if (bindFlag.equals("true")) {
                userName = extras.getString("userName");
                userIdCode = extras.getString("userIdcode");
                openingBank = extras.getString("openingBank");
                bankCardNumber = extras.getString("bankCardnumber");
                imageUrl = extras.getString("imageurl");
            }
        } catch (Exception e) {
        }
        // Raw pixel size from the deprecated getters, for example 1080 by 1920.
        screenWidth = mDisplay.getWidth();
        screenHeight = mDisplay.getHeight();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        requestQueue = Volley.newRequestQueue(this);
        app = ((DDApplication) getApplication());
        // The bank name text view is only touched when a bank is picked, which happens after
        // initNotificationManager has bound the views.
        initBankPopup();
        initNotificationManager();
    }

    private void initNotificationManager() {
        nameEdit = (EditText) findViewById(R.id.bank_name);
        InputLimiter.limit(this, nameEdit, 8, "");
        idCardEdit = (EditText) findViewById(R.id.Id_card);
        bankNumEdit = (EditText) findViewById(R.id.back_num);
        nextNicknameArrow = (ImageView) findViewById(R.id.next_nickname);
        nextCardArrow = (ImageView) findViewById(R.id.next_card);
        bankNameText = (TextView) findViewById(R.id.bank_card_name);
        bankImage = (NetworkImageView) findViewById(R.id.bank_image);
        backButton = (ImageView) findViewById(R.id.back);
        bankLayout = (RelativeLayout) findViewById(R.id.bank_layout);
        submitButton = (Button) findViewById(R.id.submit_bt);

        try {
            // A realName other than "2" or empty is shown read-only. "2" or an empty value leaves
            // the name field editable.
            if (!"2".equals(realName) && !"".equals(realName)) {
                nameEdit.setText(realName);
                nameEdit.setFocusable(false);
                nameEdit.setEnabled(false);
            } else {
                nameEdit.setEnabled(true);
            }
            // In rebind mode the name and ID fields are locked and the ID is shown masked. The
            // card number stays masked until the user presses delete.
            if (bindFlag.equals("true")) {
                cardNumberLocked = true;
                nextCardArrow.setVisibility(View.GONE);
                nextNicknameArrow.setVisibility(View.GONE);
                nameEdit.setFocusable(false);
                nameEdit.setEnabled(false);
                idCardEdit.setFocusable(false);
                idCardEdit.setEnabled(false);
                nameEdit.setText(userName);
                idCardEdit.setText(SensitiveInfoMasker.maskIdCard(userIdCode));
                bankNameText.setTextColor(getResources().getColor(R.color.text_main_color));
                bankNameText.setText(openingBank);
                bankNumEdit.setText(SensitiveInfoMasker.maskBankCard(bankCardNumber));
                loadBankImage(imageUrl);
                EditTextUtil.formatCardNumber(bankNumEdit);
                // Pressing delete while the number is locked wipes the masked text and unlocks it,
                // so a full new number has to be typed. Returning false lets the edit text still
                // handle the key.
                bankNumEdit.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_DEL && cardNumberLocked) {
                            bankNumEdit.setText("");
                            cardNumberLocked = false;
                        }
                        return false;
                    }
                });

            } else {
                // In new-binding mode the ID field is editable and the bank name starts in the
                // auxiliary colour.
                EditTextUtil.formatCardNumber(bankNumEdit);
                bankNameText.setTextColor(getResources().getColor(R.color.text_auxiliary_color));
                nextCardArrow.setVisibility(View.VISIBLE);
                nextNicknameArrow.setVisibility(View.VISIBLE);
                idCardEdit.setFocusable(true);
                idCardEdit.setEnabled(true);
            }
        } catch (Exception e) {
        }
        // The back, bank and submit controls share one debounced listener that dispatches on the
        // view id.
        backButton.setOnClickListener(clickListener);
        bankLayout.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    exit();
                    break;
                case R.id.bank_layout:
                    // Opens the picker only once names have loaded. Otherwise it sets the flag so
                    // that the list response opens the picker, and starts the load.
                    if(bankNames.size()>0){
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        showBankPopup();
                    }else{
                        showBankPopupWhenLoaded = true;
                        showLoading();
                        loadBankList(app.getUid());
                    }

                    break;
                case R.id.submit_bt:
                    name = nameEdit.getText().toString();
                    try {
                        // In rebind mode the real ID comes from the extras, because the field only
                        // shows a masked value.
                        if (bindFlag.equals("true")) {
                            idCard = userIdCode;
                        } else {
                            idCard = idCardEdit.getText().toString();
                        }
                        if (bindFlag.equals("true")) {
                            // While the number is locked, the unmasked number from the extras is
                            // sent. Otherwise the typed text is used with all spaces removed
                            // before the length check.
                            if (cardNumberLocked) {
                                bankNum = bankCardNumber;
                            } else {
                                bankNum = bankNumEdit.getText().toString();
                                bankNum = bankNum.replace(" ", "");
                            }
                        } else {
                            bankNum = bankNumEdit.getText().toString();
                            bankNum = bankNum.replace(" ", "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    bankName = bankNameText.getText().toString();

                    // Checks run in this order and only the first failure is toasted. Name checks
                    // come first, then the ID, then the bank, then the card number.
                    if (StringUtils.isEmpty(name)) {
                        showToast(R.string.name_unnull);
                    } else if (StringUtils.isNotChinese(name)) {
                        showToast(R.string.name_Chinese);
                    } else if (name.length() < 2) {
                        showToast(R.string.name_length);
                    } else if (!StringUtils.hasNoSpecialChars(name)) {
                        showToast(R.string.name_special);
                    } else if (StringUtils.isEmpty(idCard)) {
                        showToast(R.string.id_card_unnull);
                    } else if (idCard.length() < 18) {
                        showToast(R.string.id_card_length);
                    } else if (!IdCardValidator.isValid(idCard)) {
                        ToastUtil.showText(BindCardActivity.this,"请输入合法身份证号");
                    } else if (StringUtils.isEmpty(bankName)) {
                        showToast(R.string.bank_name_unnull);
                    } else if (StringUtils.isEmpty(bankNum)) {
                        showToast(R.string.bank_num_unnull);
                    } else if (bankNum.length() >= 19 && bankNum.length() != 19) {
                        showToast(R.string.bank_num);
                    } else if (bankNum.length() < 19 && bankNum.length() != 16) {
                        showToast(R.string.bank_num);
                    } else {
                        // 提现密码验证
                        showLoading();
                        checkCashPassword(app.getUid());
                    }
                    break;
            }
        }
    };

    private void showBankPopup() {
        // The guard stops a second tap from showing the popup again while it is open.
        if (!bankPopup.isShowing()) {
            bankPopup.setAnimationStyle(R.style.PopupAnimation);
            bankPopup.showAtLocation((View) findViewById(R.id.bank_layout), Gravity.BOTTOM, 0, 0);
        }
    }

    private void loadBankImage(String imageUrl) {
        try {
            // Builds a new ImageLoader on each call, backed by the shared cache from
            // ImageCacheProvider. Any exception is ignored.
            ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
            bankImage.setImageUrl(imageUrl, imageLoader);
        } catch (Exception e) {
        }
    }

    /**
     * Set when the bank row is tapped before the list has arrived, so the list response opens the
     * picker.
     */
    private boolean showBankPopupWhenLoaded = false;

    private void initBankPopup() {
        bankPopup = new JobPickerPopup(this, bankNames);
        bankPopup.setOnJobSelectedListener(new JobPickerPopup.OnJobSelectedListener() {
            @Override
            public void onJobSelected(int i) {
                // The index i is read against bankList. The names were appended in the same order
                // as bankList, so the name shown and the bank chosen match. The icon URL is the
                // server's image path followed by the bank's icon name.
                selectedBank = bankList.get(i);
                bankNameText.setText(selectedBank.getBankName());
                loadBankImage(imagePath + selectedBank.getBankIcon());
            }
        });
        bankPopup.reload();
    }

    /**
     * bankList is replaced by each successful response. bankNames is the list handed to the popup,
     * and loaded names are appended to it.
     */
    private List<ProtocolBank.bankList> bankList = new ArrayList<ProtocolBank.bankList>();
    List<String> bankNames = new ArrayList<String>();

    private void loadBankList(String userId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        bankListRequest = new ProtocolRequest<ProtocolBank>(this,
                "https://api.example/bankData/list.modi", params, ProtocolBank.class,
                new Response.Listener<ProtocolBank>() {
                    @Override
                    public void onResponse(ProtocolBank response) {
                        dismissLoading();
                        if (response != null) {
                            // Only result code "1" with a non-empty list is used. Any other reply
                            // leaves both lists unchanged, and the loading view is dismissed
                            // before the check in every case.
                            if (response.getResultCode().equals("1") && response.getBankDataList().size() > 0) {
                                bankList = response.getBankDataList();
                                imagePath = response.getImagePath();
                                for (int i = 0; i < bankList.size(); i++) {
                                    bankNames.add(bankList.get(i).getBankName());
                                }
                                if (showBankPopupWhenLoaded && bankNames.size() > 0) {
                                    // Hides the keyboard first so that the popup anchored at the
                                    // bottom is not covered.
                                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                    showBankPopup();
                                }
                            }
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                    }
                });
        requestQueue.add(bankListRequest);
    }

    /**
     * Becomes true only in rebind mode, and goes back to false after the first delete key press in
     * the card field.
     */
    private boolean cardNumberLocked = false;

    /**
     * Taken from the extras and forwarded unchanged to the next screen.
     */
    private String usableReceipts;

    // 提现绑定银行卡
    private void bindBankCard(String userId, final String cardUsername, final String openingBank,
                              final String userIdcode, final String bankCardnumber, String cashPwd) {

        // cashPwd is empty when checkCashPassword skipped the dialog, and is the confirmed
        // password when it came from onText.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("cardUsername", cardUsername);
        params.put("openingBank", openingBank);
        params.put("userIdcode", userIdcode);
        params.put("bankCardnumber", bankCardnumber);
        params.put("cashPwd", cashPwd);

        bindBankRequest = new ProtocolRequest<ProtocolResultMsg>(this,
                "https://api.example/cash/bindBank.modi", params, ProtocolResultMsg.class,
                new Response.Listener<ProtocolResultMsg>() {
                    @Override
                    public void onResponse(ProtocolResultMsg response) {
                        dismissLoading();
                        if (response != null) {
                            // The server message is toasted for any result code, but only "1"
                            // moves on to the next screen.
                            ToastUtil.showText(BindCardActivity.this, response.getResultMsg());
                            if (response.getResultCode().equals("1")) {
                                dismissLoading();
                                Bundle bundle = new Bundle();
                                bundle.putString("userName", cardUsername);
                                bundle.putString("userIdcode", userIdcode);
                                bundle.putString("openingBank", openingBank);
                                bundle.putString("bankCardnumber", bankCardnumber);
                                bundle.putString("usableReceipts", usableReceipts);
                                // Uses the icon of a newly picked bank if there is one, otherwise
                                // the image URL from the extras.
                                bundle.putString("imageurl", selectedBank != null
                                        ? imagePath + selectedBank.getBankIcon() : imageUrl);
                                // Request code 12 is the one onActivityResult checks before
                                // closing this screen.
                                showActivityForResult(BindCardActivity.this, Application_Withdrawal_two.class,
                                        bundle, 12);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
            }
        });
        requestQueue.add(bindBankRequest);
    }

    Dialog passwordDialog;

    private void showPasswordDialog() {
        Context context = BindCardActivity.this;
        LayoutInflater factory = LayoutInflater.from(context);
        final View textEntryView = factory.inflate(R.layout.application_password_dialog, null);
        passwordView = (GridPasswordView) textEntryView.findViewById(R.id.gpv_normal);
        passwordHint = (TextView) textEntryView.findViewById(R.id.pass_hint);
        passwordHint.setText(R.string.set_withdrawal_money);
        // Resets the step count so that each dialog starts at the first entry.
        passwordStepCount = 0;
        // When the grid is filled, this activity receives the entry through onText.
        passwordView.setInputOver(this);
        passwordDialog = new AlertDialog.Builder(context).create();
        passwordDialog.setCanceledOnTouchOutside(true);
        passwordDialog.show();
        WindowManager.LayoutParams p = passwordDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // For a 1920 by 1080 screen this gives a height of 1920 / 4.1, truncated to 468, and a
        // width of 1080 × 0.75 = 810.
        p.height = (int) (screenHeight / 4.1); // 高度设置为屏幕的1/4.1
        p.width = (int) (screenWidth * 0.75); // 宽度设置为屏幕的0.75
        passwordDialog.getWindow().setAttributes(p); // 设置生效
        passwordDialog.getWindow().setContentView(textEntryView);
        // Clearing this flag lets the dialog's window bring up the soft keyboard for the password
        // grid.
        passwordDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private String firstPassword;

    @Override
    public void onText(String result) {
        try {
            // Step 0 takes the first entry and moves to step 1, and the hint changes to ask for
            // the password again.
            if (passwordStepCount != 1) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                passwordView.clearPassword();
                passwordStepCount++;
                firstPassword = result;
                passwordHint.setText(R.string.please_enter_withdrawal_password);
            } else {
                if (firstPassword.equals(result)) {
                    passwordDialog.dismiss();
                    // Binds with the fields captured on submit and the confirmed password.
                    // showLoading runs after the request is queued, while the response is still
                    // pending.
                    bindBankCard(app.getUid(), name, bankName, idCard, bankNum,
                            firstPassword);
                    showLoading();
                } else {
                    passwordView.clearPassword();
                    ToastUtil.showResource(this, R.string.password_unconsistent);
                    // On a mismatch the step goes back to 0, so the next entry is treated as a new
                    // first password.
                    passwordStepCount = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 0 means the dialog waits for the first entry, and 1 means it waits for the confirmation.
     */
    private int passwordStepCount = 0;

    // 验证提现密码
    private void checkCashPassword(String userId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);

        cashPwdRequest = new ProtocolRequest<ProtocolResultMsg>(this,
                "https://api.example/userReward/isCashPwd.modi", params,
                ProtocolResultMsg.class,
                new Response.Listener<ProtocolResultMsg>() {
                    @Override
                    public void onResponse(ProtocolResultMsg response) {
                        dismissLoading();
                        if (response != null) {
                            ToastUtil.showText(BindCardActivity.this, response.getResultMsg());
                            // Code "2" opens the password dialog, and binding then continues from
                            // onText. Any other code binds at once with an empty password.
                            if (response.getResultCode().equals("2")) {
                                showPasswordDialog();
                            } else {
                                bindBankCard(app.getUid(), name, bankName, idCard, bankNum, "");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is mapped to a key. Only these three keys produce a toast, and any
                // other error is dismissed silently.
                String errormsg = ErrorMessages.getErrorMessage(error, BindCardActivity.this);
                if (errormsg.equals("generic_error")) {
                    ToastUtil.showResource(BindCardActivity.this, R.string.network_error);
                }
                if (errormsg.equals("no_internet"))
                    ToastUtil.showResource(BindCardActivity.this, R.string.unnetwork_connection);
                if (errormsg.equals("generic_server_down"))
                    ToastUtil.showResource(BindCardActivity.this, R.string.network_slow);
                dismissLoading();
            }

        });
        requestQueue.add(cashPwdRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 12 is handled. It passes OK up to this screen's caller and
        // then exits.
        switch (resultCode) {
            case RESULT_OK: // 结束本页面
                if (requestCode == 12) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    exit();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page timing here, which onPause ends with the same page name.
        PageTracker.startPage("BindBankCardActivity");
        PageTracker.resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard so that it does not stay open once the activity is paused.
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        PageTracker.endPage("BindBankCardActivity");
        PageTracker.pause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the outstanding requests stops Volley from delivering their callbacks after
        // destruction. Those callbacks would otherwise dismiss loading, show toasts or open
        // dialogs on a finished activity.
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
        if (bankListRequest != null) {
            bankListRequest.cancel();
        }
        if (bindBankRequest != null) {
            bindBankRequest.cancel();
        }
        if (cashPwdRequest != null) {
            cashPwdRequest.cancel();
        }
    }
}
