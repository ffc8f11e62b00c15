/*
 * Shows one coupon pool's details in a pull-to-refresh scroll view inside a vertical pager whose
 * second page holds a note, along with a horizontal list of recommended coupons. The first load
 * starts by triggering a refresh shortly after the view is built. The refresh listener then sends
 * the detail request and, unless the static fromDetail flag is set, the recommendation request.
 * The detail response fills the views and either drops the pager's second page or passes it the
 * note. Both requests share one Volley queue, are cancelled in onDestroyView, and the queue is
 * stopped in onDestroy.
 */
package com.elbezo.dd.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.analytics.tracker.PageTracker;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.helper.LayoutUtils;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolCouponPoolDetails;
import com.elbezo.dd.http.protocols.ProtocolCouponPoolList;
import com.elbezo.dd.http.protocols.ProtocolCouponPoolList.CouponRecommmendCoupons;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshScrollView;
import com.elbezo.dd.view.adapter.CouponDetailAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.HorizontalListView;
import com.elbezo.dd.view.components.ImageCacheProvider;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.view.components.detailUtils.view.VerticalViewPager;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lint is silenced because the two-argument constructor passes state directly instead of through
 * fragment arguments.
 */
@SuppressLint("ValidFragment")
public class CouponPoolFragment extends BaseFragment{

	/**
	 * Static, so every instance shares it. It is set when a recommended coupon is tapped so the
	 * next instance hides recommendations and skips their request, and it is reset whenever any
	 * instance's view is destroyed.
	 */
	public static boolean fromDetail=false;
	private RequestQueue requestQueue;
	private DDApplication application;
	private PullToRefreshScrollView refreshLayout;
	private VerticalViewPager viewPager;
	private ScrollView scrollView;
	private LinearLayout contentLayout,pullLayout;
	private NetworkImageView couponImage,couponIcon;
	private TextView couponTitle,couponType,couponDate,couponCondition,couponMethod,pullDetail;
	private String couponPoolId;
	private ProtocolCouponPoolDetails couponPoolDetails;
	private ProtocolRequest<ProtocolCouponPoolDetails> detailRequest;
	private CouponDetailAdapter adapter;
	private RelativeLayout recommendLayout;
	private List<CouponRecommmendCoupons> recommendCoupons = new ArrayList<CouponRecommmendCoupons>();
	private ProtocolRequest<ProtocolCouponPoolList> listRequest;
	private View recomView;

	/**
	 * The system re-creates fragments through this constructor, and it sets neither the coupon
	 * pool id nor the pager.
	 */
	public CouponPoolFragment(){}
	
