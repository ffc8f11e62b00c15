/*
 * Shows three pages of withdrawal records (TakeCashAudit) in a ViewPager, each page a
 * pull-to-refresh list filled from the same getCashList request with a different type code: the
 * expired list sends "1", the used list "2" and the unused list "3". The radio tabs and the pager
 * drive each other, and the intent extra keyed "1" picks the first tab. Each list has a loading
 * flag that blocks a second request while one is pending, and a refreshing flag that makes the
 * response replace the rows instead of appending to them. Pull-down reloads from start 0; pull-up
 * asks from the current row count plus one.
 */
package com.elbezo.dd.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolWithdrawalResultMsg;
import com.elbezo.dd.http.protocols.ProtocolWithdrawalResultMsg.TakeCashAudit;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.Mode;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.view.adapter.WithdrawalAdapter;
import com.elbezo.dd.view.adapter.WithdrawalAdapter2;
import com.elbezo.dd.view.adapter.WithdrawalListAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 钱包提现
 */
public class Withdrawal_Fragment_Activity extends BaseFragmentActivity implements
		View.OnClickListener {
	
	/**
	 * Starting tab code read from the intent extra keyed "1"; "1", "2" and "3" select the first,
	 * second and third tab.
	 */
	private String tabType;
	private ViewPager viewPager;//页卡内容
	/**
	 * Pages in pager order: expired at 0, unused at 1, used at 2. Both tab listeners map radio ids
	 * to these positions.
	 */
	private List<View> pageViews=new ArrayList<View>();// Tab页面列表
	private PullToRefreshListView expiredListView;
	private PullToRefreshListView unusedListView;
	private PullToRefreshListView usedListView;
	private ListView expiredInnerList;
	private ListView unusedInnerList;
	private ListView usedInnerList;
	
	private RadioGroup tabGroup;
	private RequestQueue requestQueue;
	
	WithdrawalAdapter expiredAdapter;
	WithdrawalAdapter2 unusedAdapter;
	WithdrawalListAdapter usedAdapter;
	
	/**
	 * Latest request of each list, kept so onDestroy can cancel it; every new request replaces the
	 * previous reference, so only the most recent one is cancelled.
	 */
	ProtocolRequest<ProtocolWithdrawalResultMsg> expiredRequest;
	ProtocolRequest<ProtocolWithdrawalResultMsg> unusedRequest;
	ProtocolRequest<ProtocolWithdrawalResultMsg> usedRequest;
	
	/**
	 * True while a request for that list is pending. Refresh and load-more both return early when
	 * it is set, and only the matching finish*Loading method clears it.
	 */
	boolean expiredLoading;
	boolean unusedLoading;
	boolean usedLoading;
	
	/**
	 * Set by refresh and cleared by load-more; the success callback reads it to decide whether to
	 * clear the rows before adding the new ones.
	 */
	boolean expiredRefreshing;
	boolean unusedRefreshing;
	boolean usedRefreshing;
	
	private DDApplication app;
	/**
	 * Backing lists passed to the adapters; they are changed in place, so the adapters show new
	 * rows after notifyDataSetChanged.
	 */
	private List<TakeCashAudit> expiredCashAudits=new ArrayList<TakeCashAudit>();
	private List<TakeCashAudit> unusedCashAudits=new ArrayList<TakeCashAudit>();
	private List<TakeCashAudit> usedCashAudits=new ArrayList<TakeCashAudit>();
	private ImageView backButton;
	private RadioButton expiredTabButton;
	private RadioButton unusedTabButton;
	private RadioButton usedTabButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup runs inside one try. If a step throws, for example when the intent has no
		// extras, the remaining steps are skipped and the screen stays partly wired.
		try{
			requestQueue = Volley.newRequestQueue(this);
			app=(DDApplication) getApplication();
			setContentView(R.layout.withdrawal_fragment);
			backButton = (ImageView) findViewById(R.id.back);
			tabType=getIntent().getExtras().getString("1");
			viewPager = (ViewPager) findViewById(R.id.viewPager);
			LayoutInflater mInflater = getLayoutInflater();
			View withoutTheUseView = mInflater.inflate(R.layout.withdrawal_fragment_middle, null);
			View hasBeenUsedView =  mInflater.inflate(R.layout.withdrawal_fragment_right, null);
			View hasExpiredView =  mInflater.inflate(R.layout.withdrawal_fragment_left, null);
			unusedListView=(PullToRefreshListView) withoutTheUseView.findViewById(R.id.listview_middle);
			usedListView=(PullToRefreshListView) hasBeenUsedView.findViewById(R.id.listview_right);
			expiredListView=(PullToRefreshListView) hasExpiredView.findViewById(R.id.listview_left);
			tabGroup = (RadioGroup) findViewById(R.id.group);
			expiredTabButton = (RadioButton) tabGroup.findViewById(R.id.rb1);
			unusedTabButton = (RadioButton) tabGroup.findViewById(R.id.rb2);
			usedTabButton = (RadioButton) tabGroup.findViewById(R.id.rb3);
			// Added in tab order, which differs from the inflation order above.
			pageViews.add(hasExpiredView);
			pageViews.add(withoutTheUseView);
			pageViews.add(hasBeenUsedView);
			viewPager.setAdapter(new CashPagerAdapter(pageViews));
			// Both listeners are attached before the initial check below, so that check already
			// moves the pager.
			viewPager.setOnPageChangeListener(new TabPageChangeListener());
			tabGroup.setOnCheckedChangeListener(new TabCheckListener());
			// For "2" or "3", check moves the pager off page 0, so onPageSelected also posts a
			// refresh. Together with initRefresh that makes two posts, and the loading flag lets
			// at most one of them start a request. A code other than "1" to "3" checks no tab.
			if(tabType.equals("1")){
				tabGroup.check(R.id.rb1);
				expiredTabButton.setTextColor(0xFFFFFFFF);
				
			}
			if(tabType.equals("2")){
				tabGroup.check(R.id.rb2);
				unusedTabButton.setTextColor(0xFFFFFFFF);
				
			}
			if(tabType.equals("3")){
				tabGroup.check(R.id.rb3);
				usedTabButton.setTextColor(0xFFFFFFFF);
				
			}
			initRefresh();
			backButton.setOnClickListener(Withdrawal_Fragment_Activity.this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Gives all three lists both pull directions and their listeners, then after 200 ms puts the
	 * starting list into its refreshing state. onCreate starts no request itself, so the first
	 * load depends on that state reaching the pull-down listener. Any tab code other than "1" or
	 * "2" falls to the used list.
	 */
	private void initRefresh(){
		expiredListView.setMode(Mode.BOTH);
		setupExpiredList();
		expiredListView.setOnRefreshListener(expiredRefreshListener);
		unusedListView.setMode(Mode.BOTH);
		setupUnusedList();
		unusedListView.setOnRefreshListener(unusedRefreshListener);
		usedListView.setMode(Mode.BOTH);
		setupUsedList();
		usedListView.setOnRefreshListener(usedRefreshListener);
		if("1".equals(tabType)){
			expiredListView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					expiredListView.setRefreshing();
				}
			}, 200);
		}else if("2".equals(tabType)){
			unusedListView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					unusedListView.setRefreshing();
				}
			}, 200);
		}else{
			usedListView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					usedListView.setRefreshing();
				}
			}, 200);
		}
	}
	
	private void setupExpiredList(){
		// Initial last-updated label from the current time; each pull-down replaces it with a
		// label in the "今天" format.
		SimpleDateFormat sdf = new SimpleDateFormat(":yy-MM HH:mm ");
		String label = sdf.format(new Date());
		expiredListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		expiredInnerList = (ListView) expiredListView.getRefreshableView();
		expiredAdapter = new WithdrawalAdapter(this, expiredCashAudits);
		expiredInnerList.setAdapter(expiredAdapter);
		expiredInnerList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more once scrolling stops with the last visible row within two of the end,
				// so 10 rows trigger at position 8. Lists of two rows or fewer never trigger.
				// Layout passes do not trigger it, and expiredLoading drops the repeats.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getCount()>2){
					if(view.getLastVisiblePosition()>=view.getCount()-2){
						loadMoreExpired();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	/**
	 * Refresh starts at 0 and marks the response to replace the rows. If a load is already
	 * pending, it does nothing, and the pending response is what ends the pull indicator.
	 */
	private void refreshExpired(){
		if(!expiredLoading){
			expiredLoading=true;
			expiredRefreshing=true;
			requestCashList(app.getUid(), "1", 0);
		}
	}
	
	/**
	 * Asks for the rows after the ones already held: with 10 rows held, start is 11. The
	 * refreshing flag is cleared so the response appends.
	 */
	private void loadMoreExpired(){
		if(!expiredLoading){
			expiredRefreshing=false;
			expiredLoading=true;
			requestCashList(app.getUid(), "1",expiredCashAudits.size()+1);
		}
	}
	/**
	 * Used only by the expired list, which passes type "1"; the other two lists have their own
	 * request methods with their own flags, rows and adapters.
	 */
	private void requestCashList(String userId,String type,int start){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("type", type);
		params.put("start", start);
		expiredRequest = new ProtocolRequest<ProtocolWithdrawalResultMsg>(this,
				"https://cash-api.example/cash/getCashList.modi", params,ProtocolWithdrawalResultMsg.class,
				new Response.Listener<ProtocolWithdrawalResultMsg>() {
					public void onResponse(ProtocolWithdrawalResultMsg res) {
						dismissLoadingDialog();
						// A null response leaves the rows unchanged but still ends loading below.
						// Any non-null response shows its message as a toast, and only result code
						// "1" changes the rows.
						if (res != null) {
							ToastUtil.show(Withdrawal_Fragment_Activity.this, res.getResultMsg());
							if(res.getResultCode().equals("1")){
								if(expiredRefreshing){
									expiredCashAudits.clear();
								}
								expiredCashAudits.addAll(res.getTakeCashAudits());
								System.out.println(expiredCashAudits.size());
							}
						}
						// Runs after every response, so the flag resets and the pull indicator
						// stops. The error listener does the same, so a failed request does not
						// block later pulls.
						finishExpiredLoading(false);
						expiredAdapter.notifyDataSetChanged();
					}
				}, 
				new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						finishExpiredLoading(true);
						dismissLoadingDialog();
					}
				});
		// The callbacks run later; until then expiredLoading stays true.
		requestQueue.add(expiredRequest);
	}
	
	/**
	 * Same setup as setupExpiredList, with WithdrawalAdapter2 over unusedCashAudits.
	 */
	private void setupUnusedList(){
		SimpleDateFormat sdf = new SimpleDateFormat(":yy-MM HH:mm ");
		String label = sdf.format(new Date());
		unusedListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		unusedInnerList = (ListView) unusedListView.getRefreshableView();
		unusedAdapter = new WithdrawalAdapter2(this, unusedCashAudits);
		unusedInnerList.setAdapter(unusedAdapter);
		unusedInnerList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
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
	}
	/**
	 * This list sends type "3", starting at 0 and replacing its rows on success.
	 */
	private void refreshUnused(){
		if(!unusedLoading){
			unusedLoading=true;
			unusedRefreshing=true;
			requestUnusedCashList(app.getUid(), "3", 0);
		}
	}
	/**
	 * Start is one past the held count; for example, 20 rows give 21.
	 */
	private void loadMoreUnused(){
		if(!unusedLoading){
			unusedRefreshing=false;
			unusedLoading=true;
			requestUnusedCashList(app.getUid(), "3", unusedCashAudits.size()+1);
		}
	}
	/**
	 * Same flow as requestCashList, but tied to the unused list's flags, rows and adapter.
	 */
	private void requestUnusedCashList(String userId,String type,int start){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("type", type);
		params.put("start", start);
		unusedRequest = new ProtocolRequest<ProtocolWithdrawalResultMsg>(this,
				"https://cash-api.example/cash/getCashList.modi", params,ProtocolWithdrawalResultMsg.class,
				new Response.Listener<ProtocolWithdrawalResultMsg>() {
					public void onResponse(ProtocolWithdrawalResultMsg res) {
						dismissLoadingDialog();
						if (res != null) {
							ToastUtil.show(Withdrawal_Fragment_Activity.this, res.getResultMsg());
							if(res.getResultCode().equals("1")){
								if(unusedRefreshing){
									unusedCashAudits.clear();
								}
								unusedCashAudits.addAll(res.getTakeCashAudits());
							}
						}
						finishUnusedLoading(false);
						unusedAdapter.notifyDataSetChanged();
					}
				}, 
				new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						finishUnusedLoading(true);
						dismissLoadingDialog();
					}
				});
		requestQueue.add(unusedRequest);
	}
	/**
	 * Only the back image is registered with this listener, and it finishes the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Same setup as setupExpiredList, with WithdrawalListAdapter over usedCashAudits.
	 */
	private void setupUsedList(){
		SimpleDateFormat sdf = new SimpleDateFormat(":yy-MM HH:mm ");
		String label = sdf.format(new Date());
		usedListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		usedInnerList = (ListView) usedListView.getRefreshableView();
		usedAdapter = new WithdrawalListAdapter(this, usedCashAudits);
		usedInnerList.setAdapter(usedAdapter);
		usedInnerList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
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
	}
	/**
	 * This list sends type "2", starting at 0 and replacing its rows on success.
	 */
	private void refreshUsed(){
		if(!usedLoading){
			usedLoading=true;
			usedRefreshing=true;
			requestUsedCashList(app.getUid(), "2", 0);
		}
	}
	/**
	 * Start is one past the held count, as in loadMoreExpired.
	 */
	private void loadMoreUsed(){
		if(!usedLoading){
			usedRefreshing=false;
			usedLoading=true;
			requestUsedCashList(app.getUid(), "2", usedCashAudits.size()+1);
		}
	}
	/**
	 * Same flow as requestCashList, but tied to the used list's flags, rows and adapter.
	 */
	private void requestUsedCashList(String userId,String type,int start){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("type", type);
		params.put("start", start);
		usedRequest = new ProtocolRequest<ProtocolWithdrawalResultMsg>(this,
				"https://cash-api.example/cash/getCashList.modi", params,ProtocolWithdrawalResultMsg.class,
				new Response.Listener<ProtocolWithdrawalResultMsg>() {
					public void onResponse(ProtocolWithdrawalResultMsg res) {
						dismissLoadingDialog();
						if (res != null) {
							ToastUtil.show(Withdrawal_Fragment_Activity.this, res.getResultMsg());
							if(res.getResultCode().equals("1")){
								if(usedRefreshing){
									usedCashAudits.clear();
								}
								usedCashAudits.addAll(res.getTakeCashAudits());
							}
						}
						finishUsedLoading(false);
						usedAdapter.notifyDataSetChanged();
					}
				}, 
				new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						finishUsedLoading(true);
						dismissLoadingDialog();
					}
				});
		requestQueue.add(usedRequest);
	}
	/**
	 * Serves the three fixed page views. instantiateItem adds a page at index 0 and returns the
	 * view itself, which is why isViewFromObject compares by identity. destroyItem only detaches
	 * the view, so the same instance is added again later with its rows intact. saveState returns
	 * null, so no pager state is saved.
	 */
	public class CashPagerAdapter extends PagerAdapter{
		//界面列表  
		public List<View> pageViews;  
	  
		public CashPagerAdapter(List<View> mListViews) {  
			pageViews = mListViews;  
		}  
	  
		@Override  
		public void destroyItem(View arg0, int arg1, Object arg2) {  
			((ViewPager) arg0).removeView(pageViews.get(arg1));  
		}  
	  
		@Override  
		public void finishUpdate(View arg0) {  }  
		
		@Override  
		public int getCount() {  
			// Always 3 here, the size of the list built in onCreate.
			return pageViews.size();
		}  
	
		@Override  
		public Object instantiateItem(View arg0, int arg1) {  
			((ViewPager) arg0).addView(pageViews.get(arg1), 0);  
			return pageViews.get(arg1);  
		}  
	
		@Override  
		public boolean isViewFromObject(View arg0, Object arg1) {  
			return arg0 == (arg1);  
		}  
	
		@Override  
		public void restoreState(Parcelable arg0, ClassLoader arg1) {  }  
	
		@Override  
		public Parcelable saveState() {  
			return null;  
		}  
	
		@Override  
		public void startUpdate(View arg0) { }
		
	}
	@Override
	protected void onDestroy() {
		// The cleanup below runs after super.onDestroy: it stops the queue, detaches the pages and
		// cancels the last request of each list. Any exception is swallowed.
		super.onDestroy();
		try{
			requestQueue.stop();
			viewPager.removeAllViews();
			viewPager=null;
			if(expiredRequest!=null){
				expiredRequest.cancel();
			}
			if(unusedRequest!=null){
				unusedRequest.cancel();
			}
			if(usedRequest!=null){
				usedRequest.cancel();
			}
		}catch(Exception e){
		}
	}
	//RadioButton切换监听
	 private class TabCheckListener implements RadioGroup.OnCheckedChangeListener{
		  @Override
		  public void onCheckedChanged(RadioGroup arg0, int radioButtonId) {
			  switch(radioButtonId)
			   {
				   case R.id.rb1:
					   viewPager.setCurrentItem(0);
					   expiredTabButton.setTextColor(0xFFFFFFFF);//白色
					   unusedTabButton.setTextColor(getResources().getColor(R.color.title_color));
					   usedTabButton.setTextColor(getResources().getColor(R.color.title_color));
					   break;
				   case R.id.rb2:
					   viewPager.setCurrentItem(1);
					   expiredTabButton.setTextColor(getResources().getColor(R.color.title_color));
					   usedTabButton.setTextColor(getResources().getColor(R.color.title_color));
					   unusedTabButton.setTextColor(0xFFFFFFFF);
					   break;
				   case R.id.rb3:
					   viewPager.setCurrentItem(2);
					   expiredTabButton.setTextColor(getResources().getColor(R.color.title_color));
					   usedTabButton.setTextColor(0xFFFFFFFF);
					   unusedTabButton.setTextColor(getResources().getColor(R.color.title_color));
					   break;
			   }
		  }
	 }
	//ViewPager切换监听
	private class TabPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		/**
		 * Keeps the tabs in step when the user swipes. Each time a page is selected, it posts
		 * setRefreshing on that page's list after 200 ms, so switching tabs reloads the page from
		 * start 0 unless a load is pending.
		 */
		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
				case 0:
					tabGroup.check(R.id.rb1);
					expiredTabButton.setTextColor(0xFFFFFFFF);//白色
					unusedTabButton.setTextColor(getResources().getColor(R.color.title_color));
					usedTabButton.setTextColor(getResources().getColor(R.color.title_color));
					expiredListView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							expiredListView.setRefreshing();
						}
					}, 200);
					break;
				case 1:
					tabGroup.check(R.id.rb2);
					expiredTabButton.setTextColor(getResources().getColor(R.color.title_color));
					unusedTabButton.setTextColor(0xFFFFFFFF);
					usedTabButton.setTextColor(getResources().getColor(R.color.title_color));
					unusedListView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							unusedListView.setRefreshing();
						}
					}, 200);
					break;
				case 2:
					tabGroup.check(R.id.rb3);
					expiredTabButton.setTextColor(getResources().getColor(R.color.title_color));
					unusedTabButton.setTextColor(getResources().getColor(R.color.title_color));
					usedTabButton.setTextColor(0xFFFFFFFF);
					usedListView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							usedListView.setRefreshing();
						}
					}, 200);
					break;

			}
		}
		
	}
	/**
	 * Ends the pull indicator and restores both pull directions, then clears the loading flag so a
	 * new request can start. The flag is cleared even when the view is null.
	 */
	private void finishExpiredLoading(boolean renew) {
		if (expiredListView != null) {
			
			expiredListView.onRefreshComplete();
			expiredListView.setMode(Mode.BOTH);
		}
		expiredLoading=false;
	}
	private void finishUnusedLoading(boolean renew) {
		if (unusedListView != null) {
			
			unusedListView.onRefreshComplete();
			unusedListView.setMode(Mode.BOTH);
		}
		unusedLoading=false;
	}
	private void finishUsedLoading(boolean renew) {
		if (usedListView != null) {
			
			usedListView.onRefreshComplete();
			usedListView.setMode(Mode.BOTH);
		}
		usedLoading=false;
	}
	/**
	 * Pull-down stamps the time label and reloads from 0, while pull-up appends the next rows.
	 * Both go through the loading guard, so a pull made during a pending request starts nothing.
	 */
	private OnRefreshListener2<ListView> expiredRefreshListener = new OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    		SimpleDateFormat sdf = new SimpleDateFormat(":今天  HH:mm ");
    		String label = sdf.format(new Date());
    		expiredListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    		refreshExpired();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        	loadMoreExpired();
        }
    };
    /**
     * Same pattern as expiredRefreshListener, for the unused list.
     */
    private OnRefreshListener2<ListView> unusedRefreshListener = new OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    		SimpleDateFormat sdf = new SimpleDateFormat(":今天  HH:mm ");
    		String label = sdf.format(new Date());
    		unusedListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    		refreshUnused();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        	loadMoreUnused();
        }
    };
    /**
     * Same pattern as expiredRefreshListener, for the used list.
     */
    private OnRefreshListener2<ListView> usedRefreshListener = new OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    		SimpleDateFormat sdf = new SimpleDateFormat(":今天  HH:mm ");
    		String label = sdf.format(new Date());
    		usedListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    		refreshUsed();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        	loadMoreUsed();
        }
    };
	@Override
	protected void onResume() {
		super.onResume();
		// Given the activity's name string; paired with the call in onPause, which passes the same
		// string.
		com.b.a.b_2.a("Withdrawal_Fragment_Activity");
	}
	@Override
	protected void onPause() {
		super.onPause();
		com.b.a.b_2.b("Withdrawal_Fragment_Activity");
	}
}
