/*
 * Binds follow-list users to rows showing an avatar, nickname, job, a badge for level "4" and a
 * follow button, and posts follow changes to the server. getView fills each row and, except on the
 * logged-in user's own row, calls updateConcernButton. That method styles the button from the
 * row's status and level and attaches a click listener. The listener asks for confirmation on
 * status "1" or "3" before calling addFocus, and calls it directly otherwise. Each listener keeps
 * its dialog, activity and clicked user in its own fields. addFocus sends both ids through the
 * shared Volley queue, and on result code "1" it stores the new status and refreshes the list.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolConcern;
import com.elbezo.dd.http.protocols.ProtocolFocusList;
import com.elbezo.dd.view.BaseActivity;
import com.elbezo.dd.view.UserDetailsActivity;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ImageCacheProvider;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FansNetworkListAdapter extends BaseAdapter {
	public static String imageBaseUrl;
	private RequestQueue requestQueue;
	/**
	 * Set in getView for the row being bound and read by updateConcernButton for its level. The
	 * click listener has its own field with the same name.
	 */
	private ProtocolFocusList.FocusList focusUser;
	/**
	 * Replaced by the constructor argument, so the caller's list is used directly and updates to
	 * it show after notifyDataSetChanged.
	 */
	private List<ProtocolFocusList.FocusList> focusList = new ArrayList<ProtocolFocusList.FocusList>();
	private Context context;
	private int width;
	private int height;
	/**
	 * Supplies the logged-in uid that hides the button on the user's own row and is sent as
	 * userId.
	 */
	private DDApplication app;

	public FansNetworkListAdapter(Context context,List<ProtocolFocusList.FocusList> focusList, int width,int height) {
		this.context = context;
		this.focusList = focusList;
		this.requestQueue = RequestManager.getInstance(context).getRequestQueue();
		// The context must be an Activity whose application is a DDApplication, or these casts
		// throw.
		Activity activity = (Activity) this.context;
		this.app = (DDApplication) activity.getApplication();
		this.width = width;
		this.height = height;
	}

	@Override
	public int getCount() {
		return focusList.size();
	}

	@Override
	public Object getItem(int position) {
		return focusList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FansNetworkViewHolder viewHolder;
		// Inflates and caches child views only when no recycled row is passed in.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_fans, null);
			viewHolder = new FansNetworkViewHolder();

			viewHolder.headIconView = (NetworkImageView) convertView
					.findViewById(R.id.headIcon);
			viewHolder.addvLogoView = (ImageView) convertView.findViewById(R.id.addv_logo);
			viewHolder.nickNameView = (TextView) convertView
					.findViewById(R.id.nickName);
			viewHolder.lineView = convertView
					.findViewById(R.id.line);
			viewHolder.jobView = (TextView) convertView.findViewById(R.id.job);
			viewHolder.concernButton = (TextView) convertView
					.findViewById(R.id.concern);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FansNetworkViewHolder) convertView.getTag();
		}
		try {
			focusUser = focusList.get(position);
			// Level "4" shows the badge, and other levels hide it. A null level throws and ends
			// the bind in the catch.
			if(focusUser.getLevel().equals("4")){
				viewHolder.addvLogoView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.addvLogoView.setVisibility(View.GONE);
			}
			viewHolder.concernButton.setTag(position);
			viewHolder.nickNameView.setText(focusUser.getNickName());
			// The same record as focusUser, read again from the list.
			String status = focusList.get(position).getStatus();
			viewHolder.headIconView.setDefaultImageResId(R.drawable.head_portrait72);
			viewHolder.headIconView.setErrorImageResId(R.drawable.head_portrait72);
			ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
			// Either the joined URL or null is set on each bind, so a recycled row drops the
			// previous user's avatar URL.
			if(StringUtils.isUrl(imageBaseUrl+focusUser.getHeadIcon())){
				// System.out output goes to the Android log.
				System.out.println(imageBaseUrl+focusUser.getHeadIcon());
				viewHolder.headIconView.setImageUrl(imageBaseUrl + focusUser.getHeadIcon(), imageLoader);
			} else {
				viewHolder.headIconView.setImageUrl(null, imageLoader);
			}
			System.out.println(app.getUid()	+ "-----------------------------" + focusUser.getFocusUserId());
			// The row whose user id matches the logged-in uid gets no button. A null focus user id
			// throws here and skips the job line.
			if (focusUser.getFocusUserId().equals(app.getUid())) {
				viewHolder.concernButton.setVisibility(View.GONE);
			}else {
				viewHolder.concernButton.setVisibility(View.VISIBLE);
				updateConcernButton(viewHolder.concernButton, status,position);
			}
			// Job text and separator change together; INVISIBLE keeps the separator's space.
			if (!StringUtils.isEmpty(focusUser.getJob())) {
				viewHolder.jobView.setText(focusUser.getJob());
				viewHolder.lineView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.jobView.setText("");
				viewHolder.lineView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
	/**
	 * With level "4", status "1" or "3" gives a disabled grey cancel-text button and any other
	 * non-empty status an enabled red follow button. Other levels give a disabled grey follow
	 * button. For example, level "4" with status "0" is red and enabled, and a tap sends addFocus
	 * at once. An empty status keeps the old styling but still replaces the listener.
	 */
	private void updateConcernButton(TextView concern, final String status,final int position) {
		if (!StringUtils.isEmpty(status)) {
			if(focusUser.getLevel().equals("4")){
				if (status.equals("1") || status.equals("3")) {
					concern.setBackgroundResource(R.drawable.circle_ash_button);
					concern.setTextColor(context.getResources().getColorStateList(R.color.circle_red_button));
					concern.setText(context.getResources().getString(R.string.user_cancel_concern));
					concern.setEnabled(false);
				}else {
					concern.setBackgroundResource(R.drawable.circle_red_button);
					concern.setTextColor(context.getResources().getColorStateList(R.color.white));
					concern.setText(context.getResources().getString(R.string.user_concern));
					concern.setEnabled(true);
				}
			}else{
				concern.setBackgroundResource(R.drawable.ash_button);
				concern.setTextColor(context.getResources().getColorStateList(R.color.white));
				concern.setText(context.getResources().getString(R.string.user_concern));
				concern.setEnabled(false);
			}
		}
		concern.setOnClickListener(new DebouncedClickListener() {
			// These fields belong to this listener, so each row's listener keeps its own dialog
			// and user, apart from the adapter's focusUser.
			private TextView sureButton, cancelButton, messageView;
			private BaseActivity activity;
			private Dialog concernDialog;
			private ProtocolFocusList.FocusList focusUser;
			@Override
			public void onDebouncedClick(View v) {
				// Fills the listener's own focusUser from the list at click time.
				focusUser = focusList.get(position);
				activity = (BaseActivity) context;
				if (focusUser!= null) {
					// The constant is on the left, so a null status takes the direct-request
					// branch instead of throwing.
					if ("1".equals(status)||"3".equals(status)) {
						View layout=LayoutInflater.from(context).inflate(R.layout.dialog_conner, null);
						sureButton = (TextView) layout.findViewById(R.id.conner_sure);
						cancelButton = (TextView) layout.findViewById(R.id.conner_cancel);
						messageView = (TextView) layout.findViewById(R.id.dialog_msg);
						concernDialog = new AlertDialog.Builder(context).create();
						concernDialog.setCanceledOnTouchOutside(true);
						messageView.setText("确定取消“" + focusUser.getNickName() + "”的关注吗?");
						concernDialog.show();
						android.view.WindowManager.LayoutParams params = concernDialog.getWindow().getAttributes();
						// The size is set after show(): with a 1920 by 1080 screen the dialog is
						// (int)(1920/3.8) = 505 high and (int)(1080*0.75) = 810 wide. The content
						// view is set last to replace the default content.
						params.height = (int) (height / 3.8);
						params.width = (int) (width * 0.75);
						concernDialog.getWindow().setAttributes(params);
						concernDialog.getWindow().setContentView(layout);	
						sureButton.setOnClickListener(new View.OnClickListener() {		
							@Override
							public void onClick(View v) {	
								concernDialog.dismiss();
								activity.showLoading();
								// Uses the listener's own focusUser, fixed when this click
								// happened.
								addFocus(concern, position,app.getUid(), focusUser.getFocusUserId());
							}
						});
						cancelButton.setOnClickListener(new View.OnClickListener() {		
							@Override
							public void onClick(View v) {
								// Cancel only closes the dialog and dismisses loading; no request
								// is sent and the status is unchanged.
								activity.dismissLoading();
								concernDialog.dismiss();
							}
						});
					} else {
						activity.showLoading();
						addFocus(concern, position, app.getUid(), focusUser.getFocusUserId());
					}
				}
			}
		});
	}

	/**
	 * 关注用户
	 */
	private void addFocus(final TextView concern, final int position,
			String userId, String focusUserId) {

		// Both paths send the same two ids to one endpoint; resultFlag in the reply decides the
		// new status.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("focusUserId", focusUserId);
		ProtocolRequest<ProtocolConcern> http = new ProtocolRequest<ProtocolConcern>(
				context, "http://api.example/focus/addFocus.modi", params,
				ProtocolConcern.class, new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						// The listener is raw, so the parsed reply arrives as an Object and is
						// cast.
						onConcernResponse((ProtocolConcern) response);
					}

					/**
					 * 添加关注返回
					 */
					public void onConcernResponse(ProtocolConcern response) {
						BaseActivity baseActivity = (BaseActivity) context;
						// Loading is dismissed first, pairing with the showLoading that precedes
						// each addFocus.
						baseActivity.dismissLoading();
						if (response != null) {
							ToastUtil.show(context, response.getResultMsg());
							// Only result code "1" changes anything; other codes only show the
							// toast.
							if (response.getResultCode().equals("1")) {
								if (response.getResultFlag().equals("1")) {
									focusList.get(position).setStatus("1");
								} else {
									// When the flag is not "1", the captured button is restyled to
									// red follow immediately, and the rebind then styles it again
									// from status "0".
									concern.setBackgroundResource(R.drawable.circle_red_button);
									concern.setTextColor(context.getResources().getColorStateList(R.color.white));
									concern.setText(context.getResources().getString(R.string.user_concern));
									focusList.get(position).setStatus("0");
								}
								// Rebinding applies the new status and gives each row a listener
								// with the updated status.
								FansNetworkListAdapter.this.notifyDataSetChanged();
								// Raises the static flag on UserDetailsActivity after a successful
								// change.
								UserDetailsActivity.concernChanged = true;
							} 
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only loading is dismissed; the list and button stay as they
						// were.
						BaseActivity baseActivity = (BaseActivity) context;
						baseActivity.dismissLoading();
					}
				});
		// Volley delivers both callbacks on the main thread, so they can touch views directly.
		requestQueue.add(http);

	}

	/**
	 * Caches the six child views of one row in the view tag.
	 */
	private final class FansNetworkViewHolder {
		private NetworkImageView headIconView;
		private ImageView addvLogoView;
		private TextView nickNameView;
		private View lineView;
		private TextView jobView;
		private TextView concernButton;

	}

}
