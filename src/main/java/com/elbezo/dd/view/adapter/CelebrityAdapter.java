/*
 * Adapter that lists users, each row with a follow button that calls the server. getView recycles
 * rows through a ViewHolder and binds name, fans count, avatar and job label, then
 * bindConcernButton styles the button from the row's status and attaches its click handler. A
 * click on a row whose status is not "1" or "3" calls requestFocus at once; otherwise a sized
 * confirmation dialog comes first. requestFocus posts both user ids, writes status "1" or "2" back
 * into the list item from the response flag, and rebinds every row through notifyDataSetChanged.
 * The context must be a BaseActivity, as it is cast in several places.
 */
package com.elbezo.dd.view.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolConcern;
import com.elbezo.dd.http.protocols.ProtocolUserListByFocus;
import com.elbezo.dd.view.BaseActivity;
import com.elbezo.dd.view.components.CircleImageView;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ImageCacheProvider;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CelebrityAdapter extends BaseAdapter {

	private Context context;
	private BaseActivity activity;
	/**
	 * The empty list is replaced by the constructor's list, which is held, not copied.
	 */
	private List<ProtocolUserListByFocus.UserListDtoList> userList = new ArrayList<ProtocolUserListByFocus.UserListDtoList>();
	private RequestQueue requestQueue;
	/**
	 * Static, so one value is shared by every instance; it is put in front of each avatar path.
	 */
	public static String imagePrefix;
	private Dialog dialog;
	private DDApplication app;
	private TextView sureButton;
	private TextView dialogMessage;
	private TextView cancelButton;
	/**
	 * The screen-size values from the constructor; the confirmation dialog's size is derived from
	 * them.
	 */
	private int width;
	private int height;

	public CelebrityAdapter(Context context,
			List<ProtocolUserListByFocus.UserListDtoList> list, int width, int height) {
		this.context = context;
		this.userList = list;
		// All rows' requests and image loads go through the shared RequestManager queue.
		requestQueue = RequestManager.getInstance(context).getRequestQueue();
		Activity activity=(Activity) context;
		app=(DDApplication) activity.getApplication();
		this.width=width;
		this.height=height;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches the child views only for a new row; recycled rows reuse the holder
		// kept in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.celebrity_item, null);
			holder = new ViewHolder();
			holder.headIcon = (CircleImageView) convertView
					.findViewById(R.id.headIcon);
			holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
			holder.divider = convertView.findViewById(R.id.line);
			holder.job = (TextView) convertView.findViewById(R.id.job);
			holder.fansCount = (TextView) convertView
					.findViewById(R.id.fans_number);
			holder.concernButton = (TextView) convertView
					.findViewById(R.id.concern);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception while binding is logged, and the row is returned half bound instead of
		// crashing the list.
		try {
			holder.concernButton.setTag(position);
			ProtocolUserListByFocus.UserListDtoList userlist = userList.get(position);
			ProtocolUserListByFocus.UserListDtoList.User user = userlist.getUser();
			if (user != null) {
				holder.nickName.setText(user.getNickName());
				String fansCount = String.format(context.getString(R.string.celebrity_fans_number),
						user.getFansCount());
				holder.fansCount.setText(fansCount);
				String status = userlist.getStatus();
				// 绑定关注按钮
				bindConcernButton(
						holder.concernButton,
						status,
						position);
				holder.headIcon
						.setDefaultImageResId(R.drawable.head_portrait72);
				holder.headIcon
						.setErrorImageResId(R.drawable.head_portrait72);
				ImageLoader mImageLoader = new ImageLoader(requestQueue,
						ImageCacheProvider.getImageCache());
				if (StringUtils.isNotEmpty(user.getHeadIcon())) {
					holder.headIcon.setImageUrl(imagePrefix
							+ user.getHeadIcon(), mImageLoader);
				} else {
					// A null URL clears any image left from a recycled row, so the default avatar
					// shows.
					holder.headIcon.setImageUrl(null, mImageLoader);
				}

				// With no job name, the text is cleared and the divider hidden but still keeps its
				// space.
				if (!StringUtils.isEmpty(userlist.getName())) {
					holder.job.setText(userlist.getName());
					holder.divider.setVisibility(View.VISIBLE);
				} else {
					holder.job.setText("");
					holder.divider.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private void bindConcernButton(final TextView concern,
			final String status, final int position) {
		//绑定关注按钮显示样式
		if (!StringUtils.isEmpty(status)) {
			if (!status.equals("1")
					&& !status.equals("3")) {
				concern.setBackgroundResource(R.drawable.circle_red_button);
				concern.setTextColor(context.getResources().getColorStateList(R.color.white));
				concern.setText(context.getResources().getString(
						R.string.user_concern));
				concern.setEnabled(true);
			} else {
				concern.setBackgroundResource(R.drawable.circle_ash_button);
				concern.setTextColor(context.getResources().getColorStateList(
						R.color.circle_red_button));
				concern.setText(context.getResources().getString(
						R.string.user_cancel_concern));
				concern.setEnabled(false);
			}
		}
		//设置关注按钮 点击事件
		concern.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				ProtocolUserListByFocus.UserListDtoList userlist = userList.get(position);
				final BaseActivity activity = ((BaseActivity) context);
				final ProtocolUserListByFocus.UserListDtoList.User user = userlist.getUser();
				if(user!=null){
						// Checks the status captured at bind time, which notifyDataSetChanged
						// refreshes after each successful call.
						if (!"1".equals(status) && !"3".equals(status)) {
							activity.showLoading();
							requestFocus(concern, position, app.getUid(), user.getId());
						} else {
							View layout = LayoutInflater.from(context).inflate(
									R.layout.dialog_conner, null);
							sureButton=(TextView) layout.findViewById(R.id.conner_sure);
							dialogMessage=(TextView) layout.findViewById(R.id.dialog_msg);
							cancelButton=(TextView) layout.findViewById(R.id.conner_cancel);
							// The dialog message embeds the user's nickname.
							dialogMessage.setText("确定取消“"+user.getNickName()+"”的关注吗?");
							dialog = new AlertDialog.Builder(context).create();
							dialog.setCanceledOnTouchOutside(true);
							// Shown before the window is sized and its content is set; the layout
							// replaces the alert's own content.
							dialog.show();
							android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
							// E.g. height 1920 gives (int)(1920/4.1) = 468 and width 1080 gives
							// 810.
							p.height = (int) (height/4.1);
							p.width = (int) (width * 0.75);
							dialog.getWindow().setAttributes(p);
							dialog.getWindow().setContentView(layout);
							sureButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									activity.showLoading();
									requestFocus(concern, position, app.getUid(), user.getId());
								}
							});
							cancelButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Also hides the loading indicator, though none was shown on
									// this path.
									activity.dismissLoading();
									dialog.dismiss();
								}
							});
						}
				}
			}
		});

	}

	private void requestFocus(final TextView concern, final int position,
			String userId, String focusUserId) {
		Map<String, Object> getParams = new HashMap<String, Object>();
		getParams.put("userId", userId);
		getParams.put("focusUserId", focusUserId);
		ProtocolRequest<ProtocolConcern> http = new ProtocolRequest<ProtocolConcern>(
				context, "http://c.shop.example/focus/addFocus.modi", getParams,
				ProtocolConcern.class,
				new Response.Listener<ProtocolConcern>() {
					@Override
					public void onResponse(ProtocolConcern response) {
						BaseActivity activity = (BaseActivity) context;
						activity.dismissLoading();
						if (response != null) {
							ToastUtil.show(context,
									response.getResultMsg());
							// Result code "1" means success; a result flag of "1" stores status
							// "1", any other flag stores "2".
							if (response.getResultCode().equals(
									"1")) {
								if (response.getResultFlag().equals(
										"1")) {
									userList.get(position).setStatus(
											"1");
								} else {
									userList.get(position).setStatus(
											"2");
								}
								// Rebinding restyles the button and captures the new status in its
								// listener.
								notifyDataSetChanged();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Writes the activity field, unlike the success path, which uses a local.
						activity = (BaseActivity) context;
						activity.dismissLoading();
					}
				});
		requestQueue.add(http);
	}

	private final class ViewHolder {
		private CircleImageView headIcon;
		private TextView nickName;
		private TextView job;
		private View divider;
		private TextView fansCount;
		private TextView concernButton;
	}
}
