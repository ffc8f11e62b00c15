/*
 * Shows rows of shared coupons grouped by the user who shared them. Each row has the user's
 * avatar, name and job, a follow button, and either one coupon's title and sale label or a compact
 * pair of coupon logos with share times. getView binds each row through a recycled holder and
 * hands the follow button to bindConcernButton. It also tags the avatar and coupon areas with the
 * row position, and their clicks pass through this adapter's onClick to the ItemClickListener
 * given to the constructor. A follow click either confirms an unfollow in a dialog sized from the
 * constructor's width and height or calls addFocus directly; addFocus updates the item's status
 * and refreshes the list so the button is restyled.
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

public class ShareCouponAdapter2 extends BaseAdapter implements View.OnClickListener {
	List<ProtocolshareCouponByNicknameDto> shareList = new ArrayList<ProtocolshareCouponByNicknameDto>();// 分享信息
	private Context context;
	// 网络请求队列
	private RequestQueue requestQueue;
	/**
	 * Static, so every instance puts the same prefix in front of avatar and logo paths.
	 */
	public static String imageBaseUrl;
	private String focusStatus = "0";
	private DDApplication app;// 全局变量
	/**
	 * Receives every click this adapter registers. The clicked view's tag holds the row position.
	 */
	private ItemClickListener callback;
	/**
	 * Used only to size the unfollow confirmation dialog.
	 */
	private int width, height; // 宽度,高度
	/**
	 * Overwritten on every getView call, so it refers to the row bound most recently and not to
	 * any particular visible row.
	 */
	private ProtocolshareCouponByNicknameDto currentItem;
	
	public interface ItemClickListener {
        /**
         * 点击item时的回调
         * @param v
         */
		void click(View v);
    }

	/**
	 * 初始化
	 * 
	 * @param c
	 *            上下文对象
	 * @param couponList1
	 *            分享列表
	 */
	public ShareCouponAdapter2(Context c, List<ProtocolshareCouponByNicknameDto> couponList1, int width, int height, ItemClickListener callback) {
		this.context = c; // 上下文环境
		this.shareList = couponList1;
		// The context must be an Activity whose application is a DDApplication. The application
		// provides the user id sent with follow requests.
		Activity activity = (Activity) this.context;
		requestQueue = RequestManager.getInstance(context).getRequestQueue();
		this.width = width;
		this.height = height;
		this.app = (DDApplication) activity.getApplication();
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return shareList.size();
	}

	@Override
	public Object getItem(int position) {
		return shareList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ShareViewHolder viewHolder;
		// Views are looked up only for a newly inflated row; recycled rows reuse the holder kept
		// in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.people_search_list_item, null);
			
			viewHolder = new ShareViewHolder();
			// 用户头像
			viewHolder.headIcon = (CircleImageView) convertView.findViewById(R.id.user_headportrait);
			// 用户名字
			viewHolder.username = (TextView) convertView.findViewById(R.id.username);
			// 卡券名称
			viewHolder.couponTitle = (TextView) convertView.findViewById(R.id.coupon_title);
			// 卡券描述
			viewHolder.couponDescribe=(TextView) convertView.findViewById(R.id.coupon_describe);
			// 关注
			viewHolder.concern = (TextView) convertView.findViewById(R.id.concern);
			// 时间
			viewHolder.shareTime = (TextView) convertView.findViewById(R.id.share_time);
			// 时间
			viewHolder.shareTime1 = (TextView) convertView.findViewById(R.id.share_time1);
			// 卡券logo
			viewHolder.logoView = (NetworkImageView) convertView.findViewById(R.id.share_logo);
			// 分享隐藏
			viewHolder.shareCoupon1 = (LinearLayout) convertView.findViewById(R.id.share_coupon1);
			//卡券布局
			viewHolder.couponItem = (LinearLayout) convertView.findViewById(R.id.coupon_item);
			//卡券1
			viewHolder.couponOne =  (LinearLayout) convertView.findViewById(R.id.coupon_one);
			//头像布局
			viewHolder.headLayout = (RelativeLayout) convertView.findViewById(R.id.headlayout);
			viewHolder.shareContent = (LinearLayout) convertView.findViewById(R.id.share_content);
			
			viewHolder.logoView1 = (NetworkImageView) convertView.findViewById(R.id.share_logo1);
			
			viewHolder.job = (TextView) convertView.findViewById(R.id.job);
			convertView.setTag(viewHolder); // 设置数据
		} else {
			viewHolder = (ShareViewHolder) convertView.getTag(); // 获得数据

		}
		try {
			currentItem = shareList.get(position);
			String status = currentItem.getStatus();
			// Restyles the follow button and installs a new click listener bound to this position
			// on every bind.
			bindConcernButton(viewHolder.concern, status, position);
			// 新建图片加载对象
			ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
			viewHolder.username.setText(currentItem.getUser().getNickName()); // 用户名
			viewHolder.job.setText(currentItem.getJobName()); //行业
			// 用户头像
			viewHolder.headIcon.setDefaultImageResId(R.drawable.head_portrait72);
			viewHolder.headIcon.setErrorImageResId(R.drawable.head_portrait72);
			if (StringUtils.isNotEmpty(currentItem.getUser().getHeadIcon())) {
				viewHolder.headIcon.setImageUrl(imageBaseUrl + currentItem.getUser().getHeadIcon(), imageLoader);
			} else {
				viewHolder.headIcon.setImageUrl(null, imageLoader);
			}
			// 分享时间
			long times=Long.parseLong(currentItem.getCouponPool().get(0).getShareTime());
			viewHolder.shareTime.setText(TimeUtils.formatTimeAgo(times));
			// 优惠券ICON
			viewHolder.logoView.setDefaultImageResId(R.drawable.coupon_default);
			viewHolder.logoView.setErrorImageResId(R.drawable.coupon_default);
			if (StringUtils.isNotEmpty(currentItem.getCouponPool().get(0).getLogoSmall())) {
				viewHolder.logoView.setImageUrl(imageBaseUrl + currentItem.getCouponPool().get(0).getLogoSmall(), imageLoader);
			} else {
				viewHolder.logoView.setImageUrl(null, imageLoader);
			}
			// 添加tag
			viewHolder.headLayout.setOnClickListener(this);
			// The listener only receives the view, so the position tag is how the
			// ItemClickListener tells which row was tapped.
			viewHolder.headLayout.setTag(position);
			// 多个券
			if (currentItem.getCouponPool().size() != 1) {
				// 显示如果是多个券
				viewHolder.shareCoupon1.setVisibility(View.VISIBLE);
				viewHolder.shareContent.setVisibility(View.GONE);
				// 分享时间
				long times1 = Long.parseLong(currentItem.getCouponPool().get(1).getShareTime());
				viewHolder.shareTime1.setText(TimeUtils.formatTimeAgo(times1));
				// 优惠券ICON
				viewHolder.logoView1.setDefaultImageResId(R.drawable.coupon_default);
				viewHolder.logoView1.setErrorImageResId(R.drawable.coupon_default);
				if (StringUtils.isNotEmpty(currentItem.getCouponPool().get(1).getLogoSmall())) {
					viewHolder.logoView1.setImageUrl(imageBaseUrl + currentItem.getCouponPool().get(1).getLogoSmall(), imageLoader);
				} else {
					viewHolder.logoView1.setImageUrl(null, imageLoader);
				}
				// 点击卡券时进行分享
				viewHolder.couponOne.setOnClickListener(this);//给卡券设置tag
				// Both the first coupon and the whole two-coupon area carry the position, so
				// either one forwards the click with the row index.
				viewHolder.couponOne.setTag(position);
				viewHolder.shareCoupon1.setOnClickListener(this);
				viewHolder.shareCoupon1.setTag(position);
			} else 
			{// 只有一个券
				// 显示单个卡券
				viewHolder.shareContent.setVisibility(View.VISIBLE);
				// 隐藏显示多个
				viewHolder.shareCoupon1.setVisibility(View.GONE);
				System.out.println(currentItem.getCouponPool().get(0).getName()+"fdsjkgh");
				// 卡券名称
				viewHolder.couponTitle.setText(currentItem.getCouponPool().get(0).getName());
				// 卡券描述
				viewHolder.couponDescribe.setText(currentItem.getCouponPool().get(0).getSaleLable());
				// 点击卡券时进行分享
				viewHolder.couponItem.setOnClickListener(this);
				// In the single-coupon layout, only the coupon item is tagged and forwarded.
				viewHolder.couponItem.setTag(position);
			}
			
		} catch (Exception e) {
			// Clears the text fields and hides both coupon areas, so a recycled row does not show
			// another user's details after a bad item. The avatar, logos and follow button keep
			// whatever was already bound.
			e.printStackTrace();
			viewHolder.username.setText("");
			viewHolder.job.setText("");
			viewHolder.shareTime.setText("");
			viewHolder.shareContent.setVisibility(View.GONE);
			viewHolder.shareCoupon1.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void bindConcernButton(final TextView concernTag, final String status,
			final int position) {
		// A null or empty status leaves the button's style and enabled state as they were on the
		// recycled view.
		if (!StringUtils.isEmpty(status)) {
			// Statuses "1" and "3" count as followed and get the grey style, the cancel text and a
			// disabled button. Any other non-empty status gets the enabled red follow style.
			if (status.equals("1") || status.equals("3")) {
				concernTag
						.setBackgroundResource(R.drawable.circle_ash_button);// 已关注
				concernTag.setTextColor(context.getResources()
						.getColorStateList(R.color.circle_red_button));
				concernTag.setText(context.getResources().getString(
						R.string.user_cancel_concern));
				concernTag.setEnabled(false);
			} else {
				concernTag.setBackgroundResource(R.drawable.circle_red_button);// 关注
				concernTag.setTextColor(context.getResources()
						.getColorStateList(R.color.white));
				concernTag.setText(context.getResources().getString(
						R.string.user_concern));
				concernTag.setEnabled(true);
			}
		}
		concernTag.setOnClickListener(new DebouncedClickListener() {
			private Dialog dialog;
			private ProtocolshareCouponByNicknameDto.User user;
			private BaseFragmentActivity activity;

			@Override
			public void onDebouncedClick(View v) {
				// 取消关注时提示信息
				user = shareList.get(position).getUser();
				activity = (BaseFragmentActivity) context;
				try {
					if (user != null) {
						System.out.println(status + "fdnjghi");
						// A null status throws here, and the catch only prints it.
						if (status.equals("1") || status.equals("3")) {
							// 取消关注
							View layout = LayoutInflater.from(context)
									.inflate(R.layout.dialog_conner, null);
							TextView conner_sure = (TextView) layout
									.findViewById(R.id.conner_sure);
							TextView dialog_msg = (TextView) layout
									.findViewById(R.id.dialog_msg);
							TextView conner_cancel = (TextView) layout
									.findViewById(R.id.conner_cancel);
							dialog = new AlertDialog.Builder(context).create();
							dialog.setCanceledOnTouchOutside(true);
							dialog_msg.setText("确定取消“" + user.getNickName()
									+ "”的关注吗?");
							// The dialog is shown before its window is resized and given the
							// custom layout, because AlertDialog installs its own content when
							// first shown and would otherwise replace this layout.
							dialog.show();
							WindowManager.LayoutParams dialogParams = dialog
									.getWindow().getAttributes();
							// Size comes from the constructor's dimensions; e.g. height 1920 and
							// width 1080 give a 505 by 810 pixel dialog.
							dialogParams.height = (int) (height / 3.8);
							dialogParams.width = (int) (width * 0.75);
							dialog.getWindow().setAttributes(dialogParams);
							dialog.getWindow().setContentView(layout);
							conner_sure.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// Confirming sends the same follow request as the follow path
									// below; the server's result flag decides the new status.
									activity.showLoading();
									addFocus(concernTag, position, app.getUid(),
											user.getId());
								}
							});
							conner_cancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									activity.dismissLoadingDialog();
									dialog.dismiss();
								}
							});
						} else // 增加关注
						{
							// The loading indicator shown here is hidden in either addFocus
							// callback.
							activity.showLoading();
							addFocus(concernTag, position, app.getUid(),
									user.getId());
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 
	 * 添加关注并刷新列表
	 * 
	 * @param v
	 *            关注按钮
	 * @param position
	 *            位置
	 * @param userId
	 *            用户
	 * @param focusUserId
	 *            用户Id
	 */
	private void addFocus(final TextView v, final int position, String userId,
			String focusUserId) {
		// The request carries only the two user ids; position is kept so the response can update
		// the matching list item.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("focusUserId", focusUserId);
		ProtocolRequest<ProtocolConcern> http = new ProtocolRequest<ProtocolConcern>(
				context, "http://api.example/focus/addFocus.modi", params,
				ProtocolConcern.class, new Response.Listener<ProtocolConcern>() {
					@Override
					public void onResponse(ProtocolConcern response) {
						BaseFragmentActivity activity = (BaseFragmentActivity) context;
						activity.dismissLoadingDialog();
						if (response != null) {
							ToastUtil.show(context, response.getResultMsg());
							// Only result code "1" changes the item: flag "1" sets status "1"
							// (followed) and any other flag sets "0". The refresh then rebinds the
							// row, and bindConcernButton restyles it from the new status.
							if (response.getResultCode().equals("1")) {
								if (response.getResultFlag().equals("1")) {
									shareList.get(position).setStatus("1");
								} else {
									shareList.get(position).setStatus("0");
									notifyDataSetChanged();
								}
								notifyDataSetChanged();
							}
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request only hides loading, so the item's status and the button
						// stay unchanged.
						BaseActivity activity = (BaseActivity) context;
						activity.dismissLoading();

					}
				});
		requestQueue.add(http);
	}

	@Override
	public void onClick(View v) {
		// Avatar and coupon-area clicks registered in getView all arrive here and go straight to
		// the callback, which must not be null.
		callback.click(v);
	}

	/**
	 * 列表项控件
	 */
	private final class ShareViewHolder {
		private CircleImageView headIcon;
		private TextView username;
		private TextView couponTitle;
		private TextView couponDescribe;
		private TextView shareTime;
		private TextView shareTime1;
		private TextView concern;
		private NetworkImageView logoView;
		private NetworkImageView logoView1;
		private TextView job;
		private LinearLayout shareCoupon1;
		private LinearLayout couponItem;
		private RelativeLayout headLayout;
		private LinearLayout couponOne;
		private LinearLayout shareContent;
	}

}
