/*
 * Shows one coupon pool's details on the first page of a vertical pager. Shortly after the view is
 * built, a pull-to-refresh scroll view refreshes itself, and its listener sends a details request
 * and, unless recommendations are hidden, a recommendation-list request on a Volley queue the
 * fragment owns. The details response fills the image, title, type, date range, condition and
 * method views, shows the content, and either drops the pager's second page or hands it the note
 * text. The recommendation response refills the list behind the horizontal adapter, leaving out
 * the coupon on display. The static recommendHidden flag is set when a recommendation is opened
 * and cleared when the view is destroyed.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.statistics.agent.AnalyticsAgent;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.utils.ViewImageUtils;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolCouponPoolDetails;
import com.elbezo.dd.http.protocols.ProtocolCouponPoolList;
import com.elbezo.dd.http.protocols.ProtocolCouponPoolList.CouponRecommmendCoupons;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase.Mode;
import com.elbezo.dd.pulltorefresh.PullToRefreshScrollView;
import com.elbezo.dd.view.adapter.CouponRecommendAdapter;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.HorizontalListView;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.view.components.VolleyImageCache;
import com.elbezo.dd.view.components.detailUtils.view.VerticalViewPager;
import com.elbezo.dd.view.components.detailUtils.view.VerticalViewPager.OnPageChangeListener;
import com.elbezo.dd.widget.OnViewClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the pool id and pager from construction, the views found in onCreateView, and both request
 * objects so onDestroyView can cancel whichever is still pending.
 */
public class DetailsProductFragment extends BaseProductFragment {
    private String couponPoolId;
    private ScrollView scrollView;
    private DDApplication application;
    private RequestQueue requestQueue;
    private NetworkImageView couponImage;
    private NetworkImageView couponIcon;
    private TextView titleText;
    private TextView typeText;
    private TextView dateText;
    private TextView conditionText;
    private TextView methodText;
    private PullToRefreshScrollView pullRefreshView;
    private LinearLayout contentLayout;
    private ProtocolRequest<ProtocolCouponPoolDetails> detailsRequest;
    private ProtocolRequest<ProtocolCouponPoolList> couponListRequest;
    private CouponRecommendAdapter recommendAdapter;
    private RelativeLayout recommendLayout;
    /**
     * Static, so every instance shares it. When true, onCreateView hides the recommendation list,
     * its header and the divider view, and onRefresh skips the recommendation request.
     */
    public static boolean recommendHidden = false;
    private View recommendView;
    /**
     * The adapter is built on this same list object, so the response handler edits it in place and
     * calls notifyDataSetChanged rather than assigning a new list.
     */
    private List<CouponRecommmendCoupons> recommendCoupons = new ArrayList<ProtocolCouponPoolList.CouponRecommmendCoupons>();
    /**
     * Last details response with result code "1"; getCouponPoolDetails returns null until one
     * arrives.
     */
    private ProtocolCouponPoolDetails couponPoolDetails;
    private VerticalViewPager viewPager;
    private TextView pullDetailText;

    /**
     * Leaves couponPoolId and viewPager null; only the two-argument constructor sets them.
     */
    public DetailsProductFragment() {
    }

    /**
     * The pool id is sent with the details request and filters the recommendations; the pager
     * supplies the page-change events and the fragment list edited after loading.
     */
    public DetailsProductFragment(String couponPoolId,
            VerticalViewPager mContainerView) {
        this.couponPoolId = couponPoolId;
        this.viewPager = mContainerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestQueue and application are created only when an activity is attached; every
        // request method adds to requestQueue.
        if (getActivity() != null) {
            requestQueue = Volley.newRequestQueue(getActivity());
            application = (DDApplication) getActivity().getApplication();
        }
    }

    public ProtocolCouponPoolDetails getCouponPoolDetails() {
        return couponPoolDetails;
    }

