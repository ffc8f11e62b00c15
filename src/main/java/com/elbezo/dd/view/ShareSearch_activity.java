/*
 * Runs a two-page search screen: page 0 searches people and page 1 searches coupon pools, and each
 * page holds a pull-to-refresh list filled by a Volley request. The search-type checkbox switches
 * pages and shake detectors, the keyboard search action submits a keyword, and a shake reloads the
 * list starting after the rows already gathered. Each list has a loading flag that stops
 * overlapping requests and a refreshing flag that decides whether a response replaces the rows or
 * appends to them. The response handlers then set the pull mode, the footer and which detector
 * listens. onSaveInstanceState stores the current type in SharedPreferences and onResume reads it
 * back to choose the listening detector.
 */
package com.elbezo.dd.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elbezo.dd.R;
import com.elbezo.dd.account.SearchRecord;
import com.elbezo.dd.account.SearchRecordDao;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolCouponPool;
import com.elbezo.dd.http.protocols.ProtocolCouponPool.CouponPool;
import com.elbezo.dd.http.protocols.ProtocolshareCouponByNicknameDto;
import com.elbezo.dd.http.protocols.ProtocolshareCouponList;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.Mode;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.view.adapter.CouponPoolAdapter;
import com.elbezo.dd.view.adapter.CouponPoolAdapter2;
import com.elbezo.dd.view.adapter.SearchResultAdapter;
import com.elbezo.dd.view.adapter.ShareCouponAdapter2;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.HeaderWrapperAdapter;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.ShakeDetector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSearch_activity extends BaseFragmentActivity implements
		OnClickListener, ShareCouponAdapter2.ItemClickListener {

	/**
	 * One queue per activity; the two requests made through it are cancelled in onDestroy.
	 */
	private RequestQueue requestQueue;
	private View headerView;
	private TextView cancelSearchButton;
	private EditText searchEditText;
	private CheckBox searchTypeCheckBox;
	private LayoutInflater layoutInflater;

	private LinearLayout searchRecordLayout;
	private ListView searchRecordListView;
	private TextView clearHistoryButton;
	/**
	 * Same list object given to the history adapter, so a row position from an item click indexes
	 * straight into it.
	 */
	private List<SearchRecord> searchRecords;

	/**
	 * Order matters: index 0 is the people page and index 1 the coupon page, matching
	 * setCurrentItem(0) and setCurrentItem(1) in the checkbox handler.
	 */
	private List<View> pageViews = new ArrayList<View>();
	private ViewPager viewPager;
	private PullToRefreshListView peoplePullList;
	private PullToRefreshListView couponPullList;
	private ListView peopleListView;
	private ListView couponListView;
	private ShareCouponAdapter2 shareCouponAdapter;
	private CouponPoolAdapter2 couponPoolAdapter;
	/**
	 * Shares couponPools with couponPoolAdapter, so both adapters show the same rows; only one of
	 * them is installed on couponListView at a time.
	 */
	private CouponPoolAdapter couponPoolListAdapter;
	/**
	 * Wraps couponPoolAdapter with a header view and two columns; its own click listener reports
	 * positions already adjusted for the header.
	 */
	private HeaderWrapperAdapter<CouponPoolAdapter2> couponPoolWrapperAdapter;
	/**
	 * The latest request of each kind is kept only so onDestroy can cancel it.
	 */
	private ProtocolRequest<ProtocolshareCouponList> shareCouponRequest;
	private ProtocolRequest<ProtocolCouponPool> couponPoolRequest;
	private InputMethodManager inputMethodManager;
	/**
	 * Both footers come from the same shake layout; each is added to its list at most once,
	 * tracked by the matching footerAdded flag.
	 */
	private View peopleFooterView;
	private View couponFooterView;

	private Vibrator vibrator;
	private ShakeDetector couponShakeDetector;
	private ShakeDetector peopleShakeDetector;

	private int screenWidth, screenHeight;
	private DDApplication application;

	private SharedPreferences preferences;
	private Editor preferencesEditor;

	/**
	 * Backing list of the people adapter: cleared on a refresh response and appended to on
	 * load-more.
	 */
	private List<ProtocolshareCouponByNicknameDto> shareCoupons = new ArrayList<ProtocolshareCouponByNicknameDto>();
	/**
	 * Backing list of both coupon adapters, with the same clear-or-append rule as shareCoupons.
	 */
	private List<CouponPool> couponPools = new ArrayList<CouponPool>();
	/**
	 * Gathers people rows from loads that were not keyword searches; its size is the start offset
	 * of the next shake load.
	 */
	private List<ProtocolshareCouponByNicknameDto> shareCouponResults = new ArrayList<ProtocolshareCouponByNicknameDto>();
	/**
	 * Coupon counterpart of shareCouponResults; its size gives the coupon shake offset.
	 */
	private List<CouponPool> couponPoolResults = new ArrayList<CouponPool>();

	/**
	 * A keyword is what the user last submitted; a query is the copy taken when a request is
	 * built.
	 */
	private String peopleKeyword = "";
	private String couponKeyword = "";
	private String peopleQuery = "";
	private String couponQuery = "";

	// "1" searches people, "2" searches coupons
	private String searchType = "1";
	/**
	 * True while a request for that list is in flight; cleared only by onCouponLoadFinished or
	 * onPeopleLoadFinished.
	 */
	boolean couponLoading;
	/**
	 * When true, the next successful response clears the list before appending, so the load acts
	 * as a reload and not as a page.
	 */
	boolean couponRefreshing;
	boolean peopleLoading;
	boolean peopleRefreshing;
	/**
	 * Set when a keyword search returned rows; while true the matching shake detector is kept off.
	 */
	private boolean couponSearchActive = false;
	/**
	 * Set by the shake handler so the next refresh takes the offset-continuation branch; cleared
	 * by a pull-down.
	 */
	private boolean couponShaking = false;
	private boolean peopleSearchActive = false;
	private boolean peopleShaking = false;

	private boolean peopleDataReset = false;
	private boolean couponDataReset = false;
	/**
	 * Set by the search action; refreshPeople then sends the keyword from start 0, and the rows
	 * stay out of shareCouponResults.
	 */
	private boolean peopleSearchSubmitted = false;
	/**
	 * Coupon counterpart of peopleSearchSubmitted; it also selects the plain list adapter instead
	 * of the header wrapper.
	 */
	private boolean couponSearchMode = false;
	private boolean peopleFooterAdded = false;
	private boolean couponFooterAdded = false;

	/**
	 * Set when a keyword search returned rows, so a later failed response keeps Mode.BOTH paging
	 * on.
	 */
	private boolean peopleResultsBoth = false;
	private boolean couponResultsBoth = false;
	/**
	 * True while the plain coupon adapter is installed; going back to the wrapper first gives it a
	 * newly inflated header.
	 */
	private boolean couponAdapterSwapped = false;
	/**
	 * Once the people tab has been checked, switching back to coupons reloads the coupon list.
	 */
	private boolean peopleTabActivated = false;

	private String lastSearchType = "";

	/**
	 * Value read from the "flag" preference in onResume; "1" when the preference is absent.
	 */
	private String savedSearchType = "1";

	private boolean initialized = false;

	/**
	 * Read by the people shake runnable so that a shake ending after onPause does not turn the
	 * detector back on.
	 */
	private boolean paused = false;

	/**
	 * Builds both pages and wires the search box, checkbox, history list and shake detectors; the
	 * initial loads of both lists start from initPullLists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initialized = true;
		// Requests made later are bound to this queue, so it must exist before initPullLists posts
		// the first refresh.
		requestQueue = Volley.newRequestQueue(this);
		application = (DDApplication) getApplication();
		setContentView(R.layout.fragment_search_tocal);
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// The screen size is passed to the people adapter when it is built in initPeopleList.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		searchEditText = (EditText) findViewById(R.id.popup_window_et_search_mess);
		searchTypeCheckBox = (CheckBox) findViewById(R.id.share_coupon_people);
		// Private preferences in which only the "flag" key is written and read here.
		preferences = this.getSharedPreferences("first", Activity.MODE_PRIVATE);
		cancelSearchButton = (TextView) findViewById(R.id.search_cancel);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		layoutInflater = getLayoutInflater();
		View searchCouponView = layoutInflater.inflate(
				R.layout.fragment_search_coupon, null);
		View searchPeopleView = layoutInflater.inflate(
				R.layout.fragment_search_people, null);
		peopleFooterView = layoutInflater.inflate(R.layout.shake, null);
		couponFooterView = layoutInflater.inflate(R.layout.shake, null);
		couponPullList = (PullToRefreshListView) searchCouponView
				.findViewById(R.id.listview);
		peoplePullList = (PullToRefreshListView) searchPeopleView
				.findViewById(R.id.listview);
		// The history panel lives inside the coupon page, so showing it always goes with hiding
		// couponPullList.
		searchRecordLayout = (LinearLayout) searchCouponView
				.findViewById(R.id.search_recored);
		searchRecordListView = (ListView) searchCouponView
				.findViewById(R.id.search_recored_list);
		clearHistoryButton = (TextView) searchCouponView
				.findViewById(R.id.clear_hoistory);
		clearHistoryButton
				.setBackgroundResource(R.drawable.clear_history_ash_button);
		clearHistoryButton.setTextColor(getResources().getColorStateList(
				R.color.circle_red_button));
		clearHistoryButton.setText(getResources().getString(
				R.string.clear_history));
		pageViews.add(searchPeopleView);
		pageViews.add(searchCouponView);
		// The adapter keeps the pre-inflated views, so the pages are never re-created.
		viewPager.setAdapter(new SearchPagerAdapter(pageViews));
		// Must run before initShakeDetectors' callers and before the register calls below, which
		// use the lists and detectors built here.
		initPullLists();
		initShakeDetectors();
		// The screen opens on the people page, so only the people detector listens.
		peopleShakeDetector.register();
		couponShakeDetector.unregister();
		cancelSearchButton.setOnClickListener(this);
		clearHistoryButton.setOnClickListener(this);
		searchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the keyboard search action submits; returning false leaves the
						// event to the default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							inputMethodManager.hideSoftInputFromWindow(
									searchEditText.getWindowToken(), 0);
							if (searchType.equals("1")) {
								peopleKeyword = searchEditText.getText()
										.toString();
								// Set before the delayed setRefreshing so that refreshPeople, when
								// it runs, takes the keyword branch from start 0.
								peopleSearchSubmitted = true;
								// Posted 200 ms later on the list's own view queue; the request is
								// left to the list's refresh listener.
								peoplePullList.postDelayed(new Runnable() {
									@Override
									public void run() {
										peoplePullList.setRefreshing();
									}
								}, 200);
							} else {
								couponKeyword = searchEditText.getText()
										.toString();
								couponSearchMode = true;
								// Only non-empty keywords go into the search history.
								if (!(couponKeyword.equals(""))
										&& couponKeyword != null) {
									SearchRecordDao.save(
											ShareSearch_activity.this,
											couponKeyword);
								}

								couponPullList.postDelayed(new Runnable() {
									@Override
									public void run() {
										couponPullList.setRefreshing();
									}
								}, 200);
							}
						}
						return false;
					}
				});
		searchTypeCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						// Checked means the people page; unchecked means the coupon page.
						if (arg1) {
							couponShaking = false;
							couponSearchMode = false;
							peopleTabActivated = true;
							couponResultsBoth = false;
							searchEditText.setText("");
							searchEditText.clearFocus();
							inputMethodManager.hideSoftInputFromWindow(
									searchEditText.getWindowToken(), 0);
							searchEditText.setHint(getResources().getString(
									R.string.Search_people_hint));
							searchTypeCheckBox.setText("\u641c\u4eba");
							viewPager.setCurrentItem(0);
							searchType = "1";
							lastSearchType = "1";
							couponShakeDetector.unregister();
							// Emptying the coupon shake results makes the next coupon shake start
							// again at offset 0.
							couponPoolResults.clear();
							showLoading();
							// This reloads the shake list directly with no nickname from start 0.
							// It bypasses refreshPeople but marks the load as a refresh in flight.
							peopleLoading = true;
							peopleRefreshing = true;
							requestShareCoupons(application.getUid(), "",
									0);
							// The footer is hidden until onPeopleLoadFinished decides again
							// whether to show it.
							peopleFooterView.setVisibility(View.GONE);
							// While a keyword search is showing results the people detector stays
							// off.
							if (!peopleSearchActive) {
								peopleShakeDetector.register();
							}
						} else {
							peopleShaking = false;
							peopleSearchSubmitted = false;
							peopleResultsBoth = false;
							searchEditText.setText("");
							searchEditText.clearFocus();
							inputMethodManager.hideSoftInputFromWindow(
									searchEditText.getWindowToken(), 0);
							searchEditText.setHint(getResources().getString(
									R.string.Search_coupon_hint));
							searchTypeCheckBox.setText("\u641c\u5238");
							viewPager.setCurrentItem(1);
							searchType = "2";
							lastSearchType = "2";
							peopleShakeDetector.unregister();
							if (!couponSearchActive) {
								couponShakeDetector.register();
							}
							// Resets the people shake offset to 0 for the next time that page is
							// used.
							shareCouponResults.clear();
							// The coupon page was already loaded by initPullLists, so it is
							// reloaded only after the people tab has been visited at least once.
							if (peopleTabActivated) {
								couponFooterView.setVisibility(View.GONE);
								showLoading();
								requestCouponPools(application.getUid(), "", 0);
								couponPoolAdapter.notifyDataSetChanged();
							}
						}
					}
				});
		// Focus shows the saved history over the coupon list when there is any; losing focus
		// always puts the coupon list back.
		searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					searchRecords = SearchRecordDao
							.list(ShareSearch_activity.this);
					SearchResultAdapter adapter = new SearchResultAdapter(
							ShareSearch_activity.this, searchRecords);
					searchRecordListView.setAdapter(adapter);
					if (searchRecords.size() > 0) {
						searchRecordLayout.setVisibility(View.VISIBLE);
						couponPullList.setVisibility(View.GONE);
					} else {
						searchRecordLayout.setVisibility(View.GONE);
						couponPullList.setVisibility(View.VISIBLE);
					}
				} else {
					searchRecordLayout.setVisibility(View.GONE);
					couponPullList.setVisibility(View.VISIBLE);
				}
			}
		});
		searchRecordListView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// arg2 indexes the same searchRecords list the adapter shows; picking an
						// entry fills the box without starting a search.
						String recored = searchRecords.get(arg2).getContent();
						searchEditText.setText(recored);
						searchRecordLayout.setVisibility(View.GONE);
						couponPullList.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Handles the clear-history and cancel buttons registered in onCreate.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_hoistory:
			SearchRecordDao.clear(this);
			searchRecordLayout.setVisibility(View.GONE);
			couponPullList.setVisibility(View.VISIBLE);
			break;
		case R.id.search_cancel:
			// finish only schedules the close, so the clearing and detector shutdown below still
			// run in this call.
			finish();
			shareCouponResults.clear();
			couponPoolResults.clear();
			shareCoupons.clear();
			couponPools.clear();
			peopleShaking = false;
			couponShaking = false;
			peopleShakeDetector.unregister();
			couponShakeDetector.unregister();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one detector per page. A shake disables cancel and the checkbox, plays feedback and
	 * unregisters its detector so more shakes within 700 ms are ignored. It then marks the page as
	 * shaking, refreshes it, stops the vibration, listens again and re-enables the controls.
	 */
	private void initShakeDetectors() {
		vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		peopleShakeDetector = new ShakeDetector(this);
		couponShakeDetector = new ShakeDetector(this);
		peopleShakeDetector.setListener(new ShakeDetector.ShakeListener() {
			@Override
			public void onShake() {
				cancelSearchButton.setEnabled(false);
				searchTypeCheckBox.setEnabled(false);
				playShakeFeedback();
				peopleShakeDetector.unregister();
				showLoading();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Set inside the delayed run so the refresh below takes the
						// offset-continuation branch.
						peopleShaking = true;
						refreshPeople();
						vibrator.cancel();
						// While paused the detector stays off; onResume registers it again.
						if (!paused) {
							peopleShakeDetector.register();
						}
						cancelSearchButton.setEnabled(true);
						searchTypeCheckBox.setEnabled(true);
					}
				}, 700);
			}
		});
		couponShakeDetector.setListener(new ShakeDetector.ShakeListener() {
			@Override
			public void onShake() {
				cancelSearchButton.setEnabled(false);
				searchTypeCheckBox.setEnabled(false);
				playShakeFeedback();
				couponShakeDetector.unregister();
				showLoading();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						couponShaking = true;
						refreshCoupons();
						vibrator.cancel();
						couponShakeDetector.register();
						cancelSearchButton.setEnabled(true);
						searchTypeCheckBox.setEnabled(true);
					}
				}, 700);
			}
		});
	}

	/**
	 * Plays the shake sound once and vibrates; a new MediaPlayer is made per call and released
	 * when playback completes.
	 */
	public void playShakeFeedback() {
		MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.shake);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setLooping(false);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mediaPlayer.start();
		// The pattern waits 500 ms, vibrates 200 ms, pauses 500 ms and vibrates 200 ms, with no
		// repeat; the shake handlers call cancel after roughly 700 ms, so usually only the first
		// buzz, from about 500 to 700 ms, is felt.
		vibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}

	/**
	 * Sets both lists to pull-from-start with their refresh listeners, then posts a refresh for
	 * each after 200 ms, so both pages load with empty keywords when the screen opens.
	 */
	private void initPullLists() {
		peoplePullList.setOnRefreshListener(peopleRefreshListener);
		peoplePullList.setMode(Mode.PULL_FROM_START);
		initPeopleList();
		peoplePullList.postDelayed(new Runnable() {
			@Override
			public void run() {
				peoplePullList.setRefreshing();
			}
		}, 200);
		couponPullList.setMode(Mode.PULL_FROM_START);
		couponPullList.setOnRefreshListener(couponRefreshListener);
		initCouponList();
		couponPullList.postDelayed(new Runnable() {
			@Override
			public void run() {
				couponPullList.setRefreshing();
			}
		}, 200);
	}

	/**
	 * Fills the people list from shareCoupons through ShareCouponAdapter2, with this activity
	 * receiving item clicks through click(View).
	 */
	private void initPeopleList() {
		SimpleDateFormat sdf = new SimpleDateFormat(":yy-MM HH:mm ");
		String label = sdf.format(new Date());
		peoplePullList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		peopleListView = peoplePullList.getRefreshableView();
		shareCouponAdapter = new ShareCouponAdapter2(this, shareCoupons,
				screenWidth, screenHeight, this);
		peopleListView.setAdapter(shareCouponAdapter);
		peopleListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view.getCount() > 2) {
					int temp = view.getLastVisiblePosition();
					int temp2 = view.getCount();
				}
			}
		});
	}

	/**
	 * Installs the header wrapper over couponPools as the initial coupon adapter, in two columns
	 * with a header row.
	 */
	private void initCouponList() {
		LayoutInflater inflater = LayoutInflater.from(this);
		headerView = inflater.inflate(R.layout.view, null);

		SimpleDateFormat sdf = new SimpleDateFormat("yy:HH:mm ");
		String label = sdf.format(new Date());
		couponPullList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		couponListView = couponPullList.getRefreshableView();

		couponPoolAdapter = new CouponPoolAdapter2(this, couponPools);
		couponPoolListAdapter = new CouponPoolAdapter(this, couponPools);
		couponPoolWrapperAdapter = new HeaderWrapperAdapter<CouponPoolAdapter2>(
				getApplicationContext(), couponPoolAdapter);
		couponPoolWrapperAdapter.setColumnCount(2);
		couponPoolWrapperAdapter.setHeaderView(headerView);
		couponListView.setAdapter(couponPoolWrapperAdapter);

		// adjustedPosition already excludes the header, so it indexes couponPools directly.
		couponPoolWrapperAdapter
				.setOnItemClickListener(new HeaderWrapperAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(int originPosition, int adjustedPosition) {
						Bundle bundle = new Bundle();
						bundle.putString("couponPoolId",
								couponPools.get(adjustedPosition).getId());
						ShareSearch_activity.openActivity(
								ShareSearch_activity.this,
								DetailsFragment.class, bundle);
					}
				});
		// The list position is lowered by one before indexing couponPools, so position 5 opens
		// pool 4.
		couponListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				CouponPool couponPool = couponPools.get(arg2 - 1);
				Bundle bundle = new Bundle();
				bundle.putString("couponPoolId", couponPool.getId());
				ShareSearch_activity.openActivity(ShareSearch_activity.this,
						DetailsFragment.class, bundle);
			}
		});
		couponListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view.getCount() > 2) {
					int temp = view.getLastVisiblePosition();
					int temp2 = view.getCount();
				}
			}
		});
	}

	/**
	 * Pull-down clears the shake flag so the reload is a plain one from start 0; pull-up asks for
	 * the next page.
	 */
	private OnRefreshListener2<ListView> peopleRefreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			peopleShaking = false;
			SimpleDateFormat sdf = new SimpleDateFormat(":今天  HH:mm ");
			String label = sdf.format(new Date());
			peoplePullList.getLoadingLayoutProxy()
					.setLastUpdatedLabel(label);
			refreshPeople();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadMorePeople();

		}
	};
	/**
	 * Same two paths as the people listener, for the coupon list.
	 */
	private OnRefreshListener2<ListView> couponRefreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			couponShaking = false;
			SimpleDateFormat sdf = new SimpleDateFormat("yy:HH:mm ");
			String label = sdf.format(new Date());
			couponPullList.getLoadingLayoutProxy()
					.setLastUpdatedLabel(label);
			refreshCoupons();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			loadMoreCoupons();
		}
	};

	/**
	 * Does nothing while a people request is in flight. Otherwise it marks a refresh and picks the
	 * start. A submitted keyword or a plain reload asks from 0. A shake sends an empty nickname
	 * and starts after the gathered shake rows: with 20 in shareCouponResults it asks for start
	 * 20.
	 */
	private void refreshPeople() {
		if (!peopleLoading) {
			peopleLoading = true;
			peopleRefreshing = true;
			peopleQuery = peopleKeyword;
			try {
				if (peopleSearchSubmitted) {
					requestShareCoupons((application.getUid()),
							peopleQuery, 0);
				} else if (peopleShaking) {
					peopleDataReset = false;
					// a shake continues after the results already shown
					requestShareCoupons((application.getUid()),
							"", shareCouponResults.size());
				} else {
					requestShareCoupons((application.getUid()),
							 peopleQuery, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears peopleRefreshing so the response appends instead of replacing the rows already shown.
	 */
	private void loadMorePeople() {
		if (!peopleLoading) {
			peopleRefreshing = false;
			peopleLoading = true;
			peopleQuery = peopleKeyword;
			// Paging starts at the loaded count. With 20 rows loaded, the next request asks
			// for start 20. A refresh always asks for start 0.
			requestShareCoupons((application.getUid()),
					peopleQuery, shareCoupons.size());
		}
	}

	/**
	 * Coupon counterpart of refreshPeople: keyword search or plain reload from 0, shake from
	 * couponPoolResults.size().
	 */
	private void refreshCoupons() {
		if (!couponLoading) {
			couponLoading = true;
			couponRefreshing = true;
			couponQuery = couponKeyword;
			try {
				if (couponSearchMode) {
					requestCouponPools((application.getUid()),
							couponQuery, 0);
				} else if (couponShaking) {
					couponDataReset = false;
					// a shake continues after the results already shown
					requestCouponPools((application.getUid()),
							"", couponPoolResults.size());
				} else {
					requestCouponPools((application.getUid()),
							couponQuery, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears couponRefreshing so the response appends to couponPools.
	 */
	private void loadMoreCoupons() {
		if (!couponLoading) {
			couponRefreshing = false;
			couponLoading = true;
			couponQuery = couponKeyword;
			// Same paging rule as the people list: 20 pools loaded gives start 20.
			requestCouponPools((application.getUid()),
					couponQuery, couponPools.size());
		}
	}

	/**
	 * Posts userId, nickName and start and updates the people list from the reply. A non-empty
	 * nickName is treated as a keyword search: the detectors go off and paging goes to Mode.BOTH.
	 * An empty one leaves the people detector on and pulling disabled.
	 */
	private void requestShareCoupons(String userId, final String nickName,
			int start) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("nickName", nickName);
		params.put("start", start);
		shareCouponRequest = new ProtocolRequest<ProtocolshareCouponList>(
				this, "http://coupons.example/user/searchBrokerByNickname.modi", params,
				ProtocolshareCouponList.class,
				new Response.Listener<ProtocolshareCouponList>() {
					public void onResponse(ProtocolshareCouponList response) {
						dismissLoadingDialog();
						if (response != null) {
							// The server message is shown for every non-null response, successful
							// or not.
							ToastUtil.show(ShareSearch_activity.this,
									response.getResultMsg());
							// Result code "1" means success; any other code takes the mode and
							// detector handling in the else branch.
							if (response.getResultCode().equals("1")) {
								// The footer is attached once and stays hidden until
								// onPeopleLoadFinished runs.
								if (!peopleFooterAdded) {
									peopleListView.addFooterView(
											peopleFooterView, null, false);
									peopleFooterAdded = true;
									peopleFooterView.setVisibility(View.GONE);
								}
								if (peopleRefreshing) {
									shareCoupons.clear();
								}
								// Static field, so the image base path is shared by every
								// ShareCouponAdapter2.
								ShareCouponAdapter2.imageBaseUrl = response
										.getImagePath();
								// An empty page adds nothing and leaves the pull mode and
								// detectors as they were.
								if (response.getShareCouponByNicknameDtoList()
										.size() > 0) {
									// Keyword results stay out of shareCouponResults, so they
									// never shift the shake offset.
									if (!peopleSearchSubmitted) {
										shareCouponResults
												.addAll(response
														.getShareCouponByNicknameDtoList());
									}
									if (!nickName.equals("")) {
										peopleShakeDetector.unregister();
										couponShakeDetector.unregister();
										peopleSearchActive = true;
										// Search results drop the shake footer; Mode.BOTH lets a
										// pull-up page through the results.
										peopleListView
												.removeFooterView(peopleFooterView);
										peopleFooterAdded = false;
										peopleResultsBoth = true;
										peoplePullList.setMode(Mode.BOTH);
										peopleFooterView.setVisibility(View.GONE);
									} else {
										// The footer was attached just above, so the flag stays
										// true and onPeopleLoadFinished will show it.
										peopleFooterAdded = true;
										peopleSearchActive = false;
										peopleShakeDetector.register();
										couponShakeDetector.unregister();
										peoplePullList.setMode(Mode.DISABLED);
									}
									shareCoupons
											.addAll(response
													.getShareCouponByNicknameDtoList());
								}
							} else {
								// Failure handling: with no search submitted, pulling is disabled
								// and the people detector listens again; with an earlier
								// successful search, Mode.BOTH is kept; otherwise pulling is
								// disabled and the search flag is cleared.
								if (!peopleSearchSubmitted) {
									peoplePullList.setMode(Mode.DISABLED);
									peopleShakeDetector.register();
									couponShakeDetector.unregister();
									peopleSearchSubmitted = false;
								} else if (peopleResultsBoth) {
									peoplePullList.setMode(Mode.BOTH);
								} else {
									peoplePullList.setMode(Mode.DISABLED);
									peopleSearchSubmitted = false;
								}
							}
						}
						// Runs for null and failed responses too, so peopleLoading is cleared and
						// the next refresh can start.
						onPeopleLoadFinished(false);
						shareCouponAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					// Maps the Volley error to a message key and shows the matching text; the list
					// data is left untouched.
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						String errormsg = ErrorMessages.getErrorMessage(error,
								ShareSearch_activity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(ShareSearch_activity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.show(ShareSearch_activity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg
									.equals("generic_server_down")) {
								ToastUtil.show(ShareSearch_activity.this,
										R.string.network_slow);
							}
						}
						onPeopleLoadFinished(true);
					}
				});
		requestQueue.add(shareCouponRequest);
	}

	/**
	 * Coupon counterpart of requestShareCoupons, posting userId, name and start. It also toggles
	 * the wrapper header and, by couponSearchMode, chooses between the plain and the header
	 * adapter.
	 */
	private void requestCouponPools(String userId, final String name, int start) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("name", name);
		params.put("start", start);
		couponPoolRequest = new ProtocolRequest<ProtocolCouponPool>(this,
				"http://coupons.example/couponPool/listByCouponPoolName.modi", params, ProtocolCouponPool.class,
				new Response.Listener<ProtocolCouponPool>() {
					public void onResponse(ProtocolCouponPool response) {
						if (response != null) {
							dismissLoadingDialog();
							ToastUtil.show(ShareSearch_activity.this,
									response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								if (!couponFooterAdded) {
									couponListView.addFooterView(
											couponFooterView, null, false);
									couponFooterAdded = true;
									couponFooterView.setVisibility(View.GONE);
								}
								if (couponRefreshing) {
									couponPools.clear();
								}
								// Static field, so the image base path is shared by every
								// CouponPoolAdapter2.
								CouponPoolAdapter2.imageBaseUrl = response
										.getImagePath();
								if (response.getCouponPoolList().size() > 0) {
									// Only non-search rows count toward the coupon shake offset.
									if (!couponSearchMode) {
										couponPoolResults.addAll(response
												.getCouponPoolList());
									}
									if (!name.equals("")) {
										couponShakeDetector.unregister();
										couponSearchActive = true;
										couponListView
												.removeFooterView(couponFooterView);
										couponFooterAdded = false;
										couponResultsBoth = true;
										couponPullList.setMode(Mode.BOTH);
										couponFooterView.setVisibility(View.GONE);
									} else {
										// The header is shown with the shake list and hidden after
										// a failed non-search load below.
										couponPoolWrapperAdapter.setHeaderVisible(true);
										couponFooterAdded = true;
										// The coupon detector is turned back on only when leaving
										// a keyword search that had turned it off.
										if (couponSearchActive) {
											couponShakeDetector.register();
											couponSearchActive = false;
										}
										couponPullList.setMode(Mode.DISABLED);
									}
									couponPools.addAll(response
											.getCouponPoolList());
								}
							} else {
								// Same three-way failure handling as the people list, with the
								// header hidden when no search was submitted.
								if (!couponSearchMode) {
									couponPullList.setMode(Mode.DISABLED);
									couponSearchMode = false;
									couponShakeDetector.register();
									peopleShakeDetector.unregister();
									couponPoolWrapperAdapter.setHeaderVisible(false);
								} else if (couponResultsBoth) {
									couponPullList.setMode(Mode.BOTH);
									couponSearchMode = true;
								} else {
									couponPullList.setMode(Mode.DISABLED);
									couponSearchMode = false;
								}
							}
							// search results use the plain list adapter, the shake list uses the wrapper
							if (couponSearchMode) {
								couponListView
										.setAdapter(couponPoolListAdapter);
								couponPoolListAdapter.notifyDataSetChanged();
								couponAdapterSwapped = true;
							} else {
								// Before the wrapper is reinstalled it gets a newly inflated
								// header view.
								if (couponAdapterSwapped) {
									View header = LayoutInflater.from(
											ShareSearch_activity.this).inflate(
											R.layout.view, null);
									couponPoolWrapperAdapter.setHeaderView(header);
									couponListView
											.setAdapter(couponPoolWrapperAdapter);
									couponAdapterSwapped = false;
								}
								couponPoolAdapter.notifyDataSetChanged();
							}
							dismissLoadingDialog();
							// Clears couponLoading; this call sits inside the non-null branch.
							onCouponLoadFinished(false);
						}
					}
				}, new Response.ErrorListener() {
					// Same error-to-message mapping as the people request; the coupon list data is
					// left untouched.
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						String errormsg = ErrorMessages.getErrorMessage(error,
								ShareSearch_activity.this);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(ShareSearch_activity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.show(ShareSearch_activity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg
									.equals("generic_server_down")) {
								ToastUtil.show(ShareSearch_activity.this,
										R.string.network_slow);
							}
						}
						onCouponLoadFinished(true);
					}
				});
		requestQueue.add(couponPoolRequest);
	}

	/**
	 * Ends the pull animation, shows the footer only if it is attached, and clears peopleLoading
	 * so refreshPeople and loadMorePeople can send again.
	 */
	private void onPeopleLoadFinished(boolean isError) {
		if (peoplePullList != null) {
			peoplePullList.onRefreshComplete();
			if (peopleFooterAdded) {
				peopleFooterView.setVisibility(View.VISIBLE);
			} else {
				peopleFooterView.setVisibility(View.GONE);
			}
		}
		peopleLoading = false;
	}

	/**
	 * Coupon counterpart of onPeopleLoadFinished; clearing couponLoading re-opens refreshCoupons
	 * and loadMoreCoupons.
	 */
	private void onCouponLoadFinished(boolean isError) {
		if (couponPullList != null) {
			couponPullList.onRefreshComplete();
			if (couponFooterAdded) {
				couponFooterView.setVisibility(View.VISIBLE);
			} else {
				couponFooterView.setVisibility(View.GONE);
			}
		}
		couponLoading = false;
	}

	/**
	 * Picks which detector listens from the saved type: "2" turns on the coupon detector unless a
	 * coupon search is active, "1" does the same for people. The stored flag is then cleared, so a
	 * later resume without a new save reads the default "1".
	 */
	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		try {
			// restore which shake detector listens, from the type saved in onSaveInstanceState
			savedSearchType = preferences.getString("flag", "1");
			if (savedSearchType.equals("2")) {
				peopleShakeDetector.unregister();
				if (couponSearchActive) {
					couponShakeDetector.unregister();
				} else {
					couponShakeDetector.register();
				}
				preferencesEditor.clear();
				preferencesEditor.commit();
			} else if (savedSearchType.equals("1")) {
				couponShakeDetector.unregister();
				if (peopleSearchActive) {
					peopleShakeDetector.unregister();
				} else {
					peopleShakeDetector.register();
				}
				preferencesEditor.clear();
				preferencesEditor.commit();
			} else {
				if (peopleShaking) {
					if (peopleSearchActive) {
						peopleShakeDetector.unregister();
					} else {
						peopleShakeDetector.register();
					}
				} else {
					couponShakeDetector.unregister();
				}
				if (couponShaking) {
					couponShakeDetector.register();
				} else {
					peopleShakeDetector.unregister();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		com.b.a.b_2.a("ShareSearch_activity");
	}

	/**
	 * Both detectors stop while paused; paused keeps the people shake runnable from
	 * re-registering.
	 */
	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		peopleShakeDetector.unregister();
		couponShakeDetector.unregister();
		com.b.a.b_2.b("ShareSearch_activity");

	}

	/**
	 * Handles row clicks from ShareCouponAdapter2; the view's tag holds the row position in
	 * shareCoupons.
	 */
	@Override
	public void click(View v) {
		int position = (Integer) v.getTag();
		switch (v.getId()) {

		case R.id.headlayout:
			Bundle bundle = null;
			try {
				// Tapping your own avatar does nothing; anyone else opens user details with
				// request code 5, which onActivityResult handles.
				if (application.getUid().equals(
						shareCoupons.get(position)
								.getUser().getId())) {

				} else {
					bundle = new Bundle();
					bundle.putString("userId", shareCoupons
							.get(position).getUser().getId());
					bundle.putString("CONCERN_STATE", shareCoupons
							.get(position).getStatus());
					bundle.putString("level",
							shareCoupons.get(position).getUser().getLevel());
					openActivityForResult(ShareSearch_activity.this,
							UserDetailsActivity.class, bundle, 5);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			break;

		case R.id.coupon_item:
			try {
				// coupon_item and coupon_one both open the row's first coupon pool.
				bundle = new Bundle();
				bundle.putString("validateId",
						((ProtocolshareCouponByNicknameDto.CouponPool) shareCoupons
								.get(position).getCouponPool().get(0)).getId());
				bundle.putString(
						"couponPoolid",
						((ProtocolshareCouponByNicknameDto.CouponPool) shareCoupons
								.get(position).getCouponPool().get(0))
								.getCouponFatherId());
				bundle.putString("1", "");
				openActivity(ShareSearch_activity.this,
						ShareCouponFragmentActivity.class, bundle);
			} catch (Exception e) {

				e.printStackTrace();
			}
			break;
		case R.id.coupon_one:
			try {
				bundle = new Bundle();
				bundle.putString("validateId",
						((ProtocolshareCouponByNicknameDto.CouponPool) shareCoupons
								.get(position).getCouponPool().get(0)).getId());
				bundle.putString(
						"couponPoolid",
						((ProtocolshareCouponByNicknameDto.CouponPool) shareCoupons
								.get(position).getCouponPool().get(0))
								.getCouponFatherId());
				bundle.putString("1", "");
				openActivity(ShareSearch_activity.this,
						ShareCouponFragmentActivity.class, bundle);
			} catch (Exception e) {

				e.printStackTrace();
			}
			break;
		case R.id.share_coupon1:
			try {
				// Opens the row's second coupon pool; on a row with only one pool the index fails
				// and the catch prints it, so nothing opens.
				bundle = new Bundle();
				bundle.putString("validateId",
						((ProtocolshareCouponByNicknameDto.CouponPool) shareCoupons
								.get(position).getCouponPool().get(1)).getId());
				bundle.putString(
						"couponPoolid",
						((ProtocolshareCouponByNicknameDto.CouponPool) shareCoupons
								.get(position).getCouponPool().get(1))
								.getCouponFatherId());
				bundle.putString("1", "");
				openActivity(ShareSearch_activity.this,
						ShareCouponFragmentActivity.class, bundle);
			} catch (Exception e) {

				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Stops both detectors and stores searchType under "flag" for onResume; commit writes it
	 * before returning.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		peopleShakeDetector.unregister();
		couponShakeDetector.unregister();
		preferencesEditor = preferences.edit();
		preferencesEditor.putString("flag", searchType);
		preferencesEditor.commit();
	}

	/**
	 * Only RESULT_OK for request code 5, from the user details screen, is handled: the people list
	 * is refreshed after 200 ms and the shake offset is reset.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 5:
				peoplePullList.postDelayed(new Runnable() {
					@Override
					public void run() {
						peoplePullList.setRefreshing();
						shareCouponResults.clear();
					}
				}, 200);
				break;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clears the stored flag and the shake state, stops vibration and detectors, and cancels the
	 * last requests so Volley does not deliver their callbacks to this destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (preferencesEditor != null) {
				preferencesEditor.clear();
				preferencesEditor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		shareCouponResults.clear();
		couponPoolResults.clear();
		peopleShaking = false;
		couponShaking = false;
		vibrator.cancel();
		peopleShakeDetector.unregister();
		couponShakeDetector.unregister();
		if (shareCouponRequest != null) {
			shareCouponRequest.cancel();
		}
		if (couponPoolRequest != null) {
			couponPoolRequest.cancel();
		}
	}

	/**
	 * Pager over a fixed list of pre-inflated views. instantiateItem adds and returns the view
	 * itself, so isViewFromObject is an identity check. destroyItem only detaches the view, which
	 * stays in the list for reuse, and saveState keeps nothing.
	 */
	public class SearchPagerAdapter extends PagerAdapter {
		public List<View> pages;

		public SearchPagerAdapter(List<View> mListViews) {
			pages = mListViews;
		}

		@Override
		public void destroyItem(View viewpager, int arg1, Object arg2) {
			((ViewPager) viewpager).removeView(pages.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(View viewpager, int arg1) {
			((ViewPager) viewpager).addView(pages.get(arg1), 0);
			return pages.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View injectview, Object arg2) {
			return injectview == (arg2);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

}
