/*
 * Builds and drives a home screen: a pull-to-refresh ListView whose two header rows hold a looping
 * banner gallery, a horizontal strip of shop images, three hot images and a four-tab category bar,
 * while the root layout holds a second copy of the four tabs and a layout shown only once the list
 * scrolls past its first two positions. onCreateView inflates the layout once and wires the views,
 * then refreshData issues Volley requests for the header content, the first coupon page and a
 * version check. Each request has its own listener that fills shared lists and redraws views.
 * isLoading blocks new loads until onRequestFinished clears it, and isRefreshing tells responses
 * whether to replace or append. Scrolling to the bottom pages in more coupons by sending the
 * current list size as the start offset, and a short page swaps the loading-animation footer for a
 * button footer.
 */
package com.elbezo.dd.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.tracking.PageTracker;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.elbezo.dd.R;
import com.elbezo.dd.common.ActivityUtils;
import com.elbezo.dd.common.Logger;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.helper.LayoutUtils;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolCouponPool;
import com.elbezo.dd.http.protocols.ProtocolCouponPool.CouponPool;
import com.elbezo.dd.http.protocols.ProtocolShuffering;
import com.elbezo.dd.http.protocols.ProtocolVersionMsg;
import com.elbezo.dd.pulltorefresh.PullToRefreshBase;
import com.elbezo.dd.pulltorefresh.PullToRefreshListView;
import com.elbezo.dd.view.adapter.CouponPoolAdapter;
import com.elbezo.dd.view.adapter.GalleryImageAdapter;
import com.elbezo.dd.view.adapter.HomeCouponAdapter;
import com.elbezo.dd.view.adapter.ScaleAnimationAdapter;
import com.elbezo.dd.view.components.ScllorTabView;
import com.elbezo.dd.view.components.ImageCacheProvider;
import com.elbezo.dd.view.components.MyGallery;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 首页：轮播图、商家推荐、热门推荐及优惠券列表
 */
public class HomeFragment extends BaseFragment  implements AdapterView.OnItemClickListener
{
    //顶部图片url集合
    private List<String> bannerUrls = new ArrayList<String>();
    public boolean autoRefresh = true;
    int scrollCounter = 0;
    Timer bannerTimer = new Timer();
    //优惠券adapter
    private ScaleAnimationAdapter couponAdapter;
    /**
     * Backing list handed to HomeCouponAdapter in initAdapter. Coupon responses clear it or append
     * to it and then call notifyDataSetChanged on the wrapping adapter. Its size is the start
     * offset for the next page.
     */
    private List<CouponPool> couponPools = new ArrayList<CouponPool>();
    /**
     * Filled from a shop-coupon response and passed on as a Serializable extra. It is declared as
     * ArrayList because Bundle.putSerializable needs a Serializable type, and ArrayList is one.
     */
    private ArrayList<CouponPool> shopCoupons=new ArrayList<CouponPool>();
    
    //轮播adapter
    private GalleryImageAdapter bannerAdapter;
    private PullToRefreshListView pullRefreshList;
    
    //横向滚动视图
    private HorizontalScrollView categoryScrollView;
    private ListView listView;
    
    //请求优惠券对象
    private ProtocolRequest<ProtocolCouponPool> couponRequest;
    //请求商家优惠券对象
    ProtocolRequest<ProtocolCouponPool> shopRequest;
    //请求首页轮播等对象
    private ProtocolRequest<ProtocolShuffering> shufflingRequest;
    
    private ImageView footerAnimImage;
    
    /**
     * The header-content response fills three lists: banner entries for the gallery, shop entries
     * for the horizontal strip, and hot entries for the three fixed images. Click handlers index
     * into these lists at click time, so each list must keep the order its views were built in.
     */
    List<ProtocolShuffering.PageImgs> bannerImgs=new ArrayList<ProtocolShuffering.PageImgs>();
    ArrayList<ProtocolShuffering.PageImgs> shufflingImgs=new ArrayList<ProtocolShuffering.PageImgs>();
    List<ProtocolShuffering.PageImgs> hotImgs=new ArrayList<ProtocolShuffering.PageImgs>();
    //是否刷新
    boolean isRefreshing;
    /**
     * Set before a request is issued and cleared in onRequestFinished. refreshData and loadMore do
     * nothing while it is true, so a pull-down that arrives during a page load is dropped rather
     * than queued.
     */
    boolean isLoading;
    //版本对话框是否已取消
    public  Boolean dialogDismissed=false;
    private int currentIndex = 0;
    //标示此页面是否已经加载过数据
    private boolean dataLoaded=false;
    //点击的红条的位置
    private float scrollOffsetX = 0;
    public String imageBaseUrl = "";
    // 请求类型 
    private String couponType = "3";
    
    private int screenWidth;
    private int screenHeight;
    
    private LinearLayout pagerPointLayout;
    private MyGallery bannerGallery;
    /**
     * Index of the indicator point currently shown as disabled. updateBannerIndicator re-enables
     * it before disabling the new one.
     */
    private int currentBannerIndex;
    private View rootView;
    //版本检测请求对象
    private ProtocolRequest<ProtocolVersionMsg> versionRequest;
    private String versionName;
    //是否已加载到最后一页
    private boolean isLastPage=false;
    private RequestQueue requestQueue;
    /**
     * One point per banner URL, rebuilt in updateBanner. It is null until the first banner
     * response, and updateBannerIndicator catches the exception that causes.
     */
    private ImageView[] pagerPointImages;
    private NetworkImageView hotImageOne;
    private NetworkImageView hotImageTwo;
    private NetworkImageView hotImageThree;
    private ScllorTabView stickyTabView;
    private ScllorTabView topTabView;
    private TextView robTab;
    private TextView preferentialTab;
    private TextView newOnlineTab;
    private TextView maternalInfantTab;
    private TextView robTopTab;
    private TextView preferentialTopTab;
    private TextView newOnlineTopTab;
    private TextView maternalInfantTopTab;
    private ImageView galleryBackground;
    private String versionRemark;
    private String forceUpdate;
    private LinearLayout stickyHeaderLayout;
    private View footerTwoView;
    //判断是否已添加加载动画页面
    private boolean footerTwoAdded=false;
    private LinearLayout footerContainer;
    private View footerView;
    private LinearLayout galleryContainer;

