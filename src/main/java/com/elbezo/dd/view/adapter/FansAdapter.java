/*
 * Binds a list of users into selectable rows and, when a row's radio button becomes checked, sends
 * the current coupon pool to that user through the shared Volley queue. getView fills the avatar,
 * name, verified badge and job text, and wires the row and its radio button so that tapping the
 * row toggles the button and checking it calls sendCoupon. The response shows the server message
 * and then either calls the hosting activity's initNotificationManager or refreshes the list,
 * which clears every radio button. The static imageBaseUrl and couponPoolId are shared by all
 * instances and come from their setters. The context has to be an Activity for the constructor, a
 * ShareFansActivity for responses and a BaseActivity for errors.
 */
package com.elbezo.dd.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolSearch;
import com.elbezo.dd.http.protocols.ProtocolSecurities;
import com.elbezo.dd.view.BaseActivity;
import com.elbezo.dd.view.ShareFansActivity;
import com.elbezo.dd.view.components.CircleImageView;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ImageCacheProvider;
import com.elbezo.dd.view.components.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 粉丝适配器
 */
public class FansAdapter extends BaseAdapter {
	private List<ProtocolSearch.User> users = new ArrayList<ProtocolSearch.User>();// 粉丝信息
	private Context context;
	// 网络请求队列
	private RequestQueue requestQueue;
	public static String imageBaseUrl;
	private DDApplication app;// 全局变量
	/**
	 * Every assignment stores "2", the same as the initial value, so the check in getView is true
	 * on each bind and every rebound row starts unchecked.
	 */
	private String lastResultCode = "2";
	/**
	 * Static, so whatever was last passed to setCouponPoolId is sent with the coupons of every
	 * instance.
	 */
	private static String couponPoolId;
	
	/**
	 * 设置图片地址
	 * @param imageBaseUrl
	 */
	public static void setImageBaseUrl(String imageBaseUrl) {
		FansAdapter.imageBaseUrl = imageBaseUrl;
	}
	
	/**
	 * 设置优惠券池Id
	 * @param couponPoolId
	 */
	public static void setCouponPoolId(String couponPoolId) {
		FansAdapter.couponPoolId = couponPoolId;
	}
	
