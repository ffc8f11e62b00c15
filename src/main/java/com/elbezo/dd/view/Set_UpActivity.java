/*
 * Settings screen: each row opens another screen, the hotline row asks the server whether
 * consulting is open before opening the dialler, and the logout button confirms in a custom-sized
 * dialog. Every onResume refetches the member profile and copies its fields into the shared
 * DDApplication, so values shown elsewhere pick up server changes when this screen returns.
 * Requests go through the app-wide Volley queue with the token and uid held by DDApplication, so
 * app must be set in onCreate before onResume runs. Destroying the screen sets GlobalFlags.flag to
 * "1".
 */
package com.elbezo.dd.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.analytics.agent.Analytics;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.dd.R;
import com.elbezo.dd.dialog.WarningDialog;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolPersonalCenterCount;
import com.elbezo.dd.http.protocols.ProtocolconsultationTime;
import com.elbezo.dd.tools.GlobalFlags;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.OnViewClickListener;

import java.util.HashMap;
import java.util.Map;

public class Set_UpActivity extends BaseActivity {
    private ImageView backButton;
    private Button outLoginButton;
    private TextView servicePhoneView;
    private RequestQueue requestQueue;
    private DDApplication app;
    private WarningDialog warningDialog;
    private ProtocolRequest<ProtocolconsultationTime> consultationTimeRequest;
    private ProtocolRequest<ProtocolPersonalCenterCount> personalCenterRequest;
    private RelativeLayout moreInformationLayout;
    private RelativeLayout serviceHotlineLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout accountSecurityLayout;
    private RelativeLayout personInfoLayout;
    private Dialog logoutDialog;
    /**
     * Screen size in pixels from the default display, read once in onCreate and used only to size
     * the logout dialog.
     */
    private int screenWidth, screenHeight;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        // Any exception during setup is printed and swallowed, so the activity still opens; fields
        // assigned after the failing step stay null.
        try {
            requestQueue = RequestManager.getInstance(this).getRequestQueue();
            ShareSDK.initSDK(this);
            app = (DDApplication) getApplication();

            WindowManager manager=getWindowManager();
            Display display =manager.getDefaultDisplay();
            screenWidth=display.getWidth();
            screenHeight=display.getHeight();

            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        outLoginButton = (Button) findViewById(R.id.out_login_bt);
        moreInformationLayout = (RelativeLayout) findViewById(R.id.more_information);
        serviceHotlineLayout = (RelativeLayout) findViewById(R.id.service_hotline);
        accountSecurityLayout = (RelativeLayout) findViewById(R.id.account_security_layout);
        personInfoLayout = (RelativeLayout) findViewById(R.id.personinfo_layout);
        aboutLayout = (RelativeLayout) findViewById(R.id.about);
        servicePhoneView = (TextView) findViewById(R.id.service_phone);

        backButton.setOnClickListener(clickListener);
        accountSecurityLayout.setOnClickListener(clickListener);
        personInfoLayout.setOnClickListener(clickListener);
        moreInformationLayout.setOnClickListener(clickListener);
        serviceHotlineLayout.setOnClickListener(clickListener);
        aboutLayout.setOnClickListener(clickListener);
        outLoginButton.setOnClickListener(clickListener);
    }

    OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    exit();
                    break;
                case R.id.personinfo_layout:
                    showActivity(Set_UpActivity.this,PersonalInformationActivity.class);
                    break;
                case R.id.account_security_layout:
                    showActivity(Set_UpActivity.this,Account_security_Activity.class);
                    break;
                // The personal-info row and this more-information row both open the same screen.
                case R.id.more_information:
                    showActivity(Set_UpActivity.this, PersonalInformationActivity.class);
                    break;
                case R.id.service_hotline:
                    Analytics.onEvent(Set_UpActivity.this, "Hotline");
                    // The loading indicator is dismissed by whichever listener of the
                    // consultation-time request runs.
                    showLoading();
                    requestConsultationTime(app.getToken(), app.getUid());
                    break;
                case R.id.about:
                    showActivity(Set_UpActivity.this, AboutActivity.class);
                    break;

