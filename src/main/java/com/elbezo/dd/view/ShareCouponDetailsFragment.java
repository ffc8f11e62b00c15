/*
 * Shows one shared coupon, identified by the pool and father ids given to the constructor, in a
 * pull-to-refresh scroll view that is page 0 of a VerticalViewPager. setupRefresh starts a refresh
 * 200 ms after the view is built. The refresh listener then calls loadCouponDetails with the
 * application's user id, and the Volley response fills the header, the introduction block and the
 * status overlay. A successful load also stores couponDetails and refills the users list.
 * bindIntroduction drives ShareCouponFragmentActivity's static receive button and either removes
 * or fills the NoteFragment page, depending on the pool's note.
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
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.helper.LayoutUtils;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolShareCouponDetails;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshScrollView;
import com.elbezo.dd.view.adapter.ReceiveRecordAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.GreyImageCacheHolder;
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

public class ShareCouponDetailsFragment extends BaseFragment {

	private RequestQueue requestQueue;
	private PullToRefreshScrollView refreshLayout;
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	private LinearLayout couponContent;
	private TextView titleView;
	private NetworkImageView couponImage;
	private NetworkImageView couponIcon;
	private TextView receiveCountView;
	private TextView typeView;
	private TextView dateView;
	private TextView conditionView;
	private TextView methodView;
	private ImageView statusImage;
	private ImageView transparencyMask;
	private DDApplication app;
	private ProtocolRequest<ProtocolShareCouponDetails> detailsRequest;
	private LayoutInflater layoutInflater;
	/**
	 * Receivers of the coupon; the list is refilled in place on successful loads, so callers
	 * holding the list from getUsers see the new entries.
	 */
	private List<ProtocolShareCouponDetails.User> users = new ArrayList<ProtocolShareCouponDetails.User>();
	/**
	 * Last successful response; updateCouponStatus reads the image path and pool from it, so it is
	 * assigned before that call.
	 */
	private ProtocolShareCouponDetails couponDetails;
	private String couponPoolId;
	private String couponFatherId;
	private LinearLayout pullLayout;
	private TextView pullDetailView;
	/**
	 * Pager supplied by the host; page 0 shows this fragment, and bindIntroduction casts page 1 to
	 * NoteFragment.
	 */
	private VerticalViewPager pager;

	/**
	 * Stores the two ids sent with every load and the pager whose pages this fragment switches and
	 * edits.
	 */
	public ShareCouponDetailsFragment(String couponPoolId, String couponFatherId, VerticalViewPager pager) {
		this.couponPoolId = couponPoolId;
		this.couponFatherId = couponFatherId;
		this.pager = pager;

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() != null) {
			try {
                // A failure here is swallowed and leaves requestQueue null.
                requestQueue = Volley.newRequestQueue(getActivity());
            } catch (Exception e) {
                // ignore
            }
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.share_coupon_details, null);
		// Views are looked up only when an activity is attached; otherwise the bare layout is
		// returned and no refresh is scheduled.
		if (getActivity() != null) {
			layoutInflater = LayoutInflater.from(getActivity());
			refreshLayout = (PullToRefreshScrollView) view.findViewById(R.id.scrollview);
			couponImage = (NetworkImageView) view.findViewById(R.id.coupon_imageview);
			couponIcon = (NetworkImageView) view.findViewById(R.id.coupon_icon);
			statusImage = (ImageView) view.findViewById(R.id.coupon_status);
			transparencyMask = (ImageView) view.findViewById(R.id.view_transparency);
			contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
			couponContent = (LinearLayout) view.findViewById(R.id.coupon_content);
			titleView = (TextView) view.findViewById(R.id.coupon_title);
			receiveCountView = (TextView) view.findViewById(R.id.coupon_receive_count);
			typeView = (TextView) view.findViewById(R.id.coupon_type);
			pullDetailView = (TextView) view.findViewById(R.id.pull_detail);
			pullLayout = (LinearLayout) view.findViewById(R.id.pull_layout);

			setupRefresh();

			pager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					// Position 0 is the details page and shows the up_Pull hint; any other page
					// shows buttom_Pull.
					if (position == 0) {
						pullDetailView.setText(getResources().getString(R.string.up_Pull));
					} else {
						pullDetailView.setText(getResources().getString(R.string.buttom_Pull));
					}

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			pullLayout.setOnClickListener(pullClickListener);

		}
		return view;
	}
	DebouncedClickListener pullClickListener = new DebouncedClickListener() {

		@Override
		public void onDebouncedClick(View v) {
			switch (v.getId()) {
			case R.id.pull_layout://上下拉的点击事件
				// Clicking the hint bar moves the pager to page 1, the note page.
				pager.setCurrentItem(1);
				break;
			}
		}
	};

	private void setupRefresh() {
		// Only a pull from the top triggers a refresh; there is no load from the bottom.
		refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshLayout.setOnRefreshListener(refreshListener);
		// The first label shows month, day and time; onRefresh replaces it with a time-only label
		// prefixed by the today string.
		String dateNow = new SimpleDateFormat(":MM-dd HH:mm ").format(new Date());
		refreshLayout.getLoadingLayoutProxy().setLastUpdatedLabel(dateNow);
		scrollView = refreshLayout.getRefreshableView();
		scrollView.setFillViewport(true);
		scrollView.setBackgroundColor(getResources().getColor(R.color.white));
		// setRefreshing fires refreshListener, so the first load happens through this delayed call
		// rather than directly in onCreateView.
		refreshLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshLayout.setRefreshing();
			}
		}, 200);
	}

	PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// The load is skipped when the fragment is detached or the application is missing.
			if (getActivity() != null) {
				app = (DDApplication) getActivity().getApplication();
				if (app != null) {
					String dateNow = new SimpleDateFormat(":今天  HH:mm ").format(new Date());
					refreshLayout.getLoadingLayoutProxy().setLastUpdatedLabel(dateNow);
					loadCouponDetails(app.getUid(), couponPoolId, couponFatherId);
				}
			}
		}
	};

	private void loadCouponDetails(String userId, String couponPoolId, String couponFatherId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("couponPoolId", couponPoolId);
		params.put("couponFatherId", couponFatherId);

		detailsRequest = new ProtocolRequest<ProtocolShareCouponDetails>(getActivity(),
				"http://c.coupons.example/couponPool/itemtwo.modi", params, ProtocolShareCouponDetails.class, new Response.Listener<ProtocolShareCouponDetails>() {
					@Override
					public void onResponse(ProtocolShareCouponDetails response) {
						// The spinner stops before any check, so every response ends the refresh,
						// including one with a failing result code.
						stopRefreshing();
						if (response != null) {
							couponDetails = response;
							// The server message is shown as a toast for every non-null response,
							// whether it succeeded or not.
							ToastUtil.show(getActivity(), response.getResultMsg());
							// Only result code 1 updates the page; any other code leaves the
							// previous contents in place.
							if (response.getResultCode().equals("1")) {
								// Static field shared with ReceiveRecordAdapter, so the adapter
								// builds its image URLs from the path in the latest response.
								ReceiveRecordAdapter.imageBaseUrl = response.getImagePath();
								// A missing or empty user list keeps the previous users instead of
								// clearing them.
								if (response.getCouponAndUserlist() != null && response.getCouponAndUserlist().size() > 0) {
									try {
										users.clear();
										users.addAll(response.getCouponAndUserlist());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// Binding needs a live activity for resources and inflation, but
								// updateCouponStatus below still runs when the fragment is
								// detached.
								if (getActivity() != null) {
									bindCouponDetails(response);
									setupIntroduction();
									bindIntroduction(response);
								}
								updateCouponStatus(response.getCouponStatus(), response.getCouponPool().getStatus());
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Maps the Volley error to a key; only these three keys produce a toast,
						// any other key is silent, and the spinner stops either way.
						String errormsg = ErrorMessages.getErrorMessage(error, getActivity());
						if (errormsg.equals("generic_error")) {
							ToastUtil.show(getActivity(), R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.show(getActivity(), R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							ToastUtil.show(getActivity(), R.string.network_slow);
						}
						stopRefreshing();
					}
				});
		requestQueue.add(detailsRequest);
	}

	private void bindCouponDetails(ProtocolShareCouponDetails response) {
		try {
			// One try covers all header binding, so a missing pool or father stops at the first
			// failing line and the remaining views keep their old text.
			LayoutUtils.setRelativeViewSize(getActivity(), couponImage);
			ProtocolShareCouponDetails.CouponPool couponPool = response.getCouponPool();
			ProtocolShareCouponDetails.CouponFather couponFather = response.getCouponfather();

			ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());

			couponIcon.setDefaultImageResId(R.drawable.reduction);
			couponIcon.setErrorImageResId(R.drawable.reduction);
			// The icon URL is the response's image path joined with the pool's sale icon; when the
			// joined string is not a URL, the reduction drawable stays.
			if (StringUtils.isUrl(response.getImagePath() + couponPool.getSaleIcon())) {
				couponIcon.setImageUrl(response.getImagePath() + couponPool.getSaleIcon(), imageLoader);
			}

			// Puts the father's receive count into the coupon_receive_count format string.
			String receiveCount = String.format(getString(R.string.coupon_receive_count), couponFather.getGetCount());
			receiveCountView.setText(receiveCount);

			titleView.setText(couponPool.getName());
			typeView.setText(couponPool.getSaleLable());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Picks the normal or grey image cache from couponStatus, then loads the pool logo into
	 * couponImage through that loader. Statuses 4, 3 and 5 each set their badge drawable, show the
	 * transparency mask and use the grey cache; any other non-empty status hides the mask and uses
	 * the normal cache. An empty status keeps the normal loader and leaves the badge and mask
	 * unchanged. For example, status 3 shows expired_icon over a grey logo. The method reads
	 * couponDetails, so it must follow a successful load.
	 */
	public void updateCouponStatus(String couponStatus, String status) {
		ImageLoader imageLoaderGrey = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
		if (!StringUtils.isEmpty(couponStatus)) {
			if (couponStatus.equals("4")) {
				statusImage.setBackgroundResource(R.drawable.grab_end_icon);// 抢完了已结束，或者抢完后完成
				imageLoaderGrey = new ImageLoader(requestQueue, GreyImageCacheHolder.getImageCache());
				transparencyMask.setVisibility(View.VISIBLE);
			} else if (couponStatus.equals("3")) {
				statusImage.setBackgroundResource(R.drawable.expired_icon);// 已经过期了
				imageLoaderGrey = new ImageLoader(requestQueue, GreyImageCacheHolder.getImageCache());
				transparencyMask.setVisibility(View.VISIBLE);
			} else if (couponStatus.equals("5")) {
				statusImage.setBackgroundResource(R.drawable.sold_out);
				imageLoaderGrey = new ImageLoader(requestQueue, GreyImageCacheHolder.getImageCache());
				transparencyMask.setVisibility(View.VISIBLE);
			} else {
				imageLoaderGrey = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
				transparencyMask.setVisibility(View.GONE);
			}
		}
		ProtocolShareCouponDetails.CouponPool couponPool = couponDetails.getCouponPool();
		couponImage.setDefaultImageResId(R.drawable.coupon_default_focus);
		couponImage.setErrorImageResId(R.drawable.coupon_default_focus);
		// Builds the URL the same way as the sale icon; when the result is not a URL, the
		// coupon_default_focus drawable remains.
		if (StringUtils.isUrl(couponDetails.getImagePath() + couponPool.getLogo())) {
			couponImage.setImageUrl(couponDetails.getImagePath() + couponPool.getLogo(), imageLoaderGrey);
		}
	}

	private void setupIntroduction() {
		// Clearing first means repeated refreshes leave a single introduction view, and the date,
		// condition and method fields point at the newly inflated one.
		couponContent.removeAllViews();
		View view = layoutInflater.inflate(R.layout.share_coupon_detailed_introduction, null);
		dateView = (TextView) view.findViewById(R.id.coupon_date);
		conditionView = (TextView) view.findViewById(R.id.coupon_condition);
		methodView = (TextView) view.findViewById(R.id.coupon_method);
		couponContent.addView(view);
	}
	/**
	 * Must run after setupIntroduction, which creates the three text views written here.
	 */
	private void bindIntroduction(ProtocolShareCouponDetails response) {
		ProtocolShareCouponDetails.CouponPool couponPool = response.getCouponPool();

		String startdata = "";
		String enddata = "";
		String status = "";
		// Keeps the first 10 characters of each validity value; a value shorter than 10 characters
		// throws StringIndexOutOfBoundsException.
		startdata = couponPool.getStartValidityPeriod().substring(0, 10);
		status = couponPool.getStatus();
		enddata = couponPool.getEndValidityPeriod().substring(0, 10);

		dateView.setText(startdata + getResources().getString(R.string.to) + enddata);
		conditionView.setText(couponPool.getLimitCondition());
		methodView.setText(couponPool.getUseMethod());

		contentLayout.setVisibility(View.VISIBLE);
		// The button is first shown, then hidden again below when the status is 4, 3 or 5 or when
		// the current user is the coupon's source user.
		ShareCouponFragmentActivity.receiveButton.setVisibility(View.VISIBLE);
		//判断发起者状态
		String couponStatus = response.getCouponStatus();
		if (!StringUtils.isEmpty(couponStatus)) {
			if (couponStatus.equals("4") || couponStatus.equals("3") || couponStatus.equals("5")) {
				ShareCouponFragmentActivity.receiveButton.setClickable(false);
				ShareCouponFragmentActivity.receiveButton.setVisibility(View.GONE);
			}
		}
		//判断自己是否拥有该优惠券
		ProtocolShareCouponDetails.CouponFather couponfather = response.getCouponfather();
		// app is assigned in onRefresh, so it is non-null when this runs after a load started by
		// the refresh listener.
		if(app!=null && couponfather!=null){
			String sourceUserId = couponfather.getSourceUserId();
			if(!StringUtils.isEmpty(sourceUserId) && !StringUtils.isEmpty(app.getUid())){
				if(sourceUserId.equals(app.getUid())){//拥有，不能转赠
					ShareCouponFragmentActivity.receiveButton.setClickable(false);
					ShareCouponFragmentActivity.receiveButton.setVisibility(View.GONE);
				}
			}
		}
		
		// With no note, page 1 is removed from the adapter's fragment list and the hint bar is
		// hidden. The size check means a later refresh finds one entry and removes nothing more.
		if (TextUtils.isEmpty(couponPool.getNote())) {
			List<Fragment> list = pager.getAdapter().getFragments();
			if (list.size() > 1) {
				list.remove(1);
				pullLayout.setVisibility(View.GONE);
			}

		} else {
			((NoteFragment) pager.getAdapter().getFragments().get(1)).setNote(couponPool.getNote());
			pullLayout.setVisibility(View.VISIBLE);
		}
	}

	private void stopRefreshing() {
		// refreshLayout is set only when onCreateView had an activity, so the call is skipped
		// otherwise.
		if (refreshLayout != null) {
			refreshLayout.onRefreshComplete();
		}
	}

	/**
	 * Returns the live list rather than a copy; successful loads clear and refill it.
	 */
	public List<ProtocolShareCouponDetails.User> getUsers() {
		return users;
	}

	@Override
	public void onResume() {
		super.onResume();
		com.b.a.b_2.a("ShareCouponDetailsFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		com.b.a.b_2.b("ShareCouponDetailsFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the pending detail request so its listeners are not called, then stops the queue
		// created in onCreate.
		if (detailsRequest != null) {
			detailsRequest.cancel();
		}
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}

}