	/**
	 * The id is sent with the detail request and used to filter the current coupon out of the
	 * recommendations. The pager's adapter fragment list is edited when details arrive.
	 */
	public CouponPoolFragment(String couponPoolId,VerticalViewPager mContainerView) {
		this.couponPoolId = couponPoolId;
		this.viewPager=mContainerView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() != null) {
			// Each fragment gets its own queue, which onDestroy stops.
			requestQueue = Volley.newRequestQueue(getActivity());
			application = (DDApplication) getActivity()
					.getApplication();
		}
	}
	/**
	 * Returns null until a detail response with result code "1" arrives.
	 */
	public ProtocolCouponPoolDetails getCouponPoolDetails() {
		return couponPoolDetails;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.coupon_list_details,null);
		refreshLayout = (PullToRefreshScrollView) view.findViewById(R.id.scrollview);
		contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
		recommendLayout = (RelativeLayout) view.findViewById(R.id.home_more_recommend);
		pullLayout = (LinearLayout) view.findViewById(R.id.pull_layout);
		couponImage = (NetworkImageView) view.findViewById(R.id.coupon_imageview);
		couponIcon = (NetworkImageView) view.findViewById(R.id.coupon_icon);
		couponTitle = (TextView) view.findViewById(R.id.coupon_title);
		couponType = (TextView) view.findViewById(R.id.coupon_type);
		couponDate = (TextView) view.findViewById(R.id.coupon_date);
		pullDetail = (TextView) view.findViewById(R.id.pull_detail);
		couponCondition = (TextView) view.findViewById(R.id.coupon_condition);
		couponMethod = (TextView) view.findViewById(R.id.coupon_method);
		recomView = (View)view.findViewById(R.id.recom_view);
		// Only pulling down from the top starts a refresh.
		refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshLayout.setOnRefreshListener(refreshListener);
		HorizontalListView listView = (HorizontalListView) view.findViewById(R.id.listView);
		// The flag is read once, when the view is created, so it reflects whatever the previous
		// screen set before this fragment was built.
		if (fromDetail) {
			listView.setVisibility(View.GONE);
			recommendLayout.setVisibility(View.GONE);
			recomView.setVisibility(View.GONE);
		}
		// The adapter holds the same list object, which is later cleared and refilled in place and
		// then announced with notifyDataSetChanged.
		adapter = new CouponDetailAdapter(getActivity(), recommendCoupons);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					PageTracker.onEvent(getActivity(),"Detail_recommend");  
					// Set before the next screen starts so that its fragment hides the
					// recommendation list.
					fromDetail=true;
					// The position indexes recommendCoupons directly because the adapter shows
					// that same list. Any exception here is swallowed and the tap does nothing.
					ProtocolCouponPoolList.CouponRecommmendCoupons coupon = recommendCoupons
							.get(position);
					Bundle bundle = new Bundle();
					bundle.putString("couponPoolId", coupon.getId());
					startActivity(getActivity(), DetailsFragment.class, bundle);
				} catch (Exception e) {
				}
			}
		});
		initPullRefresh();
		// Replaces any page listener already on the pager. Page 0 shows the up_Pull text and every
		// other page shows buttom_Pull.
		viewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position,
					float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if (position==0) {
					pullDetail.setText(getResources().getString(R.string.up_Pull));
				}
				else {
					pullDetail.setText(getResources().getString(R.string.buttom_Pull));
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Tapping the pull layout moves the pager to page 1, the note page.
		pullLayout.setOnClickListener(pullClickListener);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getActivity() != null) {
			// Runs on every start, not just the first, so the image size is reapplied each time
			// the fragment becomes visible.
			LayoutUtils.setViewSize(getActivity(), couponImage);
		}

	}

	private void initPullRefresh() {
		String label = new SimpleDateFormat(":yy-MM HH:mm ")
		.format(new Date());
		refreshLayout.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		scrollView = refreshLayout.getRefreshableView();
		scrollView.setFillViewport(true);
		scrollView.setBackgroundColor(getResources().getColor(R.color.white));
		// Stays invisible until bindDetails reaches its end, so a failed or partial bind never
		// shows half-filled content.
		contentLayout.setVisibility(View.INVISIBLE);
		// Trigger the first load shortly after the view is laid out
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing();
			}
		}, 200);

	}

	private void requestDetails(String userId,String couponPoolId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("couponPoolId", couponPoolId);

		detailRequest = new ProtocolRequest<ProtocolCouponPoolDetails>(
				getActivity(), "http://c.coupons.example/couponPool/item.modi", params, 
				ProtocolCouponPoolDetails.class, new Response.Listener<ProtocolCouponPoolDetails>() {

					@Override
					public void onResponse(ProtocolCouponPoolDetails response) {
						// The spinner stops before any check, so it ends even when the result code
						// reports failure.
						stopRefresh();
						ToastUtil.show(getActivity(), response.getResultMsg());
						// Only result code "1" counts as success. Any other code just shows the
						// toast above.
						if (response != null&&response.getResultCode().equals("1")) {
							dismissDialog();
							couponPoolDetails = response;
							// Without a note the second (note) page is removed from the pager
							if (TextUtils.isEmpty(response.getCouponPool().getNote())) {
								// The size check makes this a one-time removal: after page 1 is
								// dropped the list has one entry, so later refreshes leave it
								// alone.
								List<Fragment> list = viewPager.getAdapter().getFragments();
								if (list.size()>1) {
									list.remove(1);
									pullLayout.setVisibility(View.GONE);
								}
							}else {
								// With a note present, index 1 must hold a NoteFragment for this
								// cast to succeed.
								NoteFragment fragment = (NoteFragment) viewPager.getAdapter().getFragments().get(1);
								fragment.setNote(couponPoolDetails.getCouponPool().getNote());
								pullLayout.setVisibility(View.VISIBLE);
							}
							bindDetails(response);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The error is mapped to a key, and only three keys produce a toast. Any
						// other key, or null, shows nothing, but the refresh still stops below.
						String errormsg = ErrorMessages.getErrorMessage(error,
								getActivity());
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(getActivity(),
										R.string.network_error);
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
						stopRefresh();
					}
				});
		requestQueue.add(detailRequest);
	}

	private void bindDetails(ProtocolCouponPoolDetails response) {
		try {
			// A new loader is built on each bind but shares the image cache from
			// ImageCacheProvider.
			ImageLoader imageLoader = new ImageLoader(requestQueue,
					ImageCacheProvider.getImageCache());

			// The fallback images are set before any URL, so they cover both the loading state and
			// a failed download.
			couponImage.setDefaultImageResId(R.drawable.coupon_default_focus);
			couponImage.setErrorImageResId(R.drawable.coupon_default_focus);
			if (StringUtils.isNotEmpty(response.getCouponPool().getLogo())) {
				couponImage.setImageUrl(response.getCouponPool().getLogo(),
						imageLoader);
			}

			couponIcon.setDefaultImageResId(R.drawable.reduction);
			couponIcon.setErrorImageResId(R.drawable.reduction);
			if (StringUtils.isNotEmpty(response.getCouponPool().getSaleIcon())) {
				couponIcon.setImageUrl(response.getCouponPool().getSaleIcon(),
						imageLoader);
			}

			couponTitle.setText(response.getCouponPool().getName());
			couponType.setText(response.getCouponPool().getSaleLable());
			
			// Keeps the first ten characters of each period string. A shorter string throws, the
			// catch below swallows it, and the content stays invisible. The displayed text is
			// start + R.string.to + end.
			String startdata = response.getCouponPool().getStartValidityPeriod().substring(0, 10);
			String enddata = response.getCouponPool().getEndValidityPeriod().substring(0, 10);
			couponDate.setText(new StringBuilder(startdata).append(getResources().getString(R.string.to)).append(enddata).toString());
			
			couponCondition.setText(response.getCouponPool().getLimitCondition());
			couponMethod.setText(response.getCouponPool().getUseMethod());

			// Reached only when every step above succeeded.
			contentLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	private void stopRefresh() {
		// Guards against a callback arriving before onCreateView has assigned the layout.
		if (refreshLayout != null) {
			refreshLayout.onRefreshComplete();
		}
	}

	/**
	 * 下拉刷新
	 */
	// PullToRefreshScrollView刷新
	PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// Skipped when detached. Both requests use the uid held by the application object.
			if (getActivity()!=null) {
				String label = new SimpleDateFormat(":今天  HH:mm ")
				.format(new Date());
				refreshLayout.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				DDApplication ac = (DDApplication) getActivity().getApplication();
				if (ac != null) {
					requestDetails(ac.getUid(),couponPoolId);
					// Recommendations are not requested when this screen was opened from a
					// recommendation, which matches the hidden list.
					if (!fromDetail) {
						requestRecommendCoupons(ac.getUid(),"1");
					}
				}

			}
		}

	};

	/**
	 * The refresh listener passes posId "1".
	 */
	private void requestRecommendCoupons(String userId,String posId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("posId", posId);
		listRequest = new ProtocolRequest<ProtocolCouponPoolList>(
				getActivity(), "http://c.coupons.example/index/couponListNewCount.modi", params,
				ProtocolCouponPoolList.class,
				new Response.Listener<ProtocolCouponPoolList>() {

					@Override
					public void onResponse(ProtocolCouponPoolList response) {
						// A null response does not stop the spinner here. Only a non-null response
						// does.
						if (response != null) {
							stopRefresh();
							if (response.getResultCode().equals("1")) {
								List<CouponRecommmendCoupons> couponList = response.getCouponRecommendCoupons();
								recommendCoupons.clear();
								// Recommend every coupon except the one shown here
								for (int i = 0; i < couponList.size(); i++) {
									if (!couponPoolId.equals(couponList.get(i).getId())) {
										recommendCoupons.add(couponList.get(i));
									}
								}
							}
						}
						// Runs even when the result code is not "1". In that case the list is
						// unchanged and the refresh is harmless.
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error,
								getActivity());
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(getActivity(),
										R.string.network_error);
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
						stopRefresh();
					}
				});

		requestQueue.add(listRequest);
	}

	DebouncedClickListener pullClickListener = new DebouncedClickListener() {

		@Override
		public void onDebouncedClick(View v) {
			// Only pull_layout is handled, so a listener attached to any other view does nothing.
			switch (v.getId()) {
			case R.id.pull_layout:
				viewPager.setCurrentItem(1);
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Page time is tracked under this fixed name, with start and end paired across onResume
		// and onPause.
		PageTracker.onPageStart("DetailsProductFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("DetailsProductFragment");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling pending requests keeps Volley from delivering responses that would write into
		// views that are gone.
		if (detailRequest!=null) {
			detailRequest.cancel();
		}
		if (listRequest!=null) {
			listRequest.cancel();
		}
		// Clears the shared flag so a later instance shows recommendations again.
		fromDetail=false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (requestQueue != null) {
			// Stops the queue's dispatch threads, which are per fragment, once the fragment itself
			// is destroyed.
			requestQueue.stop();
		}
	}
}