                case R.id.out_login_bt:
                    showLogoutDialog();
                    break;
            }
        }
    };


    private void showLogoutDialog() {
        // The dialog's content comes from dialog_conner; only its message text is set here, and
        // touching outside the dialog cancels it.
        View view= LayoutInflater.from(this).inflate(R.layout.dialog_conner, null);
        TextView conner_sure=(TextView) view.findViewById(R.id.conner_sure);
        TextView dialog_msg=(TextView) view.findViewById(R.id.dialog_msg);
        TextView conner_cancel=(TextView) view.findViewById(R.id.conner_cancel);
        logoutDialog=new AlertDialog.Builder(this).create();
        logoutDialog.setCanceledOnTouchOutside(true);
        dialog_msg.setText("确定要退出登录吗?");
        // The window's size and content are set only after show; setContentView on the window then
        // replaces the AlertDialog's default content.
        logoutDialog.show();

        WindowManager.LayoutParams params=logoutDialog.getWindow().getAttributes();
        // On a 1080 x 1920 display the height is 1920 / 3.8 = 505.26, truncated to 505, and the
        // width is 1080 * 0.75 = 810.
        params.height=(int) (screenHeight/3.8);
        params.width=(int) (screenWidth*0.75);
        logoutDialog.getWindow().setAttributes(params);


        logoutDialog.getWindow().setContentView(view);
        conner_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Steps run in order and any exception is only printed, so a failure skips every
               // step after it, including the final commit of the cleared store.
               try {
                   logoutDialog.dismiss();
                   SessionManager.getInstance().getStore().clear();
                   // With no application object, the logout analytics event, app.logout and the
                   // auto-login switch-off are skipped, but the login screen still opens.
                   if (app != null) {
                       Analytics.onEvent(Set_UpActivity.this, "Exit_login");
                       app.logout();
                       setAutoLogin(false);
                   }
                   showActivity(Set_UpActivity.this, LoginActivity.class);
                   overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
                   exit();
                   // The cleared session store is committed last, after the login screen is
                   // started and this one is closed.
                   SessionManager.getInstance().getStore().commit();
               }catch (Exception e){
                   e.printStackTrace();
               }
            }
        });
        conner_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
            }
        });

    }

    private void callServicePhone() {
        // ACTION_DIAL opens the dialler with the number filled in but does not place the call, so
        // no call permission is needed; the number is whatever text the service phone view shows.
        Intent intent = new Intent();
        Uri uri = Uri.parse("tel:" + servicePhoneView.getText().toString());
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(uri);
        startActivity(intent);
    }

    private void requestConsultationTime(String token, String userId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("userId", userId);
        consultationTimeRequest = new ProtocolRequest<ProtocolconsultationTime>(Set_UpActivity.this, "https://api.example/user/checkConsultationTime.modi",
                params, ProtocolconsultationTime.class, new Response.Listener<ProtocolconsultationTime>() {
            @Override
            public void onResponse(ProtocolconsultationTime response) {
                dismissLoading();
                // A null response or a result code other than "1" only dismisses the loading
                // indicator, with no message.
                if (response != null) {
                    // Status "1" means the hotline can be dialled now. Any other status shows the
                    // server's warning text. Exceptions here are logged and a generic error
                    // message is shown.
                    if ("1".equals(response.getResultCode())) {
                        try {
                            if (response.getStatus().equals("1")) {
                                callServicePhone();
                            } else {
                                warningDialog = new WarningDialog(Set_UpActivity.this, messageHandler,response.getWarningMsg());
                                warningDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showMessageRes(Set_UpActivity.this, R.string.network_error);
                        }

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                String errormsg = ErrorMessages.getErrorMessage(arg0, Set_UpActivity.this);
                // Only the three checked keys produce a toast; a null or unmatched key shows
                // nothing, and loading is dismissed in every case.
                if (errormsg != null) {
                    if (errormsg.equals("generic_error")) {
                        ToastUtil.showMessageRes(Set_UpActivity.this, R.string.network_error);
                    }
                    if (errormsg.equals("no_internet")) {
                        ToastUtil.showMessageRes(Set_UpActivity.this, R.string.unnetwork_connection);
                    }
                    if (errormsg.equals("generic_server_down")) {
                        ToastUtil.showMessageRes(Set_UpActivity.this, R.string.network_slow);
                    }

                }
                dismissLoading();
            }
        });
        requestQueue.add(consultationTimeRequest);
    }

    /**
     * WarningDialog is given this handler; message what 1 opens SuggestActivity and closes that
     * dialog, and any other value is ignored. warningDialog is assigned before the dialog is
     * shown, so it is set whenever the dialog can send a message.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    showActivity(Set_UpActivity.this, SuggestActivity.class);
                    warningDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private void requestPersonalCenter(String token, String userId) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("userId", userId);
        // Each call replaces personalCenterRequest, and a new request is made on every resume.
        personalCenterRequest = new ProtocolRequest<ProtocolPersonalCenterCount>(Set_UpActivity.this, "https://api.example/user/memberCenter.modi",
                params, ProtocolPersonalCenterCount.class, new Response.Listener<ProtocolPersonalCenterCount>() {
            @Override
            public void onResponse(ProtocolPersonalCenterCount response) {
                // Profile fields are copied only when the result code is "1"; a null response, a
                // null code or any other code leaves the application's values unchanged, and a
                // network error is ignored entirely.
                if (response != null && response.getResultCode() != null) {
                    if (response.getResultCode().equals("1")) {
                        app = (DDApplication) getApplication();
                        if (app != null) {
                            app.setHeadIcon(response.getHeadIcon());
                            app.setNickName(response.getNickName());
                            app.setMobile(response.getMobile());
                            app.setCouponCount(response.getCouponCount());
                            app.setShareCount(response.getShareCount());
                            app.setFocusCount(response.getFocusCount());
                            app.setFansCount(response.getFansCount());
                            app.setLevel(response.getLevel());
                            app.setFlag(response.getFlag());
                            app.setJob(response.getJob());
                            app.setDiySign(response.getDiySign());
                            app.setRealName(response.getRealName());
                            app.setUpdateRealName(response.getUpdateRealName());
                        }

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        });
        requestQueue.add(personalCenterRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart("MoreActivity");
        Analytics.onResume(this);
        // Running on every resume refetches the profile each time the user returns from a screen
        // opened here, not just on first display.
        requestPersonalCenter(app.getToken(), app.getUid());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd("MoreActivity");
        Analytics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set on every destruction of this screen, whichever way it was left; the value is a
        // process-wide static.
        GlobalFlags.flag = "1";
    }
}
