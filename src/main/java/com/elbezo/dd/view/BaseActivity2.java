/*
 * A fragment screen that lists shared coupons in a pull-to-refresh list, fed by one of two
 * requests: a paged coupon-father list, or a nickname-based list that is used when the coupon
 * request fails with no items and none have loaded yet. Pulling down calls loadData and pulling up
 * calls loadMore; the loading flag blocks overlapping requests until finishLoading clears it. A
 * shake detector reloads through the nickname request, and the "flag" preference written by
 * saveFlag, together with pullRefreshing and nicknameLoaded, decides in onResume whether shaking
 * is armed. Item taps arrive through click and the list's item listeners, and a phone dialog built
 * by messageHandler searches for a user once eleven characters are typed or picked from contacts.
 */
package com.elbezo.dd.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.stats.agent.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolSearch;
import com.elbezo.dd.http.protocols.ProtocolShareCouponDtoList;
import com.elbezo.dd.http.protocols.ProtocolShareCouponDtoList.CouponFatherDtoList;
import com.elbezo.dd.http.protocols.ProtocolUserListByFocus.UserListDtoList;
import com.elbezo.dd.http.protocols.ProtocolshareCouponByNicknameDto;
import com.elbezo.dd.http.protocols.ProtocolshareCouponList;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.Mode;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.view.adapter.CouponShareAdapter;
import com.elbezo.dd.view.adapter.CouponShareAdapter2;
import com.elbezo.dd.view.adapter.ScaleAnimationAdapter;
import com.elbezo.dd.view.adapter.ShareCouponAdapter2;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;
import com.elbezo.dd.widget.OptionsPopup;
import com.elbezo.dd.widget.ShakeDetectorAlt;
import com.elbezo.dd.widget.ShakeDetectorAlt.ShakeAltListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ShareCouponAdapter2.ItemClickListener, so click(View) receives taps from row
 * sub-views whose tag carries the row position.
 */
public class BaseActivity2 extends BaseFragment implements ShareCouponAdapter2.ItemClickListener {
	private View rootView;
	/**
	 * Static, so it holds the list of whichever instance last ran initViews; onCreateView and
	 * onActivityResult post refresh requests to it.
	 */
	public static PullToRefreshListView refreshListView;
	private ListView contentListView;

	private ShakeDetectorAlt shakeDialog;

	private PopupWindow popupWindow;
	List<String> tabTitles = new ArrayList<String>();


	/**
	 * Backs the coupon adapter; its size is the start offset that loadMore sends for the next
	 * page.
	 */
	List<CouponFatherDtoList> couponList = new ArrayList<CouponFatherDtoList>();

	/**
	 * Backs the nickname adapter and is cleared at the start of every top refresh of the nickname
	 * list.
	 */
	List<ProtocolshareCouponByNicknameDto> nicknameCouponList = new ArrayList<ProtocolshareCouponByNicknameDto>();

	/**
	 * Accumulates nickname results only while useCachedData is false; a non-empty cache makes
	 * loadData request the nickname list instead of coupons, and its size is the start offset for
	 * a shake-triggered reload.
	 */
	List<ProtocolshareCouponByNicknameDto> cachedNicknameCoupons = new ArrayList<ProtocolshareCouponByNicknameDto>();

	private List<UserListDtoList> userList = new ArrayList<UserListDtoList>();

	private View footerView;

	private int screenWidth;
	private int screenHeight;

	private SharedPreferences firstPrefs, shareFlagPrefs;
	/**
	 * Read from the "first_pref" preference; while it is false the first-run popup is shown and
	 * the preference is then stored as true.
	 */
	boolean firstLaunch;

	private OptionsPopup selectDialog;

	/**
	 * Assigned only in saveFlag; onResume and onDestroy reuse it to clear the whole
	 * "first_share_flag" preference file.
	 */
	private SharedPreferences.Editor flagEditor;

	private DDApplication app;
	
	/**
	 * When true, a nickname response is shown but not added to cachedNicknameCoupons, so a reload
	 * from offset 0 does not append the same entries to the cache a second time.
	 */
	private boolean useCachedData = false;
	
	/**
	 * Set to true only by the delayed shake reload, where it makes loadData page the nickname list
	 * from the cache size and keeps setupNicknameList from adding the footer; pull-down and
	 * onPause reset it.
	 */
	private boolean pullRefreshing = false;
	
