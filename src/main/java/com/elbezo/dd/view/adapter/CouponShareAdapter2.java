/*
 * Binds a list of users who shared coupons, one row per entry, showing the sharer's avatar,
 * nickname and job, a follow button, and either one coupon in detail or logos of two coupons.
 * getView fills a recycled row through a ViewHolder, reads the entry's coupon pool, and tags each
 * clickable area with the row position before routing its clicks through onClick to the
 * ItemClickListener. The follow button is wired by setConcernState, which may open a confirm
 * dialog and then calls requestAddFocus. The network reply rewrites the entry's status in
 * couponList and rebinds the list, so that shared list is the state every step reads.
 */
package com.elbezo.dd.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.TimeUtils;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolConcern;
import com.elbezo.dd.http.protocols.ProtocolshareCouponByNicknameDto;
import com.elbezo.dd.http.protocols.ProtocolshareCouponByNicknameDto.User;
import com.elbezo.dd.view.BaseActivity;
import com.elbezo.dd.view.BaseFragmentActivity;
import com.elbezo.dd.view.components.CircleImageView;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ImageCacheProvider;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享优惠券列表item适配器
 */
public class CouponShareAdapter2 extends BaseAdapter implements View.OnClickListener{
    /**
     * Backing rows; the constructor replaces this default with the caller's list itself, so status
     * changes made in the follow reply land in the caller's list too.
     */
    List<ProtocolshareCouponByNicknameDto> couponList = new ArrayList<ProtocolshareCouponByNicknameDto>();
    private Context context;
    private DDApplication app;
    private RequestQueue requestQueue;
    /**
     * Prepended to every relative avatar and logo path; it is static, so one value is shared by
     * all instances and has to be set before rows are bound.
     */
    public static String imageUrlPrefix;
    /**
     * Width and height used only to size the unfollow confirm dialog.
     */
    private int width,height;
    /**
     * Receives every click on a tagged row area; the clicked view's tag holds the row position.
     */
    private ShareCouponAdapter2.ItemClickListener callback;
    private String defaultValue = "0";
    /** 构造函数 **/
    public CouponShareAdapter2(Context context, List<ProtocolshareCouponByNicknameDto> couponList1,int width,int height,ShareCouponAdapter2.ItemClickListener callback2) {
        this.context = context;
        this.couponList = couponList1;
        // The context must be an Activity, since the application object is read from it; any other
        // context fails here with a ClassCastException.
        Activity activity = (Activity) this.context;
        this.app = (DDApplication) activity.getApplication();
        // One request queue serves both image loading and the follow request.
        this.requestQueue = RequestManager.getInstance(context).getRequestQueue();
        this.width=width;
        this.height=height;
        this.callback = callback2;
    }

    public int getCount() {
        return this.couponList.size();
    }

    public Object getItem(int position) {
        return this.couponList.get(position);
    }

