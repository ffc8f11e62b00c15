/*
 * Shows the user's messages in a pull-to-refresh swipe list, loads them in pages from a remote
 * service through a Volley queue, and lets the user open or delete messages. Pulling down calls
 * refreshList, which requests from offset 0 and replaces the list on success. Pulling up calls
 * loadMore, which requests from the current list size and appends. The busy flag allows one list
 * request at a time, and finishLoading clears it on both success and error. The static flags
 * AppState.enabled and AppState.debug are set here and followed by notifyDataSetChanged so the
 * adapter redraws rows; onDestroy resets both.
 */
package com.elbezo.dd.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.analytics.agent.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.common.AppState;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolNews;
import com.elbezo.dd.http.protocols.ProtocolNews.NewsList;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.http.protocols.Protocoldelete;
import com.elbezo.dd.pulltorefresh.MyPullToRefreshListView;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.Mode;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.elbezo.dd.view.adapter.MyNewsAdapter;
import com.elbezo.dd.view.adapter.MyNewsAdapter.NewsItemClickListener;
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

public class MyNewsActivity extends BaseActivity{
	/**
	 * True while a list request is outstanding; refreshList and loadMore do nothing while it is
	 * set, and finishLoading clears it.
	 */
	boolean busy;
	/**
	 * Set to true by refreshList and false by loadMore before each request; the success handler
	 * clears newsList only when it is true, so a top refresh replaces the list and a load-more
	 * appends to it.
	 */
	boolean refreshFromTop;

	private ImageView backButton;
	