	/**
	 * Set after a nickname response with result code "1"; onResume then keeps the shake detector
	 * registered.
	 */
	private boolean nicknameLoaded = false;

	private RequestQueue requestQueue;
	private ProtocolRequest<ProtocolshareCouponList> nicknameRequest;
	private ProtocolRequest<ProtocolShareCouponDtoList> couponRequest;
	private ProtocolRequest<ProtocolSearch> searchRequest;

	private Dialog dialog;
	private EditText phoneEdit;
	private EditText searchEdit;
	private ImageView addVIcon, closeButton, recordButton;
	private InputMethodManager inputMethodManager;
	private ImageView qrCodeButton;
	private LinearLayout ddLinearLayout;


	private TextView headerText;

	private CouponShareAdapter2 nicknameAdapter;
	
	private ScaleAnimationAdapter couponAdapterWrapper;

	private ScaleAnimationAdapter nicknameAdapterWrapper;

	/**
	 * Once a coupon page has returned items, an empty failed coupon response shows the server
	 * message instead of falling back to the nickname request.
	 */
	private boolean hasCoupons = false;

	/**
	 * saveFlag is called with "1" after coupon items arrive and with "2" after nickname items
	 * arrive; onResume reloads this from preferences.
	 */
	private String flag = "1";

	/**
	 * Prevents the shake footer from being added twice; setupCouponList removes the footer and
	 * resets this.
	 */
	private boolean footerAdded = false;

	/**
	 * True for loadData and false for loadMore; the response handlers clear and rebuild their
	 * adapter only when it is true.
	 */
	boolean refreshFromTop;
	
	/**
	 * Set before each list request and cleared only in finishLoading, so a second pull while a
	 * request is running is ignored.
	 */
	boolean loading;

	/**
	 * Pull-down resets pullRefreshing so loadData takes the normal path rather than the shake
	 * path, stamps the label with the current time and reloads; pull-up pages on with loadMore.
	 */
	private OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			pullRefreshing = false;

			String ss = new SimpleDateFormat(":今天  HH:mm ")
					.format(new Date());
			refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(ss);

