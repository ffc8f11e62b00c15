/*
 * Shows the list of users the current user follows, in a pull-to-refresh swipe list with paging.
 * onCreate measures the screen, then sets up the list and adapter and posts a refresh 200 ms
 * later; a pull down calls loadFirstPage and a pull up calls loadNextPage, and both reach
 * requestFocusList. Its response either replaces or extends focusList, the list the adapter was
 * built with, and then notifies the adapter. isLoading blocks overlapping list requests until
 * finishRefresh clears it. The adapter's item control opens an unfollow dialog whose confirm sends
 * requestFocusUser, and a success refreshes again, as does a RESULT_OK return from the user detail
 * screen.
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
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.analytics.agent.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolConcern;
import com.elbezo.dd.http.protocols.ProtocolFocusList;
import com.elbezo.dd.http.protocols.ProtocolFocusList.FocusList;
import com.elbezo.dd.pulltorefresh.MyPullToRefreshListView;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.Mode;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.elbezo.dd.view.adapter.FocusListAdapter;
import com.elbezo.dd.view.adapter.FocusListAdapter.FocusItemClickListener;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;
import com.elbezo.dd.widget.SwipeListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我关注的
 */
public class MyConcernActivity extends BaseActivity {
	public static MyConcernActivity instance = null;
	private RequestQueue requestQueue;
	/**
	 * Holds only the latest list request, so onDestroy can cancel that one; each new call
	 * overwrites it.
	 */
	private ProtocolRequest<ProtocolFocusList> focusRequest;
	private ImageView backButton,qrCodeButton; // 返回和二维码
	private MyPullToRefreshListView listView;// 下拉刷新
	private SwipeListView swipeListView;
	private FocusListAdapter adapter;
	/**
	 * Measured once in onCreate; passed to the adapter and used to size the unfollow dialog.
	 */
	private int screenWidth,screenHeight;// 屏幕宽高
	/**
	 * When true, the next successful response clears focusList before adding rows; loadFirstPage
	 * sets it and loadNextPage clears it.
	 */
	boolean isRefreshing; // 刷新标记
	/**
	 * Set before a list request and cleared only in finishRefresh; while it is true, both load
	 * methods return without sending anything.
	 */
	boolean isLoading; // 加载标记,避免执行两次
	private DDApplication app;
	/**
	 * The adapter is constructed over this list, and every change to it is followed by
	 * notifyDataSetChanged.
	 */
	private List<FocusList> focusList = new ArrayList<FocusList>();// 我关注的数据集
	private Dialog cancelDialog;// 取消关注对话框
	/**
	 * Written by the adapter's item click and read when the unfollow dialog is confirmed.
	 */
	private String selectedUserId;// 被选中的userId
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_my_concern);
		app = (DDApplication) getApplication();
		instance = this;
		requestQueue = Volley.newRequestQueue(this);
		
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Both values are in pixels of the default display.
		screenWidth = display.getWidth();// 屏幕宽度
		screenHeight = display.getHeight();// 屏幕的高度
		initNotificationManager(); // 初始化
	}

	/**
	 * 初始化
	 */
	private void initNotificationManager() {
		backButton = (ImageView) findViewById(R.id.back);
		qrCodeButton = (ImageView) findViewById(R.id.qr_code);
		listView = (MyPullToRefreshListView) findViewById(R.id.listview);
		
		// BOTH enables pull down (first page) and pull up (next page); finishRefresh sets it again
		// after every list response.
		listView.setMode(Mode.BOTH);		
		SimpleDateFormat formatCal = new SimpleDateFormat(":yy-MM HH:mm ");		
		String label = formatCal.format(new Date());
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		
		// 第一次加载数据集
		initListView();		
		listView.setOnRefreshListener(refreshListener);
		// Posted 200 ms later, after refreshListener is set, so the list starts a refresh once it
		// is laid out.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshing();
				
			}
		}, 200);
		
		// --------二维码按钮--------
		qrCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PageTracker.onEvent(MyConcernActivity.this, "scan");
				showActivity(MyConcernActivity.this, CaptureActivity.class);
				// Opens the scanner and then closes this screen.
				exit();
			}
		});
		
		// --------返回--------
		backButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				exit();
			}
		});

	}
	
	/**
	 * Activity--返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for request code 5, the code used when opening user details below,
		// triggers a reload; any other result is ignored.
		switch (resultCode) {
		case RESULT_OK:// 刷新数据
			if (requestCode == 5) {
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setRefreshing();
						
					}
				}, 200);
			}
			
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 初始化adapter,为listview添加数据
	 */
	private void initListView() {
		swipeListView = listView.getRefreshableView();
		adapter = new FocusListAdapter(this, focusList, screenWidth, screenHeight, swipeListView.getRightViewWidth());
		swipeListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new FocusItemClickListener() {
			
			@Override
			public void onItemClick(View v, int position) {
				// The adapter's position indexes focusList directly, unlike the row click below.
				String nick_name = focusList.get(position).getNickName();
				selectedUserId = focusList.get(position).getFocusUserId();				
				showCancelConcernDialog(nick_name);
			}
		});
		
		swipeListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (view.getCount() > 2) {
					totalItemCount = view.getCount();
					view.getLastVisiblePosition();
				}
			}
		});

		swipeListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Row positions run one ahead of focusList, so the first data row, position 1,
					// maps to focusList[0]; any exception, such as an out-of-range index, is
					// swallowed and nothing opens.
					FocusList focus = focusList.get(position-1);
					Bundle bundle = new Bundle();
					bundle.putString("userId", focus.getFocusUserId());
					bundle.putString("CONCERN_STATE", focus.getStatus());
					bundle.putString("level", "4");
					// Request code 5 is what onActivityResult checks to reload the list.
					showActivityForResult(MyConcernActivity.this, UserDetailsActivity.class, bundle, 5);
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**
	 * 显示取消关注对话框
	 */
	private void showCancelConcernDialog(String nick_name) {
		// 获取布局
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_conner, null);

		// 布局组件
		TextView conner_sure = (TextView) view.findViewById(R.id.conner_sure);
		TextView dialog_msg = (TextView) view.findViewById(R.id.dialog_msg);
		TextView conner_cancel = (TextView) view.findViewById(R.id.conner_cancel);

		// 取消关注对话框
		cancelDialog = new AlertDialog.Builder(this).create();
		cancelDialog.setCanceledOnTouchOutside(true);
		dialog_msg.setText("确定取消“" + nick_name + "”的关注吗?");
		// The dialog is shown before its window attributes and content view are set. On a
		// 1080x1920 screen it is 1920/3.8 = 505.26, truncated to 505 px high, and 1080*0.75 = 810
		// px wide.
		cancelDialog.show();
		// 设置窗口的宽高
		LayoutParams lp = cancelDialog.getWindow().getAttributes();
		lp.height = (int) (screenHeight / 3.8);
		lp.width = (int) (screenWidth * 0.75);
		cancelDialog.getWindow().setAttributes(lp);
		cancelDialog.getWindow().setContentView(view);

		// 确定
		conner_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDialog.dismiss();
				showLoading();
				// Sends the id saved in selectedUserId, not the nickname shown in the message.
				requestFocusUser(app.getUid(), selectedUserId);
			}
		});

		// 取消
		conner_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissLoading();
				cancelDialog.dismiss();
			}
		});		
	}
	
	/**
	 * 刷新监听
	 */
	private OnRefreshListener2<SwipeListView> refreshListener = new OnRefreshListener2<SwipeListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
			SimpleDateFormat formatCal = new SimpleDateFormat(":今天  HH:mm ");
			String label = formatCal.format(new Date());
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// The label pattern differs from the one set in initNotificationManager, so after the
			// first pull the label shows only the time.
			loadFirstPage();
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
			loadNextPage();
		}
	};	
	
	/**
	 * 加载第一页数据
	 */
	private void loadFirstPage() {
		if (!isLoading) {
			isLoading = true;
			isRefreshing = true;
			if (app != null) {
				// Empty keywords and fuserId, flag "1" and start 0 request the first page.
				requestFocusList(app.getUid(), "", "", "1", 0);
			}
		}
	}
	
	/**
	 * 加载下一页数据
	 */
	private void loadNextPage() {
		if (!isLoading) {// 非刷新
			isRefreshing = false;
			isLoading = true;
			if (app != null) {
				// The start index follows the rows already held. With 10 rows the next request
				// asks from 10, while the first page asks from 0.
				requestFocusList(app.getUid(), "", "", "1", focusList.size());
			}
		}
	}
	
	/**
	 * 请求关注列表
	 * @param userId 用户Id
	 * @param type 1为拉取关注列表
	 * @param start 开始下载列表记录号
	 */
	private void requestFocusList(String userId, String keywords, String fuserId, String type, int start) {
		// start is boxed into an Integer in the parameter map.
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("userId", userId);
		maps.put("fuserId", fuserId);
		maps.put("keywords", keywords);
		maps.put("flag", type);
		maps.put("start", start);
		focusRequest = new ProtocolRequest<ProtocolFocusList>(
				MyConcernActivity.this, 
				"http://c.mall.example/focus/focusList.modi", 
				maps, 
				ProtocolFocusList.class, 
				new Listener<ProtocolFocusList>() {
					@Override
					public void onResponse(ProtocolFocusList response) {
						// A null response skips the list update but still finishes the refresh and
						// redraws.
						if (response != null) {
							ToastUtil.showToast(MyConcernActivity.this, response.getResultMsg());
							// Only result code "1" changes the list; the server message is shown
							// for any non-null response.
							if (response.getResultCode().equals("1")) {
								// Stored in a static adapter field, so every FocusListAdapter
								// shares the last image path received.
								FocusListAdapter.imageBaseUrl = response.getImagePath();
								// With 25 rows held and 10 returned, a refresh leaves 10 rows and
								// a next-page load leaves 35.
								if (isRefreshing)
									focusList.clear();
								List<FocusList> couponList = response.getFocusList();
								focusList.addAll(couponList);
							}
						} 	
						
						finishRefresh(false);
						adapter.notifyDataSetChanged();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Three error kinds map to string resources; any other value, or null,
						// shows no message.
						String errormsg = ErrorMessages.getErrorMessage(error, MyConcernActivity.this);
						if(errormsg != null){
							if(errormsg.equals("generic_error")){
								ToastUtil.showToastRes(MyConcernActivity.this, R.string.network_error);
							}
							if(errormsg.equals("no_internet")){
								ToastUtil.showToastRes(MyConcernActivity.this, R.string.unnetwork_connection);
							}
							if(errormsg.equals("generic_server_down")){
								ToastUtil.showToastRes(MyConcernActivity.this, R.string.network_slow);
							}
						}

						// The error path leaves focusList unchanged and only ends the refresh and
						// clears isLoading.
						finishRefresh(true);
					}
				});
		requestQueue.add(focusRequest);
	}
	
	/**
	 * 关注/取消关注用户
	 * @param userId 用户Id
	 */
	private void requestFocusUser(String userId, String focusUserId) {
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("userId", userId);
		maps.put("focusUserId", focusUserId);
		ProtocolRequest<ProtocolConcern> concernRequest = new ProtocolRequest<ProtocolConcern>(
				MyConcernActivity.this, 
				"http://c.mall.example/focus/addFocus.modi", 
				maps, 
				ProtocolConcern.class, 
				new Listener<ProtocolConcern>() {
					@Override
					public void onResponse(ProtocolConcern response) {
						// The loading indicator opened on confirm is dismissed on success and on
						// error.
						dismissLoading();
						if (response != null) {
							ToastUtil.showToast(MyConcernActivity.this, response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								// A success triggers the same delayed refresh, which reloads the
								// list from the start.
								listView.postDelayed(new Runnable() {
									@Override
									public void run() {
										listView.setRefreshing();									
									}
								}, 200);
							}
						} 								
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
					}
				});
		requestQueue.add(concernRequest);
	}
	
	// 完成加载
	private void finishRefresh(boolean isWrong) {
		// Ends the pull animation, restores both pull directions and clears isLoading so the next
		// pull can send a request.
		if (listView != null) {
			listView.onRefreshComplete();
			listView.setMode(Mode.BOTH);
		}
		isLoading = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("MyConcernActivity");
		PageTracker.onResume(this); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd("MyConcernActivity");
		PageTracker.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception during cleanup is ignored, so super.onDestroy above is never followed by a
		// crash from here.
		try {
			listView.removeAllViews();
			if (focusRequest != null)
				focusRequest.cancel();
			if (requestQueue != null)
				requestQueue.stop();
		} catch (Exception e) {
		}
	}
}
