/*
 * Shows the current user's fans in a pull-to-refresh swipe list and lets the user drop one of
 * them. Pulling down reloads from start 0 and replaces the shared static focusList, while pulling
 * up asks for the next page at the list's current size and appends to it. The isLoading flag lets
 * only one list request run at a time, and finishLoading clears that flag on both success and
 * error. Confirming the cancel dialog sends a Volley request and, on result code "1", puts the
 * list back into its refreshing state. Returning from the user details screen with RESULT_OK does
 * the same.
 */
package com.elbezo.dd.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.analytics.tracking.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolConcern;
import com.elbezo.dd.http.protocols.ProtocolFocusList;
import com.elbezo.dd.pulltorefresh.MyFansPullToRefreshListView;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.view.adapter.FocusConcernAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.FansSwipeListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFansActivity extends BaseActivity implements View.OnClickListener {
    /*
     * 粉丝列表数据
     */
    public static ArrayList<ProtocolFocusList.FocusList> focusList = new ArrayList<>();
    /**
     * isLoading blocks a second list request while one is pending; isRefreshing tells the response
     * handler whether to clear the list before adding.
     */
    boolean isLoading, isRefreshing;
    /**
     * Set to the most recently created instance in onCreate.
     */
    public static MyFansActivity instance = null;
    // ===========================================自定义组件=======================================================

    private MyFansPullToRefreshListView pullListView;
    private ImageView backButton; // 返回键
    private FansSwipeListView swipeListView;
    private FocusConcernAdapter adapter;

    // ===========================================缓存对象=======================================================
    private DDApplication ddApplication;

    // ===========================================网络请求对象===================================================
    private RequestQueue requestQueue;
    /**
     * Kept so onDestroy can cancel the latest list request if it is still in flight.
     */
    private ProtocolRequest<ProtocolFocusList> focusListRequest;
    /**
     * Pixel size of the default display, used to size the adapter rows and the cancel dialog.
     */
    private int screenWidth, screenHeight;
    /**
     * Fan id picked by a row's cancel click, read later when the dialog's confirm button is
     * pressed.
     */
    private String selectedFocusUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slide_my_fans);
        ddApplication = (DDApplication) getApplication();
        // One queue per activity; both the list and the cancel requests go through it.
        requestQueue = Volley.newRequestQueue(this);
        instance = this;
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // The views must be found first, because setupRefresh configures pullListView.
        initNotificationManager();
        setupRefresh();
    }

    /**
     * 控件初始化
     */
    private void initNotificationManager() {
        backButton = (ImageView) findViewById(R.id.back);
        pullListView = (MyFansPullToRefreshListView) findViewById(R.id.listview);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                // 5 is the request code passed to showActivityForResult when a fan row opens
                // UserDetailsActivity, so coming back with RESULT_OK reloads the list.
                if (requestCode == 5) {
                    pullListView.postDelayed(new java.lang.Runnable() {
                        @Override
                        public void run() {

                            pullListView.setRefreshing();
                        }
                    }, 200L);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exit(); // 返回
                break;

            default:
                break;
        }

    }

    private void setupRefresh() {
        // BOTH enables pulling down to refresh and pulling up to load more.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        setupListView();
        pullListView.setOnRefreshListener(refreshListener);
        // The first load is started by putting the list into its refreshing state 200 ms after
        // creation, rather than by calling refreshData directly.
        pullListView.postDelayed(new Runnable() {
            @Override
            public void run() {

                pullListView.setRefreshing();
            }
        }, 200);
    }

    /**
     * 初始化列表，并标记listview最后更新的时间
     */
    private void setupListView() {
        // HH is the 24-hour clock, so the label needs no AM/PM marker.
        String label = new SimpleDateFormat(":yy-MM HH:mm ").format(new Date());
        pullListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        swipeListView = pullListView.getRefreshableView();
        // The adapter wraps the static focusList itself, so calling notifyDataSetChanged after
        // changing that list is enough to redraw.
        adapter = new FocusConcernAdapter(this, focusList, screenWidth, screenHeight, swipeListView.getRightViewWidth());
        swipeListView.setAdapter(adapter);
        adapter.setOnItemClickListener(new FocusConcernAdapter.ConcernItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Here position is used directly as the focusList index, unlike the list view's
                // item click below.
                String nick_name = focusList.get(position).getNickName();
                selectedFocusUserId = focusList.get(position).getFocusUserId();
                showCancelConcernDialog(nick_name);

            }

        });
        swipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view.getCount() > 2) {
                    int lastPosition = view.getLastVisiblePosition();
                    int total = view.getCount();


                }

            }
        });
        swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // The list view's position runs one ahead of focusList, so position 1 opens
                    // the first entry; an out-of-range position throws and the catch drops the
                    // click.
                    ProtocolFocusList.FocusList focus = focusList.get(position - 1);

                    Bundle bundle = new Bundle();
                    bundle.putString("userId", focus.getFocusUserId());
                    bundle.putString("CONCERN_STATE", focus.getStatus());
                    bundle.putString("level", focus.getLevel());
                    // Request code 5 is matched in onActivityResult to reload the list on return.
                    showActivityForResult(MyFansActivity.this, UserDetailsActivity.class, bundle, 5);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Holds the latest dialog; the button listeners dismiss whatever this field holds, and each
     * call reassigns it.
     */
    private Dialog dialog;

    private void showCancelConcernDialog(String nick_name) {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_conner, null);
        TextView conner_sure = (TextView) layout.findViewById(R.id.conner_sure);
        TextView dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
        TextView conner_cancel = (TextView) layout.findViewById(R.id.conner_cancel);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog_msg.setText("确定取消“" + nick_name + "”的关注吗?");
        dialog.show();
        // Sizing happens after show(). For a 1920 x 1080 screen the height is (int)(1920 / 3.8) =
        // 505 and the width is (int)(1080 * 0.75) = 810.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = (int) (screenHeight / 3.8);
        params.width = (int) (screenWidth * 0.75);
        dialog.getWindow().setAttributes(params);
        // The inflated layout replaces the window's content after show(), so the AlertDialog's own
        // views are not used.
        dialog.getWindow().setContentView(layout);
        conner_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The loading indicator stays up until cancelFocus's response or error listener
                // calls dismissLoading.
                showLoading();
                // Uses selectedFocusUserId, set by the row click that opened this dialog.
                cancelFocus(ddApplication.getUid(), selectedFocusUserId);
            }
        });
        conner_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissLoading();
                dialog.dismiss();
            }
        });
    }

    private PullToRefreshBase.OnRefreshListener2<FansSwipeListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<FansSwipeListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<FansSwipeListView> refreshView) {

            // Unlike the year-month label set in setupListView, this label carries only the hour
            // and minute.
            String label = new SimpleDateFormat(":今天  HH:mm ").format(new Date());
            pullListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            refreshData();

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<FansSwipeListView> refreshView) {
            loadMore();
        }
    };

    private void refreshData() {
        // Skipped while any load is pending; only finishLoading resets isLoading.
        if (isLoading) {

            return;
        }
        isLoading = true;
        // isRefreshing makes the response handler clear focusList before adding the first page.
        isRefreshing = true;

        if (ddApplication != null) {

            // Empty keywords and fuserId, flag "2" and start 0 make up the first-page request.
            loadFocusList(ddApplication.getUid(), "", "", "2", 0);
        }

    }

    private void loadMore() {
        if (isLoading) {

            return;
        }
        // Cleared so the page response appends instead of replacing.
        isRefreshing = false;
        isLoading = true;

        if (ddApplication != null) {

            // The next page starts at the current list size, e.g. 20 loaded items request
            // start 20, while a refresh always requests start 0.
            loadFocusList(ddApplication.getUid(), "", "", "2", focusList.size());
        }

    }

    /**
     * Sends the user and fan id pair and parses the reply as ProtocolConcern, where result code
     * "1" means success.
     */
    private void cancelFocus(String userId, String focusUserId) { // 取消关注

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("focusUserId", focusUserId);
        ProtocolRequest<ProtocolConcern> request = new ProtocolRequest<ProtocolConcern>(this,
                "http://api.example/focus/addFocus.modi", params, ProtocolConcern.class,

                new Response.Listener<ProtocolConcern>() {
                    public void onResponse(ProtocolConcern response) {
                        dismissLoading();
                        // Any non-null response has its message toasted, whether or not it
                        // succeeded.
                        if (response != null) {
                            ToastUtil.show(MyFansActivity.this, response.getResultMsg());
                            if (response.getResultCode().equals("1")) { // 取消关注成功

                                // On success the list is reloaded so the dropped fan goes away,
                                // using the same delayed refreshing step as setupRefresh.
                                pullListView.postDelayed(new java.lang.Runnable() {
                                    @Override
                                    public void run() {

                                        pullListView.setRefreshing();
                                    }
                                }, 200L);
                            }
                        }

                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // On error only the loading indicator is hidden; the list is left as it
                        // was.
                        dismissLoading();
                    }
                });

        requestQueue.add(request);
    }

    private void loadFocusList(String userId, String keywords, String fuserId, String type, final int start) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("fuserId", fuserId);
        params.put("keywords", keywords);
        params.put("flag", type);
        // start is the offset of the first item wanted: 0 for a refresh, or focusList.size() for
        // more.
        params.put("start", start);
        focusListRequest = new ProtocolRequest<ProtocolFocusList>(this,
                "http://api.example/focus/focusList.modi", params, ProtocolFocusList.class,

                new Response.Listener<ProtocolFocusList>() {
                    public void onResponse(ProtocolFocusList response) {
                        if (response != null) {
                            ToastUtil.show(MyFansActivity.this, response.getResultMsg());

                            if (response.getResultCode().equals("1")) {
                                // The image base path from each successful reply is stored in the
                                // adapter's static imageBaseUrl field.
                                FocusConcernAdapter.imageBaseUrl = response.getImagePath();
                                if (isRefreshing) {

                                    // Clearing only here, after a successful reply, keeps the old
                                    // rows in place if a refresh fails.
                                    focusList.clear();
                                }
                                List<ProtocolFocusList.FocusList> couponList = response.getFocusList();
                                // Each page is appended in the order received; rows repeated
                                // across pages are not filtered out.
                                focusList.addAll(couponList);

                            }
                        }
                        // Runs for every response, including null or non-"1" ones, so isLoading is
                        // always released and the pull indicator is closed.
                        finishLoading(false);

                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {

                        // The returned key picks one of three string resources to toast; a null or
                        // any other key shows nothing.
                        String errormsg = ErrorMessages.getErrorMessage(error, MyFansActivity.this);

                        if (errormsg != null) {
                            if (errormsg.equals("generic_error")) {
                                ToastUtil.showRes(MyFansActivity.this, R.string.network_error);
                            }
                            if (errormsg.equals("no_internet")) {
                                ToastUtil.showRes(MyFansActivity.this, R.string.unnetwork_connection);
                            }
                            if (errormsg.equals("generic_server_down")) {
                                ToastUtil.showRes(MyFansActivity.this, R.string.network_slow);

                            }
                        }

                        // Releases isLoading on failure too; otherwise no later refresh or page
                        // load could start.
                        finishLoading(true);
                    }
                });

        requestQueue.add(focusListRequest);
    }

    private void finishLoading(boolean mode) {
        if (pullListView != null) {

            // Ends the pull animation and restores BOTH mode for the next pull.
            pullListView.onRefreshComplete();
            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        isLoading = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start here and the page end in onPause are paired under the same page name.
        PageTracker.onPageStart("MyFansActivity");
        PageTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd("MyFansActivity");
        PageTracker.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {

            pullListView.removeAllViews();
            if (focusListRequest != null) {
                // Cancelling the request keeps Volley from delivering the pending list response to
                // this destroyed screen.
                focusListRequest.cancel();
            }

        } catch (Exception e) {

        }
    }

}