			loadData();

		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			loadMore();
		}

	};

	private Vibrator vibrator;

	/**
	 * The root view is inflated and initialised only once per fragment instance and reused on
	 * later calls; the shake listener, however, is replaced each time this runs.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (getActivity() != null) {
			if (requestQueue == null) {
				// One Volley queue per fragment instance; every request method adds to it.
				requestQueue = Volley.newRequestQueue(getActivity());
			}

			WindowManager m = getActivity().getWindowManager();
			inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			footerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.shake, null);

			Display d = m.getDefaultDisplay();
			screenWidth = d.getWidth();
			screenHeight = d.getHeight();
			if (getActivity()!=null){
				app = (DDApplication) getActivity().getApplication();
			}
			firstPrefs = getActivity().getSharedPreferences("first_pref",
					Context.MODE_PRIVATE);
			shareFlagPrefs = getActivity().getSharedPreferences(
					"first_share_flag", Context.MODE_PRIVATE);

			firstLaunch = firstPrefs.getBoolean("first_pref", false);
			// Views, listeners and the first-run popup are set up only on the first call, because
			// later calls reuse the cached rootView.
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.fragment_share, null);
				initViews(rootView);
				// The popup shows once, then the preference is committed as true so later launches
				// skip it.
				if (!firstLaunch) {
					togglePopup();
					SharedPreferences.Editor editor = firstPrefs.edit();
					editor.putBoolean("first_pref", true);
					editor.commit();

				}
			}
			ActivityHolder.getInstance().setActivity(this);
		}
		// Taken before returning, because a reused rootView may still be attached to the previous
		// container and must be detached before the framework can attach it again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		vibrator = (Vibrator) getActivity().getSystemService(
				Context.VIBRATOR_SERVICE);
		shakeDialog = new ShakeDetectorAlt(getActivity());
		// A shake disables the header controls and the host's tabs, plays sound and vibration,
		// shows a dialog and unregisters the detector so one shake triggers one reload; the
		// controls are enabled again in either listener of requestNicknameCoupons.
		shakeDialog.setListener(new ShakeAltListener() {
			@Override
			public void onShake() {
				qrCodeButton.setEnabled(false);
				searchEdit.setEnabled(false);
				addVIcon.setEnabled(false);
				ActivityTracker.getInstance().getHomeActivity().disableTabs();
				playShakeEffect();
				showDialog();
				shakeDialog.unregister();
				Handler handler = new Handler();
				// After 700 ms the reload runs on the shake path (pullRefreshing true), the
				// vibration is stopped and the detector is armed again.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						pullRefreshing = true;

						loadData();
						vibrator.cancel();
						shakeDialog.register();
					}

				}, 700);
			}

		});
		// Asks the list to enter its refreshing state 200 ms after the view is returned, so it
		// starts with a refresh.
		refreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshListView.setRefreshing();
			}
		}, 200);

		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Only the touch listener in createPopupWindow sets popupWindow back to null, so after a
	 * dismissal here the field still holds the old window and a later call dismisses again rather
	 * than creating a new one.
	 */
	protected void togglePopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		} else {
			createPopupWindow();
		}
	}

	/**
	 * Builds a focusable popup sized to the full display and anchors it to its own content view;
	 * any touch on that content dismisses it and clears the field, and returning false leaves the
	 * touch unconsumed.
	 */
	private void createPopupWindow() {
		View popupWindow_view = LayoutInflater.from(getActivity()).inflate(
				R.layout.pub_dialog, null);
		popupWindow = new PopupWindow(popupWindow_view, getActivity()
				.getWindowManager().getDefaultDisplay().getWidth(), getActivity()
				.getWindowManager().getDefaultDisplay().getHeight(), true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupAnimation);

		popupWindow.showAsDropDown(popupWindow_view);
		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}

		});

	}

	/**
	 * Wires the header: the search field opens ShareSearch_activity instead of taking input here,
	 * the QR button logs a "scan" event and opens the scanner, and the certification icon uses a
	 * debounced listener before opening CelebrityActivity.
	 */
	private void initViews(View contentView) {
		tabTitles.add(getResources().getString(R.string.phone_select));
		tabTitles.add(getResources().getString(R.string.celebrity_select));
		ddLinearLayout = (LinearLayout) contentView.findViewById(R.id.dd_linearlayout);
		searchEdit = (EditText) contentView
				.findViewById(R.id.popup_window_et_search_mess);
		addVIcon = (ImageView) contentView.findViewById(R.id.add_v);
		qrCodeButton = (ImageView) contentView.findViewById(R.id.share_qr_code);
		headerText = (TextView) contentView.findViewById(R.id.login_line);

		refreshListView = (PullToRefreshListView) contentView
				.findViewById(R.id.listview);
		// BOTH enables pull-down reload and pull-up paging; finishLoading later switches between
		// BOTH and DISABLED.
		refreshListView.setMode(Mode.BOTH);
		String ss = new SimpleDateFormat(":yy-MM HH:mm ").format(new Date());
		refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(ss);

		contentListView = refreshListView.getRefreshableView();
		refreshListView.setOnRefreshListener(refreshListener);

		searchEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(getActivity(), ShareSearch_activity.class);
			}
		});

		qrCodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			    PageTracker.onEvent(getActivity(), "scan");
				startActivity(getActivity(), CaptureActivity.class);
			}
		});
		addVIcon.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public void onDebouncedClick(View v) {
				PageTracker.onEvent(getActivity(), "certified_professional");
				startActivity(getActivity(), CelebrityActivity.class);
			}
		});

	}

	/**
	 * Installs a new coupon adapter wrapped in the scale-animation adapter over the same
	 * couponList object, so the clear and addAll that follow in the response appear after
	 * notifyDataSetChanged. The footer is removed here because the coupon list does not show it.
	 */
	private void setupCouponList() {
		footerAdded = false;
		couponAdapterWrapper = new ScaleAnimationAdapter(new CouponShareAdapter(getActivity(), couponList, BaseActivity2.this));
		couponAdapterWrapper.setListView(contentListView);	
		contentListView.removeFooterView(footerView);
		contentListView.setAdapter(couponAdapterWrapper);

		contentListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view.getCount() > 2) {
					int count = view.getLastVisiblePosition();
					int countAll = view.getCount();
				}
			}
		});

		// Positions are shifted by one because the handler treats position 0 as a header row; an
		// index outside the list throws and is caught.
		contentListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
				    PageTracker.onEvent(getActivity(), "found_list");
					CouponFatherDtoList coupon = couponList.get(position - 1);
					Bundle bundle = new Bundle();
					// The coupon's pool id goes under "validateId" and its father id under
					// "couponPoolid"; the same keys are filled from couponPool entries for
					// nickname rows.
					bundle.putString("validateId", coupon.getCouponPoolid());
					bundle.putString("couponPoolid", coupon.getCouponFatherId());
					bundle.putString("1", "");
					startActivity(getActivity(), ShareCouponFragmentActivity.class, bundle);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Chooses among three reloads. On the shake path with 10 cached entries it requests nickname
	 * entries from start 10 and appends them to the cache; if the cache is otherwise non-empty it
	 * reloads nicknames from 0 without caching again; with an empty cache it reloads the coupon
	 * list from 0.
	 */
	private void loadData() {
		if (loading){
			return;
		}
		loading=true;
		refreshFromTop = true;
		// after a shake, the nickname list is paged on from its cached size
		if (pullRefreshing) {
			useCachedData = false;
			requestNicknameCoupons(app.getUid(), "", cachedNicknameCoupons.size());
		} else if (!cachedNicknameCoupons.equals("") && cachedNicknameCoupons.size() > 0) {
			useCachedData = true;
  			requestNicknameCoupons(app.getUid(),"", 0);			
		} else {
			requestCoupons(app.getUid(), 0);
		}
	}

	/**
	 * Always pages the coupon list, never the nickname list: with 20 coupons loaded the next
	 * request starts at 20 and the response appends because refreshFromTop is false.
	 */
	private void loadMore() {
		if (loading) return;
		refreshFromTop = false;
		loading =true;
		requestCoupons(app.getUid(), couponList.size());
	}

	/**
	 * The player releases itself on completion. The vibration pattern alternates off and on
	 * durations, so it waits 500 ms, vibrates 200 ms, pauses 500 ms, vibrates 200 ms, and the -1
	 * means no repeat.
	 */
	public void playShakeEffect() {
		MediaPlayer player = MediaPlayer.create(getActivity(), R.raw.shake);
		player.setLooping(false);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
		 vibrator.vibrate(new long[]{500,200,500,200}, -1);  

	}

	/**
	 * Posts userId and start to the coupon-father endpoint. On result code "1" a top refresh
	 * rebuilds and clears the list, and a non-empty page marks hasCoupons, disarms shaking, saves
	 * flag "1" and appends. On any other code an empty page with no coupons loaded yet falls back
	 * to requestNicknameCoupons from 0, leaving loading set until that request finishes. Errors
	 * become toasts and re-enable both pull directions.
	 */
	private void requestCoupons(String userId, int start) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("start", start);
		couponRequest = new ProtocolRequest<ProtocolShareCouponDtoList>(
				getActivity(),
				"http://api.coupons.example/couponFather/selectcouponFather.modi ",
				params, ProtocolShareCouponDtoList.class,
				new Listener<ProtocolShareCouponDtoList>() {
					@Override
					public void onResponse(ProtocolShareCouponDtoList response) {
						if (response != null) {
							if (response.getResultCode().equals("1")) {
								ToastUtil.show(getActivity(), response.getResultMsg());
								if (refreshFromTop) {
									setupCouponList();
									couponList.clear();
								}
								// The response's image path becomes the adapter's static host,
								// shared by every adapter instance.
								CouponShareAdapter.imageHost = response
										.getImagePath();
								if (response.getCouponFatherDtoList().size() > 0) {
									hasCoupons = true;
									shakeDialog.unregister();
									saveFlag("1");
									couponList.addAll(response
											.getCouponFatherDtoList());
									// The shake footer is hidden once coupons exist.
									footerView.setVisibility(View.GONE);
									finishLoading(true);
								} else {
									finishLoading(true);
								}
							} else {
								if (response.getCouponFatherDtoList().size() > 0) {
									finishLoading(true);
								} else {
									if (!hasCoupons) {
										requestNicknameCoupons(app.getUid(), "",
												0);
									} else {
										ToastUtil.show(getActivity(), response
												.getResultMsg());
										finishLoading(true);
									}
								}
							}
						}
						if (couponAdapterWrapper != null) {
							couponAdapterWrapper.notifyDataSetChanged();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error,
								getActivity());
						if (errormsg != null) {
							// The error key is compared with three known values; any other value
							// shows nothing but still ends the refresh below.
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(getActivity(), R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.show(getActivity(),
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.show(getActivity(),
										R.string.network_slow);
							}

						}
						finishLoading(true);
					}
				});
		requestQueue.add(couponRequest);
	}

	/**
	 * Posts userId, nickName and start to the nickname endpoint. Both outcomes dismiss the dialog
	 * and re-enable the controls that onShake disabled. Success ends with finishLoading(false),
	 * which turns pulling off, while an error ends with finishLoading(true), which keeps both pull
	 * directions.
	 */
	private void requestNicknameCoupons(final String userId,
			final String nickName, final int start) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("nickName", nickName);
		params.put("start", start);
		nicknameRequest = new ProtocolRequest<ProtocolshareCouponList>(
				getActivity(),
				"http://api.coupons.example/user/searchBrokerByNickname.modi", params,
				ProtocolshareCouponList.class,
				new Listener<ProtocolshareCouponList>() {
					@Override
					public void onResponse(ProtocolshareCouponList response) {
						dismissDialog();
						if (response != null) {
							ToastUtil
									.show(getActivity(), response.getResultMsg());
							addVIcon.setEnabled(true);
							searchEdit.setEnabled(true);
							qrCodeButton.setEnabled(true);
							ActivityTracker.getInstance().getHomeActivity().enableTabs();
							// On code "1" a top refresh clears the list before the adapter is
							// rebuilt; a non-empty page saves flag "2", arms shaking and appends
							// to the visible list and, unless this is a cached reload, to the
							// cache.
							if (response.getResultCode().equals("1")) {
								nicknameLoaded = true;
								if (refreshFromTop) {
									nicknameCouponList.clear();
									setupNicknameList();
								}
								CouponShareAdapter2.imageUrlPrefix = response
										.getImagePath();
								if (response.getShareCouponByNicknameDtoList().size() > 0) {
									saveFlag("2");
									shakeDialog.register();
									if (!useCachedData) {
										cachedNicknameCoupons.addAll(response
												.getShareCouponByNicknameDtoList());
									}
									nicknameCouponList.addAll(response
											.getShareCouponByNicknameDtoList());
								}
							}
						}
						if (nicknameAdapterWrapper != null) {
							nicknameAdapterWrapper.notifyDataSetChanged();
						}
						finishLoading(false);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissDialog();
						addVIcon.setEnabled(true);
						searchEdit.setEnabled(true);
						qrCodeButton.setEnabled(true);
						ActivityTracker.getInstance().getHomeActivity().enableTabs();
						String errormsg = ErrorMessages.getErrorMessage(error,
								getActivity());
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(getActivity(), R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.show(getActivity(),
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.show(getActivity(),
										R.string.network_slow);
							}
						}
						finishLoading(true);
					}
				});
		requestQueue.add(nicknameRequest);
	}

	/**
	 * Builds the nickname adapter with the screen size and this fragment as click receiver. The
	 * shake footer is added as a non-selectable row only outside a shake reload and only once
	 * until something resets footerAdded.
	 */
	private void setupNicknameList() {
		nicknameAdapter = new CouponShareAdapter2(getActivity(),
				nicknameCouponList, screenWidth, screenHeight, BaseActivity2.this);
		if (!pullRefreshing && !footerAdded) {
			contentListView.addFooterView(footerView, null, false);
			footerAdded = true;
		}
		nicknameAdapterWrapper = new ScaleAnimationAdapter(nicknameAdapter);
		nicknameAdapterWrapper.setListView(contentListView);
		contentListView.setAdapter(nicknameAdapterWrapper);
		nicknameAdapter.notifyDataSetChanged();
		contentListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view.getCount() > 2) {
					int count = view.getLastVisiblePosition();
					int countAll = view.getCount();
				}
			}
		});

		// Opens the first coupon in the tapped row's pool, with the same one-row header offset as
		// the coupon list; an empty pool or out-of-range position throws and is caught.
		contentListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					ProtocolshareCouponByNicknameDto coupon = nicknameCouponList.get(position - 1);
					Bundle bundle = new Bundle();
					bundle.putString("validateId", coupon.getCouponPool().get(0).getId());
					bundle.putString("couponPoolid", coupon.getCouponPool().get(0).getCouponFatherId());
					bundle.putString("1", "");
					startActivity(getActivity(), ShareCouponFragmentActivity.class, bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Clearing loading here is what lets the next loadData or loadMore run.
	 */
	private void finishLoading(boolean mode) {
		// ends the refresh and enables or disables pulling on the list
		if (refreshListView!=null){
			refreshListView.onRefreshComplete();
			if (mode) {
				refreshListView.setMode(Mode.BOTH);
			} else {
				refreshListView.setMode(Mode.DISABLED);
			}
		}
		loading = false;
	}

	/**
	 * Request code 1 refreshes the list. The contact-pick code then looks up every phone number of
	 * the picked contact and writes each into phoneEdit, so the last one remains; that text change
	 * runs phoneTextWatcher, which searches when the number has exactly 11 characters. Query
	 * failures are swallowed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				refreshListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshListView.setRefreshing();
					}
				}, 200);
			}
			// Returning here for any other request code or a missing intent keeps the contact
			// lookup from running on unrelated results.
			if (requestCode != contactPickRequestCode || data == null) {
				return;
			}
			ContentResolver reContentResolverol = getActivity().getContentResolver();
			Uri contactData = data.getData();

			 contactCursor = getActivity().managedQuery(contactData, null,
					null, null, null);
			contactCursor.moveToFirst();
			String usernumber;
			try {
				String contactId = contactCursor.getString(contactCursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				phoneCursor = reContentResolverol.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = ?", new String[] { contactId }, null);
				 while (phoneCursor.moveToNext()) {
					 usernumber = phoneCursor.getString(phoneCursor
						 .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					phoneEdit.setText(usernumber);
				 }
				phoneCursor.close();
			 } catch (Exception e) {
			 }
			
		}

	}

	private Cursor phoneCursor;

	private Cursor contactCursor;

	/**
	 * Sent with the contact-picker intent and matched in onActivityResult.
	 */
	private int contactPickRequestCode=12;

	/**
	 * Posts a user search; phoneTextWatcher calls it with type "1" and status "2". When the first
	 * returned user has level "4" it opens UserDetailsActivity, or UserPhoneDetailsActivity if the
	 * searched number is the app's own mobile; another level shows the not-certified toast and a
	 * null list shows the search toast. It does not touch loading.
	 */
	private void searchUser(String userId,String search,String type,String status) {

		Map<String, Object> params= new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("search", search);
		params.put("type", type);
		params.put("status", status);
		searchRequest = new ProtocolRequest<ProtocolSearch>(getActivity(),
				"http://api.coupons.example/user/userSearch.modi", params,
				ProtocolSearch.class, new Listener<ProtocolSearch>() {
					@Override
					public void onResponse(ProtocolSearch response) {
						if (response != null) {
							ToastUtil.show(getActivity(), response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								if (refreshFromTop) {
									userList.clear();
								}
								if (response.getListuser() != null) {
									// Only the first returned user is examined; an empty non-null
									// list throws out of this listener.
									if (response.getListuser().get(0).getLevel().equals("4")) {
										
										if (!search.equals(app.getMobile())) {
											
											Bundle bundle = new Bundle();
											bundle.putString("userId", response.getListuser()
													.get(0).getId());
											bundle.putString("CONCERN_STATE", response.getListuser()
													.get(0).getUserfounsstatus());
											bundle.putString("level", response.getListuser()
													.get(0).getLevel());
											startActivity(getActivity(),UserDetailsActivity.class,
													bundle);
										} else {
											Bundle bundle = new Bundle();
											bundle.putString("userId", response.getListuser()
													.get(0).getId());
											bundle.putString("CONCERN_STATE", response.getListuser()
													.get(0).getUserfounsstatus());
											bundle.putString("1", "1");
											startActivity(getActivity(),UserPhoneDetailsActivity.class,
													bundle);
										}
									} else {
										ToastUtil.show(
												getActivity(),
												R.string.unapply_celebrity);
									}
								} else {
									ToastUtil.show(
											getActivity(),
											R.string.search_celebrity);
								}
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error,
								getActivity());
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(getActivity(), R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.show(getActivity(),
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.show(getActivity(),
										R.string.network_slow);
							}
						}
					}
				});
		requestQueue.add(searchRequest);
	}

	/**
	 * Reads "position" from the message data: 0 replaces selectDialog with the phone-entry dialog,
	 * 1 replaces it with CelebrityActivity, and other values do nothing. Exceptions are printed,
	 * not rethrown.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				int position = msg.getData().getInt("position");
				switch (position) {
				case 0:
					selectDialog.dismiss();
					View layout = LayoutInflater.from(getActivity()).inflate(
							R.layout.select_dialog, null);
					phoneEdit = (EditText) layout
							.findViewById(R.id.dialog_phone);
					recordButton = (ImageView) layout
							.findViewById(R.id.phone_record);
					closeButton = (ImageView) layout.findViewById(R.id.imageView1);

					phoneEdit.addTextChangedListener(phoneTextWatcher);
					phoneEdit.setOnKeyListener(phoneKeyListener);
					dialog = new AlertDialog.Builder(getActivity()).create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					WindowManager.LayoutParams params = dialog.getWindow()
							.getAttributes();
					// The dialog is 75% of the screen wide with height at 300/500 of that width;
					// for a 1080-pixel screen that is 810 by 300*810/500 = 486.
					int wideWidth = (int) (screenWidth * 0.75);
					int orignalWidth = 300;
					int orignalHeigth = 500;
					int monitorHeight = orignalWidth * wideWidth / orignalHeigth;
					params.width = wideWidth;
					params.height = monitorHeight;
					dialog.getWindow().setAttributes(params);
					dialog.getWindow().setContentView(layout);
					// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in this AlertDialog bring
					// up the soft keyboard.
					dialog.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					closeButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							inputMethodManager.hideSoftInputFromWindow(phoneEdit
									.getWindowToken(), 0);
							dialog.dismiss();

						}
					});
					// Opens the contacts picker; the chosen contact comes back through
					// onActivityResult with contactPickRequestCode.
					recordButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.setAction(Intent.ACTION_PICK);
							i.setData(ContactsContract.Contacts.CONTENT_URI);
							startActivityForResult(i,contactPickRequestCode);
						}
					});

					break;
				case 1:
					selectDialog.dismiss();
					startActivity(getActivity(),CelebrityActivity.class);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Enter closes the keyboard and the dialog only while the input method is active, and is
	 * consumed either way; other keys pass through.
	 */
	OnKeyListener phoneKeyListener =  new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == event.KEYCODE_ENTER) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(getActivity().INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v
							.getApplicationWindowToken(), 0);
					dialog.dismiss();
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Only afterTextChanged acts: when the text reaches exactly 11 characters, the keyboard and
	 * dialog close and the number is searched; a 10- or 12-character entry does nothing.
	 */
	TextWatcher phoneTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() == 11) {
				inputMethodManager.hideSoftInputFromWindow(phoneEdit
						.getApplicationWindowToken(), 0);
				dialog.dismiss();
				String mobile=phoneEdit.getText().toString();
				searchUser(app.getUid(),mobile,"1","2");
			}
		}
	};

	/**
	 * Flag "2" arms shaking once and then clears the preference file so it does not apply again;
	 * otherwise shaking is armed only while a shake reload is pending or a nickname list has
	 * loaded, and disarmed in every other case.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try{
			flag = shareFlagPrefs.getString("flag", "1");
			if (flag.equals("2")) {
				shakeDialog.register();
				flagEditor.clear();
				flagEditor.commit();
			} else if(pullRefreshing){
				shakeDialog.register();
			} else if (nicknameLoaded){
				shakeDialog.register();
			} else {
				shakeDialog.unregister();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		PageTracker.onPageStart("ShareFragment");
	}

	/**
	 * Disarms shaking while hidden and resets pullRefreshing, so onResume decides from the flag
	 * and nicknameLoaded alone.
	 */
	@Override
	public void onPause() {
		super.onPause();
		shakeDialog.unregister();
		pullRefreshing = false;
		PageTracker.onPageEnd("ShareFragment");
	}

	/**
	 * Empties the lists, cache and state flags and clears the stored flag, so a later onCreateView
	 * on this instance starts from the coupon path.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			contentListView.removeFooterView(footerView);
			footerAdded = false;
			pullRefreshing = false;
			if (flagEditor!=null){
				flagEditor.clear();
				flagEditor.commit();	
			}					
			hasCoupons = false;
			useCachedData = false;
			this.nicknameCouponList.clear();
			couponList.clear();
			cachedNicknameCoupons.clear();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ends any refresh and clears loading, resets list state and cancels outstanding requests so
	 * their listeners are not delivered to a detached view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			finishLoading(true);
			contentListView.removeFooterView(footerView);
			footerAdded = false;
			nicknameLoaded = false;
			pullRefreshing = false;
			hasCoupons = false;
			shakeDialog.unregister();
			cachedNicknameCoupons.clear();
			couponList.clear();
			this.nicknameCouponList.clear();
			if (nicknameRequest != null){
				nicknameRequest.cancel();
			}
			if (couponRequest != null){
				couponRequest.cancel();
			}		
			if (searchRequest!=null){
				searchRequest.cancel();
			}
		} catch (Exception e) {						
			e.printStackTrace();
		}
	}

	/**
	 * Each call creates a fresh editor and commits it synchronously; flagEditor keeps the latest
	 * one for later clearing.
	 */
	public void saveFlag(String flag) {
		flagEditor = shareFlagPrefs.edit();
		flagEditor.putString("flag", flag);
		flagEditor.commit();
	}

	/**
	 * The view's tag is cast to Integer and used directly as the list index, with no header
	 * offset. headlayout opens the nickname row owner's details with request code 5 unless it is
	 * the current user; coupon_item and coupon_one open the first pooled coupon, share_coupon1 the
	 * second, and head_layout opens the coupon row owner's details. Failed lookups are caught per
	 * case.
	 */
	@Override
	public void click(View v) {
		int position=(Integer) v.getTag();
		switch(v.getId()){
		
		case R.id.headlayout:
			try {
				if (!app.getUid().equals(
						nicknameCouponList.get(position).getUser().getId())) {
					Bundle bundle = new Bundle();
					bundle.putString("userId", nicknameCouponList.get(position).getUser()
							.getId());
					bundle.putString("CONCERN_STATE", nicknameCouponList.get(position)
							.getStatus());
					bundle.putString("level", nicknameCouponList.get(position).getUser()
							.getLevel());
					startActivityForResult(getActivity(),UserDetailsActivity.class, bundle,5);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		break;
		case R.id.coupon_item:
           try {
                Bundle bundle = new Bundle();
                bundle.putString("validateId", nicknameCouponList.get(position).getCouponPool().get(0).getId());
                bundle.putString("couponPoolid",
                        nicknameCouponList.get(position).getCouponPool().get(0)
                                .getCouponFatherId());
                bundle.putString("1", "");
                startActivity(getActivity(), ShareCouponFragmentActivity.class, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
		break;
		case R.id.coupon_one:
			try {
				Bundle bundle = new Bundle();
				bundle.putString("validateId", nicknameCouponList.get(position)
						.getCouponPool().get(0).getId());
				bundle.putString("couponPoolid", nicknameCouponList.get(position)
						.getCouponPool().get(0).getCouponFatherId());
				bundle.putString("1", "");
				startActivity(getActivity(), ShareCouponFragmentActivity.class, bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.share_coupon1:
			try {
				Bundle bundle = new Bundle();
				bundle.putString("validateId", nicknameCouponList.get(position)
						.getCouponPool().get(1).getId());
				bundle.putString("couponPoolid", nicknameCouponList.get(position)
						.getCouponPool().get(1).getCouponFatherId());
				bundle.putString("1", "");
				startActivity(getActivity(), ShareCouponFragmentActivity.class, bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}	
			break;
		// Unlike the cases above, this reads couponList, so it is reached only from rows of the
		// coupon adapter.
		case R.id.head_layout:
			try {
				if (!app.getUid().equals(couponList.get(position).getUserid())) {
					Bundle bundle = new Bundle();
					bundle.putString("userId", couponList.get(position)
							.getUserid());
					bundle.putString("CONCERN_STATE", couponList.get(position)
							.getUserfounsstatus());
					bundle.putString("level", couponList.get(position)
							.getLevel());
					startActivityForResult(getActivity(),UserDetailsActivity.class, bundle,5);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}
}
