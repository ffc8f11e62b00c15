/*
 * Lists the current user's fans with pull-to-refresh paging, plus a full-screen search popup, and
 * passes the coupon pool id from the intent to both list adapters. setupRefresh builds the list
 * and starts the first load 200 ms later. Pulling down reloads from offset 0 and replaces
 * focusList; pulling up appends from the current list size. isLoading keeps fan-list requests from
 * overlapping, and isRefresh tells the response handler whether to clear the list first. The
 * search popup sends the typed keyword on the keyboard's search action and fills searchUsers,
 * which FansAdapter shows inside the popup. While the popup is open, the root layout is padded
 * upward, and the padding is reset when it is dismissed.
 */
package com.elbezo.dd.view;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.analytics.agent.PageTracker;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elbezo.dd.R;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolFocusList;
import com.elbezo.dd.http.protocols.ProtocolFocusList.FocusList;
import com.elbezo.dd.http.protocols.ProtocolSearch;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.Mode;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.view.adapter.FansAdapter;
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

public class ShareFansActivity extends BaseActivity implements OnClickListener,OnItemClickListener{
	private  String couponPoolId;
	  private boolean hasFetched=false;
	  private RelativeLayout rootLayout;
		private InputMethodManager mInputMethodManager;
		/**搜索Layout所在的窗口,popupwindow*/
		private PopupWindow mSearchPopup;
		/**
		 * Read from the root layout on each popup show and used as its negative top padding.
		 */
		private int mLayoutHeight;
		/**
		 * Top edge of the window's visible frame, used as the popup's vertical offset.
		 */
		private int mStatusBarHeight;
		/**从布局文件中inflate出来的搜索窗口布局*/
		private View mPopupView;
		/**界面上方搜索layout*/
		private View shareSearchView;
		/**搜索窗口中的清空按钮*/
		private ImageView mClearButton;
	    private EditText mSearchInput;
	/**返回和搜索*/
	private ImageView searchButton, backButton;private RequestQueue requestQueue;
	private ProtocolRequest<ProtocolFocusList> focusRequest;
	private ProtocolRequest<ProtocolSearch> searchRequest;
	/**list列表*/
	private PullToRefreshListView refreshList;
	private ListView listView,searchResultList;
	private FansAdapter searchAdapter;
	private ShareFansAdapter fansAdapter;
	private DDApplication app;
	/**
	 * Backs fansAdapter; it is cleared only on a successful refresh and appended to on load-more.
	 */
	private ArrayList<FocusList> focusList = new ArrayList<FocusList>();// 粉丝集合
	/**
	 * Shared with searchAdapter and changed in place, so the adapter keeps pointing at the same
	 * list.
	 */
	List<ProtocolSearch.User> searchUsers = new ArrayList<ProtocolSearch.User>();// 搜索集合
	private TextView mCancelButton;