	/**
	 * 初始化
	 * 
	 * @param c
	 *            上下文对象
	 * @param focusList
	 *            粉丝列表
	 */
	public FansAdapter(Context c, List<ProtocolSearch.User> focusList) {
		this.context = c ; // 上下文环境
		this.users = focusList;
		// All adapter instances share one request queue.
		requestQueue = RequestManager.getInstance(context).getRequestQueue();
		//全局变量
		Activity activity = (Activity) this.context;
		// The context must be an Activity whose application is a DDApplication. That application
		// supplies the sender's user id for each coupon request.
		app = (DDApplication)activity.getApplication();
	
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FansViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.share_fans_item, null);
			viewHolder = new FansViewHolder();
			viewHolder.headIcon = (CircleImageView) convertView.findViewById(R.id.headIcon);//头像
			viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.share_fans);
			viewHolder.nickName = (TextView) convertView.findViewById(R.id.nickName);// 用户名字
			viewHolder.addvLogo = (ImageView) convertView.findViewById(R.id.addv_logo);// 是否是认证用户
			viewHolder.line = (View) convertView.findViewById(R.id.line);// 分隔线
			viewHolder.job = (TextView) convertView.findViewById(R.id.job);// 行业
			viewHolder.checkSelect = (RadioButton) convertView.findViewById(R.id.check_select);
			convertView.setTag(viewHolder); // 设置数据
		} else {
			viewHolder = (FansViewHolder) convertView.getTag(); // 获得数据
		}
		try {
			// Both listeners are replaced on every bind, so a recycled row's callbacks use this
			// row's position and holder and not those of the row it showed before.
			viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击整行时切换选中状态
					if (viewHolder.checkSelect.isChecked()) {
						viewHolder.checkSelect.setChecked(false);
					}else {
						viewHolder.checkSelect.setChecked(true);
					}
				}
			});
			viewHolder.checkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						String id = users.get(position).getId();
						// The button is already checked here, so this call changes nothing and
						// does not re-enter the listener.
						viewHolder.checkSelect.setChecked(true);
						// Sends type "2", an empty comment and this row's user id as the fan id.
						// Unchecking sends nothing.
						sendCoupon(app.getUid(), couponPoolId, "2", "", id);
					}else {
						viewHolder.checkSelect.setChecked(false);
					}
				}
			});
			// Runs after the new listener is attached, so unchecking a checked button goes through
			// the listener's false branch, which sends no request.
			if (lastResultCode.equals("2")) {
			 viewHolder.checkSelect.setChecked(false);
			}
			ProtocolSearch.User focus = users.get(position);
			//判断时候是认证用户
			if (focus.getLevel().equals("4")) {
				viewHolder.addvLogo.setVisibility(View.VISIBLE);
			} else {
				viewHolder.addvLogo.setVisibility(View.GONE);
			}
			// 赋值
			// 用户信息
			viewHolder.nickName.setText(focus.getNickName());
			viewHolder.headIcon.setDefaultImageResId(R.drawable.head_portrait72);
			viewHolder.headIcon.setErrorImageResId(R.drawable.head_portrait72);
			// 新建图片加载对象
			ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
			// An empty icon path gives a null URL, and the view then shows its default portrait.
			if (StringUtils.isNotEmpty(focus.getHeadIcon())) {
				System.out.println(imageBaseUrl + focus.getHeadIcon());
				viewHolder.headIcon.setImageUrl(imageBaseUrl + focus.getHeadIcon(), imageLoader);
			} else {
				viewHolder.headIcon.setImageUrl(null, imageLoader);
			}
			// 行业
			if (!StringUtils.isEmpty(focus.getUserjoblist())) {
				viewHolder.job.setText(focus.getUserjoblist());
				viewHolder.line.setVisibility(View.VISIBLE);
			} else {
				viewHolder.line.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Queues the request and returns at once; the outcome arrives later in the listeners below on
	 * the Volley response path.
	 */
	private void sendCoupon(String userId, String couponPoolId, String type, String comment, String fansId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("couponPoolId", couponPoolId);
		params.put("comment", comment);
		params.put("type", type);
		params.put("fansId", fansId);
		ProtocolRequest<ProtocolSecurities> http = new ProtocolRequest<ProtocolSecurities>(context,
				"http://api.example/couponFather/sendcouponFather.modi", params, ProtocolSecurities.class,
				new Response.Listener<ProtocolSecurities>() {
					@Override
					public void onResponse(ProtocolSecurities response) {
						// The success path needs the context to be a ShareFansActivity, both to
						// hide loading and to start notifications.
						ShareFansActivity activity = (ShareFansActivity) context;
						activity.dismissLoading();
						if (response != null) {
							ToastUtil.show(context, response.getResultMsg());
							// Code "1" hands off to the activity. Code "2" refreshes the list, and
							// the rebind unchecks every row through getView.
							if (response.getResultCode().equals("1")) {
								activity.initNotificationManager();
							}else if (response.getResultCode().equals("2")){
								notifyDataSetChanged();
								try {
									lastResultCode = response.getResultCode();
								} catch (Exception e) {
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String errormsg = ErrorMessages.getErrorMessage(error,context);
						// Only the three listed error keys produce a toast and a refresh that
						// unchecks the rows. Any other key, or a null message, only hides the
						// loading indicator.
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(context, "网络异常,请稍后再试~！");
								lastResultCode = "2";
								notifyDataSetChanged();
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.show(context, "网络未连接请连接网络");
								lastResultCode = "2";
								notifyDataSetChanged();
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.show(context, "网络加载缓慢，请稍后再试！");
								lastResultCode = "2";
								notifyDataSetChanged();
							}
						}
						// Unlike the success path, this only needs the context to be a
						// BaseActivity.
						BaseActivity activity = (BaseActivity) context;
						activity.dismissLoading();
					}
				});
		requestQueue.add(http);
	}

	/**
	 * 列表项控件
	 */
	private final class FansViewHolder {
		private CircleImageView headIcon;
		private RelativeLayout rootLayout;
		private TextView nickName;
		private ImageView addvLogo;
		private View line;
		private TextView job;
		private RadioButton checkSelect;
	}

}