    private LinearLayout pullLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from container are applied to the root.
        View view = inflater.inflate(R.layout.coupon_list_details, null);
        pullRefreshView = (PullToRefreshScrollView) view
                .findViewById(R.id.scrollview);
        contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        recommendLayout = (RelativeLayout) view
                .findViewById(R.id.home_more_recommend);
        pullLayout = (LinearLayout) view.findViewById(R.id.pull_layout);
        couponImage = (NetworkImageView) view
                .findViewById(R.id.coupon_imageview);
        couponIcon = (NetworkImageView) view.findViewById(R.id.coupon_icon);
        titleText = (TextView) view.findViewById(R.id.coupon_title);
        typeText = (TextView) view.findViewById(R.id.coupon_type);
        dateText = (TextView) view.findViewById(R.id.coupon_date);
        pullDetailText = (TextView) view.findViewById(R.id.pull_detail);
        conditionText = (TextView) view.findViewById(R.id.coupon_condition);
        methodText = (TextView) view.findViewById(R.id.coupon_method);
        recommendView = view.findViewById(R.id.recom_view);
        // Only pulling from the top refreshes, and refreshListener is what sends the network
        // requests, on the first load and on each later pull.
        pullRefreshView.setMode(Mode.PULL_FROM_START);
        pullRefreshView.setOnRefreshListener(refreshListener);
        HorizontalListView listView = (HorizontalListView) view
                .findViewById(R.id.listView);
        // Read once while building the view; changing the flag later has no effect on these views
        // until the view is built again.
        if (recommendHidden) {
            listView.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.GONE);
            recommendView.setVisibility(View.GONE);
        }
        recommendAdapter = new CouponRecommendAdapter(getActivity(),
                recommendCoupons);
        listView.setAdapter(recommendAdapter);

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                try {
                    AnalyticsAgent.onEvent(getActivity(), "Detail_recommend");
                    // Set before DetailsFragment starts, so a detail page opened from a
                    // recommendation neither shows nor loads recommendations. position indexes
                    // recommendCoupons, the list the adapter draws.
                    recommendHidden = true;
                    CouponRecommmendCoupons coupon = recommendCoupons
                            .get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("couponPoolId", coupon.getId());
                    startFragment(getActivity(), DetailsFragment.class, bundle);
                } catch (Exception e) {
                }
            }
        });
        setupScrollView();
        // Page 0 is this details page, so the hint shows the up-pull text there and the
        // bottom-pull text on any other page.
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    pullDetailText.setText(getResources().getString(
                            R.string.up_Pull));
                } else {
                    pullDetailText.setText(getResources().getString(
                            R.string.buttom_Pull));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tapping the hint row moves the pager to page 1, where the note is shown.
        pullLayout.setOnClickListener(pullClickListener);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // Runs on each start, after onCreateView has found couponImage.
            ViewImageUtils.loadImage(getActivity(), couponImage);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void setupScrollView() {
        // The last-updated label shows the current local time to the minute.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm ");
        String date = sdf.format(new Date());
        pullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(date);
        scrollView = pullRefreshView.getRefreshableView();
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(getResources().getColor(R.color.white));
        // Content stays invisible until showCouponPoolDetails reaches its last line, so the fields
        // are never shown half filled or empty.
        contentLayout.setVisibility(View.INVISIBLE);
        // Refreshes after a 200 ms delay. Nothing else in the fragment sends the requests, so the
        // first load depends on this refresh reaching refreshListener.
        pullRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshView.setRefreshing();
            }
        }, 200);
    }

    /**
     * Sends userId and couponPoolId. Success and error both stop the refresh spinner, but the
     * views are filled only when the result code is "1".
     */
    private void requestCouponPoolDetails(final String userId,
            String couponPoolId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("couponPoolId", couponPoolId);
        detailsRequest = new ProtocolRequest<ProtocolCouponPoolDetails>(
                getActivity(),
                "http://c.coupons.example/couponPool/item.modi",
                params,
                ProtocolCouponPoolDetails.class,
                new Listener<ProtocolCouponPoolDetails>() {
                    @Override
                    public void onResponse(
                            ProtocolCouponPoolDetails couponPoolDetails) {
                        handleCouponPoolDetails(couponPoolDetails);
                    }

                    private void handleCouponPoolDetails(
                            ProtocolCouponPoolDetails response) {
                        // Called before the result code is checked, so the spinner also stops when
                        // the result is not "1".
                        stopRefreshing();
                        // A null response or any other code leaves the content hidden and
                        // couponPoolDetails unchanged.
                        if (response != null
                                && response.getResultCode().equals("1")) {
                            onDataLoaded();
                            couponPoolDetails = response;
                            // An empty or null note removes the pager's second page and hides the
                            // hint row; the size check stops a later refresh from removing a page
                            // again. A non-empty note casts the page at index 1 to NoteFragment
                            // and passes it the note.
                            if (TextUtils.isEmpty(response.getCouponPool()
                                    .getNote())) {
                                List<Fragment> list = viewPager.getAdapter()
                                        .getFragments();
                                if (list.size() > 1) {
                                    list.remove(1);
                                    pullLayout.setVisibility(View.GONE);
                                }
                            } else {
                                NoteFragment noteFragment = (NoteFragment) viewPager
                                        .getAdapter().getFragments().get(1);
                                noteFragment.setNote(couponPoolDetails
                                        .getCouponPool().getNote());
                                pullLayout.setVisibility(View.VISIBLE);
                            }
                            showCouponPoolDetails(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Turns the error into a key. Only three keys produce a toast; other keys
                        // or null show nothing, but the spinner still stops.
                        String errormsg = ErrorMessages.getErrorMessage(
                                error, getActivity());
                        if (errormsg != null) {
                            if(errormsg.equals("generic_error")){
                                ToastUtil.show(getActivity(), R.string.network_error);
                            }
                            
                            if(errormsg.equals("no_internet")){
                                ToastUtil.show(getActivity(), R.string.unnetwork_connection);
                            }
                            
                            if(errormsg.equals("generic_server_down")){
                                ToastUtil.show(getActivity(), R.string.network_slow);
                            }
                        }
                        stopRefreshing();
                    }
                });
        // Runs on the fragment's own queue, which onDestroy stops; detailsRequest is kept so
        // onDestroyView can cancel it.
        requestQueue.add(detailsRequest);
    }

    /**
     * Created when the fragment is constructed and attached to pullLayout in onCreateView; only
     * the pull_layout id does anything.
     */
    OnViewClickListener pullClickListener = new OnViewClickListener() {

        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
            case R.id.pull_layout:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
            }
        }
    };

    private void showCouponPoolDetails(ProtocolCouponPoolDetails response) {
        try {
            // A new ImageLoader is built for each call on the shared VolleyImageCache instance.
            // The placeholders are set first, and a URL only when the field is not empty, so an
            // empty logo or icon keeps its default drawable.
            ImageLoader imageLoader = new ImageLoader(requestQueue,
                    VolleyImageCache.getInstance());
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
            titleText.setText(response.getCouponPool().getName());
            typeText.setText(response.getCouponPool().getSaleLable());
            // Keeps the first ten characters of each period. Any exception in this method is
            // caught, and because the content is made visible only on the last line, it then stays
            // hidden.
            String startdata = response.getCouponPool()
                    .getStartValidityPeriod().substring(0, 10);
            String enddata = response.getCouponPool().getEndValidityPeriod()
                    .substring(0, 10);
            dateText.setText(startdata + getResources().getString(R.string.to)
                    + enddata);
            conditionText.setText(response.getCouponPool().getLimitCondition());
            methodText.setText(response.getCouponPool().getUseMethod());
            // Runs only if every field above was set without an exception.
            contentLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Fired by a user pull or by the delayed setRefreshing. The uid is read from the application
     * on each refresh rather than from the cached application field.
     */
    private PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            if (getActivity() != null) {
                DDApplication ac = (DDApplication) getActivity()
                        .getApplication();
                if (ac != null) {
                    requestCouponPoolDetails(ac.getUid(), couponPoolId);
                    // Recommendations are requested with position id "1".
                    if (!recommendHidden) {
                        requestRecommendCoupons(ac.getUid(), "1");
                    }
                }
            }
        }
    };

    private void stopRefreshing() {
        // pullRefreshView is null until onCreateView has run.
        if (pullRefreshView != null) {
            pullRefreshView.onRefreshComplete();
        }
    }

    /**
     * Built like the details request, but for the recommendation list.
     */
    private void requestRecommendCoupons(String userId, String posId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("posId", posId);
        couponListRequest = new ProtocolRequest<ProtocolCouponPoolList>(
                getActivity(), "http://c.coupons.example/index/couponListNewCount.modi", params,
                ProtocolCouponPoolList.class,
                new Listener<ProtocolCouponPoolList>() {
                    @Override
                    public void onResponse(
                            ProtocolCouponPoolList couponPoolList) {
                        handleCouponPoolList(couponPoolList);
                    }

                    private void handleCouponPoolList(
                            ProtocolCouponPoolList response) {
                        // The spinner stops here only for a non-null response, yet
                        // notifyDataSetChanged runs in every case.
                        if (response != null) {
                            stopRefreshing();
                            if (response.getResultCode().equals("1")) {
                                List<CouponRecommmendCoupons> couponList = response
                                        .getCouponRecommendCoupons();
                                // Cleared before refilling, so repeated refreshes add no
                                // duplicates, and the coupon on this page is left out by id. For
                                // example, ids A, B and C with couponPoolId B give the list A, C.
                                recommendCoupons.clear();
                                for (int i = 0; i < couponList.size(); i++) {
                                    if (!couponPoolId.equals(couponList.get(i)
                                            .getId())) {
                                        recommendCoupons.add(couponList.get(i));
                                    }
                                }
                            }
                        }
                        recommendAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errormsg = ErrorMessages.getErrorMessage(
                                error, getActivity());
                        if (errormsg != null) {
                            if(errormsg.equals("generic_error")){
                                ToastUtil.show(getActivity(), R.string.network_error);
                            }
                            
                            if(errormsg.equals("no_internet")){
                                ToastUtil.show(getActivity(), R.string.unnetwork_connection);
                            }
                            
                            if(errormsg.equals("generic_server_down")){
                                ToastUtil.show(getActivity(), R.string.network_slow);
                            }
                        }
                        stopRefreshing();
                    }
                });
        requestQueue.add(couponListRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page tracking under the same name that onPause uses to end it.
        AnalyticsAgent.onPageStart("DetailsProductFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsAgent.onPageEnd("DetailsProductFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending requests so their callbacks don't update views of the destroyed layout,
        // then clears the static flag so the next detail view shows recommendations again.
        if (couponListRequest != null) {
            couponListRequest.cancel();
        }
        if (detailsRequest != null) {
            detailsRequest.cancel();
        }
        recommendHidden = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue made in onCreate; it is null if no activity was attached then.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