    public long getItemId(int position) {
        // Row ids are just positions, so they do not stay with an entry when the list changes.
        return position;
    }
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Child views are inflated and looked up only when no recycled row is given; the holder
        // stored as the tag lets reused rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.people_search_list_item, null);
            viewHolder = new ViewHolder();
            /** 得到某控件 **/
            viewHolder.headPortrait = (CircleImageView) convertView.findViewById(R.id.user_headportrait);
            viewHolder.username = (TextView) convertView.findViewById(R.id.username);
            viewHolder.couponTitle = (TextView) convertView.findViewById(R.id.coupon_title);
            viewHolder.couponDescribe = (TextView) convertView.findViewById(R.id.coupon_describe);
            viewHolder.concern=(TextView) convertView.findViewById(R.id.concern);
            viewHolder.shareTime=(TextView) convertView.findViewById(R.id.share_time);
            viewHolder.shareTime1=(TextView) convertView.findViewById(R.id.share_time1);
            viewHolder.shareLogo=(NetworkImageView) convertView.findViewById(R.id.share_logo);
            viewHolder.couponItem=(LinearLayout) convertView.findViewById(R.id.coupon_item);
            viewHolder.couponOne=(LinearLayout) convertView.findViewById(R.id.coupon_one);
            viewHolder.headLayout=(RelativeLayout) convertView.findViewById(R.id.headlayout);
            viewHolder.shareCoupon1=(LinearLayout) convertView.findViewById(R.id.share_coupon1);
            viewHolder.shareContent=(LinearLayout) convertView.findViewById(R.id.share_content);
            viewHolder.shareLogo1=(NetworkImageView) convertView.findViewById(R.id.share_logo1);
            viewHolder.job=(TextView) convertView.findViewById(R.id.job);
            convertView.setTag(viewHolder); // 给View设置一个Tag，便于复用
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //显示数据
        try{
            ProtocolshareCouponByNicknameDto coupons = this.couponList.get(position);
            String status=coupons.getStatus();
            // Runs first, so the follow button reflects the current status even if a later step
            // throws.
            this.setConcernState(viewHolder.concern, status, position);
            ImageLoader imageLoader = new ImageLoader(this.requestQueue, ImageCacheProvider.getImageCache());
            viewHolder.username.setText(coupons.getUser().getNickName());
            viewHolder.job.setText(coupons.getJobName());
            //设置头像
            viewHolder.headPortrait.setDefaultImageResId(R.drawable.head_portrait72);
            viewHolder.headPortrait.setErrorImageResId(R.drawable.head_portrait72);
            if(StringUtils.isNotEmpty(coupons.getUser().getHeadIcon())){
                viewHolder.headPortrait.setImageUrl(imageUrlPrefix+coupons.getUser().getHeadIcon(), imageLoader);
            }else{
                // A null URL makes the view show its default image, which also clears an avatar
                // left over from the recycled row.
                viewHolder.headPortrait.setImageUrl(null, imageLoader);
            }
            // The first pooled coupon's share time, parsed as a long, drives the row's time-ago
            // text.
            viewHolder.shareTime.setText(TimeUtils.formatTimeAgo(Long.parseLong(coupons.getCouponPool().get(0).getShareTime())));
            //设置优惠券logo
            viewHolder.shareLogo.setDefaultImageResId(R.drawable.coupon_default);
            viewHolder.shareLogo.setErrorImageResId(R.drawable.coupon_default);
            if(StringUtils.isNotEmpty(coupons.getCouponPool().get(0).getLogoSmall())){
                viewHolder.shareLogo.setImageUrl(imageUrlPrefix+coupons.getCouponPool().get(0).getLogoSmall(), imageLoader);
            }else{
                viewHolder.shareLogo.setImageUrl(null, imageLoader);
            }
            // Tagging with the position lets the callback tell which row's area was clicked.
            viewHolder.headLayout.setOnClickListener(this);
            viewHolder.headLayout.setTag(position);
            // Any pool size other than one shows the two-coupon layout: with three coupons, logos
            // and times come from indexes 0 and 1 and the third is not shown; an empty pool has
            // already thrown at get(0) above.
            if(coupons.getCouponPool().size()!=1){
                viewHolder.shareCoupon1.setVisibility(View.VISIBLE);
                viewHolder.shareContent.setVisibility(View.GONE);
                viewHolder.shareTime1.setText(TimeUtils.formatTimeAgo(Long.parseLong(coupons.getCouponPool().get(1).getShareTime())));
                viewHolder.shareLogo1.setDefaultImageResId(R.drawable.coupon_default);
                viewHolder.shareLogo1.setErrorImageResId(R.drawable.coupon_default);
                if(StringUtils.isNotEmpty(coupons.getCouponPool().get(1).getLogoSmall())){
                    viewHolder.shareLogo1.setImageUrl(imageUrlPrefix+coupons.getCouponPool().get(1).getLogoSmall(), imageLoader);
                }else{
                    viewHolder.shareLogo1.setImageUrl(null, imageLoader);
                }
                // Both coupon tiles forward to the same callback with the same position, so the
                // receiver has to tell them apart by the clicked view.
                viewHolder.couponOne.setOnClickListener(this);
                viewHolder.couponOne.setTag(position);
                viewHolder.shareCoupon1.setOnClickListener(this);
                viewHolder.shareCoupon1.setTag(position);
            }else{
                // Exactly one coupon: its name and sale label are shown instead of a second tile.
                viewHolder.shareContent.setVisibility(View.VISIBLE);
                viewHolder.shareCoupon1.setVisibility(View.GONE);
                System.out.println(coupons.getCouponPool().get(0).getName()+"fdsjkgh");
                viewHolder.couponTitle.setText(coupons.getCouponPool().get(0).getName());
                viewHolder.couponDescribe.setText(coupons.getCouponPool().get(0).getSaleLable());
                viewHolder.couponItem.setOnClickListener(this);
                viewHolder.couponItem.setTag(position);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }
    /** 存放控件 **/
    private final class ViewHolder {
        /** 存放控件 */
        private TextView username;
        private TextView couponTitle;
        private TextView couponDescribe;
        private TextView concern;
        private TextView shareTime;
        private TextView shareTime1;
        private NetworkImageView shareLogo;
        private NetworkImageView shareLogo1;
        private CircleImageView headPortrait;
        private LinearLayout couponItem;
        private RelativeLayout headLayout;
        private LinearLayout shareCoupon1;
        private LinearLayout shareContent;
        private LinearLayout couponOne;
        private TextView job;
    }
    /**
     * 关注按钮
     *
     * @param concern
     *            关注按钮
     * @param status
     *            状态
     * @param position
     *            位置
     */
    private void setConcernState(final TextView concern, final String status,final int position) {
        // Statuses 1 and 3 count as already followed, giving a grey, disabled button with the
        // cancel text; any other value, null or empty included, gives the red follow button.
        if (!StringUtils.isEmpty(status) && (status.equals("1") || status.equals("3"))) {
            concern.setBackgroundResource(R.drawable.circle_ash_button);
            concern.setTextColor(context.getResources().getColorStateList(R.color.circle_red_button));
            concern.setText(context.getResources().getString(R.string.user_cancel_concern));
            concern.setEnabled(false);
        } else {
            concern.setBackgroundResource(R.drawable.circle_red_button);
            concern.setTextColor(context.getResources().getColorStateList(R.color.white));
            concern.setText(context.getResources().getString(R.string.user_concern));
            concern.setEnabled(true);
        }

        // A new listener on each bind replaces the previous one, so a recycled button acts on the
        // position and status captured here, not on those of its former row.
        concern.setOnClickListener(new DebouncedClickListener() {
            private BaseFragmentActivity activity;
            private Dialog dialog;
            private User user;

            @Override
            public void onDebouncedClick(View v) {
                // The user is read from the list at click time, while status stays the value
                // captured at bind time.
                user = couponList.get(position).getUser();
                activity = (BaseFragmentActivity) context;
                try {
                    if (user != null) {
                        System.out.println(status + "fdnjghi");
                        // Followed users get a confirm dialog before the request; others are sent
                        // straight away behind a loading indicator.
                        if (status.equals("1") || status.equals("3")) {
                            // 取消关注
                            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_conner, null);
                            TextView conner_sure = (TextView) layout.findViewById(R.id.conner_sure);
                            TextView dialog_msg = (TextView) layout.findViewById(R.id.dialog_msg);
                            TextView conner_cancel = (TextView) layout.findViewById(R.id.conner_cancel);
                            // The window is sized after show() and its content swapped for the
                            // inflated layout; a height of 1920 gives 1920 / 3.8 = 505 and a width
                            // of 1080 gives 810.
                            dialog = new AlertDialog.Builder(context).create();
                            dialog.setCanceledOnTouchOutside(true);
                            dialog_msg.setText("确定取消“" + user.getNickName() + "”" + "的关注吗?");
                            dialog.show();
                            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                            params.height = (int) (height / 3.8);
                            params.width = (int) (width * 0.75);
                            dialog.getWindow().setAttributes(params);
                            dialog.getWindow().setContentView(layout);
                            conner_sure.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    activity.showLoading();
                                    // Unfollowing sends the same request as following; the reply's
                                    // flag decides the new status.
                                    requestAddFocus(concern, position,
                                            app.getUid(), user.getId());
                                }
                            });
                            conner_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancel closes the dialog without sending any request.
                                    activity.dismissLoadingDialog();
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            activity.showLoading();
                            requestAddFocus(concern, position,
                                    app.getUid(), user.getId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 调用关注接口
     *
     * @param concern
     *            关注按钮
     * @param position
     *            位置
     * @param userId
     *            用户id
     * @param focusUserId
     *            被关注用户id
     */
    private void requestAddFocus(final TextView concern, final int position,String userId, String focusUserId) {
        // The current user's id and the target user's id are the only parameters.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("focusUserId", focusUserId);
        ProtocolRequest<ProtocolConcern> http = new ProtocolRequest<ProtocolConcern>(this.context, "http://api.coupons.example/focus/addFocus.modi", params,
                ProtocolConcern.class, new Response.Listener<ProtocolConcern>() {
            @Override
            public void onResponse(ProtocolConcern response) {
                this.handleConcernResponse(response);
            }

            public void handleConcernResponse(ProtocolConcern response) {
                BaseFragmentActivity activity = (BaseFragmentActivity) context;
                activity.dismissLoadingDialog();
                // The loading indicator is closed and the result message shown before the codes
                // are checked, so a failure reply still ends the wait.
                if (response != null) {
                    ToastUtil.show(context, response.getResultMsg());
                    // Result code 1 means success; then flag 1 stores status 1 and any other flag
                    // stores 0, and rebinding the list makes setConcernState redraw the button
                    // from that status.
                    if (response.getResultCode().equals("1")) {
                        if (response.getResultFlag().equals("1")) {
                            couponList.get(position).setStatus("1");
                        } else {
                            couponList.get(position).setStatus("0");
                            // 通知数据发生改变
                            notifyDataSetChanged();
                        }
                        // 通知数据发生改变
                        notifyDataSetChanged();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only hides the loading indicator; the entry's status and the
                // button stay as they were.
                BaseActivity activity = (BaseActivity) context;
                activity.dismissLoading();
            }
        });
        // The request runs asynchronously; the listeners above are invoked later with the reply.
        requestQueue.add(http);
    }
    @Override
    public void onClick(View v) {
        // Every tagged area in every row ends up here and is passed on unchanged.
        callback.click(v);
    }
}