	private MyNewsAdapter newsAdapter;
	private MyPullToRefreshListView pullToRefreshList;
	private SwipeListView swipeListView;
	private CheckBox selectCheckBox,futureCheckBox;
	private RelativeLayout futureLayout;
	private LinearLayout deleteLayout;
	private TextView deleteButton;
	private DDApplication application;
	private RequestQueue requestQueue;
	private ProtocolRequest<ProtocolNews> newsRequest;
	private ProtocolRequest<ProtocolResultMsg> updateRequest;
	private ProtocolRequest<Protocoldelete> deleteRequest;
	/**
	 * Handed to the adapter at construction; the handlers below change it and then call
	 * notifyDataSetChanged so the rows match.
	 */
	private List<com.elbezo.dd.http.protocols.ProtocolNews.NewsList> newsList = new ArrayList<ProtocolNews.NewsList>();
	/**
	 * Only ever cleared, after a successful delete; the ids actually sent come from the adapter's
	 * getSelectedIds.
	 */
	List<String> selectedIds = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_news);
		// If creating the queue or casting the application throws, the exception is ignored and
		// the field stays null; refreshList and loadMore check application for null before
		// sending.
		try {
			requestQueue = Volley.newRequestQueue(this);
			application = (DDApplication) getApplication();
		} catch (Exception e) {
		}
		
		// Must run after setContentView because it looks up views in the inflated layout.
		initNotificationManager();
	}

	private void initNotificationManager() {
		selectCheckBox = (CheckBox) findViewById(R.id.select);
		futureCheckBox = (CheckBox) findViewById(R.id.Future_check);
		deleteButton = (TextView) findViewById(R.id.Future_delete);
		futureLayout = (RelativeLayout) findViewById(R.id.Future_layout);
		deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(clickListener);
		futureLayout.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		// Toggling this box flips the static AppState.debug flag and redraws the rows;
		// handleDelete also sets it back to false when the list ends up empty.
		futureCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					AppState.debug = true;
					newsAdapter.notifyDataSetChanged();
				}else{
					AppState.debug = false;
					newsAdapter.notifyDataSetChanged();
				}
			}
		});
		
		selectCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				try {
					// Selection mode needs at least one message; with an empty list the box is
					// relabelled and disabled instead, whatever isChecked is.
					if(isChecked&&newsList.size() > 0 ){
						Animation animation = AnimationUtils.loadAnimation(MyNewsActivity.this, R.anim.popup_enter);
						selectCheckBox.setText(R.string.cancel);
						// Set before notifyDataSetChanged so the redrawn rows see the new mode.
						AppState.enabled = true;
						deleteLayout.setVisibility(View.VISIBLE);
						deleteLayout.startAnimation(animation);
						
					    newsAdapter.notifyDataSetChanged();
					          
					}else if(newsList.size() <= 0){
						selectCheckBox.setText(R.string.select);
						selectCheckBox.setEnabled(false);
					}else{
						// Leaving selection mode: hide the delete bar with the exit animation and
						// clear the flag.
						Animation animation = AnimationUtils.loadAnimation(MyNewsActivity.this, R.anim.popup_exit);
						selectCheckBox.setText(R.string.select);
						selectCheckBox.setEnabled(true);
						AppState.enabled = false;
						deleteLayout.setVisibility(View.GONE);
						deleteLayout.startAnimation(animation);
						newsAdapter.notifyDataSetChanged();
					}
					
				} catch (Exception e) {
				}
				
			}
		});
		
		pullToRefreshList = (MyPullToRefreshListView) findViewById(R.id.listview);
		// BOTH allows pull-down (refreshList) and pull-up (loadMore); finishLoading sets it again
		// after each load.
		pullToRefreshList.setMode(Mode.BOTH);
		pullToRefreshList.setOnRefreshListener(refreshListener);
		// Shows the refreshing state 200 ms after setup; onCreate sends no list request of its
		// own.
		pullToRefreshList.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				pullToRefreshList.setRefreshing();

			}
		}, 200);
		
		initList();
	}
		

	private void initList() {
		// Initial last-updated label: the current time as two-digit year, month and day, then
		// hours and minutes.
		String formatLastupdateTime = new SimpleDateFormat(":yy-MM-dd HH:mm ").format(new Date());
		pullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(formatLastupdateTime);
		
		swipeListView = (SwipeListView) pullToRefreshList.getRefreshableView();
		
		// The adapter gets newsList and the swipe list's right view width.
		newsAdapter = new MyNewsAdapter(this, newsList, swipeListView.getRightViewWidth());
		
		newsAdapter.setOnItemClickListener(new NewsItemClickListener() {
			
			@Override
			public void onItemClick(View view, final int position) {
					try {
						// Turns the data index into a visible child index: position 5 with 1
						// header and first visible position 3 gives child 3. That row's right view
						// is closed before the row is removed.
						swipeListView.closeRightView(swipeListView.getChildAt(position + swipeListView.getHeaderViewsCount() - swipeListView.getFirstVisiblePosition()));
						// The delete is sent and the row is removed locally at once, without
						// waiting for the reply; the id is read before remove so both calls use
						// the same item.
						deleteMessage(application.getUid(), newsList.get(position).getMessage().getId());
						newsAdapter.getSelectedIds().remove(newsList.get(position).getMessage().getId());
						newsList.remove(position);
						newsAdapter.notifyDataSetChanged();
						selectCheckBox.setText(R.string.select);
						// Unchecking fires the select box listener, which leaves selection mode or
						// disables the box if the list is now empty.
						selectCheckBox.setChecked(false);
						pullToRefreshList.setOnRefreshListener(refreshListener);
						// Shows the refreshing state again 300 ms after the local removal.
						pullToRefreshList.postDelayed(new Runnable() {
							@Override
							public void run() {
								pullToRefreshList.setRefreshing();
							}
						}, 300);
					} catch (Exception e) {
					}
			}
		});
		swipeListView.setAdapter(newsAdapter);
		swipeListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Reads the last visible position and the count, but nothing else is done with
				// them.
				if(view.getCount() > 2){
					int position = view.getLastVisiblePosition();
					int count = view.getCount();
				}
			}
		});
		
		swipeListView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position,
					long id) {
				
				try {
					if(application != null) {
						// ListView positions are one ahead of newsList, so row 1 reads
						// newsList.get(0).
						application.setMessageContent(newsList.get(position-1).getMessage().getContent());
					}
					// updateMessage is sent without waiting. The detail screen then opens with
					// request code 5, which onActivityResult checks.
					updateMessage(application.getUid(), newsList.get(position-1).getMessage().getId());
					Bundle bundle = new Bundle();
					bundle.putString("DELETE_ID", newsList.get(position-1).getMessage().getId());
					bundle.putString("Nickname", newsList.get(position-1).getNickName());
					showActivityForResult(MyNewsActivity.this, NewsDetailActivity.class, bundle, 5);
				} catch (Exception e) {
				}
				
			}
		});
			
	}
		

	private void refreshList() {
		// Ignored while a load is in flight, so repeated pulls do not stack requests.
		if(!busy) {
			busy = true;
			refreshFromTop = true;
			if(application != null) {
				requestNews(application.getUid(), 0);
			}
		}
	}
	

	private void loadMore() {
		if(!busy) {
			refreshFromTop = false;
			busy = true;
			if(application != null) {
				// The offset is the number of items already held, e.g. 20 loaded items request
				// start=20.
				requestNews(application.getUid(), newsList.size());
			}
		}
		
	}
	/**
	 * Posts userId and start to the list endpoint; both the success and error listeners end in
	 * finishLoading, which releases busy.
	 */
	private void requestNews(String userId,int start) {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("start", start);
		
		newsRequest = new ProtocolRequest<ProtocolNews>(this, "https://api.newsservice.example/message/messageList.modi", params, 
				ProtocolNews.class, new Response.Listener<ProtocolNews>(){

					@Override
					public void onResponse(ProtocolNews response) {
						handleNews(response);
					}

					private void handleNews(ProtocolNews response) {
						if(response != null) {
							newsAdapter.notifyDataSetChanged();
							// The server's message is toasted for every non-null response, success
							// or not.
							ToastUtil.show(MyNewsActivity.this, response.getResultMsg());
							// Only result code "1" changes the list; any other code leaves
							// newsList as it was.
							if(response.getResultCode().equals("1")) {
								if(refreshFromTop) {
									newsList.clear();
								}
								// This local list hides the field of the same name, so the field
								// is reached through MyNewsActivity.this.
								List<NewsList> newsList = response.getMessageListDtoList();
								MyNewsActivity.this.newsList.addAll(newsList);
								if(MyNewsActivity.this.newsList.size() > 0){
									selectCheckBox.setEnabled(true);
								}else {
									AppState.enabled = false;
									selectCheckBox.setChecked(false);
									selectCheckBox.setEnabled(false);
									selectCheckBox.setText(R.string.select);
									deleteLayout.setVisibility(View.GONE);
									newsAdapter.notifyDataSetChanged();
									selectCheckBox.setEnabled(false);
								}
							}
						}
						finishLoading(false);
						newsAdapter.notifyDataSetChanged();
					}
					
				}, new Response.ErrorListener(){

					@Override
					public void onErrorResponse(VolleyError error) {
						
						// ErrorMessages turns the Volley error into a key; three keys have toasts,
						// and any other key or null shows nothing.
						String errormsg = ErrorMessages.getErrorMessage(error, MyNewsActivity.this);
						if(errormsg != null) {
							if(errormsg.equals("generic_error")) {
								ToastUtil.show(MyNewsActivity.this, R.string.network_error);
							}
							if(errormsg.equals("no_internet")) {
								ToastUtil.show(MyNewsActivity.this, R.string.unnetwork_connection);
							}
							if(errormsg.equals("generic_server_down")) {
								ToastUtil.show(MyNewsActivity.this, R.string.network_slow);
							}
							
						}
						finishLoading(true);
					}
					
				});
		requestQueue.add(newsRequest);
	}
	
	/**
	 * Sends the opened message's id; only result code "1" toasts the server's message, and other
	 * codes show nothing.
	 */
	private void updateMessage(String userId,String messageId) {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("messageId", messageId);
		
		updateRequest = new ProtocolRequest<ProtocolResultMsg>(this, "https://api.newsservice.example/message/updateMessage.modi", params, 
				ProtocolResultMsg.class, new Response.Listener<ProtocolResultMsg>(){

					@Override
					public void onResponse(ProtocolResultMsg response) {
						handleResult(response);
					}

					private void handleResult(ProtocolResultMsg response) {
						if(response != null) {
							if(response.getResultCode().equals("1")){
								ToastUtil.show(getApplicationContext(), response.getResultMsg());
							}
							
						}
					}
					
				}, new Response.ErrorListener(){

					@Override
					public void onErrorResponse(VolleyError error) {
						
						String errormsg = ErrorMessages.getErrorMessage(error, MyNewsActivity.this);
						if(errormsg != null) {
							if(errormsg.equals("generic_error")) {
								ToastUtil.show(MyNewsActivity.this, R.string.network_error);
							}
							if(errormsg.equals("no_internet")) {
								ToastUtil.show(MyNewsActivity.this, R.string.unnetwork_connection);
							}
							if(errormsg.equals("generic_server_down")) {
								ToastUtil.show(MyNewsActivity.this, R.string.network_slow);
							}
							
						}
					}
					
				});
		requestQueue.add(updateRequest);
	}
	/**
	 * Ends the pull animation, enables both pull directions again and clears busy so the next pull
	 * can send a request.
	 */
	private void finishLoading(boolean error) {
		if(pullToRefreshList != null) {
			pullToRefreshList.onRefreshComplete();
			pullToRefreshList.setMode(Mode.BOTH);
		}
		busy = false;
	}

	/**
	 * messageId is either one id from a swipe delete or the comma-joined ids built by the delete
	 * button.
	 */
	private void deleteMessage(String userId,String messageId) {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("messageId", messageId);
		
		deleteRequest = new ProtocolRequest<Protocoldelete>(this, "https://api.newsservice.example/message/deleteMessage.modi", params, 
				Protocoldelete.class, new Response.Listener<Protocoldelete>(){

					@Override
					public void onResponse(Protocoldelete response) {
						handleDelete(response);
					}
					private void handleDelete(Protocoldelete response) {
						if(response != null) {
							if(response.getResultCode().equals("1")){
								// Both selection lists are emptied because the selected messages
								// are gone on the server.
								selectedIds.clear();
								newsAdapter.getSelectedIds().clear();
								// Selection stays available only if items remain and debug mode is
								// off; otherwise both modes are reset and the delete bar hidden.
								if(newsList.size() > 0 && !AppState.debug){
									selectCheckBox.setEnabled(true);
								}else {
									AppState.debug = false;
									futureCheckBox.setChecked(false);
									selectCheckBox.setChecked(false);
									selectCheckBox.setEnabled(false);
									selectCheckBox.setText(R.string.select);
									AppState.enabled = false;
									deleteLayout.setVisibility(View.GONE);
									newsAdapter.notifyDataSetChanged();
								}
							}
						}
						// Ends the pull animation only when no list request is pending, so a
						// refresh already running is not cut short and its busy flag is not
						// cleared early.
						if(!busy) {
							finishLoading(false);
						}
						newsAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener(){

					@Override
					public void onErrorResponse(VolleyError error) {
						
						String errormsg = ErrorMessages.getErrorMessage(error, MyNewsActivity.this);
						if(errormsg != null) {
							if(errormsg.equals("generic_error")) {
								ToastUtil.show(MyNewsActivity.this, R.string.network_error);
							}
							if(errormsg.equals("no_internet")) {
								ToastUtil.show(MyNewsActivity.this, R.string.unnetwork_connection);
							}
							if(errormsg.equals("generic_server_down")) {
								ToastUtil.show(MyNewsActivity.this, R.string.network_slow);
							}
							
						}
						if(!busy) {
							finishLoading(false);
						}
					}
					
				});
		requestQueue.add(deleteRequest);
	}
	private OnRefreshListener2<SwipeListView> refreshListener = new OnRefreshListener2<SwipeListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<SwipeListView> refreshView) {
			// 下拉刷新
			SimpleDateFormat formater1 = new SimpleDateFormat(":今天"+"  HH:mm ");
			Date date=new Date();
			String str=formater1.format(date);
			// Updates the header's last-updated label before the request starts.
			pullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(str);
			refreshList();
		}


		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<SwipeListView> refreshView) {
			// 上拉刷新
			loadMore();
		}
	};


	/**
	 * One listener serves the back button, the Future_layout row and the delete button, and
	 * dispatches on the view id.
	 */
	DebouncedClickListener clickListener = new DebouncedClickListener() {

		@Override
		public void onDebouncedClick(View v) {
			switch (v.getId()) {
			
			case R.id.back:
				exit();
				break;
				case R.id.Future_layout:
					// Tapping the row toggles the checkbox, which fires its change listener and
					// redraws the rows.
					if(futureCheckBox.isChecked()) {
						futureCheckBox.setChecked(false);
					}else{
						futureCheckBox.setChecked(true);
					}
					
					break;
				case R.id.Future_delete:
					try {
						if(newsAdapter.getSelectedIds().size() > 0){
							// Joins the ids with trailing commas and cuts at the last one, e.g.
							// ids a and b give "a,b," and then "a,b".
							String str = "";
								for (String substr:newsAdapter.getSelectedIds()) {
									str += substr + ",";
								}
									
							deleteMessage(application.getUid(), str.substring(0, str.lastIndexOf(",")));
							pullToRefreshList.setOnRefreshListener(refreshListener);
							// Shows the refreshing state 300 ms after the delete is sent.
							pullToRefreshList.postDelayed(new Runnable() {
								@Override
								public void run() {
									pullToRefreshList.setRefreshing();
								}
							}, 300);
							newsAdapter.notifyDataSetChanged();

						}else {
							// With nothing selected, a hint toast is shown and no request is made.
							ToastUtil.show(getApplicationContext(), R.string.delete_msg);
						}
					} catch (Exception e) {
					}
					break;
			default:
				break;
			}
			
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// 5 is the request code used when opening the detail screen; on RESULT_OK the list is
			// shown as refreshing again after 200 ms.
			if(requestCode == 5) {
				pullToRefreshList.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						pullToRefreshList.setRefreshing();
						
					}
				}, 200);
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
	    // Page tracking starts here and is matched by onPageEnd in onPause.
	    PageTracker.onPageStart("MyNewsActivity");
		PageTracker.onResume(this);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    PageTracker.onPageEnd("MyNewsActivity"); 
	    PageTracker.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The list and delete requests are cancelled so their listeners do not act on a
			// destroyed screen. Static flags outlive the activity, so they are reset for the next
			// screen that reads them.
			pullToRefreshList.removeAllViews();
			if(newsRequest != null) {
				newsRequest.cancel();
			}
			if(deleteRequest != null) {
				deleteRequest.cancel();
			}
			AppState.enabled = false;
			AppState.debug = false;
			
		} catch (Exception e) {
		}
		
	}
}
