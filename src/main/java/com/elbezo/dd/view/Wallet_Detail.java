/*
 * Shows the current user's account detail records in a pull-to-refresh list, filtered by a job
 * picked from a bottom popup. On create it fetches the job list, and the job names refill the list
 * object that the popup was built with. A delayed setRefreshing then starts the first detail load.
 * Pull-down and job selection reload from the start, while pull-up appends using the current row
 * count as the offset. The loading flag stops a second detail request from starting through the
 * load methods, and refreshing tells the response handler whether to replace or append rows. Both
 * Volley requests run on a queue owned by the activity and are cancelled in onDestroy.
 */
package com.elbezo.dd.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.analytics.agent.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolCash;
import com.elbezo.dd.http.protocols.ProtocolCash.JobList;
import com.elbezo.dd.http.protocols.Protocolwallet_detail;
import com.elbezo.dd.http.protocols.Protocolwallet_detail.UserAccountDetails;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.Mode;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.view.adapter.WalletDetailAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.JobPickerPopup;
import com.elbezo.dd.widget.JobPickerPopup.OnJobSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Wallet_Detail extends BaseActivity implements OnClickListener {
	private RequestQueue requestQueue;

	private ImageView backButton, pobDetailButton,emptyView;
	private PullToRefreshListView pullToRefreshList;
	private ListView listView;
	private WalletDetailAdapter adapter;

	private JobPickerPopup jobPopup;
	/** 是否在岗位列表加载完成后显示岗位列表 */
	private boolean showPopupOnLoad = false;

	/** 数据 */
	private List<JobList> jobList = new ArrayList<JobList>();
	/**
	 * Handed by reference to the popup in initPopup, so it must be changed in place and never
	 * reassigned.
	 */
	List<String> jobNames = new ArrayList<String>();
	/**
	 * Stays an empty string until a job is selected, so detail loads before that send an empty
	 * type.
	 */
	private String jobId = "";

	private List<UserAccountDetails> accountDetails = new ArrayList<UserAccountDetails>();

	private TextView titleView;
	private String jobName = "";
	/**
	 * loading is true while a detail request started by a load method is outstanding; refreshing
	 * marks that request as a first-page load.
	 */
	boolean refreshing, loading;
	private DDApplication app;
	private ProtocolRequest<ProtocolCash> cashRequest;
	private ProtocolRequest<Protocolwallet_detail> detailRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_deatil);
		requestQueue = Volley.newRequestQueue(this);
		app = (DDApplication)getApplication();
		// The popup is built before any request goes out, so the cash response always fills a list
		// the popup already holds.
		initPopup();

		initNotificationManager();
		if (app != null) {
			loadCashList(app.getUid());
		}
	}

	private void initNotificationManager() {
		backButton = (ImageView) this.findViewById(R.id.back);
		pobDetailButton = (ImageView) this.findViewById(R.id.pob_detail);
		emptyView=(ImageView)findViewById(R.id.nowallet);
		titleView = (TextView) findViewById(R.id.title_name);
		backButton.setOnClickListener(this);

		pobDetailButton.setOnClickListener(this);
		// Stays disabled until the first detail request finishes.
		pobDetailButton.setEnabled(false);

		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.listview);
		// Both gestures are routed to refreshListener: pull-down loads the first page and pull-up
		// loads the next one.
		pullToRefreshList.setMode(Mode.BOTH);

		initListView();

		pullToRefreshList.setOnRefreshListener(refreshListener);
		// Nothing else starts the first detail load, so the page relies on this delayed
		// programmatic refresh reaching refreshListener.
		pullToRefreshList.postDelayed(new Runnable() {
			public void run() {
				pullToRefreshList.setRefreshing();
			}
		}, 200);
	}

	/**
	 * 初始化listview
	 */
	private void initListView() {
		// Seeds the last-updated label with the current time; each pull-down replaces it using a
		// different pattern.
		String label = new SimpleDateFormat(":yy-MM HH:mm ").format(new Date());
		pullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		listView = pullToRefreshList.getRefreshableView();
		adapter = new WalletDetailAdapter(this, accountDetails);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view.getCount() > 2) {
					int lastVisible = view.getLastVisiblePosition();
					int count = view.getCount();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			exit();
			break;
		case R.id.pob_detail:
			// If job names are already loaded, the popup opens at once. Otherwise the flag lets
			// the cash response open it after a refetch, and both cash callbacks dismiss the
			// loading indicator.
			if (jobNames.size()>0) {
				showPopup();
				}else{
				showPopupOnLoad=true;
				showLoading();
				loadCashList(app.getUid());
			}
			break;
 
		}
	}
	/**
	 * 显示岗位信息
	 */
	private void showPopup() {
		if (!jobPopup.isShowing()) {
			jobPopup.setAnimationStyle(R.style.PopupAnimation);
			jobPopup.showAtLocation((View) findViewById(R.id.realtive_layout),
					Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * 初始化岗位列表弹出框
	 */
	private void initPopup() {
		
		jobPopup = new JobPickerPopup(this, jobNames);
		jobPopup.setOnJobSelectedListener(new OnJobSelectedListener() {
			@Override
			public void onJobSelected(int position) {
				try {
					// The position indexes jobList, which lines up with jobNames because the names
					// are built from jobList in order. A bad index throws, and the catch only logs
					// it.
					JobList item = jobList.get(position);
					jobId =item.getId();
					jobName = item.getName();
					titleView.setText(jobName);
					// Drops any detail request still in flight, loads the first page for the
					// newly chosen jobId and shows the pull-down indicator.
					if (loading && detailRequest != null) {
						detailRequest.cancel();
						loading = false;
					}
					loadFirstPage(jobId);
					// If this also reaches onPullDownToRefresh, the loadFirstPage call there does
					// nothing because loading is already true.
					pullToRefreshList.setRefreshing();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		jobPopup.reload();
	}

	
	// /////////////////////////////// Request ///////////////////////////

	private void loadCashList(String userId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		cashRequest = new ProtocolRequest<ProtocolCash>(this,"https://api.wallet.example/job/cashlist.modi", map,
				ProtocolCash.class, new Listener<ProtocolCash>() {
					@Override
					public void onResponse(ProtocolCash response) {
						dismissLoading();
						// Only result code "1" with a non-empty list replaces jobList, so any
						// other reply keeps the previous jobs and names.
						if (response != null&&response.getResultCode().equals("1")&&response.getCashList().size()>0) {
							jobList =response.getCashList();
							jobNames.clear();
							for (int i = 0; i < jobList.size(); i++) {
								// jobNames is the list object handed to the popup in initPopup. It
								// is cleared and refilled here rather than replaced.
								jobNames.add(jobList.get(i).getName());
							}

							if (showPopupOnLoad&&jobNames.size()>0) {
								showPopup();
							}
						}

					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
					}
				});
		requestQueue.add(this.cashRequest);
	}

	/**
	 * 加载第一页的数据
	 */
	private void loadFirstPage(String jobid) {
		// Sets refreshing so the response clears the old rows, and requests from start 0.
		if (!loading) {
			loading = true;
			refreshing = true;
			requestAccountDetails(app.getUid(), jobid,
					"", 0);
		}
	}

	/**
	 * 加载下一页数据
	 */
	private void loadNextPage(String jobId) {
		if (!loading) {
			refreshing = false;
			loading = true;
			// The offset is the row count plus one: with 10 rows shown, start is 11. refreshing is
			// false, so the new rows are appended.
			requestAccountDetails(app.getUid(), jobId, "",
					accountDetails.size() + 1);
		}
	}
	private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<
	ListView>() {
@Override
public void onPullDownToRefresh(
		PullToRefreshBase<ListView> refreshView) {
	String label = new SimpleDateFormat(":今天  HH:mm ")
			.format(new Date());
	pullToRefreshList.getLoadingLayoutProxy()
			.setLastUpdatedLabel(label);

	loadFirstPage(jobId);
}

@Override
public void onPullUpToRefresh(
		PullToRefreshBase<ListView> refreshView) {
	loadNextPage(jobId);
}
};

	/**
	 * The type parameter carries the selected jobId, and rank is always sent as an empty string by
	 * both callers.
	 */
	private void requestAccountDetails(String userId, String type, String rank,
			int start) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", userId);
		map.put("type", type);
		map.put("rank", rank);
		map.put("start", start);
		detailRequest = new ProtocolRequest<Protocolwallet_detail>(this,"https://api.wallet.example/cash/userAccountDetails.modi", map,
				Protocolwallet_detail.class, new Listener<Protocolwallet_detail>() {
					@Override
					public void onResponse(Protocolwallet_detail response) {
						dismissLoading();
						if (response != null) {
							// The result message is toasted for every non-null response, whether
							// or not it succeeded.
							ToastUtil.show(Wallet_Detail.this, response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								pobDetailButton.setEnabled(true);
								emptyView.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								if (refreshing) {
									accountDetails.clear();
								}
								accountDetails.addAll(response.getUserAccountDetails());
							}
							else if (refreshing || accountDetails.isEmpty()) {
								emptyView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
								// The image is chosen by jobId. Any other id leaves the background
								// as it was.
								if (jobId.equals("1")) {
									emptyView.setBackgroundDrawable(getResources().getDrawable(R.drawable.noincome));	
								}else if (jobId.equals("2")) {
									emptyView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nowallet));	
								}else if (jobId.equals("0")) {
									emptyView.setBackgroundDrawable(getResources().getDrawable(R.drawable.norecored));	
								}
							}
						}
						// Runs for null and non-null responses alike, so loading is always cleared
						// and the next pull can load.
						onLoadFinished(true);
						adapter.notifyDataSetChanged();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onLoadFinished(true);
						dismissLoading();
					}
				});
		requestQueue.add(this.detailRequest);
	}

	/**
	 * Both detail callbacks end here. It stops the pull indicator, enables the job button and
	 * clears loading, so a failed request does not block later loads.
	 */
	private void onLoadFinished(boolean success) {
		if (pullToRefreshList != null) {
			pullToRefreshList.onRefreshComplete();
		}
		pobDetailButton.setEnabled(true);
		loading = false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause.
		PageTracker.onPageStart("Wallet_Detail");
		PageTracker.onResume(this);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd("Wallet_Detail");
		PageTracker.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling before stopping the queue keeps pending responses from reaching views after
		// the activity is destroyed.
		if (cashRequest != null) {
			cashRequest.cancel();
		}
		if (detailRequest != null) {
			detailRequest.cancel();
		}
		requestQueue.stop();
	}
}
