/*
 * Collects a withdrawal amount for the bank card passed in by the caller, checks the user's
 * password with the server, and then sends the cash request. onCreate reads the user and card
 * details from the Intent extras, shows the ID and card numbers masked, and starts loading the
 * bank list. A submit click checks the amount against the usable balance and opens a password
 * dialog; its grid view sends the typed password back through onText. Confirming sends the
 * password audit, and only a result code of "1" leads on to requestCash. A successful cash result
 * closes the screen with RESULT_OK, and three failed audits close it without one.
 */
package com.elbezo.dd.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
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
import com.b.a.b_2;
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
 *
 * @Description: APP申请提现二
 */
public class Application_Withdrawal_two extends BaseActivity implements
        ImeDelBugFixedEditText.TextCallback {
    /**
     * Set in onCreate from getApplication(); it supplies the user id for the bank list, audit and
     * cash requests.
     */
    private DDApplication app;
    /** 姓名 **/
    private EditText nameEdit;
    /** 身份证 **/
    private EditText idCardEdit;
    /** 银行卡号 **/
    private EditText bankNumberEdit;
    /** 申请提现金额 **/
    private EditText moneyEdit;
    // 返回按钮
    private ImageView backButton;
    /** 可选择的申请银行信息列表 **/
    private RelativeLayout bankLayout;
    private String selectedBankName = "";
    /**
     * Replaced by the server's list when that list is non-empty; its order matches bankNames, so a
     * popup position indexes straight into it.
     */
    private List<ProtocolBank.bankList> bankDataList = new ArrayList<ProtocolBank.bankList>();
    /**
     * This same list instance is handed to the popup in initBankPopup and filled later by
     * handleBankList.
     */
    List<String> bankNames = new ArrayList<String>();
    private JobPickerPopup bankListPopup;
    TextView backNameText;
    /**
     * When true, the bank popup opens as soon as a non-empty bank list arrives.
     */
    private boolean showPopupWhenLoaded = false;
    // 传递过来的用户信息
    private String userName;
    private String userIdCard;
    private String openingBank;
    private String bankCardNumber;
    /** 用户银行头像URL **/
    private String bankImageUrl;
    // 输入密码弹框
    private Dialog passwordDialog;
    /** 申请提现密码框 **/
    private GridPasswordView passwordView;
    // 提交按钮
    private Button submitButton;
    private InputMethodManager inputMethodManager;
    // 屏幕宽度
    private int screenWidth;
    // 屏幕高度
    private int screenHeight;
    // 结算密码
    private String password;
    /** 申请提现金额 **/
    private String money;
    /** 可提现金额 **/
    private String usableReceipts;
    /** 剩余密码错误次数 **/
    private int remainingAttempts = 3;
    /**
     * Each request is kept in a field so that onDestroy can cancel any that are still pending.
     */
    private ProtocolRequest auditRequest;
    private ProtocolRequest bankListRequest;
    private ProtocolRequest cashRequest;
    /** 银行图片路径 **/
    private String bankImagePath;
    /** 银行头像 **/
    private NetworkImageView bankImage;
    // 网络请求所用队列
    private RequestQueue requestQueue;

    /**
     * One listener serves both the back button and the submit button and dispatches on the view
     * id; it also builds the password dialog.
     */
    DebouncedClickListener passwordDialogHandler = new DebouncedClickListener() {

        private TextView cancelButton;
        /**
         * 输入密码提示
         */
        private TextView passHintText;
        /**
         * 申请提现金额text
         */
        private TextView moneyText;
        /**
         * 确定按钮
         */
        private TextView sureButton;

        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finishWithResult();
                    break;
                case R.id.submit_bt:
                    try {
                        // Stored in the field because the dialog text and the audit success
                        // callback read the amount later.
                        money = moneyEdit.getText().toString();
                        if (StringUtils.isEmpty(money)) {
                            showToast(R.string.withdrawal_money);
                            break;
                        } else if (Double.parseDouble(money) == 0) {
                            ToastUtil.show(Application_Withdrawal_two.this,
                                    R.string.withdrawal_hint_zero);
                            break;
                        } else if (Double.parseDouble(money) > Double
                                .parseDouble(usableReceipts)) {
                            // For example, usableReceipts "100.00" and an amount of "150" end
                            // here.
                            ToastUtil.show(Application_Withdrawal_two.this,
                                    R.string.withdrawal_hint_large);
                            break;
                        }
                        // Reaching this line means 0 < amount <= usableReceipts.
                        showPasswordDialog();
                    } catch (Exception e) {
                        // Text that does not parse, such as "1.2.3", ends here, and so does a
                        // missing usableReceipts (parseDouble(null) throws NullPointerException);
                        // both reuse the empty-amount toast.
                        e.printStackTrace();
                        showToast(R.string.withdrawal_money);
                    }
                    break;
                default:
                    break;
            }
        }

        // Builds a new dialog on every call and replaces the passwordDialog and passwordView
        // fields, which the audit callback later dismisses and clears.
        private void showPasswordDialog() {
            View inflate = LayoutInflater.from(Application_Withdrawal_two.this)
                    .inflate(R.layout.password_dialog, null);
            passHintText = (TextView) inflate.findViewById(R.id.pass_hint);
            moneyText = (TextView) inflate
                    .findViewById(R.id.application_money_text);
            sureButton = (TextView) inflate.findViewById(R.id.conner_sure);
            cancelButton = (TextView) inflate.findViewById(R.id.conner_cancel);
            passHintText = (TextView) inflate.findViewById(R.id.pass_hint);
            passwordView = (GridPasswordView) inflate
                    .findViewById(R.id.gpv_normal);
            // Registers this activity as the TextCallback, so the grid's text arrives in onText
            // and fills the password field.
            passwordView.setInputOver(Application_Withdrawal_two.this);
            passHintText.setText(R.string.input_withdrawal_money);
            // formatMoney pads to two decimals, so "12.5" is shown as "12.50" followed by the
            // money unit string.
            moneyText.setText(formatMoney(Double.parseDouble(money))
                    + getResources().getString(R.string.money));
            passwordDialog = new AlertDialog.Builder(Application_Withdrawal_two.this)
                    .create();
            passwordDialog.setCanceledOnTouchOutside(true);
            // The dialog is shown first; only then is its window resized and given the inflated
            // layout as its content.
            passwordDialog.show();
            WindowManager.LayoutParams layoutParams = passwordDialog.getWindow()
                    .getAttributes();
            // For example, a 1080x1920 screen gives a dialog 810 pixels wide and 600 pixels high.
            layoutParams.height = (int) (screenHeight / 3.2);
            layoutParams.width = (int) (screenWidth * 0.75);
            passwordDialog.getWindow().setAttributes(layoutParams);
            passwordDialog.getWindow().setContentView(inflate);
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard come up for the grid password
            // input inside the dialog.
            passwordDialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputMethodManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), 0);
                    // Sends whatever text onText last delivered; the loading dialog is opened
                    // after the request is queued, before any response can arrive.
                    requestPasswordAudit(app.getUid(), "2", password);
                    showLoading();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordDialog.dismiss();
                    inputMethodManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), 0);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_withdrawal);
        try {
            // If the Intent has no extras, bundle is null and the exception is swallowed, so every
            // user field stays null.
            Bundle bundle = getIntent().getExtras();
            userName = bundle.getString("userName");
            userIdCard = bundle.getString("userIdcode");
            openingBank = bundle.getString("openingBank");
            bankCardNumber = bundle.getString("bankCardnumber");
            bankImageUrl = bundle.getString("imageurl");
            usableReceipts = bundle.getString("usableReceipts");
        } catch (Exception e) {

        }
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        requestQueue = Volley.newRequestQueue(this);
        app = (DDApplication) this.getApplication();
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Pixel sizes, used only to size the password dialog.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // The popup is built before any request, so the bankNames list it holds already exists
        // when the response fills it.
        this.initBankPopup();
        initViews();
        if (app != null) {
            requestBankList(app.getUid());
        }
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.username);
        // The name is shown but cannot be focused or edited.
        nameEdit.setFocusable(false);
        nameEdit.setEnabled(false);
        idCardEdit = (EditText) findViewById(R.id.User_Id_card);
        backNameText = (TextView) findViewById(R.id.back_name);
        bankNumberEdit = (EditText) findViewById(R.id.bank_number);
        bankImage = (NetworkImageView) findViewById(R.id.bank_image);
        moneyEdit = (EditText) findViewById(R.id.application_money);
        moneyEdit.setHint(getResources().getString(R.string.money_large) + " ");
        backButton = (ImageView) findViewById(R.id.back);
        bankLayout = (RelativeLayout) findViewById(R.id.bank_layout);
        submitButton = (Button) findViewById(R.id.submit_bt);
        backButton.setOnClickListener(passwordDialogHandler);
        submitButton.setOnClickListener(passwordDialogHandler);
        nameEdit.setText(userName);
        // Only the masked forms are displayed; the full ID and card numbers stay in the fields.
        idCardEdit.setText(SensitiveInfoMasker.maskIdCard(userIdCard));
        backNameText.setText(openingBank);
        bankNumberEdit.setText(SensitiveInfoMasker
                .maskBankCard(bankCardNumber));
        // The first image URL comes from the extras as it is, while popup selections prepend
        // bankImagePath from the server.
        loadBankImage(bankImageUrl);
    }

    private void showBankPopup() {
        // The guard keeps a second tap from showing the popup again while it is already open.
        if (!this.bankListPopup.isShowing()) {
            this.bankListPopup.setAnimationStyle(R.style.PopupAnimation);
            this.bankListPopup.showAtLocation(
                    (View) findViewById(R.id.bank_layout), 80, 0, 0);
        }
    }

    /**
     * Reports RESULT_OK with an empty Intent; the back button, the back key and a successful cash
     * request all use it.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        setResult(Activity.RESULT_OK, data);
        exit();
    }

    /**
     * 加载银行头像
     */
    private void loadBankImage(String url) {
        // A new ImageLoader is made on each call, but each one uses the activity's request queue
        // and the shared ImageCacheProvider cache.
        ImageLoader imageLoader = new ImageLoader(
                this.requestQueue, ImageCacheProvider.getImageCache());
        bankImage.setImageUrl(url, imageLoader);

    }

    private void initBankPopup() {
        this.bankListPopup = new JobPickerPopup(this, this.bankNames);
        this.bankListPopup
                .setOnJobSelectedListener(new JobPickerPopup.OnJobSelectedListener() {
                    @Override
                    public void onJobSelected(int position) {
                        // The position is valid for bankDataList because bankNames was built from
                        // it in the same order.
                        ProtocolBank.bankList selectedBank = Application_Withdrawal_two.this.bankDataList
                                .get(position);
                        Application_Withdrawal_two.this.selectedBankName = selectedBank
                                .getBankName();
                        String url = selectedBank.getBankIcon();
                        Application_Withdrawal_two.this.backNameText
                                .setText(Application_Withdrawal_two.this.selectedBankName);
                        loadBankImage(bankImagePath + url);
                    }
                });
        // Reload runs while bankNames is still empty; entries are added later by handleBankList.
        this.bankListPopup.reload();
    }

    private void requestBankList(String userId) {
        Map<String, Object> bodyObject = new HashMap<String, Object>();
        bodyObject.put("userId", userId);
        bankListRequest = new ProtocolRequest<>(
                this,
                "https://api.example/bankData/list.modi",
                bodyObject,
                ProtocolBank.class,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object arg) {
                        handleBankList((ProtocolBank) arg);
                    }

                    public void handleBankList(ProtocolBank response) {
                        // Nothing here called showLoading; dismissLoading does nothing when no
                        // dialog is showing.
                        dismissLoading();
                        if ((response != null)
                                && response.getResultCode().equals("1")) {
                            // The image path prefix is saved even when the list comes back empty.
                            bankImagePath = response.getImagePath();
                            // An empty list leaves the earlier bankDataList and bankNames
                            // unchanged.
                            if (response.getBankDataList().size() > 0) {
                                bankDataList = response.getBankDataList();
                                for (int i = 0; i < bankDataList.size(); i++) {
                                    // Appends to the same list object the popup was built with.
                                    bankNames.add(bankDataList.get(i).getBankName());
                                }
                                if (showPopupWhenLoaded
                                        && bankNames.size() > 0) {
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
     * 将double格式化为指定小数位的String，不足小数位用0补全
     *
     * @param v 要格式化的数字
     * @return 格式化后的字符串
     */
    public String formatMoney(double v) {
        // The pattern gives at least one integer digit, exactly two decimals and no grouping: 5
        // gives "5.00", 0.5 gives "0.50", 1234.567 gives "1234.57".
        DecimalFormat df = new DecimalFormat("##0.00");
        return df.format(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        b_2.a("Application_Withdrawal");
        b_2.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        b_2.b("Application_Withdrawal");
        b_2.a(this);
    }

    @Override
    public void onText(String str) {
        // Called by the password grid and keeps its latest text; the confirm button sends this
        // value.
        password = str;
    }

    private void requestPasswordAudit(String userId, String type,
                                      String password) {
        Map<String, Object> bodyObject = new HashMap<String, Object>();
        bodyObject.put("userId", userId);
        bodyObject.put("type", type);
        bodyObject.put("password", password);
        auditRequest = new ProtocolRequest<>(
                this,
                "https://api.example/user/auditPassword.modi",
                bodyObject,
                ProtocolResultMsg.class,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object arg) {
                        handleAuditResult((ProtocolResultMsg) arg);
                    }

                    public void handleAuditResult(
                            ProtocolResultMsg response) {
                        dismissLoading();
                        // A null response is ignored apart from closing the loading dialog.
                        if (response != null) {
                            if (response.getResultCode().equals("1")) {
                                passwordDialog.dismiss();
                                // Sends the raw amount text typed by the user (for example
                                // "12.5"), not the formatted "12.50" shown in the dialog.
                                requestCash(userId, money, password);
                            } else {
                                // The count starts at 3: the first failure shows 2 in the toast,
                                // the second shows 1, and the third reaches 0 and closes the
                                // screen.
                                remainingAttempts = remainingAttempts - 1;
                                // Clears the grid so the next attempt starts empty.
                                passwordView.clearPassword();
                                if (remainingAttempts == 0) {
                                    passwordDialog.dismiss();
                                    // exit() is used instead of finishWithResult, so no RESULT_OK
                                    // is set.
                                    exit();
                                } else {
                                    ToastUtil
                                            .show(Application_Withdrawal_two.this,
                                                    getResources()
                                                            .getString(
                                                                    R.string.withdrawal_pass_error)
                                                            + remainingAttempts
                                                            + getResources()
                                                            .getString(
                                                                    R.string.withdrawal_num));
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is mapped to a key string; only these three keys show a toast, and any
                // other value shows nothing.
                String errormsg = ErrorMessages
                        .getErrorMessage(error, Application_Withdrawal_two.this);
                if (errormsg != null) {
                    if (errormsg.equals("generic_error")) {
                        ToastUtil.show(Application_Withdrawal_two.this,
                                R.string.network_error);
                    }
                    if (errormsg.equals("no_internet")) {
                        ToastUtil.show(Application_Withdrawal_two.this,
                                R.string.unnetwork_connection);
                    }
                    if (errormsg.equals("generic_server_down")) {
                        ToastUtil.show(Application_Withdrawal_two.this,
                                R.string.network_slow);
                    }
                }
                // The loading dialog is closed on every error path, whether or not a toast was
                // shown.
                dismissLoading();
            }
        });
        requestQueue.add(auditRequest);
    }

    /**
     * 提现请求
     */
    private void requestCash(String userId, String money, String password) {
        Map<String, Object> bodyObject = new HashMap<String, Object>();
        bodyObject.put("userId", userId);
        bodyObject.put("amount", money);
        bodyObject.put("password", password);
        cashRequest = new ProtocolRequest<>(
                this,
                "https://api.example/cash/getCash.modi",
                bodyObject,
                ProtocolResultMsg.class,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object arg) {
                        handleCashResult((ProtocolResultMsg) arg);
                    }

                    public void handleCashResult(
                            ProtocolResultMsg response) {
                        dismissLoading();
                        if (response != null) {
                            // The server's message is shown for both success and failure; only
                            // code "1" closes the dialog and the screen.
                            ToastUtil.show(Application_Withdrawal_two.this,
                                    response.getResultMsg());
                            if (response.getResultCode().equals("1")) {
                                passwordDialog.dismiss();
                                finishWithResult();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errormsg = ErrorMessages
                        .getErrorMessage(error, Application_Withdrawal_two.this);
                if (errormsg != null) {
                    if (errormsg.equals("generic_error")) {
                        ToastUtil.show(Application_Withdrawal_two.this,
                                R.string.network_error);
                    }
                    if (errormsg.equals("no_internet")) {
                        ToastUtil.show(Application_Withdrawal_two.this,
                                R.string.unnetwork_connection);
                    }
                    if (errormsg.equals("generic_server_down")) {
                        ToastUtil.show(Application_Withdrawal_two.this,
                                R.string.network_slow);
                    }
                }
                dismissLoading();
            }
        });
        requestQueue.add(cashRequest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always reports RESULT_OK; BaseActivity.onKeyDown then runs and also handles the
        // back key through exit().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled Volley request does not deliver its callbacks, so no handler touches this
        // finished activity's views.
        if (auditRequest != null) {
            auditRequest.cancel();
        }
        if (bankListRequest != null) {
            bankListRequest.cancel();
        }
        if (cashRequest != null) {
            cashRequest.cancel();
        }
    }

}
