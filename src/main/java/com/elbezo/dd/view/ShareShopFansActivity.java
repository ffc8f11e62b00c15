/*
 * Shows the list of users followed by the current user for a shared shop, with pull-down refresh,
 * pull-up paging and a full-screen search popup for finding users. onCreate builds the popup,
 * binds the views and sets up the pull-to-refresh list, whose listener pages through the focus
 * list over Volley into focusList, the list shared with ShareFansAdapter. Typing a query and
 * pressing the keyboard's search action in the popup fills searchUsers, the list shared with
 * SearchUserAdapter. The isLoading and isRefreshing flags link each focus-list request to its
 * response: the first blocks overlapping requests and the second decides whether results replace
 * or extend the list. Opening a user's details with request code 5 and getting RESULT_OK back
 * starts a refresh.
 */
package com.elbezo.dd.view;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolFocusList;
import com.elbezo.dd.http.protocols.ProtocolSearch;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.adapter.SearchUserAdapter;
import com.elbezo.dd.view.adapter.ShareFansAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ShareShopFansActivity extends BaseActivity implements
        OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set only for a pull-down refresh, so the response knows to clear focusList before adding the
     * first page again.
     */
    boolean isRefreshing;
    /**
     * True from the moment a focus-list request is sent until finishRefreshing runs, so a second
     * pull is ignored rather than sent.
     */
    boolean isLoading;
    private DDApplication app;
    private RequestQueue requestQueue;
    private ListView focusListView;
    private String sspId;

    /**
     * Shared by reference with fansAdapter, so changes here show after notifyDataSetChanged.
     */
    private ArrayList<ProtocolFocusList.FocusList> focusList = new ArrayList<ProtocolFocusList.FocusList>();
    private ShareFansAdapter fansAdapter;
    private ImageView backButton;
    private PullToRefreshListView pullToRefreshList;
    private ProtocolRequest<ProtocolFocusList> focusListRequest;
    private ProtocolRequest<ProtocolSearch> searchRequest;
    private ImageView searchButton;

    /** 搜索弹出框控件 */
    private PopupWindow searchPopup;
    private View popupView;
    private EditText searchEditText;
    private TextView cancelTextView;
    private ListView searchResultList;
    private SearchUserAdapter searchAdapter;
    private View alphaOverlay;
    private View shareSearchView;
    private ImageView clearButton;

    /**
     * Shared by reference with searchAdapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing it.
     */
    List<ProtocolSearch.User> searchUsers = new ArrayList<ProtocolSearch.User>();
    private InputMethodManager inputMethodManager;

    private RelativeLayout rootLayout;
    /**
     * Root height saved when the popup opens; onDismiss adds it back to undo the negative top
     * padding.
     */
    private int searchPanelHeight;
    private int statusBarHeight;

    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: sspId must be read before setupRefresh, because setupListView passes
        // it to the adapter. If there are no extras, bundle is null and the exception is caught
        // and printed, which leaves the later setup steps unrun.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_fans);
        try {
            Bundle bundle = getIntent().getExtras();

            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            sspId = bundle.getString("sspid");
            app = (DDApplication) getApplication();
            requestQueue = RequestManager.getInstance(this).getRequestQueue();
            // The popup is built before bindViews; its dismiss listener uses rootLayout only when
            // it runs, and by then bindViews has set it.
            initPopup();

            bindViews();
            setupRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the screen's views and points the search and back buttons at onClick. The popup's
     * buttons are wired separately in initPopup.
     */
    private void bindViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.relative);

        searchButton = (ImageView) findViewById(R.id.fans_search);
        shareSearchView = (View) findViewById(R.id.share_search_view);

        backButton = (ImageView) findViewById(R.id.back);

        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.listview);

        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result (0) changes nothing. A successful return from the details screen,
        // which onItemClick opens with request code 5, refreshes the list so any follow change
        // made there is shown.
        switch (resultCode) {
        case 0:
            break;

        case RESULT_OK:
            switch (requestCode) {
            case 5:
                // Posted with a 200 ms delay instead of called directly, the same way setupRefresh
                // starts the first load.
                pullToRefreshList.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ShareShopFansActivity.this.pullToRefreshList.setRefreshing();
                    }
                }, 200);
                break;
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both pull directions start out enabled; finishRefreshing narrows the mode to pull-down only
     * once a short page shows the list has ended.
     */
    private void setupRefresh() {
        pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        setupListView();
        pullToRefreshList.setOnRefreshListener(refreshListener);
        // Runs after onCreate returns, so the list opens in its refreshing state.
        pullToRefreshList.postDelayed(new Runnable() {

            @Override
            public void run() {
                ShareShopFansActivity.this.pullToRefreshList.setRefreshing();
            }
        }, 200);
    }

    // 加载更多和刷新
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadMoreFocusList();
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Labels the header with the current time of day for the refresh that is starting.
            String mdata = new SimpleDateFormat(":今天  HH:mm ")
                    .format(new Date());
            String label = mdata;
            pullToRefreshList.getLoadingLayoutProxy()
                    .setLastUpdatedLabel(label);
            refreshFocusList();
        }
    };

    private void setupListView() {
        // Sets an initial last-updated label from the current date and time before any refresh has
        // run.
        String mdata = new SimpleDateFormat(":yy-MM HH:mm ").format(new Date());
        String label = mdata;
        pullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        pullToRefreshList.setPullToRefreshOverScrollEnabled(false);
        focusListView = pullToRefreshList.getRefreshableView();
        fansAdapter = new ShareFansAdapter(this, focusList);
        fansAdapter.setSspId(sspId);
        focusListView.setAdapter(fansAdapter);
        focusListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // With two or fewer rows nothing is checked. The branch for reaching the last row
                // is empty, so paging comes only from the pull-up listener.
                if (view.getCount() <= 2) {
                    return;
                }
                if (view.getLastVisiblePosition() == view.getCount() - 1) {

                }
            }
        });
        focusListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Row positions are offset by one from focusList indexes, so tapping position 1
                // opens focusList.get(0).
                ProtocolFocusList.FocusList focus = focusList.get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putString("userId", focus.getFocusUserId());
                // The user id and the current follow status go to the details screen; request code
                // 5 is the one onActivityResult watches for.
                bundle.putString("CONCERN_STATE", focus.getStatus());

                showActivityForResult(ShareShopFansActivity.this,
                        UserDetailsActivity.class, bundle, 5);
            }
        });
    }

    /**
     * Starts a first-page request (start 0) unless one is already running, and marks it as a
     * refresh so the response replaces the list.
     */
    private void refreshFocusList() {
        if (isLoading) {
            return;
        } else {
            isLoading = true;
            isRefreshing = true;
            if (app != null) {
                requestFocusList(app.getToken(), app.getUid(),
                        "", // keywords
                        "", // fuserId
                        "2", // flag
                        0); // start
            }
        }
    }

    /**
     * Requests the next page, using the number of loaded rows as the offset: with 40 rows loaded,
     * start is 40. isRefreshing is cleared so the rows are appended.
     */
    private void loadMoreFocusList() {
        if (isLoading) {
            return;
        } else {
            isRefreshing = false;
            isLoading = true;
            if (app != null) {
                requestFocusList(app.getToken(), app.getUid(),
                        "", // keywords
                        "", // fuserId
                        "2", // flag
                        focusList.size()); // start
            }
        }
    }

    /**
     * Sends every argument as a form parameter and handles the reply. Each branch of both
     * listeners ends in finishRefreshing, which clears isLoading, so a failed request still allows
     * the next pull.
     */
    private void requestFocusList(String token, String userId, String keywords,
            String fuserId, String type, int start) {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("userId", userId);
        params.put("fuserId", fuserId);
        params.put("keywords", keywords);
        params.put("flag", type);
        params.put("start", start);

        focusListRequest = new ProtocolRequest<ProtocolFocusList>(this,
                "https://api.shop.example/focus/focusList.modi", params, ProtocolFocusList.class,
                new Response.Listener<ProtocolFocusList>() {

                    @Override
                    public void onResponse(ProtocolFocusList rspData) {
                        if (rspData != null) {
                            // The server's message is shown as a toast for every non-null reply,
                            // whether it succeeded or not.
                            ToastUtil.showText(
                                    ShareShopFansActivity.this,
                                    rspData.getResultMsg());

                            if (rspData.getResultCode().equals("1")) { // 成功
                                // The image base path is stored on a static adapter field, so it
                                // applies to every ShareFansAdapter.
                                ShareFansAdapter.imageHost = rspData.getImagePath();
                                if (isRefreshing) {
                                    focusList.clear();
                                }
                                List<ProtocolFocusList.FocusList> couponList = rspData
                                        .getFocusList();

                                if (couponList != null) {
                                    focusList.addAll(couponList);
                                }
                                // A page with fewer than 20 rows is taken as the last one, and
                                // pull-up is turned off: 13 rows gives PULL_FROM_START only. A
                                // full page of 20, or a null list, keeps both directions.
                                if (couponList != null
                                        && couponList.size() < 20) {
                                    finishRefreshing(false);
                                } else {
                                    finishRefreshing(true);
                                }
                                fansAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                        // A null reply or a result code other than "1" also turns off pull-up,
                        // leaving only pull-down to try again.
                        finishRefreshing(false);

                        fansAdapter.notifyDataSetChanged();
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error is mapped to a key, and each of the three known keys has its
                        // own toast. Any other key, or null, shows nothing.
                        String message = ErrorMessages.getErrorMessage(error,
                                ShareShopFansActivity.this);
                        if (message != null) {
                            if (message.equals("generic_error")) {
                                ToastUtil.showResource(
                                        ShareShopFansActivity.this,
                                        R.string.network_error);
                            }
                            if (message.equals("no_internet")) {
                                ToastUtil.showResource(
                                        ShareShopFansActivity.this,
                                        R.string.unnetwork_connection);
                            }
                            if (message.equals("generic_server_down")) {
                                ToastUtil.showResource(
                                        ShareShopFansActivity.this,
                                        R.string.network_slow);
                            }
                        }
                        // Unlike a failed reply, a network error keeps both pull directions, so
                        // paging can be retried.
                        finishRefreshing(true);
                    }
                });

        requestQueue.add(focusListRequest);
    }

    /**
     * Runs the user search for the popup. Unlike the focus list, it has no in-flight guard, so
     * each search action sends a new request.
     */
    private void requestUserSearch(String token, String userId, String search,
            String type, String status) {

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("token", token);
        params.put("userId", userId);
        params.put("search", search);
        params.put("type", type);
        params.put("status", status);

        searchRequest = new ProtocolRequest<ProtocolSearch>(this,
                "https://api.shop.example/user/userSearch.modi", params, ProtocolSearch.class,
                new Response.Listener<ProtocolSearch>() {

                    @Override
                    public void onResponse(ProtocolSearch rspData) {
                        if (rspData != null) {

                            // On result code "1", only users whose status is "2" or "3" are kept.
                            // With any other code the message is shown and every returned user is
                            // listed without filtering.
                            if (rspData.getResultCode().equals("1")) {
                                // ↑校验返回码
                                dismissLoading();
                                if (searchUsers != null) {
                                    searchUsers.clear();
                                }
                                List<ProtocolSearch.User> muser = rspData
                                        .getListuser();
                                SearchUserAdapter.setImagePath(rspData.getImagePath());
                                SearchUserAdapter
                                        .setSspId(ShareShopFansActivity.this.sspId);
                                // This loop calls getListuser().size() and equals on each status
                                // without null checks.
                                for (int i = 0; i < muser.size(); i++) {
                                    if (muser.get(i).getUserfounsstatus()
                                            .equals("2")
                                            || muser.get(i)
                                                    .getUserfounsstatus()
                                                    .equals("3")) {
                                        searchUsers.add(muser.get(i));
                                    }
                                }
                            } else {
                                ToastUtil.showText(ShareShopFansActivity.this,
                                        rspData.getResultMsg());
                                if (searchUsers != null) {
                                    searchUsers.clear();
                                }
                                List<ProtocolSearch.User> muser = rspData
                                        .getListuser();
                                searchUsers.addAll(muser);
                            }
                        }

                        // Both success paths end here and update the adapter. The error listener
                        // hides the loading indicator but leaves searchUsers and the adapter as
                        // they were.
                        dismissLoading();
                        searchAdapter.notifyDataSetChanged();
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String message = ErrorMessages.getErrorMessage(error,
                                ShareShopFansActivity.this);
                        if (message != null) {
                            if (message.equals("generic_error")) {
                                ToastUtil.showResource(
                                        ShareShopFansActivity.this,
                                        R.string.network_error);
                            }
                            if (message.equals("no_internet")) {
                                ToastUtil.showResource(
                                        ShareShopFansActivity.this,
                                        R.string.unnetwork_connection);
                            }
                            if (message.equals("generic_server_down")) {
                                ToastUtil.showResource(
                                        ShareShopFansActivity.this,
                                        R.string.network_slow);
                            }
                        }
                        dismissLoading();
                    }
                });

        requestQueue.add(searchRequest);
    }

    /**
     * Ends the pull animation and sets the mode for the next gesture: true allows pulling from
     * both ends, false only from the top. isLoading is cleared even if the list view is null.
     */
    private void finishRefreshing(boolean mode) {
        if (pullToRefreshList != null) {
            pullToRefreshList.onRefreshComplete();
            pullToRefreshList.setMode(mode ? PullToRefreshBase.Mode.BOTH
                    : PullToRefreshBase.Mode.PULL_FROM_START);
        }
        isLoading = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the focus-list request is cancelled; Volley does not deliver responses to cancelled
        // requests, so its listeners will not touch this finished screen.
        if (focusListRequest != null) {
            focusListRequest.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves both the activity's buttons and the popup's clear button, cancel text
        // and dimmed overlay.
        switch (v.getId()) {
        case R.id.back:
            exit();
            break;

        case R.id.clear:
            if (searchUsers != null) {
                searchUsers.clear();
            }
            // Emptying the text fires afterTextChanged, which hides the clear button and the
            // results and shows the overlay again.
            searchEditText.setText("");
            break;
        case R.id.popup_window_tv_cancel_mess:
            if (searchUsers != null) {
                searchUsers.clear();
            }
            searchEditText.setText("");
            // Cancel also empties the query and results, while tapping the overlay only closes the
            // popup and keeps the typed text.
            shareSearchView.setVisibility(View.GONE);
            dismissPopup();
            break;
        case R.id.popup_window_v_alpha_mess:
            dismissPopup();
            shareSearchView.setVisibility(View.GONE);
            break;
        case R.id.fans_search:
            showSearchPopup();
            break;
        }

    }

    private void dismissPopup() {
        if ((searchPopup != null) && searchPopup.isShowing())
            searchPopup.dismiss();
    }

    /**
     * Measures the status bar, then moves the activity's content up by its own height through
     * negative top padding, and shows the popup just below the status bar. With a root height of
     * 1200 the padding becomes -1200, and onDismiss adds 1200 back to return it to 0.
     */
    private void showSearchPopup() {

        computeStatusBarHeight();
        searchPanelHeight = rootLayout.getHeight();
        rootLayout.setPadding(0, -searchPanelHeight, 0, 0);
        searchPopup.showAtLocation(rootLayout, Gravity.CLIP_VERTICAL, 0,
                statusBarHeight);

        showKeyboard();

    }

    /**
     * Builds the search popup once and keeps it for reuse. The text watcher and editor listener
     * switch between the dimmed overlay with no results and the result list.
     */
    private void initPopup() {
        popupView = LayoutInflater.from(this).inflate(
                R.layout.popup_window_search_mess, null);

        searchEditText = (EditText) popupView
                .findViewById(R.id.popup_window_et_search_mess);
        searchEditText.setFocusable(true);
        searchEditText.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Only the keyboard's search action runs a search. An empty query shows a toast
                // and sends nothing. Returning false leaves the default handling of the action in
                // place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String msearch = searchEditText.getText().toString();
                    alphaOverlay.setVisibility(View.GONE);
                    searchResultList.setVisibility(View.VISIBLE);
                    shareSearchView.setVisibility(View.VISIBLE);
                    if (!msearch.equals("")) {
                        requestUserSearch(app.getToken(), app.getUid(), msearch,
                                "0", "1");
                        showLoading();
                    } else {
                        ToastUtil.showText(getApplicationContext(),
                                "没有搜索到用户");
                    }
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text shows the clear button. Only when the text becomes empty is the view
                // reset to the overlay state with the results hidden.
                if (s.length() >= 1) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                    alphaOverlay.setVisibility(View.VISIBLE);
                    shareSearchView.setVisibility(View.GONE);
                    searchResultList.setVisibility(View.GONE);
                }
            }
        });
        clearButton = (ImageView) popupView.findViewById(R.id.clear);
        cancelTextView = (TextView) popupView
                .findViewById(R.id.popup_window_tv_cancel_mess);
        cancelTextView.setOnClickListener(this);

        searchResultList = (ListView) popupView
                .findViewById(R.id.popup_window_lv_mess);

        searchAdapter = new SearchUserAdapter(this, searchUsers);
        searchResultList.setAdapter(searchAdapter);
        searchAdapter.notifyDataSetChanged();
        searchResultList.setOnItemClickListener(this);
        alphaOverlay = popupView.findViewById(R.id.popup_window_v_alpha_mess);
        alphaOverlay.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // A focusable, full-screen popup lets the EditText take keyboard input; outside touches
        // are not treated as dismissal.
        searchPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        searchPopup.setFocusable(true);
        searchPopup.setOutsideTouchable(false);
        searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Adds the saved height back to whatever top padding is now set, undoing the shift
                // made in showSearchPopup.
                rootLayout.setPadding(0, rootLayout.getPaddingTop()
                        + searchPanelHeight, 0, 0);
            }
        });

        searchPopup.setTouchable(true);

    }

    /**
     * Toggles the soft keyboard from a Timer thread with zero delay, so the call runs after
     * showSearchPopup returns. The timer cancels itself after one run, so its thread ends.
     */
    private void showKeyboard() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                inputMethodManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 0);
    }

    /**
     * The top of the window's visible frame is the height taken by the status bar, and
     * showSearchPopup uses it as the popup's y offset.
     */
    private void computeStatusBarHeight() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;
    }

    /**
     * Clicks on search results come here through setOnItemClickListener(this) and are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same tag string is passed here and in onPause.
        com.b.a.b_2.a("ShareFansActivity");
        com.b.a.b_2.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            com.b.a.b_2.b("ShareFansActivity");
            com.b.a.b_2.a(this);
            // When no view has focus, getCurrentFocus returns null; the exception that follows is
            // caught below, so pausing carries on.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the transition animations, then closes the activity.
     */
    public void finishWithAnimation() {
        overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
        finish();
    }

}
