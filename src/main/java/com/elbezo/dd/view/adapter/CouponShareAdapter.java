/*
 * Binds a list of shared coupons to list rows. Each row shows the sharer's avatar, name, job and
 * share time, the coupon's logo, sale icon, title and label, an optional comment, and a badge for
 * finished coupons. getView fills a new or recycled row through its ShareViewHolder. It then hands
 * the two comment views to bindComment, which posts a runnable that measures the full comment
 * after layout and shows either the short or the expanded form. The expanded state is kept on each
 * CouponFatherDtoList through isShowType/setShowType, so it survives row recycling and is restored
 * on every bind. Taps on a row's head area go to the ItemClickListener given to the constructor.
 */
package com.elbezo.dd.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.TimeUtils;
import com.elbezo.dd.http.protocols.ProtocolShareCouponDtoList.CouponFatherDtoList;
import com.elbezo.dd.view.BaseFragmentActivity;
import com.elbezo.dd.view.adapter.ShareCouponAdapter2.ItemClickListener;
import com.elbezo.dd.view.components.CircleImageView;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.ArrayList;
import java.util.List;

public class CouponShareAdapter extends BaseAdapter implements OnClickListener {

    /**
     * Prefix joined to each coupon's relative avatar, logo and sale-icon paths to form the image
     * URLs; being static, every instance uses the same value.
     */
    public static String imageHost;

    private RequestQueue requestQueue;

    /**
     * The constructor replaces this with the caller's list itself, not a copy, so changes the
     * caller makes show after notifyDataSetChanged.
     */
    private List<CouponFatherDtoList> coupons = new ArrayList<CouponFatherDtoList>();

    private int selectedIndex=0;

    private String selectedId="0";

    private Context context;

    /**
     * Receives the tapped head-area view, whose tag holds that row's position.
     */
    private ItemClickListener itemClickCallback;

    /**
     * The context must be a BaseFragmentActivity: getView casts it first, and a failed cast skips
     * all content binding for the row.
     */
    public CouponShareAdapter(Context context, List<CouponFatherDtoList> shareCouponList, ItemClickListener itemClickListener) {
        super();
        this.context = context;
        this.coupons = shareCouponList;
        this.requestQueue = RequestManager.getInstance(context).getRequestQueue();
        this.itemClickCallback=itemClickListener;
    }


    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShareViewHolder vh = null;
        // Views are looked up only when a row is first inflated; a recycled row reuses the holder
        // from its tag, so every value below must be set on each bind to overwrite the previous
        // item's content.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.share_list_item, null);
            vh = new ShareViewHolder();
            vh.featureContent = (LinearLayout) convertView.findViewById(R.id.feature_content);
            vh.headLayout = (LinearLayout) convertView.findViewById(R.id.head_layout);
            vh.headPortrait = (CircleImageView) convertView.findViewById(R.id.user_headportrait);
            vh.username = (TextView) convertView.findViewById(R.id.username);
            vh.shareTime = (TextView) convertView.findViewById(R.id.share_time);
            vh.shareLogo = (NetworkImageView) convertView.findViewById(R.id.share_logo);
            vh.couponState = (ImageView) convertView.findViewById(R.id.coupon_state);
            vh.viewTransparency = (ImageView) convertView.findViewById(R.id.view_transparency);
            vh.couponTitle = (TextView) convertView.findViewById(R.id.coupon_title);
            vh.couponType = (NetworkImageView) convertView.findViewById(R.id.coupon_type);
            vh.couponDescribe = (TextView) convertView.findViewById(R.id.coupon_describe);;
            vh.job = (TextView)convertView.findViewById(R.id.job);
            vh.shareComment=(TextView) convertView.findViewById(R.id.share_comment);
            vh.shareCommentMore=(TextView)convertView.findViewById(R.id.share_comment_more);
            vh.openComment=(TextView) convertView.findViewById(R.id.open_comment);

