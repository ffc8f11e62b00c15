/*
 * Shows the details of one coupon as a page of a vertical pager, and loads them from the server by
 * pull-to-refresh. onCreateView wires the views and the pull-to-refresh listener, then starts a
 * refresh by code 200 ms later. refreshListener is the only place that calls requestCouponDetails,
 * which sends the user, pool and coupon ids through this fragment's own Volley queue. A response
 * with result code "1" is kept, decides whether the pager's second page stays, and is bound into
 * views that stay hidden until then. The pager must come through the three-argument constructor
 * before onCreateView, which dereferences it.
 */
package com.elbezo.dd.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.stats.agent.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.helper.LayoutUtils;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolCouponDetails;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshScrollView;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ImageCacheProvider;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.view.components.detailUtils.view.VerticalViewPager;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnusedCouponDetailsFragment extends BaseFragment {
	private PullToRefreshScrollView refreshLayout;
	private ScrollView scrollView;
	private RequestQueue requestQueue;
	private LinearLayout pullLayout;
	private LinearLayout contentLayout;
	private ImageView couponStatus;
	private NetworkImageView couponImage;
	private TextView couponTitle;
	private TextView couponType;
	private TextView couponDate;
	private TextView pullDetail;
	private TextView couponCondition;
	private TextView couponMethod;
	private TextView couponIdText;
	private VerticalViewPager viewPager;
	private NetworkImageView couponIcon;
	/**
	 * Latest details request, kept so onDestroy can cancel it.
	 */
	private ProtocolRequest<ProtocolCouponDetails> request;
	/**
	 * Set only from a response whose result code is "1".
	 */
	private ProtocolCouponDetails couponDetails;
	/**
	 * jumpUrl and couponCode stay null until bindCouponDetails runs, so their getters return null
	 * before the first successful load.
	 */
	private String jumpUrl;
	private String couponCode;
	private String couponId;
	private String couponPoolId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() != null) {
			// Each fragment owns a queue, stopped in onDestroy, while the adapters share the one
			// from RequestManager.
			requestQueue = Volley.newRequestQueue(getActivity());
		}
	}

	public UnusedCouponDetailsFragment(String couponPoolId,String couponId,VerticalViewPager viewPager) {
		this.couponPoolId=couponPoolId;
		this.couponId=couponId;
		this.viewPager=viewPager;
	}

	/**
	 * Leaves viewPager and the ids null.
	 */
	public UnusedCouponDetailsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.uncoupon_list_details, null);
		couponIdText = (TextView) view.findViewById(R.id.coupon_id);
		couponStatus = (ImageView) view.findViewById(R.id.coupon_status);
		refreshLayout = (PullToRefreshScrollView) view
				.findViewById(R.id.scrollview);
		contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
		pullLayout = (LinearLayout) view.findViewById(R.id.pull_layout);
		couponImage = (NetworkImageView) view
				.findViewById(R.id.coupon_imageview);
		couponIcon = (NetworkImageView) view.findViewById(R.id.coupon_icon);
		couponTitle = (TextView) view.findViewById(R.id.coupon_title);
		couponType = (TextView) view.findViewById(R.id.coupon_type);
		couponDate = (TextView) view.findViewById(R.id.coupon_date);
		pullDetail = (TextView) view.findViewById(R.id.pull_detail);
		couponCondition = (TextView) view.findViewById(R.id.coupon_condition);
		couponMethod = (TextView) view.findViewById(R.id.coupon_method);
		// Refresh can only be pulled from the top of the scroll view.
		refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshLayout.setOnRefreshListener(this.refreshListener);
		initScrollView();
		// Replaces any listener already on the shared pager; the hint reads up_Pull on page 0 and
		// buttom_Pull on any other page.
		viewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int state) {}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageSelected(int position) {
				if(position==0){
					pullDetail.setText(getResources().getString(R.string.up_Pull));
				}else{
					pullDetail.setText(getResources().getString(R.string.buttom_Pull));
				}
			}
		});
		pullLayout.setOnClickListener(pullClickListener);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getActivity() != null) {
			// onStart runs on every start, so the image size is set again each time the fragment
			// becomes visible.
			LayoutUtils.setViewSize(getActivity(), couponImage);
		}
	}

	private void initScrollView() {
		// The label gets a leading colon, then year-month and time.
		SimpleDateFormat formatter=new SimpleDateFormat(":yy-MM HH:mm ");
		String dateStr=formatter.format(new Date());
		refreshLayout.getLoadingLayoutProxy().setLastUpdatedLabel(dateStr);
		scrollView = (ScrollView) refreshLayout.getRefreshableView();
		scrollView.setFillViewport(true);
		scrollView.setBackgroundColor(getResources().getColor(R.color.white));
		// Hidden until bindCouponDetails has filled every field, so a half-empty card is never
		// shown.
		contentLayout.setVisibility(View.INVISIBLE);
		// Refreshes by code 200 ms after setup, so the first load takes the same listener path as
		// a manual pull.
		refreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing();
			}
		}, 200);
	}

	private void requestCouponDetails(String userId,String couponPoolId,String couponId) {
		Map<String, Object> getParams = new HashMap<String, Object>();
		getParams.put("userId", userId);
		getParams.put("couponPoolId", this.couponPoolId);
		getParams.put("couponId", couponId);
		request = new ProtocolRequest<ProtocolCouponDetails>(getActivity(),
				"http://c.shop.example/couponPool/itemthree.modi", getParams,
				ProtocolCouponDetails.class,
				new Response.Listener<ProtocolCouponDetails>() {
					@Override
					public void onResponse(ProtocolCouponDetails response) {
						// Called first, so the refresh indicator ends whatever the response holds.
						stopRefreshing();
						if (response != null) {
							// The server message is toasted for every non-null response, including
							// failures.
							ToastUtil.show(getActivity(),
									response.getResultMsg());
							if (response.getResultCode().equals(
									"1")) {
								couponDetails = response;
								// With no note, page 1 is dropped from the adapter's list and the
								// pull hint hidden; e.g. a list of [this, note] of size 2 becomes
								// [this]. A list of size 1 is left alone.
								if(TextUtils.isEmpty(response.getCouponPool().getNote())){
									List<Fragment> list=viewPager.getAdapter().getFragments();
									if(list.size()>1){
										list.remove(1);
										pullLayout.setVisibility(View.GONE);
									}
								}else{
									((NoteFragment)viewPager.getAdapter().getFragments().get(1)).setNote(couponDetails.getCouponPool().getNote());
									pullLayout.setVisibility(View.VISIBLE);
								}
								bindCouponDetails(response);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Three known keys each map to a toast; any other key shows nothing.
						String errormsg = ErrorMessages.getErrorMessage(error,
								getActivity());
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(getActivity(),
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil
										.show(getActivity(), R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.show(getActivity(),
										R.string.network_slow);
							}
						}
						// Runs after the toasts, so the indicator ends on every error too.
						stopRefreshing();
					}
				});
		requestQueue.add(request);
	}

	private void bindCouponDetails(ProtocolCouponDetails response) {
		// A new loader per bind, over this fragment's queue and the shared image cache.
		ImageLoader mImageLoader = new ImageLoader(requestQueue,
				ImageCacheProvider.getImageCache());
		ProtocolCouponDetails.Coupon coupon = response.getCoupon();
		jumpUrl = response.getCouponPool().getJumpUrl();
		couponCode=response.getCoupon().getCode();
		couponImage.setDefaultImageResId(R.drawable.coupon_default_focus);
		couponImage.setErrorImageResId(R.drawable.coupon_default_focus);
		couponIdText.setText(response.getCoupon().getCode());
		// "1" shows the unuse drawable and "2" the use drawable; an empty or other status leaves
		// the background as it was.
		String status = coupon.getStatus();
		if (!StringUtils.isEmpty(status)) {
			if (status.equals("1")) {
				couponStatus.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.unuse));
			} else if (status.equals("2")) {
				couponStatus.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.use));
			}
		}
		// The logo and sale icon are used as full URLs, with no imagePrefix, unlike in the
		// adapters.
		if (StringUtils.isNotEmpty(response.getCouponPool().getLogo())) {
			couponImage.setImageUrl(response.getCouponPool()
					.getLogo(), mImageLoader);
		}
		if (StringUtils.isNotEmpty(response.getCouponPool().getSaleIcon())) {
			couponIcon.setImageUrl(
					response.getCouponPool().getSaleIcon(), mImageLoader);
		}
		couponTitle.setText(response.getCouponPool().getName());
		couponType.setText(response.getCouponPool().getSaleLable());
		// Keeps the first 10 characters of each period; e.g. a "yyyy-MM-dd HH:mm:ss" value becomes
		// "yyyy-MM-dd".
		String startdata = response.getCouponPool()
				.getStartValidityPeriod().substring(0, 10);
		String enddata = response.getCouponPool().getEndValidityPeriod()
				.substring(0, 10);
		couponDate.setText(startdata
				+ getResources().getString(R.string.to) + enddata);
		couponCondition
				.setText(response.getCouponPool().getLimitCondition());
		couponMethod.setText(response.getCouponPool().getUseMethod());
		// Reveals the content hidden by initScrollView.
		contentLayout.setVisibility(View.VISIBLE);
	}

	private void stopRefreshing() {
		// refreshLayout is set only in onCreateView.
		if (refreshLayout != null) {
			refreshLayout.onRefreshComplete();
		}
	}

	public String getJumpUrl2() {
		return jumpUrl;
	}
	
	public String getCouponCode(){
		return couponCode;
	}

	/**
	 * Tapping the pull hint moves the pager to page 1, the page that gets the note.
	 */
	DebouncedClickListener pullClickListener = new DebouncedClickListener() {

		@Override
		public void onDebouncedClick(View v) {
			switch (v.getId()) {
			case R.id.pull_layout:
				viewPager.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	};
	PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// Needs an attached activity to read the user id; the label gets the "today" prefix
			// and the time.
			if (getActivity() != null) {
				DDApplication app = (DDApplication) getActivity()
						.getApplication();
				if (app != null) {
					String time = ":今天  HH:mm ";
					SimpleDateFormat formatter = new SimpleDateFormat(time);
					String dateStr = formatter.format(new Date());
					refreshLayout.getLoadingLayoutProxy()
							.setLastUpdatedLabel(dateStr);
					requestCouponDetails(app.getUid(),couponPoolId,
							couponId);
				}
			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause, under the same page name.
		PageTracker.onPageStart("UnUseDetailsProductFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("UnUseDetailsProductFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The pending request is cancelled before the fragment's queue is stopped.
		if(request!=null){
			request.cancel();
		}
		if(requestQueue!=null){
			requestQueue.stop();
		}
	}

}