    /**
     * Reuses rootView across view recreations. The first call measures the screen, inflates the
     * layout, wires the views and starts loading; later calls only detach the cached view from its
     * old parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        if(getActivity()!=null) {
            if(requestQueue==null)
                requestQueue = Volley.newRequestQueue(getActivity());
            // Order matters here. bindViews creates the list, the headers and bannerGallery, which
            // initGallery then configures. The adapter must exist before refreshData's responses
            // call notifyDataSetChanged, and setDefaultImages needs the hot image views from the
            // header.
            if(rootView==null) {
                WindowManager wm = getActivity().getWindowManager();
                Display display = wm.getDefaultDisplay();
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();
                rootView= inflater.inflate(R.layout.fragment_home, null);
                bindViews(rootView);
                initGallery();
                refreshData();
                setDefaultImages();
                // refreshData has set isRefreshing and shufflingImgs is still empty, so this
                // clears the strip and draws four placeholder images until the header response
                // arrives.
                showShuffling(shufflingImgs);
            }
        }
        // A View can have only one parent, and adding a child that already has one throws
        // IllegalStateException. So the cached view is removed from the container it was attached
        // to last time.
        ViewGroup parent =(ViewGroup) rootView.getParent(); 
        if (parent != null) 
        { 
        	parent.removeView(rootView); 
        }
        return rootView;
    }
    
    /**
     * 弹出版本更新对话框
     */
    private void showVersionDialog()
    {
    	ActivityUtils.getVersionName(getActivity());
        // Shows a non-cancelable dialog built from the versionName and versionRemark that
        // requestVersion stored. The confirm button opens a fixed URL with ACTION_VIEW and
        // finishes the activity. The cancel button finishes the activity when forceUpdate is "1"
        // and otherwise only dismisses the dialog.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.version_dialog, null);
        TextView conner_sure = (TextView) dialogView.findViewById(R.id.conner_sure);
        TextView version = (TextView) dialogView.findViewById(R.id.version);
        TextView version_msg = (TextView) dialogView.findViewById(R.id.version_msg);
        TextView conner_cancel = (TextView) dialogView.findViewById(R.id.conner_cancel);
        version.setText(getResources().getString(R.string.version)+versionName+getResources().getString(R.string.version_code));
        version_msg.setText(versionRemark);
        final AlertDialog dialog=new AlertDialog.Builder(getActivity()).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Window size comes from the screen size captured in onCreateView: on a 1080x1920 screen
        // the dialog is 810 wide and 640 high.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        //层高
        layoutParams.height=(int)(screenHeight/3.0);
        //层宽
        layoutParams.width=(int)(screenWidth*0.75);
        dialog.getWindow().setAttributes(layoutParams);
        // Content is set after show(), replacing whatever the AlertDialog built, so the custom
        // layout with its own buttons fills the sized window.
        dialog.getWindow().setContentView(dialogView);
        conner_sure.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Uri uri = Uri.parse("https://coupon.example/download/apk/1/1");
                Intent it = new Intent(Intent.ACTION_VIEW,uri);
                HomeFragment.this.startActivity(it);
                dialog.dismiss();
                HomeFragment.this.getActivity().finish();
                
            }
        });
        conner_cancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                try
                {
                	// forceUpdate is null until a version response sets it; the resulting
                	// exception is caught and the click does nothing. Setting dialogDismissed
                	// stops refreshData from requesting the version again.
                	if(forceUpdate.equals("1"))
                	{
                		HomeFragment.this.getActivity().finish();
                	}else
                	{
                		dialogDismissed=true;
                		dialog.dismiss();		
                	}
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
        
    /**
     * Both tab indicators start at the first of four tabs. The sticky one sits in a list header
     * and the other in the root layout, and every tab click updates both so they stay in step.
     */
    private void setupTabs()
    {
    	stickyTabView.setTabNum(4);
    	stickyTabView.setCurrentNum(0);
    	stickyTabView.setSelectedColor(getResources().getColor(R.color.main_color));

    	topTabView.setTabNum(4);
    	topTabView.setCurrentNum(0);
    	topTabView.setSelectedColor(getResources().getColor(R.color.main_color));
    }
    
/**
 * Looks up the list and the root layout's tab bar. initListView must run before setupTabs, because
 * initListView creates stickyTabView from the header layout.
 */
private void bindViews(View view) {
    	
        stickyHeaderLayout = (LinearLayout) view.findViewById(R.id.linearLayout1);
        pullRefreshList = (PullToRefreshListView)view.findViewById(R.id.listview);
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshList.setOnRefreshListener(refreshListener);
        initListView();
        topTabView = (ScllorTabView) view.findViewById(R.id.ctvscllorTabView);
        robTopTab = (TextView) view.findViewById(R.id.ctvrob);
        preferentialTopTab = (TextView) view.findViewById(R.id.ctvpreferential);
        newOnlineTopTab = (TextView) view.findViewById(R.id.ctvnew_online);
        maternalInfantTopTab = (TextView) view.findViewById(R.id.ctvmaternal_and_infant);
        robTopTab.setOnClickListener(tabClickListener);
        preferentialTopTab.setOnClickListener(tabClickListener);
        newOnlineTopTab.setOnClickListener(tabClickListener);
        maternalInfantTopTab.setOnClickListener(tabClickListener);
        setupTabs();
    }
       
    /**
     * Plays one 200 ms horizontal translate on both tab indicators, from toleftX to toXDelta, and
     * keeps the end position through fillAfter. The end value is stored in scrollOffsetX so the
     * next slide starts from there.
     */
    public void slideTabs(Float toleftX,Float toXDelta)
    {
    	TranslateAnimation mTranslateAnimation;
    	mTranslateAnimation = new TranslateAnimation(toleftX,toXDelta,0,0);  
    	mTranslateAnimation.setDuration(200);
        AnimationSet mAnimationSet = new AnimationSet(false);
        mAnimationSet.setFillAfter(true);
        mAnimationSet.addAnimation(mTranslateAnimation);
        stickyTabView.startAnimation(mAnimationSet);
        topTabView.startAnimation(mAnimationSet);
        scrollOffsetX = toXDelta;
    }

    /**
     * Inflates the two rows placed above the coupons. The first holds the banner gallery, its
     * indicator points, the shop strip and three hot images; the second holds the sticky copy of
     * the tab bar. Both are added as non-selectable headers, so taps on them reach only their own
     * child listeners.
     */
    private void initHeaderView(){    
    	//为ListView加头部（Header）视图
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.home_gallery, null);
        View stickHead = LayoutInflater.from(getActivity()).inflate(R.layout.stick_head, null);
        hotImageOne = (NetworkImageView) headView.findViewById(R.id.imageView_one);
        hotImageTwo = (NetworkImageView) headView.findViewById(R.id.imageView_two);
        hotImageThree = (NetworkImageView) headView.findViewById(R.id.imageView_three);
        RelativeLayout mBannerLayout=(RelativeLayout)headView.findViewById(R.id.banner_framelayout);
        galleryBackground=(ImageView)headView.findViewById(R.id.nonair_gallery_bj);
        bannerGallery=(MyGallery)headView.findViewById(R.id.homehospital_banner);
        //banner轮播点布局
        pagerPointLayout = (LinearLayout)headView.findViewById(R.id.pager_point_linear);
        LayoutUtils.setBannerLayoutSize(getActivity(),mBannerLayout);
        stickyTabView = (ScllorTabView) stickHead.findViewById(R.id.scllorTabView);
        robTab = (TextView) stickHead.findViewById(R.id.rob);
        preferentialTab = (TextView) stickHead.findViewById(R.id.preferential);
        newOnlineTab = (TextView) stickHead.findViewById(R.id.new_online);
        maternalInfantTab = (TextView) stickHead.findViewById(R.id.maternal_and_infant);
        galleryContainer=(LinearLayout)headView.findViewById(R.id.id_gallery);
        categoryScrollView=(HorizontalScrollView)headView.findViewById(R.id.horientalscrollview);
        robTab.setOnClickListener(tabClickListener);
        preferentialTab.setOnClickListener(tabClickListener);
        newOnlineTab.setOnClickListener(tabClickListener);
        maternalInfantTab.setOnClickListener(tabClickListener);
        listView.addHeaderView(headView,null,false);
    	listView.addHeaderView(stickHead,null,false);
    }
    
    /**
     * Creates both footers without adding them; requestCoupons decides which one is attached.
     * footerView's button opens the full coupon list through tabClickListener, and footerTwoView
     * holds the loading animation image.
     */
    private void initFooter(){

    	footerView = LayoutInflater.from(getActivity()).inflate(R.layout.home_footer, null);
    	footerTwoView=LayoutInflater.from(getActivity()).inflate(R.layout.home_footer_two, null);
        footerAnimImage=(ImageView)footerTwoView.findViewById(R.id.footer_anim);
    	footerContainer=(LinearLayout)footerView.findViewById(R.id.footer_view);
    	Button footerButton = (Button) footerView.findViewById(R.id.footer_bt);
    	footerButton.setOnClickListener(tabClickListener);
    }
    /**
     * 首页横向商家图片展示
     */
    public void showShuffling(List<ProtocolShuffering.PageImgs> jpList)
    {
        // Only a refresh empties the strip first. When isRefreshing is false, the new images are
        // appended after the existing ones.
        if(isRefreshing)
        {
          galleryContainer.removeAllViews();
        }
        final ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
        // Builds one image per entry of the shufflingImgs field, or four placeholder images when
        // that field is empty or null.
        if (shufflingImgs != null&& shufflingImgs.size() > 0) {
            for (int i = 0; i < shufflingImgs.size(); i++) {
            	final View view = LayoutInflater.from(getActivity()).inflate(
        				 R.layout.match_league_round_item, galleryContainer,false);
             	 final NetworkImageView imageView = (NetworkImageView) view
        				.findViewById(R.id.imageView);
             	 imageView.setDefaultImageResId(R.drawable.home_sh);
                imageView.setErrorImageResId(R.drawable.home_sh);
                // The view id is replaced with the loop index so the click listener can read back
                // which entry was tapped; with three entries the ids are 0, 1 and 2.
                imageView.setId(i);
                imageView.setTag(i);
                imageView.setImageUrl(imageBaseUrl+shufflingImgs.get(i).getLabelImgPath(), imageLoader);
                imageView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						// Reads the entry at click time, so it uses whatever shufflingImgs holds
						// at that moment. The entry's refValue is sent as the shopId.
						requestShopCoupons("",0,shufflingImgs.get(imageView.getId()).getRefValue());
					}
				});
        		galleryContainer.addView(view);
            }
        } else {
        	// Placeholders get no URL and no click listener, only the default image.
        	for (int i = 0; i <4; i++) {
        		final View view = LayoutInflater.from(getActivity()).inflate(
        				 R.layout.match_league_round_item, galleryContainer,false);
        		final NetworkImageView imageView = (NetworkImageView) view.findViewById(R.id.imageView);
                imageView.setDefaultImageResId(R.drawable.home_sh);
                imageView.setErrorImageResId(R.drawable.home_sh);
                imageView.setId(i);
                imageView.setTag(i);
        		galleryContainer.addView(view);
        	}
        }
    }
    //设置默认热门图片
    public void setDefaultImages()
    {
        try
        {
            // Sets placeholder and error images for the three hot images. Their clicks also go to
            // tabClickListener, where each image's id picks hotImgs entry 0, 1 or 2.
            hotImageOne.setDefaultImageResId(R.drawable.home_jp);
            hotImageOne.setErrorImageResId(R.drawable.home_jp);
            hotImageTwo.setDefaultImageResId(R.drawable.home_default);
            hotImageTwo.setErrorImageResId(R.drawable.home_default);
            hotImageThree.setDefaultImageResId(R.drawable.home_default);
            hotImageThree.setErrorImageResId(R.drawable.home_default);
            hotImageOne.setOnClickListener(tabClickListener);
            hotImageTwo.setOnClickListener(tabClickListener);
            hotImageThree.setOnClickListener(tabClickListener);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Needs at least three entries; a shorter list throws IndexOutOfBoundsException after the
     * earlier images are set. With two entries, images one and two get URLs and the third call
     * throws, which the header response's catch handles.
     */
    public void showHotImages(List<ProtocolShuffering.PageImgs> jpList)
    {
        final ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
        hotImageOne.setImageUrl(imageBaseUrl+jpList.get(0).getLabelImgPath(), imageLoader);
        hotImageTwo.setImageUrl(imageBaseUrl+jpList.get(1).getLabelImgPath(), imageLoader);
        hotImageThree.setImageUrl(imageBaseUrl+jpList.get(2).getLabelImgPath(), imageLoader);
    }
    private void initListView(){
        // The initial last-updated label uses the current time; onPullDownToRefresh replaces it
        // later.
        String labes = new SimpleDateFormat(":yy-MM-dd HH:mm ").format(new Date());
		pullRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(labes);
        listView= pullRefreshList.getRefreshableView();
        initHeaderView();
        initFooter();
        // initHeaderView adds the headers before the adapter is set here. On older Android
        // versions, ListView accepts header views only before setAdapter.
        initAdapter();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: 
			    	// Fires when scrolling stops with the last row visible, and that row is a
			    	// footer once one is attached. The 300 ms delay lets the animation start
			    	// before loadMore, which is skipped once isLastPage is set.
			    	if (listView.getLastVisiblePosition() == (listView
							.getCount() - 1)) { 
						footerAnimImage.setImageResource(R.drawable.footer_anim);
						AnimationDrawable footerAnimate=(AnimationDrawable) footerAnimImage.getDrawable();
						footerAnimate.start();
						
						pullRefreshList.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								if(!isLastPage)
								{
									loadMore();
								}
							}
						}, 300);
					} 
			    	listView.getFirstVisiblePosition();
					break;
				 default:
					break;
				 }
			}
			@Override
	        public void onScroll(AbsListView view, int firstVisibleItem,
	                int visibleItemCount, int totalItemCount) {
				// Shows stickyHeaderLayout once firstVisibleItem is 2 or more, and hides it at 0
				// or 1.
				if(firstVisibleItem>1)
				{
					stickyHeaderLayout.setVisibility(View.VISIBLE);
				}else
				{
					stickyHeaderLayout.setVisibility(View.GONE);
				}
	        }
		});
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                try
                {
                	PageTracker.trackEvent(getActivity(), "recommended_list");
                	// The position is shifted by 3 to index couponPools; a shifted index outside
                	// the list throws, and the empty catch ignores it. After details open, the
                	// list stays disabled until onResume re-enables it, so a second tap cannot
                	// open another screen meanwhile.
                	CouponPool cp = couponPools.get(position-3);
                	Bundle b=new Bundle();
                	b.putString("couponPoolId", cp.getId());
                	startActivity(getActivity(),DetailsFragment.class,b);
                	listView.setEnabled(false);
                }catch(Exception e)
                {
                	
                }
            }
        });
    }
    /**
     * 初始化list适配器
     */
	private void initAdapter(){
		// The coupon adapter is wrapped in ScaleAnimationAdapter, which is given the list view.
		// The list and every notifyDataSetChanged call use this wrapper.
		couponAdapter = new ScaleAnimationAdapter(new HomeCouponAdapter(getActivity(),couponPools));
		couponAdapter.setListView(listView);
		listView.setAdapter(couponAdapter);
    }
	/**
	 * 分类标签、底部按钮及热门图片的点击监听
	 */
    DebouncedClickListener tabClickListener = new DebouncedClickListener() 
    {
        @Override
        public void onDebouncedClick(View v) {
            // The four root-layout tabs and the four header tabs come in pairs that act the same
            // way. Each sets both indicators, highlights the chosen tab in both rows, stores a
            // type code and reloads the first page. The pairs differ only in index and code: rob
            // uses 0 and "3", preferential 1 and "4", new_online 2 and "5", maternal_and_infant 3
            // and "6".
            switch (v.getId()) {
                case R.id.ctvrob:
                	stickyTabView.setCurrentNum(0);
                	topTabView.setCurrentNum(0);
                	couponType = "3";
                	robTopTab.setTextColor(getResources().getColor(R.color.main_color));
                    preferentialTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    newOnlineTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    maternalInfantTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                	robTab.setTextColor(getResources().getColor(R.color.main_color));
                    preferentialTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    newOnlineTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    maternalInfantTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    // isRefreshing makes the coupon response clear couponPools instead of
                    // appending. requestCoupons is called directly here, so unlike refreshData
                    // this path neither checks nor sets isLoading.
                    isRefreshing = true;
                    requestCoupons("", 0, couponType);
                    // Each tab passes screenWidth/4.0f*0, which is 0, so the indicator slides from
                    // its last offset back to x = 0.
                    slideTabs(scrollOffsetX,screenWidth/4.0f*0);
                    // Scrolls so that adapter position 2 sits at the top edge of the list.
                    listView.setSelectionFromTop(2, 0);
                    break;

                case R.id.ctvpreferential:
                	stickyTabView.setCurrentNum(1);
                	topTabView.setCurrentNum(1);
                	couponType = "4";
                    preferentialTopTab.setTextColor(getResources().getColor(R.color.main_color));
                    robTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    newOnlineTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    maternalInfantTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                	preferentialTab.setTextColor(getResources().getColor(R.color.main_color));
                    robTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    newOnlineTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    maternalInfantTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    isRefreshing = true;
                    requestCoupons("", 0, couponType);
	                slideTabs(scrollOffsetX,screenWidth/4.0f*0);
	                listView.setSelectionFromTop(2, 0);
                    break;

                case R.id.ctvnew_online:
                	stickyTabView.setCurrentNum(2);
                	topTabView.setCurrentNum(2);
                	couponType = "5";
                    newOnlineTopTab.setTextColor(getResources().getColor(R.color.main_color));
                    preferentialTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    robTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    maternalInfantTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                	newOnlineTab.setTextColor(getResources().getColor(R.color.main_color));
                    preferentialTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    robTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    maternalInfantTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    isRefreshing = true;
                    requestCoupons("", 0, couponType);
	                slideTabs(scrollOffsetX,screenWidth/4.0f*0);
	                listView.setSelectionFromTop(2, 0);
                    break;

                case R.id.ctvmaternal_and_infant:
                	stickyTabView.setCurrentNum(3);
                	topTabView.setCurrentNum(3);
                	couponType = "6";
                    maternalInfantTopTab.setTextColor(getResources().getColor(R.color.main_color));
                    preferentialTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    newOnlineTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    robTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                	maternalInfantTab.setTextColor(getResources().getColor(R.color.main_color));
                    preferentialTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    newOnlineTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    robTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    isRefreshing = true;
                    requestCoupons("", 0, couponType);
                    slideTabs(scrollOffsetX,screenWidth/4.0f*0);
                    listView.setSelectionFromTop(2, 0);
                    break;

                case R.id.rob:
                	couponType = "3";
                	stickyTabView.setCurrentNum(0);
                	topTabView.setCurrentNum(0);
                	robTab.setTextColor(getResources().getColor(R.color.main_color));
                    preferentialTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    newOnlineTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    maternalInfantTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                	robTopTab.setTextColor(getResources().getColor(R.color.main_color));
                    preferentialTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    newOnlineTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    maternalInfantTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    isRefreshing = true;
                    requestCoupons("", 0, couponType);
                    slideTabs(scrollOffsetX,screenWidth/4.0f*0);
                    listView.setSelectionFromTop(2, 0);
                    break;

                case R.id.preferential:
                	stickyTabView.setCurrentNum(1);
                	topTabView.setCurrentNum(1);
                	couponType = "4";
                	preferentialTab.setTextColor(getResources().getColor(R.color.main_color));
                    robTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    newOnlineTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    maternalInfantTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    preferentialTopTab.setTextColor(getResources().getColor(R.color.main_color));
                    robTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    newOnlineTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    maternalInfantTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    isRefreshing = true;
                    requestCoupons("", 0, couponType);
	                slideTabs(scrollOffsetX,screenWidth/4.0f*0);
	                listView.setSelectionFromTop(2, 0);
                    break;

                case R.id.new_online:
                	stickyTabView.setCurrentNum(2);
                	topTabView.setCurrentNum(2);
                	couponType = "5";
                	newOnlineTab.setTextColor(getResources().getColor(R.color.main_color));
                    preferentialTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    robTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    maternalInfantTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    newOnlineTopTab.setTextColor(getResources().getColor(R.color.main_color));
                    preferentialTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    robTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    maternalInfantTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    isRefreshing = true;
                    requestCoupons("", 0, couponType);
	                slideTabs(scrollOffsetX,screenWidth/4.0f*0);
	                listView.setSelectionFromTop(2, 0);
                    break;

                case R.id.maternal_and_infant:
                	stickyTabView.setCurrentNum(3);
                	topTabView.setCurrentNum(3);
                	couponType = "6";
                	maternalInfantTab.setTextColor(getResources().getColor(R.color.main_color));
                    newOnlineTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    preferentialTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    robTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    maternalInfantTopTab.setTextColor(getResources().getColor(R.color.main_color));
                    preferentialTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    newOnlineTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    robTopTab.setTextColor(getResources().getColor(R.color.home_tab_color));
                    isRefreshing = true;
                    requestCoupons("", 0, couponType);
                    slideTabs(scrollOffsetX,screenWidth/4.0f*0);
                    listView.setSelectionFromTop(2, 0);
                    break;
                    
                // The footer button opens the full coupon list with an empty RefValue.
                case R.id.footer_bt:
                	Bundle b = new Bundle();
                	b.putString("RefValue", "");
                    startActivity(getActivity(), CouponListActivity.class,b);
                	break;
                // Hot image clicks open details for the matching hotImgs entry. Before the header
                // response fills hotImgs, get throws and the catch only prints the error.
                case R.id.imageView_one:
                	try
                	{
                        Bundle b1 = new Bundle();
                        b1.putString("couponPoolId", hotImgs.get(0).getRefValue());
                        startActivity(getActivity(), DetailsFragment.class, b1);
                	}catch(Exception e)
                	{
                		e.printStackTrace();
                	}
                	break;
                case R.id.imageView_two:
                	try
                	{
                		Bundle b2 = new Bundle();
                    	b2.putString("couponPoolId", hotImgs.get(1).getRefValue());
                        startActivity(getActivity(), DetailsFragment.class, b2);
                	}catch(Exception e)
                	{
                		e.printStackTrace();
                	}
                	break;
                case R.id.imageView_three:
                	try
                	{
                		Bundle b3 = new Bundle();
                    	b3.putString("couponPoolId", hotImgs.get(2).getRefValue());
                        startActivity(getActivity(), DetailsFragment.class, b3);
                	}catch(Exception e)
                	{
                		e.printStackTrace();
                	}
                	break;
            }
        }
    };
   
    /**
     * 更新轮播图及指示点
     * @param imageUrl
     */
    private void updateBanner(List<ProtocolShuffering.PageImgs> imageUrl) {
        // A null or empty input leaves the banner, the points and the background unchanged.
        if (imageUrl != null && imageUrl.size() > 0) {
            bannerUrls.clear();
            for(int index = 0; index < imageUrl.size(); index++) {
                bannerUrls.add(imageUrl.get(index).getLabelImgPath());
            }
            bannerAdapter.setImageUrls(bannerUrls);
            bannerAdapter.notifyDataSetChanged();
            // init page indicator
        	pagerPointImages = new ImageView[bannerUrls.size()];
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);  
            ll.setMargins(5, 5, 5, 0);
            pagerPointLayout.removeAllViews();
            for (int i = 0; i < bannerUrls.size(); i++) {            	
            	ImageView imageView = new ImageView(getActivity());
            	imageView.setBackgroundResource(R.drawable.zx_point);
            	pagerPointImages[i] = imageView;
            	pagerPointLayout.addView(imageView,ll);
            }
            // A single banner shows no indicator; INVISIBLE keeps the space the layout takes.
            if(bannerUrls.size() <= 1) {
            	pagerPointLayout.setVisibility(View.INVISIBLE);
            } else {
            	pagerPointLayout.setVisibility(View.VISIBLE);
            }
        	galleryBackground.setVisibility(View.INVISIBLE);
        	// galleryBackground is hidden once real images exist, and the gallery receives the
        	// adapter together with the item count.
        	bannerGallery.setImageAdapter(bannerAdapter,imageUrl.size());
        }
    }

  //初始化banner
    private void initGallery() {
        // Gallery clicks go to this fragment's onItemClick, and each selection updates the
        // indicator.
        bannerAdapter = new GalleryImageAdapter(getActivity());
        bannerGallery.setFocusable(true);
        bannerGallery.setSpacing(0);
        bannerGallery.setUnselectedAlpha(1.0f);
        bannerGallery.setOnItemClickListener(this);
        bannerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				// Gallery positions are folded into the banner count: with 3 banners, position 7
				// gives index 1. If bannerUrls is empty, this modulo divides by zero and throws
				// ArithmeticException.
				currentIndex = (arg2) % bannerUrls.size();
				updateBannerIndicator(currentIndex);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				
			}
        });
    }

    /**
     * Moves the disabled state from the previous point to the new one: moving from 0 to 2 enables
     * point 0 and disables point 2.
     */
    private void updateBannerIndicator(int position) {
    	try
    	{
    		// After updateBanner shrinks the list, the old index may be out of range. With index 4
    		// from 5 banners and then only 3 banners, the old point is skipped and only the new
    		// one is disabled. A null array throws, and the catch handles it.
    		if(currentBannerIndex < pagerPointImages.length)
    			pagerPointImages[currentBannerIndex].setEnabled(true);
    		pagerPointImages[position].setEnabled(false);
	        currentBannerIndex = position;
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * 轮播图点击监听
     *
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same modulo as onItemSelected, but before the try, so an empty bannerUrls
        // throws out of this method.
        position = position % (bannerUrls.size());
        try {   
			PageTracker.trackEvent(getActivity(), "shuffling");
			// The target type chooses the screen. "1" opens details with refValue as couponPoolId,
			// "4" opens the coupon list, "2" and "3" open WebActivity with refValue as home_url,
			// and "5" or any other value does nothing. Index errors go to the silent outer catch.
			String refValueType=bannerImgs.get(position).getTargetType();
			if("1".equals(refValueType))
			{
	    		Bundle b = new Bundle();
				b.putString("couponPoolId", bannerImgs.get(position).getRefValue());
	            startActivity(getActivity(), DetailsFragment.class, b);
			}else if("4".equals(refValueType))
			{    
                startActivity(getActivity(),CouponListActivity.class);
			}else if("2".equals(refValueType) || "3".equals(refValueType))
			{
	           	try
	              {
	                Bundle b=new Bundle();
	                b.putString("home_url",bannerImgs.get(position).getRefValue());
	                startActivity(getActivity(),WebActivity.class,b);
	              }catch(Exception e)
	              {
	                e.printStackTrace();
	              }
			}else if("5".equals(refValueType))
			{
				
			}
		} catch (Exception e) {
		}
    }
    /**
     * 下拉刷新
     */
	private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Replaces the label before refreshData runs. If a load is already in progress,
				// refreshData does nothing, and the spinner stops when that load's
				// onRequestFinished runs.
				String label = new SimpleDateFormat(":今天  HH:mm ").format(new Date());
				pullRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				refreshData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
	};
	/**
	 * 刷新方法，刷新轮播、优惠券列表等首页数据，并检测版本
	 */
	private void refreshData() {
		// isRefreshing makes all three responses replace their data rather than append. The coupon
		// and header requests run concurrently, and whichever listener calls onRequestFinished
		// first clears isLoading; the header request's success path does not call it.
		if (!isLoading) {
			isLoading = true;
			isRefreshing = true;
			//请求stick banner项目等
			requestShuffling("","","shop_homepage");
			//请求底部悬挂的优惠券
			requestCoupons("", 0, couponType);
			//版本检测
			if(!dialogDismissed.equals(true))
			{
				// The version check runs on every refresh until the optional update dialog has
				// been dismissed through its cancel button.
				requestVersion("","1");
			}
		}
	}

	/**
	 * 滑动加载方法，滑动底部，增加data数据
	 */
	private void loadMore() {
		if (!isLoading) {
			// Append mode: isRefreshing false makes the response keep the existing coupons. The
			// start offset is the current count, so with 40 coupons loaded the next request starts
			// at 40.
			isRefreshing = false;
			isLoading = true;
			requestCoupons("", couponPools.size(), couponType);
		}
	}
	/**
	 * 请求优惠券时 
	 * @param userId
	 * @param start
	 * @param type
	 */
	private void requestCoupons(String userId, int start, String type) {
		// Sends userId, start and type as request parameters; start 0 fetches the first page.
		// couponRequest keeps only the newest request, which is the one onDestroyView cancels.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("start", start);
		params.put("type", type);
		couponRequest = new ProtocolRequest<ProtocolCouponPool>(getActivity(), "http://coupon.example/positionManager/indexSort.modi", params,
				ProtocolCouponPool.class, new Listener<ProtocolCouponPool>() {
					@Override
					public void onResponse(ProtocolCouponPool response) {
						if (response != null && response.getResultCode().equals("1")) 
						{
							// Clearing happens only on a successful response, so a failed refresh
							// keeps the old coupons on screen.
							if (isRefreshing) {
								couponPools.clear();
							}
							// The response's image base path is stored in static fields of both
							// adapters, so it applies to every instance of each.
							HomeCouponAdapter.imageBaseUrl =response.getImagePath();
							CouponPoolAdapter.imageBaseUrl =response.getImagePath();
							List<CouponPool> couponList = response.getCouponPoolList();
							if(response.getCouponPoolList().size()>0)
							{
								couponPools.addAll(couponList);
								// A page shorter than 20 counts as the last one. With 12 items,
								// the loading footer is removed, the button footer is added once,
								// and isLastPage blocks further loadMore calls. With 20 items, the
								// loading footer is added once, the button footer is removed, and
								// paging stays open.
								if(response.getCouponPoolList().size()<20)
								{
									Logger.info("info","移除footer_anim_view");
									listView.removeFooterView(footerTwoView);
									if(!isLastPage)
									{
										listView.addFooterView(footerView,null,false);
										isLastPage=true;
										footerTwoAdded=false;
									}
								}else
								{
									Logger.info("info","添加footer_anim_view");
									if(footerTwoAdded==false)
									{
										listView.addFooterView(footerTwoView);
										footerTwoAdded=true;
									}
									listView.removeFooterView(footerView);
									isLastPage=false;
								}
							}else
							{
								// An empty page is handled the same way as a short page.
								listView.removeFooterView(footerTwoView);
								if(!isLastPage)
								{
									listView.addFooterView(footerView,null,false);
									isLastPage=true;
									footerTwoAdded=false;
								}
							}
						}
						// Runs for every response, including a null one or one whose result code
						// is not "1". So the refresh spinner always stops here and isLoading is
						// cleared.
						onRequestFinished(true);
						couponAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Each known error key shows its own toast, and an unknown key shows
						// nothing. onRequestFinished still runs afterwards, so loading can resume.
						String errormsg = ErrorMessages.getErrorMessage(error,getActivity());
						if(errormsg != null) {
							if(errormsg.equals("generic_error")) {
								ToastUtil.show(getActivity(), R.string.network_error);
							}
							if(errormsg.equals("no_internet")) {
								ToastUtil.show(getActivity(), R.string.unnetwork_connection);
							}
							if(errormsg.equals("generic_server_down")) {
								ToastUtil.show(getActivity(), R.string.network_slow);
							}
						}
						onRequestFinished(true);
					}
				});
		requestQueue.add(couponRequest);
	}
	/**
	 * 请求商家优惠券列表
	 *
	 */
    private void requestShopCoupons(String userId, int start, final String shopId)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("start", start);
        params.put("shopId", shopId);
        // Sends the shopId taken from the tapped strip entry. The result opens another screen
        // rather than changing this list.
        shopRequest = new ProtocolRequest<ProtocolCouponPool>(getActivity(), "http://coupon.example/positionManager/indexShop.modi", params,
                ProtocolCouponPool.class, new Listener<ProtocolCouponPool>() {
                    @Override
                    public void onResponse(ProtocolCouponPool response) {
                    	// The server message is shown as a toast for every non-null response,
                    	// whether or not the request succeeded.
                    	if (response != null)
                    		ToastUtil.show(getActivity(), response.getResultMsg());
                        if (response != null && response.getResultCode().equals("1")) 
                        {
                        	shopCoupons.clear();
                        	HomeCouponAdapter.imageBaseUrl =response.getImagePath();
                        	List<CouponPool> couponList = response.getCouponPoolList();
                        	// Type "1" opens one coupon's details directly. Otherwise a non-empty
                        	// list is copied into shopCoupons and passed with the shopId to the
                        	// merchant list screen, and an empty list opens nothing.
                        	if(response.getType().equals("1"))
                        	{
                        		Bundle b = new Bundle();
                        		b.putString("couponPoolId", response.getCouponPoolId());
                        		startActivity(getActivity(), DetailsFragment.class, b);
                        	}else if(response.getCouponPoolList().size()>0)
                        	{
                        		try
                        		{
                        		shopCoupons.addAll(couponList);
                        		Bundle b=new Bundle();
                        		b.putSerializable("list", shopCoupons);
                        		b.putString("RefValue", shopId);
                        		startActivity(getActivity(),MerchatsCouponListActivity.class,b);
                        		}catch(Exception e)
                        		{
                        			e.printStackTrace();
                        		}
                        	}
                        }
                        onRequestFinished(true);
                        couponAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errormsg = ErrorMessages.getErrorMessage(error,getActivity());
                        if(errormsg != null){
                            if(errormsg.equals("generic_error")) {
                                ToastUtil.show(getActivity(), R.string.network_error);
                            }
                            if(errormsg.equals("no_internet")) {
                                ToastUtil.show(getActivity(), R.string.unnetwork_connection);
                            }
                            if(errormsg.equals("generic_server_down")) {
                                ToastUtil.show(getActivity(), R.string.network_slow);
                            }
                        }
                        onRequestFinished(true);
                    }
                });
        requestQueue.add(shopRequest);
    }
    /**
     * 请求首页标头布局
     * @param userId
     * @param cityId
     * @param pageId
     */
	private void requestShuffling(String userId, String cityId,String pageId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("cityId", cityId);
		params.put("pageId", pageId);
		shufflingRequest = new ProtocolRequest<ProtocolShuffering>(getActivity(), "http://coupon.example/positionManager/index.modi", params,
				ProtocolShuffering.class, new Listener<ProtocolShuffering>() {
					@Override
					public void onResponse(ProtocolShuffering response) {
						// The message is toasted before the null check, so a null response throws
						// there and the catch swallows it. On success the three lists are cleared
						// only during a refresh, then the banner, strip and hot images are redrawn
						// from them.
						try
						{
							ToastUtil.show(getActivity(), response.getResultMsg());
							if (response != null && response.getResultCode().equals("1")) 
							{
								dataLoaded=true;
								if (isRefreshing) 
								{
									bannerImgs.clear();
									shufflingImgs.clear();
									hotImgs.clear();
								}
								// The image path goes into GalleryImageAdapter's static field and
								// into imageBaseUrl, which showShuffling and showHotImages put in
								// front of each image path.
								GalleryImageAdapter.imageBaseUrl=response.getImagePath();
								imageBaseUrl=response.getImagePath();
								List<ProtocolShuffering.PageImgs> banList=response.getPageImgs();
								bannerImgs.addAll(banList);
								shufflingImgs.addAll(response.getResultListshtj());
								hotImgs.addAll(response.getResultListjptj());
								// showHotImages throws when there are fewer than three hot
								// entries. Because it runs last, the banner and the strip are
								// already updated when it fails.
								updateBanner(bannerImgs);
								showShuffling(shufflingImgs);
		                        showHotImages(hotImgs);
							}
							couponAdapter.notifyDataSetChanged();
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error,getActivity());
						if(errormsg != null) {
							if(errormsg.equals("generic_error")) {
								ToastUtil.show(getActivity(), R.string.network_error);
							}
							if(errormsg.equals("no_internet")) {
								ToastUtil.show(getActivity(), R.string.unnetwork_connection);
							}
							if(errormsg.equals("generic_server_down")) {
								ToastUtil.show(getActivity(), R.string.network_slow);
							}
						}
						onRequestFinished(true);
					}
				});
		requestQueue.add(shufflingRequest);
	}
	/**
	 * 版本检测
	 * @param userId
	 * @param type
	 */
    private void requestVersion(String userId,String type) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("type",type);
        versionRequest = new ProtocolRequest<ProtocolVersionMsg>(getActivity(), "https://coupon.example/index/isForce.modi", params,
                ProtocolVersionMsg.class, new Listener<ProtocolVersionMsg>() {
                    @Override
                    public void onResponse(ProtocolVersionMsg response) {
                        if (response != null && response.getResultCode().equals("1")) 
                        {
                            // Stores the server version and flags. The dialog appears only when
                            // compareVersions reports the installed version name as lower:
                            // installed "1.2.9" against server "1.2.10" gives a negative result
                            // and shows it.
                            versionName=response.getVersion();
                            forceUpdate=response.getIsForce();
                            versionRemark=response.getRemark();
                            //版本检查
    	                	if(compareVersions(ActivityUtils.getVersionName(getActivity()), versionName)<0)
	                    	{
	                    		showVersionDialog();
	                    	}
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errormsg = ErrorMessages.getErrorMessage(error,getActivity());
                        if(errormsg != null) {
                            if(errormsg.equals("generic_error")) {
                                ToastUtil.show(getActivity(), R.string.network_error);
                            }
                            if(errormsg.equals("no_internet")) {
                                ToastUtil.show(getActivity(), R.string.unnetwork_connection);
                            }
                            if(errormsg.equals("generic_server_down")) {
                                ToastUtil.show(getActivity(), R.string.network_slow);
                            }
                        }
                        onRequestFinished(true);
                    }
                });
        requestQueue.add(versionRequest);
    }
	/**
	 * 请求完成表现
	 * @param success
	 */
	private void onRequestFinished(boolean success) {
		// Stops the pull-to-refresh spinner and resets the mode to pull-from-start, then clears
		// isLoading so refreshData and loadMore can run again.
		if(pullRefreshList != null) {
			pullRefreshList.onRefreshComplete();
			pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		isLoading = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			PageTracker.onPageStart("HomeFragment");
			// Re-enables the list that a coupon click disabled, and resumes the banner auto-scroll
			// that onPause stopped.
			if(listView!= null)
				listView.setEnabled(true);
			if(bannerGallery!= null)
				bannerGallery.startAutoScroll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPageEnd("HomeFragment");
		if(bannerGallery!= null)
			bannerGallery.stopAutoScroll();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the coupon and header requests are cancelled along with the view. The version and
		// shop requests and the queue itself remain until onDestroy.
		if(couponRequest != null)
			couponRequest.cancel();
		if(shufflingRequest != null)
			shufflingRequest.cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Final teardown: cancels bannerTimer and the version and shop requests, then stops the
		// queue so that requests still waiting in it are not dispatched.
		bannerTimer.cancel();
		if(versionRequest != null)
			versionRequest.cancel();
		if(shopRequest != null)
			shopRequest.cancel();
		if(requestQueue != null)
			requestQueue.stop();
	}

	/**
	 * Compares dot-separated version strings part by part, treating missing parts as "0". "1.2"
	 * equals "1.2.0", and "1.10" is greater than "1.9" because parts compare as longs. A null
	 * argument throws NullPointerException at split.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				// Numeric comparison needs both parts to parse. If either fails, both are compared
				// as text, so "2b" against "2a" gives a positive result by string order.
				c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0)
				return c;
		}
		return 0;
	}
}