            convertView.setTag(vh);
        } else vh = (ShareViewHolder) convertView.getTag();

        // Any exception, such as a non-numeric created time, stops the binding for this row at
        // that point; the row is still returned, and views not yet set keep what they showed
        // before.
        try {
            final BaseFragmentActivity mActivity=(BaseFragmentActivity)context;
            CouponFatherDtoList couponList=(CouponFatherDtoList) coupons.get(position);
            // A new ImageLoader is made per bind, but all of them share the one image cache from
            // ImageCacheProvider.
            ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());


            vh.username.setText(couponList.getNickName());
            // getCreated must hold a decimal long for TimeUtils to turn into relative time text; a
            // null or non-numeric value throws here and jumps to the catch.
            vh.shareTime.setText(TimeUtils.formatTimeAgo(Long.parseLong(couponList.getCreated())));
            vh.job.setText(couponList.getJob());
            vh.headPortrait.setDefaultImageResId(R.drawable.head_portrait72);
            vh.headPortrait.setErrorImageResId(R.drawable.head_portrait72);
            // A null URL makes NetworkImageView drop any image left from a recycled row and show
            // the default drawable set just above.
            if (StringUtils.isNotEmpty(couponList.getHeadIcon())) {
                vh.headPortrait.setImageUrl(imageHost + couponList.getHeadIcon(), imageLoader);
            } else {
                vh.headPortrait.setImageUrl(null, imageLoader);
            }
            vh.shareLogo.setDefaultImageResId(R.drawable.coupon_default);
            vh.shareLogo.setErrorImageResId(R.drawable.coupon_default);
            if (StringUtils.isNotEmpty(couponList.getLogoSmall())) {
                vh.shareLogo.setImageUrl(imageHost + couponList.getLogoSmall(), imageLoader);
            } else {
                vh.shareLogo.setImageUrl(null, imageLoader);
            }
            // The sale icon has no default or error drawable set, so with no path it is simply
            // cleared.
            if(StringUtils.isNotEmpty(couponList.getSaleIcon())){
            	 vh.couponType.setImageUrl(imageHost + couponList.getSaleIcon(), imageLoader);
            }else{
            	 vh.couponType.setImageUrl(null, imageLoader);
            }
            vh.couponTitle.setText(couponList.getName());
            vh.couponDescribe.setText(couponList.getSaleLable());
            
			// Only null hides the tips block; an empty string still shows it.
			if (couponList.getTips() != null) {
				vh.featureContent.setVisibility(View.VISIBLE);
			} else {
				vh.featureContent.setVisibility(View.GONE);
			}
            // Both views get the same text: shareComment is shown in the collapsed form, and
            // shareCommentMore in the expanded form, where bindComment also measures it.
            vh.shareComment.setText(couponList.getTips());
            vh.shareCommentMore.setText(couponList.getTips());
            
            // With maxLine 2, a comment that lays out in three or more lines gets the open/close
            // toggle; one or two lines do not.
            bindComment(position, vh.shareComment, vh.shareCommentMore, vh.openComment, 2);
            
            // Status "3", "4" and "5" dim the row and show a badge. Any other status, or none,
            // clears both.
            String couponStatus=couponList.getCouponStatus();
            if (!StringUtils.isEmpty(couponStatus)) {
                if (couponStatus.equals("3")) {//已经失效
                    vh.viewTransparency.setVisibility(View.VISIBLE);
                    vh.couponState.setBackgroundResource(R.drawable.expired_icon);
                } else if (couponStatus.equals("4")) {//抢购已经结束
                    vh.viewTransparency.setVisibility(View.VISIBLE);
                    vh.couponState.setBackgroundResource(R.drawable.grab_end_icon);
                } else if (couponStatus.equals("5")) {//已经卖完
                    vh.viewTransparency.setVisibility(View.VISIBLE);
                    vh.couponState.setBackgroundResource(R.drawable.sold_out_coupon);

                } else {
                    vh.viewTransparency.setVisibility(View.GONE);
                    vh.couponState.setBackgroundResource(0);
                }
            } else {
                vh.viewTransparency.setVisibility(View.GONE);
                vh.couponState.setBackgroundResource(0);
            }
			// The position tag is refreshed on every bind because the head layout is recycled with
			// its row; the adapter itself handles the click.
			vh.headLayout.setOnClickListener(this);
			vh.headLayout.setTag(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;

    }
    /**
     * The item is fetched by position when the runnable runs, not when it is posted, and its
     * stored isShowType state is applied in both branches, whether or not the toggle is shown.
     */
    private void bindComment(final int position, final TextView shareComment ,final TextView mShareCommentMore,final TextView openComment, final int maxLine) {
    	  // the line count is only known once the text has been laid out
    	  mShareCommentMore.post(new Runnable() {
	    	 @Override  
	         public void run() {  
	        	try{
	    			int lineHeight=mShareCommentMore.getLineCount();
	    			final CouponFatherDtoList couponList = coupons.get(position);
		    		// Example: with maxLine 2, a comment laid out in 4 lines shows the toggle,
		    		// while a 2-line comment hides it.
		    		if( lineHeight > maxLine) {	
		    			// The click switches the views first and then flips the item's showType,
		    			// so the next bind of this item restores the same form.
		    			openComment.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if( couponList.isShowType()){
									collapseComment(shareComment,mShareCommentMore,openComment);
									couponList.setShowType(false);
	    						}else{
	    							expandComment(shareComment,mShareCommentMore,openComment);
	    							couponList.setShowType(true);
	    						}	
								
							}
						});
		    			
	    				openComment.setVisibility(View.VISIBLE);
	    				if( couponList.isShowType()){
							expandComment(shareComment,mShareCommentMore,openComment);
						}else{
							collapseComment(shareComment,mShareCommentMore,openComment);
						}
	    				
		    		} else {
		    			
		    			// Even without the toggle, the stored state is applied, so a row recycled
		    			// in expanded form is reset to match this item.
		    			openComment.setVisibility(View.GONE);
		    			if( couponList.isShowType()){
							expandComment(shareComment,mShareCommentMore,openComment);
						}else{
							collapseComment(shareComment,mShareCommentMore,openComment);
						}
		    			   
					}  
	            } catch (Exception e) {
	            	 e.printStackTrace();
				}
	              
	         }  
	     });  
    }
    /**
     * Hides the short view, lets the full view wrap its whole text, and sets the toggle to the
     * close string.
     */
    private void expandComment(TextView shareComment,TextView mShareCommentMore,TextView openComment){
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(  
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
    	shareComment.setVisibility(View.GONE);
    	mShareCommentMore.setLayoutParams(params);
    	mShareCommentMore.setVisibility(View.VISIBLE);
		openComment.setText(context.getResources().getString(R.string.share_comment_close));
    }
    /**
     * Shows the short view and shrinks the full view to 2 pixels; INVISIBLE rather than GONE keeps
     * it in the layout pass, so its text is still laid out at full width for the next line count.
     */
    private void collapseComment(TextView shareComment,TextView mShareCommentMore,TextView openComment){
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(  
				ViewGroup.LayoutParams.MATCH_PARENT, 2);  
    	shareComment.setVisibility(View.VISIBLE);
    	mShareCommentMore.setLayoutParams(params);
    	mShareCommentMore.setVisibility(View.INVISIBLE);
		openComment.setText(context.getResources().getString(R.string.share_comment_open));
    }

  //item点击事件回调处理：
  	@Override
  	public void onClick(View v) {
  		// Called for every head-area tap, because getView sets the adapter as the listener on each
  		// row's head layout.
  		itemClickCallback.click(v);
  	}
    /**
     * Holds one row's views, found once at inflation and reused each time that row is rebound.
     */
    private  final class ShareViewHolder {
        private LinearLayout featureContent, headLayout;

        private CircleImageView headPortrait;

        private TextView username, shareTime, couponTitle, couponDescribe, job;

        private NetworkImageView shareLogo,couponType;

        private ImageView couponState,viewTransparency;
        
        private TextView shareComment,shareCommentMore;
        private TextView openComment;
    }
}