	/**
	 * isLoading is true while a fan-list request is in flight; isRefresh picks between replace and
	 * append when its response arrives.
	 */
	boolean isLoading, isRefresh;
	/**搜索窗口background*/
	private View mAlphaView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_fans);
		try {
			//接收跳转界面
			Bundle bundle = getIntent().getExtras();
			mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// This screen reads the key as "couponPoolId", with a capital I.
			couponPoolId=bundle.getString("couponPoolId");
			app = (DDApplication) getApplication();
			requestQueue = Volley.newRequestQueue(this);
			//初始化搜索窗口
			initSearchPopup();
			initViews();
			setupRefresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 页面加载
	 */
	private void initViews() {
		// Only the back and search icons get listeners here; the popup's cancel, clear and dim
		// views get theirs in initSearchPopup.
		rootLayout= (RelativeLayout) findViewById(R.id.relative);
		searchButton = (ImageView) findViewById(R.id.fans_search);
		shareSearchView=(View)findViewById(R.id.share_search_view);
		backButton = (ImageView) findViewById(R.id.back);
		refreshList = (PullToRefreshListView) findViewById(R.id.listview);
		// 监听
		searchButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		switch(resultCode){
		case RESULT_OK:
			// Request code 5 comes from a list-item tap opening user details; on RESULT_OK the
			// whole list reloads 200 ms later through setRefreshing.
			if(requestCode==5){
				refreshList.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshList.setRefreshing();								
					}
				}, 200);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 刷新
	 */
	private void setupRefresh() {
		// Both ends are enabled: pulling down refreshes and pulling up loads more.
		refreshList.setMode(Mode.BOTH);
		setupListView();
		refreshList.setOnRefreshListener(refreshListener);
		// setRefreshing starts the first load through the same pull-down path, 200 ms after setup.
		refreshList.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshList.setRefreshing();
			}
		}, 200);
	}
	/**
	 * listView
	 */
	@SuppressLint("SimpleDateFormat")
	private void setupListView() {
		// The initial last-updated label is built from the current time in this pattern.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(":yy-MM HH:mm ");
		String s = mSimpleDateFormat.format(new Date());
		refreshList.getLoadingLayoutProxy().setLastUpdatedLabel(s);
		listView = (ListView) refreshList.getRefreshableView();
		fansAdapter = new ShareFansAdapter(this, focusList);
		fansAdapter.setCouponPoolId(couponPoolId);
	    listView.setAdapter(fansAdapter);
		
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			   if (view.getCount() > 2) {
					int lastVisibleItem = view.getLastVisiblePosition();
						if (lastVisibleItem == (view.getCount()-1)) {
						}
				   }
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// List positions are offset by one from focusList, so position 1 maps to index 0.
				FocusList user = focusList.get(position-1);
				Bundle bundle = new Bundle();
				bundle.putString("userId",user.getFocusUserId());
				bundle.putString("CONCERN_STATE", user.getStatus());
				// Request code 5 is the one onActivityResult checks to trigger a reload.
				showActivityForResult(ShareFansActivity.this, UserDetailsActivity.class, bundle, 5);
			}
		});
	}

	/**
	 * 刷新
	 */
	private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			@SuppressLint("SimpleDateFormat") SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(":今天  HH:mm ");
			String s = mSimpleDateFormat.format(new Date());
			refreshList.getLoadingLayoutProxy().setLastUpdatedLabel(s);
			refreshFans();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadMoreFans();
		}
	};
	/**
	 * 刷新
	 */
	private void refreshFans() {
		// A pull is ignored while another fan-list request is running.
		if (isLoading == false) {
			isLoading = isRefresh = true;
			if (app != null) {
				// A refresh always asks from start 0, with an empty keyword and fuser id, and flag
				// "2".
				requestFocusList(app.getUid(),"", "", "2", 0);
			}
		} 
	}
	/**
	 * 加载 
	 */
	private void loadMoreFans() {
		if (isLoading == false) {
			// In one expression this sets isRefresh to false and isLoading to true.
			isLoading =!(isRefresh = false);
			if (app != null) {
				// The start offset is the current count; for example, 20 fans loaded
				// gives start 20.
				requestFocusList(app.getUid(),"","","2",focusList.size()); 
			}
		}
	}
	/**
	 * 发送请求
	 * @param userId
	 * @param keywords
	 */
	private void requestFocusList(String userId,String keywords,String fuserId,String type,int start) {
		String url = "http://server.example/focus/focusList.modi";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);//用户ID
		params.put("fuserId", fuserId);//关注用户ID
		params.put("keywords", keywords);//关键词
		params.put("flag", type);
		params.put("start", start);//查询开始标识
		focusRequest = new ProtocolRequest<ProtocolFocusList>(this, url,params,
				ProtocolFocusList.class,
				new Response.Listener<ProtocolFocusList>() {
					@Override
					public void onResponse(ProtocolFocusList result) {
						handleFocusList(result);
					}

					private void handleFocusList(ProtocolFocusList response) {
						
						if (response != null) {
							
							//提示信息
							ToastUtil.show(ShareFansActivity.this, response.getResultMsg());
							//获取返回值
							if (response.getResultCode().equals("1")) {
								// The image host goes into a static field on ShareFansAdapter, so
								// every instance of it sees the new value.
								ShareFansAdapter.imageHost = response.getImagePath();
								// A refresh replaces the list; a load-more keeps existing rows and
								// appends the new ones after them.
								if (isRefresh)
									 focusList.clear();
								List<FocusList> couponList = response.getFocusList();
								if (couponList != null)
									focusList.addAll(couponList);
								if (couponList != null && couponList.size() < 20) {
									onLoadComplete(false);
								}else {
									onLoadComplete(true);
								}
							}
						}
						// This runs for every response, including a null one or a code other than
						// "1", so the pull indicator always stops and isLoading clears.
						onLoadComplete(false);
						fansAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error,
								ShareFansActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(ShareFansActivity.this, R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.show(ShareFansActivity.this,R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.show(ShareFansActivity.this,R.string.network_slow);
							}
						}
						// A failed request also clears isLoading so the next pull can retry;
						// focusList is left unchanged.
						onLoadComplete(true);
					}
				});
		requestQueue.add(focusRequest);
	}
	/**
	 * 请求发送
	 * @param userId
	 * @param search
	 */
	private void requestUserSearch(String userId,String search,String type,String status) {
		String url = "http://server.example/user/userSearch.modi";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);//用户ID
		params.put("search", search);//关键词
		params.put("type", type);
		params.put("status", status);
		searchRequest = new ProtocolRequest<ProtocolSearch>(this, url,
				params, ProtocolSearch.class,
				new Response.Listener<ProtocolSearch>() {
					@Override
					public void onResponse(ProtocolSearch result) {
						handleSearch(result);
					}

					private void handleSearch(ProtocolSearch response) {
						if (response != null) {
							// With code "1", only users whose status string is "2" or "3" are
							// kept; for example, five results with statuses 1, 2, 3, 2, 0 leave
							// three rows.
							if (response.getResultCode().equals("1")) {
								dismissLoading();
								if (searchUsers != null) {
									searchUsers.clear();
								}
								List<ProtocolSearch.User> muser = response.getListuser();
	
								
								// These setters are static, so the image base url and pool id
								// apply to all FansAdapter instances.
								FansAdapter.setImageBaseUrl(response.getImagePath());
			                    FansAdapter.setCouponPoolId(couponPoolId);
								for (int i = 0; i < muser.size(); i++) {
									if (muser.get(i).getUserfounsstatus().equals("2")|| muser.get(i).getUserfounsstatus().equals("3")) {
										searchUsers.add(muser.get(i));
									}
								}
							} else {
							
								ToastUtil.show(ShareFansActivity.this, response.getResultMsg());
								if (searchUsers != null) {
									searchUsers.clear();
								}
								List<ProtocolSearch.User> muser = response.getListuser();
								searchUsers.addAll(muser);
							}
						}
						// Loading is hidden and the results redrawn for every response, including
						// a null one.
						dismissLoading();
						searchAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error,ShareFansActivity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(ShareFansActivity.this, R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.show(ShareFansActivity.this,R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.show(ShareFansActivity.this,R.string.network_slow);
							}
						}
						dismissLoading();
					}
				});
		requestQueue.add(searchRequest);
	}

	/**
	 * Stops the refresh indicator, re-enables both pull directions and clears isLoading, which
	 * lets the next refresh or load-more through.
	 */
	private void onLoadComplete(boolean mode) {
		if (refreshList != null) {
			refreshList.onRefreshComplete();
			refreshList.setMode(Mode.BOTH);
		}
		isLoading = false;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Cancelling stops Volley from delivering the pending fan-list response after the screen
		// is destroyed.
		if(focusRequest!=null)
			focusRequest.cancel();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			exit();		
			break;
			case R.id.popup_window_tv_cancel_mess:
				/**清空集合*/
				if (searchUsers != null) {
					searchUsers.clear();
				}
				// Emptying the input fires afterTextChanged, which hides the clear button and the
				// results and shows the dim view again.
				mSearchInput.setText("");
				shareSearchView.setVisibility(View.GONE);
				dismissSearchPopup();
				break;
		// Clear keeps the popup open and, through the text watcher, returns it to its empty state.
		case R.id.clear:
			/**清空集合*/
			if (searchUsers != null) {
				searchUsers.clear();
			}
			mSearchInput.setText("");
			break;
		// Tapping the dim area outside the results closes the popup.
		case R.id.popup_window_v_alpha_mess:
			dismissSearchPopup();
			shareSearchView.setVisibility(View.GONE);
			break;
		case R.id.fans_search:
	      showSearchPopup();
			break;

		default:
			break;
		}
	}
	
	private void dismissSearchPopup() {
		if(mSearchPopup != null && mSearchPopup.isShowing()){
			mSearchPopup.dismiss();
		}
	}
	/**显示搜索窗口*/
	private void showSearchPopup() {
		updateStatusBarHeight();
		// Negative top padding equal to the root's height moves its content up out of view while
		// the popup covers the screen; the dismiss listener restores padding 0.
		mLayoutHeight = rootLayout.getHeight();
		rootLayout.setPadding(0, -mLayoutHeight, 0, 0);
		// The status bar height as y offset places the popup just below the status bar.
		mSearchPopup.showAtLocation(rootLayout, Gravity.CLIP_VERTICAL , 0, mStatusBarHeight);
		showKeyboard();
	}
     /**
      * 弹出窗口
      */
	@SuppressLint("InflateParams") 
	private void initSearchPopup() {
		mPopupView = LayoutInflater.from(this).inflate(R.layout.popup_window_search_mess, null);
		mSearchInput = (EditText) mPopupView.findViewById(R.id.popup_window_et_search_mess);
		mSearchInput.setFocusable(true);
		mSearchInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled; returning false still lets the
				// editor run its default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					String msearch = mSearchInput.getText().toString();
					mAlphaView.setVisibility(View.GONE);
					searchResultList.setVisibility(View.VISIBLE);
					shareSearchView.setVisibility(View.VISIBLE);
					// An empty query shows a toast and sends nothing; a non-empty one queues the
					// search and then shows loading.
					if(!msearch.equals("")){
						requestUserSearch(app.getUid(),msearch,"0","1");
					showLoading();
					}else{
						ToastUtil.show(getApplicationContext(), "没有搜索到用户");
					}
				}
				return false;
			}
		});
		mSearchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any text shows the clear button; empty text hides the results and the search
				// header and brings back the dim view.
				if (s.length() >= 1) {
					mClearButton.setVisibility(View.VISIBLE);
				}else {
					mClearButton.setVisibility(View.GONE);
					mAlphaView.setVisibility(View.VISIBLE);
					shareSearchView.setVisibility(View.GONE);
					searchResultList.setVisibility(View.GONE);
				}
			}
		});
		mClearButton = (ImageView) mPopupView.findViewById(R.id.clear);
		mCancelButton = (TextView) mPopupView.findViewById(R.id.popup_window_tv_cancel_mess);
		mCancelButton.setOnClickListener(this);
		searchResultList = (ListView) mPopupView.findViewById(R.id.popup_window_lv_mess);
		searchAdapter = new FansAdapter(this, searchUsers);
		searchResultList.setAdapter(searchAdapter);
		searchAdapter.notifyDataSetChanged();
		searchResultList.setOnItemClickListener(this);
		mAlphaView = mPopupView.findViewById(R.id.popup_window_v_alpha_mess);
		mAlphaView.setOnClickListener(this);
		mClearButton.setOnClickListener(this);
		// The popup is full screen and focusable so its EditText can take keyboard input.
		mSearchPopup = new PopupWindow(mPopupView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mSearchPopup.setFocusable(true);
		mSearchPopup.setOutsideTouchable(false);
		mSearchPopup.setTouchable(true);
		mSearchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				rootLayout.setPadding(0, 0, 0, 0);
			}
		});
	}
	
	private void showKeyboard() {
		// A Timer with delay 0 runs the call on the timer's thread; toggleSoftInput shows the
		// keyboard if it is hidden and hides it if shown.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}
	
	private void updateStatusBarHeight(){
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The visible frame's top is taken as the status bar height.
		mStatusBarHeight = frame.top;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("ShareFansActivity");
		PageTracker.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {

			PageTracker.onPageEnd("ShareFansActivity");
			PageTracker.onPause(this);
			// getCurrentFocus can return null; the exception is caught and printed, so pause still
			// completes.
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 动画
	 */
	public void initNotificationManager() {
		// The slide animation is applied before finish closes this screen.
		overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
		finish();
	}
}
