/*
 * Loads the signed-in user's wallet totals from the server, shows them, and starts a withdrawal
 * from this screen. onCreate creates a Volley queue and calls initNotificationManager, which sends
 * the wallet request and wires every button to one click listener. The withdrawal button calls
 * checkBindCard. If a card is bound, it opens the withdrawal form (request 12). If not,
 * checkRealName opens the bind-card screen (request 11). userReward and imageUrl are set by a
 * successful wallet load and read when those screens are opened. A RESULT_OK from either screen
 * reloads the wallet.
 */
package com.elbezo.dd.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.analytics.tracking.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.common.ActivityUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolMywallet;
import com.elbezo.dd.http.protocols.ProtocolRealNameMsg;
import com.elbezo.dd.http.protocols.ProtocolResultBindCard;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.MagicTextView;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.util.HashMap;
import java.util.Map;

public class MyWalletActivity extends BaseActivity {

    private ImageView backButton ;
    private ImageView walletQuestionButton;
    private TextView withdrawalButton ;
    private LinearLayout waitLayout;
    private LinearLayout submitLayout;
    private LinearLayout cancelLayout;
    private MagicTextView walletMoneyView;
    private MagicTextView  withdrawalNumView;
    private MagicTextView  withdrawalFreezeView;
    private MagicTextView  withdrawalTotalView;
    private TextView detailView;
    private TextView waitNumberText;
    private TextView  submitNumberText;
    private TextView  cancelNumberText;
    private RequestQueue requestQueue;
    private ProtocolRequest<ProtocolMywallet> walletRequest;
    private ProtocolRequest<ProtocolResultBindCard> bindCardRequest;
    /**
     * Wallet data from the last successful load, and null until then. checkBindCard reads its card
     * fields without a null check; checkRealName checks it before reading the usable amount.
     */
    private ProtocolMywallet.UserReward userReward;
    private ProtocolRequest<ProtocolRealNameMsg> realNameRequest;
    private DDApplication app;
    private Toast toast;
    /**
     * Set together with userReward on each successful load and handed to the withdrawal form under
     * "imageurl".
     */
    private String  imageUrl;
    Bundle extras = new Bundle();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue must exist before initNotificationManager runs, because loadUserReward adds a
        // request to it straight away; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
          setContentView(R.layout.my_wallet);
        ActivityUtils.handleIntent(this, getIntent());
        app = (DDApplication) this.getApplication();
        initNotificationManager();
    }

    private void initNotificationManager() {

        // Volley posts responses to the main thread, so the listener cannot run before the
        // findViewById calls below have filled the view fields it writes to.
        loadUserReward(app.getUid());
        // Both listeners of loadUserReward call dismissLoading, so this indicator is cleared
        // whether the request succeeds or fails.
        showLoading();
        backButton=(ImageView)findViewById(R.id.back);
        walletQuestionButton = (ImageView)findViewById(R.id.wallet_question);
        waitLayout=(LinearLayout)findViewById(R.id.wait_layout);
        submitLayout=(LinearLayout)findViewById(R.id.submit_layout);
        cancelLayout=(LinearLayout)findViewById(R.id.cancel_layout);
        walletMoneyView = (MagicTextView)findViewById(R.id.wallet_money);
        withdrawalButton = (TextView)findViewById(R.id.withdrawal_money);
        withdrawalFreezeView = (MagicTextView)findViewById(R.id.Withdrawal_freeze);
        withdrawalNumView= (MagicTextView)findViewById(R.id.withdrawal_num);
        withdrawalTotalView= (MagicTextView)findViewById(R.id.Withdrawal);
        waitNumberText= (TextView)findViewById(R.id.wait_number);
        submitNumberText= (TextView)findViewById(R.id.submit_number);
        cancelNumberText= (TextView)findViewById(R.id.cancel_number);
        detailView = (TextView)findViewById(R.id.detail);
        withdrawalButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        waitLayout.setOnClickListener(clickListener);
        submitLayout.setOnClickListener(clickListener);
        cancelLayout.setOnClickListener(clickListener);
        walletMoneyView.setOnClickListener(clickListener);
        detailView.setOnClickListener(clickListener);
        walletQuestionButton.setOnClickListener(clickListener);
    }

    /**
     * Sends userId to the wallet endpoint and fills the three amount views and three status counts
     * from the reply. It is also called again from onActivityResult to refresh after a bind or
     * withdrawal.
     */
    private void loadUserReward(final String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        walletRequest = new ProtocolRequest<ProtocolMywallet>(this, "https://c.mall.example/cash/userReward.modi", params, ProtocolMywallet.class,
                new Response.Listener<ProtocolMywallet>() {
                    @Override
                    public void onResponse(ProtocolMywallet response) {
                        dismissLoading();
                        // Only a result code of "1" updates anything. A null response or any other
                        // code leaves the previous values on screen, with the loading indicator
                        // already gone.
                        if (response != null && response.getResultCode().equals("1")) {
                            userReward = response.getUserReward();
                            try{
                                // The first view shows the sum of usable, waiting and paid-out
                                // amounts. For example "10.5", "2" and "7.5" give 20.0, while each
                                // of the other three views shows its own amount parsed again as a
                                // double.
                                Float money_num = Float.parseFloat(userReward.getUsableReceipts());
                                Float money_num1 = Float.parseFloat(userReward.getTakeCashWait());
                                Float money_num2 = Float.parseFloat(userReward.getTakeCashSucc());
                                walletMoneyView.setValue(money_num+money_num1+money_num2);
                                withdrawalNumView.setValue(Double.parseDouble(userReward.getUsableReceipts()));
                                withdrawalFreezeView.setValue(Double.parseDouble(userReward.getTakeCashWait()));
                                withdrawalTotalView.setValue(Double.parseDouble(userReward.getTakeCashSucc()));
                                // The wait, pass and unpass counts fill the labels on the three
                                // layouts that open the withdrawal list.
                                waitNumberText.setText(response.getWait());
                                submitNumberText.setText(response.getPass());
                                cancelNumberText.setText(response.getUnpass());
                                imageUrl=response.getImageurl();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override      
            public void onErrorResponse(VolleyError error) {
                // ErrorMessages turns the Volley error into a key. Only these three keys show a
                // toast; any other key, or null, fails silently.
                String errormsg=ErrorMessages.getErrorMessage(error,MyWalletActivity.this);
                if(errormsg!=null){
                    if(errormsg.equals("generic_error")){
                        ToastUtil.show(MyWalletActivity.this,R.string.network_error );
                    }
                    if(errormsg.equals("no_internet")){
                        ToastUtil.show(MyWalletActivity.this,R.string.unnetwork_connection );
                    }
                    if(errormsg.equals("generic_server_down")){
                        ToastUtil.show(MyWalletActivity.this,R.string.network_slow );
                    }
                }
                dismissLoading();
            }
        });
        requestQueue.add(walletRequest);
    }

    /**
     * Asks the server whether the user has a bank card bound. It runs only from the withdrawal
     * button, which is disabled before the call and re-enabled by both listeners here.
     */
    private void checkBindCard(final String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        bindCardRequest = new ProtocolRequest<ProtocolResultBindCard>(this, "https://c.mall.example/userReward/isBind.modi", params, ProtocolResultBindCard.class,
                new Response.Listener<ProtocolResultBindCard>() {
                    @Override
                    public void onResponse(ProtocolResultBindCard response) {
                        dismissLoading();
                        // This is re-enabled before the response is checked, so the button works
                        // again even when the reply is null or has a code other than "1", which do
                        // nothing else.
                        withdrawalButton.setEnabled(true);
                        if (response != null) {
                            boolean equals = response.getResultCode().equals("1");
                            try {
                            if (equals) {
                                // The flag is compared as a string with the literal first, so a
                                // null flag counts as not bound.
                                if("true".equals(response.getFlag())){
                                    Bundle bundle = new Bundle();
                                    bundle.putString("userName", userReward.getUserName());
                                    bundle.putString("userIdcode", userReward.getUserIdcode());
                                    bundle.putString("openingBank", userReward.getOpeningBank());
                                    bundle.putString("bankCardnumber", userReward.getBankCardnumber());
                                    bundle.putString("usableReceipts",userReward.getUsableReceipts());
                                    bundle.putString("imageurl",imageUrl);
                                    // Request code 12 marks the withdrawal form; onActivityResult
                                    // reloads the wallet when it returns RESULT_OK.
                                    showActivityForResult(MyWalletActivity.this, Application_Withdrawal.class, bundle,12);
                                }else{
                                    // No card bound yet: show a hint, then continue with the real-name check
                                    View toastRoot = getLayoutInflater().inflate(R.layout.toast_dialog, null);
                                    TextView message = (TextView) toastRoot
                                            .findViewById(R.id.dialog_msg);
                                    message.setText(R.string.wallet_bind_card_hint);
                                    toast = new Toast(getApplicationContext());
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.setView(toastRoot);
                                    toast.show();
                                   // The loading indicator was dismissed above, so this follow-up
                                   // request runs without one.
                                   checkRealName(app.getUid());
                                }

                            }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.show(MyWalletActivity.this,R.string.network_error );
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errormsg=ErrorMessages.getErrorMessage(error,MyWalletActivity.this);
                if(errormsg!=null){
                    if(errormsg.equals("generic_error")){
                        ToastUtil.show(MyWalletActivity.this,R.string.network_error );
                    }
                    if(errormsg.equals("no_internet")){
                        ToastUtil.show(MyWalletActivity.this,R.string.unnetwork_connection );
                    }
                    if(errormsg.equals("generic_server_down")){
                        ToastUtil.show(MyWalletActivity.this,R.string.network_slow );
                    }
                }
                withdrawalButton.setEnabled(true);
                dismissLoading();
            }
        });
        requestQueue.add(bindCardRequest);
    }
    /**
     * Asks whether the user has passed real-name verification, then opens the bind-card screen
     * with request code 11 whatever the answer. ORbind is always "false".
     */
    private void checkRealName(final String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        realNameRequest = new ProtocolRequest<ProtocolRealNameMsg>(this, "https://c.mall.example/auditUserLevel/isrealname.modi", params, ProtocolRealNameMsg.class,
                new Response.Listener<ProtocolRealNameMsg>() {
                    @Override
                    public void onResponse(ProtocolRealNameMsg response) {
                        dismissLoading();
                        if (response != null) {
                            if (response.getResultCode().equals("1")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("realname", response.getRealName());
                                bundle.putString("ORbind","false");
                                bundle.putString("usableReceipts",userReward != null ? userReward.getUsableReceipts() : null);
                                showActivityForResult(MyWalletActivity.this, BindCardActivity.class, bundle,11);
                            }else{
                                Bundle bundle = new Bundle();
                                // On any code other than "1", the result code itself is passed
                                // under "realname" in place of a name.
                                bundle.putString("realname", response.getResultCode());
                                bundle.putString("ORbind","false");
                                bundle.putString("usableReceipts",userReward != null ? userReward.getUsableReceipts() : null);
                                showActivityForResult(MyWalletActivity.this, BindCardActivity.class, bundle,11);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errormsg=ErrorMessages.getErrorMessage(error,MyWalletActivity.this);
                if(errormsg!=null){
                    if(errormsg.equals("generic_error")){
                        ToastUtil.show(MyWalletActivity.this,R.string.network_error );
                    }
                    if(errormsg.equals("no_internet")){
                        ToastUtil.show(MyWalletActivity.this,R.string.unnetwork_connection );
                    }
                    if(errormsg.equals("generic_server_down")){
                        ToastUtil.show(MyWalletActivity.this,R.string.network_slow );
                    }
                }
                withdrawalButton.setEnabled(true);
                dismissLoading();
            }
        });
        requestQueue.add(realNameRequest);
    }

    /**
     * One listener serves every clickable view, chosen by view id. Its own extras bundle is reused
     * across clicks, so each status layout overwrites key "1" before opening the list.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {
        Bundle extras = new Bundle();
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    exit();
                    break;
                case R.id.detail:
                    PageTracker.onEvent(MyWalletActivity.this, "Detail_money");
                    showActivity(MyWalletActivity.this, Wallet_Detail.class);
                    break;
                case R.id.wallet_question:
                    View toastRoot = getLayoutInflater().inflate(R.layout.toast_dialog, null);
                    TextView message = (TextView) toastRoot
                            .findViewById(R.id.dialog_msg);
                    message.setText(R.string.wallet_withdrawal_hint);
                    Toast toast = new Toast(getApplicationContext());
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(toastRoot);
                    toast.show();
                    break;
                case R.id.wallet_money:
                    showActivity(MyWalletActivity.this, Transaction_trackingActivity.class);
                    break;
                case R.id.withdrawal_money:
                    // Disabling here stops a second bind check from starting until one of
                    // checkBindCard's listeners re-enables the button.
                    withdrawalButton.setEnabled(false);
                    showLoading();
                    PageTracker.onEvent(MyWalletActivity.this, "Withdrawal");
                    checkBindCard(app.getUid());

                    break;
                case R.id.wait_layout:
                    PageTracker.onEvent(MyWalletActivity.this, "Audit");
                    // The list screen receives "1" for waiting, "2" for approved and "3" for
                    // cancelled under key "1".
                    extras.putString("1","1");
                    showActivity(MyWalletActivity.this, Withdrawal_Fragment_Activity.class,extras);
                    break;
                case R.id.submit_layout:
                    PageTracker.onEvent(MyWalletActivity.this, "Approved");
                    extras.putString("1","2");
                    showActivity(MyWalletActivity.this, Withdrawal_Fragment_Activity.class,extras);
                    break;
                case R.id.cancel_layout:
                    PageTracker.onEvent(MyWalletActivity.this, "Cancel");
                    extras.putString("1","3");
                    showActivity(MyWalletActivity.this, Withdrawal_Fragment_Activity.class,extras);
                    break;
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK with request 11 (bind card) or 12 (withdrawal) triggers a reload; every
        // other combination passes straight to super.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 11:
                    case 12:
                        showLoading();
                        loadUserReward(app.getUid());
                        break;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart("MyWalletActivity");
        PageTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd("MyWalletActivity");
        PageTracker.onPause(this);
    }
    @Override
    protected  void onDestroy(){
        super.onDestroy();
        // Each request field is set only once its method has run, so the null checks skip requests
        // that were never sent before the queue is stopped.
        if (walletRequest != null) {
            walletRequest.cancel();
        }
        if (bindCardRequest !=null) {
            bindCardRequest.cancel();
        }
        if (realNameRequest != null) {
            realNameRequest.cancel();
        }
        requestQueue.stop();
    }

}
