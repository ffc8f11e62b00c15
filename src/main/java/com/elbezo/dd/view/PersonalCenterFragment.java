/*
 * Shows the signed-in user's profile page: avatar and header background, nickname, job, counts and
 * red dots for fans, messages and wallet, with taps leading to other screens, a share dialog and a
 * feedback dialog. The view is inflated once and cached in rootView. onResume draws the values
 * already stored on the application object, then sends Volley requests whose responses write fresh
 * values back into that object and redraw the page. Red-dot state lives in a find-point object
 * kept on the application, so this fragment, the home activity's badges and later resumes all read
 * the same flags. One debounced click listener serves both the page and the share dialog's
 * buttons, and share results return through UIHandler to handleMessage as toasts.
 */
package com.elbezo.dd.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.mob.tools.utils.UIHandler;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolFindPoint;
import com.elbezo.dd.http.protocols.ProtocolPersonalCenterCount;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.view.components.CircleImageView;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ImageCacheProvider;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DampView;
import com.elbezo.dd.widget.DebouncedClickListener;
import com.stats.agent.PageTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Also acts as the Handler.Callback that UIHandler calls with share outcomes posted by
 * shareListener.
 */
public class PersonalCenterFragment extends BaseFragment implements Handler.Callback {
    /**
     * Holds the cached profile, counts and find-point flags; it is reassigned from the activity in
     * onCreateView, onResume and refreshUserInfo.
     */
    private DDApplication app;
    private ImageView moreIcon, addVIcon;
    private RelativeLayout userLayout, shareAppLayout, suggestLayout;
    private LinearLayout couponLayout, walletLayout, sendLayout, messageLayout, concernLayout, fansLayout;
    private TextView usernameView, msgNumberView, concernNumberView, jobNameView, fansNumberView, messageRedDot, walletRedDot, fansRedDot, recommendCodeView;
    private CircleImageView avatarImage;
    private NetworkImageView backgroundImage;
    /**
     * Created in onCreateView and shared by all three requests; onDestroy stops it and sets it to
     * null, so the null check in onCreateView would build a fresh one.
     */
    private RequestQueue requestQueue;
    /**
     * Kept so onDestroyView can cancel whichever request is still pending; each new load
     * overwrites its field with the newest request.
     */
    private ProtocolRequest<ProtocolPersonalCenterCount> personalCenterRequest;
    private ProtocolRequest<ProtocolResultMsg> feedbackRequest;
    private ProtocolRequest<ProtocolFindPoint> findPointRequest;
    /**
     * Screen size in pixels, read in onCreateView; the share dialog takes the full width and the
     * feedback dialog is sized from both values.
     */
    private int screenWidth, screenHeight;
    /**
     * The most recent share dialog, dismissed by the share_cancel case of clickListener.
     */
    private Dialog shareDialog;
    /**
     * Inflated on the first onCreateView and returned again on later calls, so widget lookups and
     * listener wiring happen only once.
     */
    private View rootView;
    private InputMethodManager inputMethodManager;
    /**
     * Substring that marks a head-icon URL as the default logo; refreshUserInfo then does not use
     * the avatar as the header background.
     */
    private String defaultLogoPath = "member_logo/default.png";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything that needs a Context is skipped when the fragment has no activity; rootView
        // is then returned as it already was.
        if (getActivity() != null) {
            app = (DDApplication) getActivity().getApplication();
            // Used by the feedback dialog to show and hide the soft keyboard.
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            // The queue survives view recreation and is only rebuilt after onDestroy has cleared
            // it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getActivity());
            }
            // Initialises the share SDK here so that shareTo can look up platforms later.
            ShareSDK.initSDK(getActivity());
            // 获取屏幕的高宽
            WindowManager wm = getActivity().getWindowManager();
            Display display = wm.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
            // Lookups and wiring run only on first inflation; an exception anywhere inside stops
            // the wiring at that point and is ignored.
            if (rootView == null) {
                try {
                    // Inflated with a null parent so nothing is attached here; the returned view
                    // is attached by the fragment machinery.
                    rootView = inflater.inflate(R.layout.fragment_individual_center, null);
                    DampView damp_view = (DampView) rootView.findViewById(R.id.dampview);
                    moreIcon = (ImageView) rootView.findViewById(R.id.more);
                    shareAppLayout = (RelativeLayout) rootView.findViewById(R.id.share_app);
                    recommendCodeView = (TextView) rootView.findViewById(R.id.recommend_code);
                    backgroundImage = (NetworkImageView) rootView
                            .findViewById(R.id.background_imageview);
                    avatarImage = (CircleImageView) rootView.findViewById(R.id.networkImageView);
                    addVIcon = (ImageView) rootView.findViewById(R.id.add_v);
                    userLayout = (RelativeLayout) rootView.findViewById(R.id.user_layout);
                    couponLayout = (LinearLayout) rootView.findViewById(R.id.coupon_layout);
                    sendLayout = (LinearLayout) rootView.findViewById(R.id.send_layout);
                    suggestLayout = (RelativeLayout) rootView.findViewById(R.id.suggest_layout);
                    concernLayout = (LinearLayout) rootView.findViewById(R.id.concern_layout);
                    walletLayout = (LinearLayout) rootView.findViewById(R.id.wallet_layout);
                    fansLayout = (LinearLayout) rootView.findViewById(R.id.fans_layout);
                    messageLayout = (LinearLayout) rootView.findViewById(R.id.message_layout);
                    usernameView = (TextView) rootView.findViewById(R.id.username);
                    msgNumberView = (TextView) rootView.findViewById(R.id.msg_number);
                    concernNumberView = (TextView) rootView.findViewById(R.id.concern_number);
                    fansNumberView = (TextView) rootView.findViewById(R.id.fans_number);
                    fansRedDot = (TextView) rootView.findViewById(R.id.fans_red_dot);
                    jobNameView = (TextView) rootView.findViewById(R.id.job_name);
                    walletRedDot = (TextView) rootView.findViewById(R.id.wallet_red_dot);
                    messageRedDot = (TextView) rootView.findViewById(R.id.message_red_dot);
                    damp_view.setImageView(backgroundImage);
                    // Every page tap goes to the single clickListener, which chooses the action by
                    // view id.
                    shareAppLayout.setOnClickListener(clickListener);
                    moreIcon.setOnClickListener(clickListener);
                    avatarImage.setOnClickListener(clickListener);
                    userLayout.setOnClickListener(clickListener);
                    couponLayout.setOnClickListener(clickListener);
                    suggestLayout.setOnClickListener(clickListener);
                    concernLayout.setOnClickListener(clickListener);
                    sendLayout.setOnClickListener(clickListener);
                    fansLayout.setOnClickListener(clickListener);
                    messageLayout.setOnClickListener(clickListener);
                    walletLayout.setOnClickListener(clickListener);
                    // With Volley's NetworkImageView, the default image shows until a URL loads
                    // and the error image shows if loading fails.
                    avatarImage.setDefaultImageResId(R.drawable.head_portrait72);
                    avatarImage.setErrorImageResId(R.drawable.head_portrait72);
                    backgroundImage.setDefaultImageResId(R.drawable.my_backgeound_center);
                    backgroundImage.setErrorImageResId(R.drawable.my_backgeound_center);
                } catch (Exception e) {
                }
            }
        }
        // A cached rootView may still be attached to the container of an earlier view; Android
        // refuses to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause.
        PageTracker.onPageStart("PersonalCenterFragment");

        // 加载会员中心页面信息
        if (getActivity() != null) {
            app = (DDApplication) getActivity().getApplication();
            // Member-center data is only requested for a logged-in user; its response saves into
            // app and redraws the page.
            if (app.isLoggedIn() && app != null) {
                loadMemberCenter(app.getUid());
            }
            if (app != null) {
                // A find-point already cached on the application is used as it stands; only when
                // none is cached is a fetch made, so while a copy exists the flags are not
                // refreshed from the server here.
                ProtocolFindPoint findPoint = app.getFindPoint();
                if (findPoint != null) {//首页有红点，则直接显示小红点
                    refreshRedDots(findPoint);
                } else {
                    loadFindPoint(app.getUid());
                }
            }
        }
        // Draws whatever profile values app currently holds, so the page fills before any network
        // response arrives; loadMemberCenter calls this again with new data.
        refreshUserInfo();
    }

    /**
     * 小红点控制
     */
    private void refreshRedDots(ProtocolFindPoint findPoint) {

        // INVISIBLE hides a dot but keeps its space, so the row does not shift when flags change.
        if (findPoint.isFansFlag()) {
            fansRedDot.setVisibility(View.VISIBLE);
        } else {
            fansRedDot.setVisibility(View.INVISIBLE);
        }

        if (findPoint.isCommentFlag()) {
            messageRedDot.setVisibility(View.VISIBLE);
        } else {
            messageRedDot.setVisibility(View.INVISIBLE);
        }

        if (findPoint.isMoneyFlag()) {
            walletRedDot.setVisibility(View.VISIBLE);
        } else {
            walletRedDot.setVisibility(View.INVISIBLE);
        }

        // The home activity's personal badge is shown when any of the three flags is set and
        // hidden only when all are false; for example fans=false, comment=true, money=false keeps
        // the badge, and clearing the comment flag through a tap then hides it.
        if (findPoint.isFansFlag() || findPoint.isCommentFlag() || findPoint.isMoneyFlag()) {
            ActivityTracker.getInstance().getHomeActivity().showPersonalBadge();
        } else {
            ActivityTracker.getInstance().getHomeActivity().hidePersonalBadge();
        }
    }

    // 加载会员中心信息
    private void loadMemberCenter(String userId) {
        // Sends only the user id to the member-center endpoint.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        personalCenterRequest = new ProtocolRequest<ProtocolPersonalCenterCount>(
                getActivity(),
                "http://api.shop.example/user/memberCenter.modi",
                params, ProtocolPersonalCenterCount.class,
                new Response.Listener<ProtocolPersonalCenterCount>() {
                    @Override
                    public void onResponse(ProtocolPersonalCenterCount response) {
                        if (response != null) {
                            // The server's message is toasted for every non-null response,
                            // whatever its result code.
                            ToastUtil.show(getActivity(), response.getResultMsg());
                            // Result code "1" is the only value treated as success; any other
                            // code, or a null code, leaves app unchanged.
                            if (response.getResultCode() != null && response.getResultCode().equals("1")) {
                                // Skipped when the fragment has lost its activity before the
                                // response arrived.
                                if (getActivity() != null && app != null) {
                                    try {
                                        // Each field is copied into app so that refreshUserInfo,
                                        // later resumes and other screens read the same values; an
                                        // exception partway leaves the fields set before it
                                        // updated and is printed.
                                        app.setHeadIcon(response.getHeadIcon());
                                        app.setNickName(response.getNickName());
                                        app.setMobile(response.getMobile());
                                        app.setCouponCount(response.getCouponCount());
                                        app.setShareCount(response.getShareCount());
                                        app.setFocusCount(response.getFocusCount());
                                        app.setFansCount(response.getFansCount());
                                        app.setLevel(response.getLevel());
                                        app.setMessageNum(response.getMessageNum());
                                        app.setJob(response.getJob());
                                        // The recommend code is taken from app, not from this
                                        // response.
                                        recommendCodeView.setText(app.getRecommendedCode());
                                        refreshUserInfo();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (app != null) {
                                        // Level is compared as the string "4"; only that value
                                        // shows the add_v icon, and any other value removes it
                                        // with GONE.
                                        if (app.getLevel().equals("4")) {
                                            addVIcon.setVisibility(View.VISIBLE);
                                        } else {
                                            addVIcon.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    // Load failures are ignored; the page keeps the cached values drawn in
                    // onResume.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Adding the request to the queue starts it; onDestroyView cancels it if it is still
        // pending.
        requestQueue.add(personalCenterRequest);

    }

    // 提交反馈内容
    private void submitFeedback(String userId, String feedbackContent) {
        // Sends the user id and the space-stripped text from the suggest dialog.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("feedbackContent", feedbackContent);
        feedbackRequest = new ProtocolRequest<ProtocolResultMsg>(getActivity(),
                "https://api.shop.example/feedback/feedbackinsert.modi", params,
                ProtocolResultMsg.class, new Response.Listener<ProtocolResultMsg>() {
            @Override
            public void onResponse(ProtocolResultMsg response) {
                if (response != null) {
                    // The server's message is shown for any non-null reply; nothing more happens
                    // on code "1".
                    ToastUtil.show(getActivity(), response.getResultMsg());
                    if (response.getResultCode() != null && response.getResultCode().equals("1")) {

                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // ErrorMessages turns the Volley error into a key; three keys get their own string
                // resource as a toast, and any other key, or null, shows nothing.
                String errormsg = ErrorMessages.getErrorMessage(error, getActivity());
                if (errormsg != null) {
                    if (errormsg.equals("generic_error")) {
                        ToastUtil.showRes(getActivity(), R.string.network_error);
                    }
                    if (errormsg.equals("no_internet")) {
                        ToastUtil.showRes(getActivity(), R.string.unnetwork_connection);
                    }
                    if (errormsg.equals("generic_server_down")) {
                        ToastUtil.showRes(getActivity(), R.string.network_slow);
                    }
                }
            }
        });
        requestQueue.add(feedbackRequest);
    }

    // 刷新会员中心信息
    private void refreshUserInfo() {
        // When the fragment has no activity, the previously stored app is used.
        if (getActivity() != null) {
            app = (DDApplication) getActivity().getApplication();
        }
        // A new ImageLoader is built on each call but uses the shared cache from
        // ImageCacheProvider, so repeated URLs can be served from it.
        ImageLoader loader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
        // Images change only when a head-icon URL is present; otherwise both views keep their
        // current or default images.
        if (StringUtils.isNotEmpty(app.getHeadIcon()) && !StringUtils.isEmpty(app.getHeadIcon())) {
            avatarImage.setImageUrl(app.getHeadIcon(), loader);
            // A custom head icon is also used as the header background, drawn at alpha 40 of 255
            // (about 16% opaque) and center-cropped to fill.
            if (!app.getHeadIcon().contains(defaultLogoPath)) {
                backgroundImage.setImageUrl(app.getHeadIcon(), loader);
                backgroundImage.setAlpha(40);
                backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // For the default logo the background gets a fixed URL at full opacity instead of
                // the avatar.
                backgroundImage.setImageUrl("http://bnvhj", loader);
                backgroundImage.setAlpha(255);
                backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        // The text fields are set whether or not a head icon exists.
        usernameView.setText(app.getNickName());
        msgNumberView.setText(app.getMessageNum());
        concernNumberView.setText(app.getFocusCount());
        fansNumberView.setText(app.getFansCount());
        jobNameView.setText(app.getJob());
    }

    /**
     * One debounced listener serves both the page and the share dialog; the switch on view id
     * picks the action, and each case also logs a tracking event.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        // A single Intent is reused for every navigation; setClass replaces its target each time.
        Intent intent = new Intent();
        // Views of the most recently shown suggest dialog, replaced on each showSuggestDialog and
        // read by that dialog's button handlers.
        private EditText contentEditText;
        private Dialog suggestDialog;
        private RelativeLayout contentLayout;

        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.more:
                    PageTracker.onEvent(getActivity(), "Mine_more");
                    intent.setClass(getActivity(), MoreActivity.class);
                    startActivity(intent);
                    break;
                case R.id.share_app:
                    showShareDialog();
                    PageTracker.onEvent(getActivity(), "Share_app");
                    break;
                case R.id.networkImageView:
                    PageTracker.onEvent(getActivity(), "Personal_information");
                    intent.setClass(getActivity(), PersonalInformationActivity.class);
                    startActivity(intent);
                    break;
                case R.id.user_layout:
                    PageTracker.onEvent(getActivity(), "Receive_coupon");
                    intent.setClass(getActivity(), PersonalInformationActivity.class);
                    startActivity(intent);
                    break;
                case R.id.coupon_layout:
                    PageTracker.onEvent(getActivity(), "Receive_coupon");
                    startActivity(getActivity(), UseCouponsActivity.class);
                    break;
                case R.id.suggest_layout:
                    PageTracker.onEvent(getActivity(), "Mysuggest");
                    showSuggestDialog();
                    break;
                case R.id.concern_layout:
                    PageTracker.onEvent(getActivity(), "Myconcern");
                    startActivity(getActivity(), MyConcernActivity.class);
                    break;
                case R.id.send_layout:
                    PageTracker.onEvent(getActivity(), "Share_coupon");
                    startActivity(getActivity(), MyShareCouponActivity.class);
                    break;
                case R.id.fans_layout:
                    PageTracker.onEvent(getActivity(), "Myfans");
                    startActivity(getActivity(), MyFansActivity.class);
                    // After opening the fans screen, the cached fans flag is cleared locally and
                    // the dots are redrawn; if app has no find-point cached, the exception is
                    // caught and printed, and the navigation above still happens.
                    try {
                        ProtocolFindPoint findPoint = app.getFindPoint();
                        findPoint.setFansFlag(false);
                        refreshRedDots(findPoint);//刷新小红点
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.message_layout:
                    PageTracker.onEvent(getActivity(), "Mymessage");
                    startActivity(getActivity(), MyNewsActivity.class);
                    try {
                        // Same pattern as fans: the comment flag is cleared on the shared
                        // find-point object, so a later resume also sees it cleared.
                        ProtocolFindPoint findPoint = app.getFindPoint();
                        findPoint.setCommentFlag(false);
                        refreshRedDots(findPoint);//刷新小红点
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.wallet_layout:
                    PageTracker.onEvent(getActivity(), "Reward_income");
                    startActivity(getActivity(), MyWalletActivity.class);
                    try {
                        // Clears the money flag the same way; the badge hides once all three flags
                        // are false.
                        ProtocolFindPoint findPoint = app.getFindPoint();
                        findPoint.setMoneyFlag(false);
                        refreshRedDots(findPoint);//刷新小红点
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The share-dialog buttons map to type codes "1" to "4" for shareTo.
                case R.id.wechat:
                    PageTracker.onEvent(getActivity(), "WeChat");
                    shareTo("1");
                    break;
                case R.id.wechatMoments:
                    PageTracker.onEvent(getActivity(), "Circle_of_friends");
                    shareTo("2");
                    break;
                case R.id.Shortmessage:
                    PageTracker.onEvent(getActivity(), "SMS");
                    shareTo("3");
                    break;
                case R.id.QQ_Share:
                    PageTracker.onEvent(getActivity(), "QQ_Share");
                    shareTo("4");
                    break;
                case R.id.share_cancel:
                    PageTracker.onEvent(getActivity(), "Send_cancel");
                    // Only this case dismisses the dialog explicitly; picking a platform leaves it
                    // open, and touching outside also closes it.
                    shareDialog.dismiss();
                    break;
                default:
                    break;
            }
        }

        // Each outcome is sent through UIHandler to this fragment's handleMessage, with what -1
        // for an error, 1 for completion and 2 for cancel.
        PlatformActionListener shareListener = new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                UIHandler.sendEmptyMessage(-1, PersonalCenterFragment.this);
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                UIHandler.sendEmptyMessage(1, PersonalCenterFragment.this);
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                UIHandler.sendEmptyMessage(2, PersonalCenterFragment.this);
            }
        };

        // Builds webpage share parameters for one platform. Types "1" and "4" add the recommend
        // code to the text, "2" sends title, image and link only, and "3" sends fixed SMS text
        // with the nickname and sets no action listener, so handleMessage gets no result for it.
        // Any other code does nothing.
        private void shareTo(String type) {
            if (type.equals("1")) {
                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(getResources().getString(R.string.share_sdk_title));
                // The text is share_app, then app's recommended code, then share_app_last; for
                // example, a code of ABC123 sits between the two resource strings.
                sp.setText(new StringBuilder(getString(R.string.share_app)).append(app.getRecommendedCode()).append(getString(R.string.share_app_last)).toString());
                sp.setImageUrl("http://static.shop.example/common/share_logo.jpg");
                sp.setUrl("http://api.shop.example/download/page/share");
                Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
                weixin.setPlatformActionListener(shareListener);
                weixin.share(sp);
            } else if (type.equals("2")) {
                WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(getResources().getString(R.string.share_sdk_title));
                sp.setImageUrl("http://static.shop.example/common/share_logo.jpg");
                sp.setUrl("http://api.shop.example/download/page/share");
                Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
                wechat.setPlatformActionListener(shareListener);
                wechat.share(sp);
            } else if (type.equals("3")) {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setText("【全民经纪】" + app.getNickName() + "向您推荐“省钱又赚钱的优惠利器——全民经纪折上折APP”，点击下载http://api.shop.example/download/page/share");
                sp.setShareType(Platform.SHARE_WEBPAGE);
                Platform shortmessage = ShareSDK.getPlatform(ShortMessage.NAME);
                shortmessage.share(sp);
            } else if (type.equals("4")) {
                QQ.ShareParams qq = new QQ.ShareParams();
                qq.setShareType(Platform.SHARE_WEBPAGE);
                // For QQ the link goes through setTitleUrl, where the two other webpage shares use
                // setUrl.
                qq.setTitleUrl("http://api.shop.example/download/page/share");
                qq.setTitle(getResources().getString(R.string.share_sdk_title));
                qq.setText(new StringBuilder(getString(R.string.share_app)).append(app.getRecommendedCode()).append(getString(R.string.share_app_last)).toString());
                qq.setImageUrl("http://static.shop.example/common/share_logo.jpg");
                Platform qq_share = ShareSDK.getPlatform(QQ.NAME);
                qq_share.setPlatformActionListener(shareListener);
                qq_share.share(qq);
            }
        }

        private void showSuggestDialog() {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View layout = inflater.inflate(R.layout.suggest_dialog, null);
            contentLayout = (RelativeLayout) layout.findViewById(R.id.edit_content);
            TextView conner_sure = (TextView) layout.findViewById(R.id.conner_sure);
            TextView conner_cancel = (TextView) layout.findViewById(R.id.conner_cancel);
            contentEditText = (EditText) layout.findViewById(R.id.suggest_dialog);
            // A bare AlertDialog that touching outside does not close, so only the two buttons
            // dismiss it.
            suggestDialog = new AlertDialog.Builder(getActivity()).create();
            suggestDialog.setCanceledOnTouchOutside(false);
            // show() comes first because the window attributes and custom content below are
            // applied to the window the dialog creates when shown.
            suggestDialog.show();
            WindowManager.LayoutParams params = suggestDialog.getWindow()
                    .getAttributes();
            // For example, a 1920×1080 screen gives 1920 / 4.1 = 468 px high and 1080 × 0.75 = 810
            // px wide, truncated to int.
            params.height = (int) (screenHeight / 4.1);
            params.width = (int) (screenWidth * 0.75);
            suggestDialog.getWindow().setAttributes(params);
            // Replaces the alert's own layout with the inflated one. AlertDialog sets the flag
            // cleared next when its own layout has no text field, which would keep the keyboard
            // from appearing for this EditText.
            suggestDialog.getWindow().setContentView(layout);
            // 运行操作界面输入信息
            suggestDialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            conner_sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Every space character is removed, not just those at the ends; for example "
                    // good app " becomes "goodapp", and input made only of spaces counts as empty
                    // and shows a prompt instead of submitting.
                    String suggest_content = contentEditText.getText().toString()
                            .replace(" ", "");
                    if (StringUtils.isEmpty(suggest_content)) {
                        ToastUtil.showRes(getActivity(), R.string.input_suggest);
                    } else {
                        // The keyboard is hidden before dismissing, while the EditText still has a
                        // window token.
                        inputMethodManager.hideSoftInputFromWindow(
                                contentEditText.getWindowToken(), 0);
                        suggestDialog.dismiss();
                        // 调用提交反馈内容接口
                        submitFeedback(app.getUid(), suggest_content);
                    }
                }
            });
            conner_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    inputMethodManager.hideSoftInputFromWindow(
                            contentEditText.getWindowToken(), 0);
                    suggestDialog.dismiss();
                }
            });
            // Tapping the content area makes the EditText focusable, focuses it and forces the
            // keyboard open with SHOW_FORCED.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentEditText.setFocusable(true);
                    contentEditText.setFocusableInTouchMode(true);
                    contentEditText.requestFocus();
                    inputMethodManager.showSoftInput(contentEditText,
                            InputMethodManager.SHOW_FORCED);
                }
            });
        }
    };

    /**
     * Fetches the red-dot flags for the user; onResume calls this only when app has none cached.
     */
    private void loadFindPoint(String userId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        findPointRequest = new ProtocolRequest<ProtocolFindPoint>(getActivity(),
                "http://api.shop.example/user/findPoint.modi",
                params, ProtocolFindPoint.class,
                new Response.Listener<ProtocolFindPoint>() {
                    @Override
                    public void onResponse(ProtocolFindPoint response) {
                        // Only result code "1" is handled; other codes and request failures leave
                        // dots and badges as they were.
                        if (response != null && response.getResultCode().equals("1")) {
                            // Saving the response makes later onResume calls use it instead of
                            // fetching, and gives the tap handlers an object whose flags they can
                            // clear.
                            DDApplication ac = (DDApplication) getActivity().getApplication();
                            if (ac != null)
                                ac.setFindPoint(response);// 保存红点状态到应用
                            // The found flag only drives the home activity's found badge; the
                            // other three flags go through refreshRedDots.
                            if (response.isFoundFlag()) {
                                ActivityTracker.getInstance().getHomeActivity().showFoundBadge();
                            } else {
                                ActivityTracker.getInstance().getHomeActivity().hideFoundBadge();
                            }
                            refreshRedDots(response);//刷新小红点
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        requestQueue.add(findPointRequest);
    }

    /**
     * 分享
     */
    private void showShareDialog() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.share_app_dialog, null);
        ImageView wechat = (ImageView) layout.findViewById(R.id.wechat);
        ImageView wechatMoments = (ImageView) layout.findViewById(R.id.wechatMoments);
        ImageView Shortmessage = (ImageView) layout.findViewById(R.id.Shortmessage);
        ImageView QQ_Share = (ImageView) layout.findViewById(R.id.QQ_Share);
        Button share_cancel = (Button) layout.findViewById(R.id.share_cancel);
        // A new dialog is built on each tap and stored in shareDialog so the cancel case can
        // dismiss it.
        shareDialog = new AlertDialog.Builder(getActivity(), R.style.custom_dialog).create();
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
        WindowManager.LayoutParams params = shareDialog.getWindow().getAttributes();
        // Full screen width, height fitted to content and gravity BOTTOM place the sheet along the
        // bottom edge of the screen.
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        params.width = screenWidth;
        shareDialog.getWindow().setAttributes(params);
        shareDialog.getWindow().setGravity(Gravity.BOTTOM);
        shareDialog.getWindow().setContentView(layout);
        // 运行操作界面输入信息
        shareDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The icons reuse clickListener, so their ids must match the share cases in its switch.
        wechat.setOnClickListener(clickListener);
        wechatMoments.setOnClickListener(clickListener);
        QQ_Share.setOnClickListener(clickListener);
        share_cancel.setOnClickListener(clickListener);
        Shortmessage.setOnClickListener(clickListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page span opened in onResume.
        PageTracker.onPageEnd("PersonalCenterFragment");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Turns the outcome codes posted by shareListener into toasts; any other code does
        // nothing. Returning false means, under Handler.Callback, that the Handler's own
        // handleMessage may also process the message.
        int what = msg.what;
        switch (what) {
            case -1: {
                ToastUtil.show(getActivity(), "分享失败");
            }
            break;
            case 1: {
                ToastUtil.show(getActivity(), "分享成功");
            }
            break;
            case 2: {
                ToastUtil.show(getActivity(), "分享取消");
            }
            break;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Cancelled Volley requests do not deliver their responses, so listeners that touch this
        // fragment's views are not run after the view is gone.
        super.onDestroyView();
        if (personalCenterRequest != null) {
            personalCenterRequest.cancel();
        }
        if (feedbackRequest != null) {
            feedbackRequest.cancel();
        }
        if (findPointRequest != null) {
            findPointRequest.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends its dispatchers; requests added afterwards would not run until a
        // new queue is created.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }
}
