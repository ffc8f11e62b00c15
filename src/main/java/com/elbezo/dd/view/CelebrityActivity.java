/*
 * Shows a paged, pull-to-refresh list of the users the current user follows, optionally filtered
 * by a job chosen from a popup. Pulling down reloads from offset 0 and replaces the list; pulling
 * up asks for more starting at the count already held and appends. The isLoading flag allows one
 * list request at a time, and onLoadComplete clears it on both success and error. The job list is
 * fetched at start and again on demand; choosing a job stores its id and triggers a refresh with
 * that filter. Tapping a user opens UserDetailsActivity for a result, and a RESULT_OK from it
 * refreshes the list.
 */
package com.elbezo.dd.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.stats.agent.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolJob;
import com.elbezo.dd.http.protocols.ProtocolUserListByFocus;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.view.adapter.CelebrityAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;
import com.elbezo.dd.widget.JobPickerPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CelebrityActivity extends BaseActivity {
  private RequestQueue requestQueue;

  private PullToRefreshListView listView;
  private ListView refreshableListView;
  private ImageView backButton,searchButton;
  private CelebrityAdapter adapter;
  private DDApplication app;
  private JobPickerPopup jobPopup;
  private int screenWidth,screenHeight;
  private ProtocolRequest<ProtocolUserListByFocus> userListRequest;
  private ProtocolRequest<ProtocolJob> jobListRequest;
  private List<ProtocolJob.JobList> jobList = new ArrayList<ProtocolJob.JobList>();
  List<String> jobNames = new ArrayList<String>();
  /**
   * Backing list for the adapter; it is cleared and refilled in place, so notifyDataSetChanged
   * updates the rows.
   */
  private List<ProtocolUserListByFocus.UserListDtoList> focusUsers = new ArrayList<ProtocolUserListByFocus.UserListDtoList>();
  /**
   * Set when search is tapped before any job names exist, so the popup opens once requestJobList
   * delivers names.
   */
  private boolean showJobPopupOnLoad = false;	
  /**
   * Job id sent with every list request; it starts empty until a job is picked in the popup.
   */
  private String selectedJobId = "";

  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.celebrity);
    WindowManager wm = getWindowManager();
    Display display = wm.getDefaultDisplay();
    // Screen size is read before initNotificationManager because initListView passes it to the
    // CelebrityAdapter.
    screenWidth = display.getWidth();
    screenHeight = display.getHeight();
    
    initNotificationManager();
    requestQueue = Volley.newRequestQueue(this);
    this.app = (DDApplication) this.getApplication();
      
    initJobPopup();
    if (this.app != null)
    	requestJobList(this.app.getUid());	
  }
  
  /**
   * Binds the views and wires the list and buttons; it must run after setContentView.
   */
  private void initNotificationManager() {
    backButton = (ImageView)findViewById(R.id.back);
   
    searchButton = (ImageView)findViewById(R.id.search);
    listView = (PullToRefreshListView) findViewById(R.id.listview);
    initListView();
    listView.setMode(PullToRefreshBase.Mode.BOTH);
    listView.setOnRefreshListener(refreshListener);
    
    // loadFirstPage is reached only through the refresh listener, so the delayed setRefreshing is
    // how the list is first put into its refreshing state.
    listView.postDelayed(new Runnable() {

		@Override
		public void run() {
			listView.setRefreshing();
		}
	  }, 200);
    
    
    backButton.setOnClickListener(clickListener);
    searchButton.setOnClickListener(clickListener);
    
    // Search stays disabled until the first successful user list response enables it.
    searchButton.setEnabled(false);
  }

	DebouncedClickListener clickListener = new DebouncedClickListener(){
		
		@Override
		public void onDebouncedClick(View v) {
			switch (v.getId()){
				case R.id.back:
					exit();
					break;
				case R.id.search:
					// When names are already loaded the popup opens at once; otherwise a job list
					// request is sent and its response opens the popup.
					if (jobNames.size() > 0)
						showJobPopup();
					else
					{
						showJobPopupOnLoad = true;
						showLoading();
						requestJobList(app.getUid());
					}
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		switch (resultCode){
			case RESULT_OK :
				// Request code 5 matches the one used when opening UserDetailsActivity from a list
				// item, so a successful return from there refreshes the list.
				if (requestCode == 5)
					listView.postDelayed(new Runnable() {

						@Override
						public void run() {
							listView.setRefreshing();
						}
					}, 200);
				break;
		}
		super.onActivityResult(requestCode,resultCode,data);
	}

	private void initListView() {

		String s = new SimpleDateFormat(":yy-MM HH:mm ").format(new Date());
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(s);
		refreshableListView = listView.getRefreshableView();
		adapter = new CelebrityAdapter(this,focusUsers, screenWidth, screenHeight);
		refreshableListView.setAdapter(adapter);
		refreshableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				if (view.getCount() > 2) {
					view.getLastVisiblePosition();
					view.getCount();

				}
			}
		});

		refreshableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The click position is offset by one against focusUsers: list position 1 reads
				// focusUsers.get(0).
				ProtocolUserListByFocus.UserListDtoList focus = focusUsers.get(position-1);
				try{
					ProtocolUserListByFocus.UserListDtoList.User user = focus.getUser();
				if (user!=null){
					Bundle bundle = new Bundle();
					bundle.putString("userId",user.getId());
					bundle.putString("CONCERN_STATE",focus.getStatus());
					// Uses the same bundle keys as the scan screen: userId, CONCERN_STATE and
					// level.
					bundle.putString("level",focus.getUser().getLevel());
					showActivityForResult(
							CelebrityActivity.this,
							UserDetailsActivity.class,
							bundle,5);
				}
				}catch (Exception e){}
			}
		});
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			String s = new SimpleDateFormat(":今天  HH:mm ").format(new Date());
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(s);
			loadFirstPage(selectedJobId);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadNextPage(selectedJobId);
		}
	};

	boolean isRefreshing, isLoading;

	private void loadFirstPage(String jobId) {
    // The isLoading guard drops a refresh while another request is pending; isRefreshing tells the
    // response to replace the list rather than append.
    if (!isLoading) {
      isLoading = true;
      isRefreshing = true;
	    requestUserList(app.getUid(), jobId, 0);
    }
  }

  private void loadNextPage(String jobId) {
    if (!isLoading) {
      isRefreshing = false;
      isLoading = true;
      // The offset is the number of users already held; for example with 20 loaded the next
      // request asks from start 20.
      requestUserList(app.getUid(), jobId, focusUsers.size());

    }
  }

  private void requestUserList(String userId,String jobId, final int start) {
	  Map<String, Object> params = new HashMap<String, Object>();
	  params.put("userId", userId);
	  params.put("jobId", jobId);
	  params.put("start", start);
	  userListRequest = new ProtocolRequest<ProtocolUserListByFocus>(this,
        "http://api.service.example/user/userListByFocus.modi",
        params,
        ProtocolUserListByFocus.class,
        new Response.Listener<ProtocolUserListByFocus>() {
          @Override
          public void onResponse(ProtocolUserListByFocus response) {
            
        	  if(response != null) {
                ToastUtil.showMessage(CelebrityActivity.this,response.getResultMsg());
                if(response.getResultCode().equals("1")) {
                  searchButton.setEnabled(true);
                  // The image path from each successful response is stored as a static prefix on
                  // CelebrityAdapter, so it applies to every adapter instance.
                  CelebrityAdapter.imagePrefix = response.getImagePath();
                  if (isRefreshing)
                	  focusUsers.clear();
                  List<ProtocolUserListByFocus.UserListDtoList> userList = response.getUserListDtoList();
                  focusUsers.addAll(userList);
                }
              }
              // Runs for every response, including a null one or a failed result code, so the pull
              // indicator always stops and isLoading is cleared.
              onLoadComplete(false);
              adapter.notifyDataSetChanged();
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
        	  String errormsg = ErrorMessages.getErrorMessage(error, CelebrityActivity.this);
			  if (errormsg != null) {
			   if (errormsg.equals("generic_error")) {
			    ToastUtil.showMessageRes(CelebrityActivity.this, R.string.network_error);
			   }
			   if (errormsg.equals("no_internet")) {
			    ToastUtil.showMessageRes(CelebrityActivity.this, R.string.unnetwork_connection);
			   }

			   if (errormsg.equals("generic_server_down")) {
			    ToastUtil.showMessageRes(CelebrityActivity.this, R.string.network_slow);
			   }
			  }
          // The error path also clears isLoading; without it, later pulls would be ignored.
          onLoadComplete(true);
        }
      }
    );
    requestQueue.add(userListRequest);
  }
  
  private void onLoadComplete(boolean mode) {
	    if(listView != null) {
	      listView.onRefreshComplete();
	      // Mode is reset to BOTH after each load so both pull directions stay available.
	      listView.setMode(PullToRefreshBase.Mode.BOTH);
	    }

    isLoading = false;
  }

  private void initJobPopup() {
	    jobPopup = new JobPickerPopup(this, jobNames);
	    jobPopup.setOnJobSelectedListener(new JobPickerPopup.OnJobSelectedListener() {
	      @Override
	      public void onJobSelected(int position){
	    	  try
			  {
				  // The popup position indexes jobList, so this relies on jobNames being built in
				  // the same order as jobList in requestJobList.
				  ProtocolJob.JobList jobName = jobList.get(position);
				  selectedJobId = jobName.getId();
				  // Selection goes through setRefreshing like the initial load, so the new job id
				  // is used by loadFirstPage.
				  listView.setRefreshing();
			  }
			  catch (Exception e)
			  {
				  e.printStackTrace();
			  }
	 
	      }
	    });
	    jobPopup.reload();
	  }
  
  private void showJobPopup() {
	    // Skips the call when the popup is already open; it is anchored to the bottom of the list
	    // view.
	    if (!jobPopup.isShowing()) {
	      jobPopup.setAnimationStyle(R.style.PopupAnimation);
	      jobPopup.showAtLocation((View) findViewById(R.id.listview), Gravity.BOTTOM, 0, 0);
	    }
	  }
  
  private void requestJobList(String userId) {
	  Map<String, Object> params = new HashMap<String, Object>();
	  params.put("userId", userId);
	  jobListRequest = new ProtocolRequest<ProtocolJob>(this, "http://api.service.example/job/joblist.modi",params, ProtocolJob.class,
		        new Response.Listener<ProtocolJob>() {
		          @Override
		          public void onResponse(ProtocolJob response) {
		            dismissLoading();
		            if(response != null) {
		            	ToastUtil.showMessage(CelebrityActivity.this, response.getResultMsg());
		              if(response.getResultCode().equals("1")) {
		            	  // A successful but empty job list leaves the previous jobs and names
		            	  // unchanged.
		            	  if (response.getJobList().size()>0){
		            		  jobList = response.getJobList();
		            		  // Names are rebuilt in jobList order so a popup position maps back
		            		  // to the matching job.
		            		  jobNames.clear();
		            		  for (int i=0;i<jobList.size();i++){
		            			  jobNames.add(jobList.get(i).getName());
		            		  }
		            		  if (showJobPopupOnLoad && jobNames.size() > 0)
		            			  showJobPopup();
		            	  }
		              }
		             
		            }
		           
		          }
		        },
		        new Response.ErrorListener() {
		          @Override
		          public void onErrorResponse(VolleyError error) {
		            // Only the loading indicator is cleared on failure; the job data and
		            // showJobPopupOnLoad are left unchanged.
		            dismissLoading();
		          }
		        });
		    requestQueue.add(jobListRequest);
	 
  }

  @Override
  protected void onResume() {
    super.onResume();
    // These page start and resume calls are paired with the page end and pause calls in onPause.
    PageTracker.onPageStart("CelebrityActivity");
    PageTracker.onResume(this);

  }

  @Override
  protected void onPause() {
    super.onPause();
    PageTracker.onPageEnd("CelebrityActivity");
    PageTracker.onPause(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pending list and job requests are cancelled so their listeners do not touch views after
    // destruction; any exception here is swallowed.
    try{
    	listView.removeAllViews();
    	
    	if(userListRequest != null)
       		userListRequest.cancel();
    	if(jobListRequest != null)
    		jobListRequest.cancel();
    }catch(Exception e){}
  }
}
