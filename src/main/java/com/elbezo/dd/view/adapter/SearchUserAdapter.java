/*
 * Adapts user search results to rows that show a head icon, a nickname, a badge for level "4", job
 * text, and a radio button that marks whether the product was already sent to that user. Tapping a
 * row or its radio button calls sendProduct, which posts a share request on the shared Volley
 * queue. The response adds the user id to sentUserIds only when accepted, and every outcome calls
 * notifyDataSetChanged, so each radio button is re-bound from that set. imagePath and sspId are
 * static, set through the static setters and read by every instance. The constructor needs an
 * Activity context, because it casts it to reach the application that supplies the token and user
 * id.
 */
package com.elbezo.dd.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.ProtocolResultMsg;
import com.elbezo.dd.http.protocols.ProtocolSearch;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.BaseActivity;
import com.elbezo.dd.view.components.CircleImageView;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ImageCacheProvider;
import com.elbezo.dd.view.components.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Users found by a search on the share-product-to-fans screen. Tapping a row sends the product
 * (setSspId) to that user; the row stays checked once the server has accepted it.
 */
public class SearchUserAdapter extends BaseAdapter {

	/** Channel number of a share sent to a fan. */
	static final String CHANNEL_FANS = "2";

	/** Static, so shared by every instance; prefixed to each head icon path. */
	private static String imagePath;
	/** Static; the product to send, which must be set before a row is tapped. */
	private static String sspId;

	private Context context;
	private List<ProtocolSearch.User> users = new ArrayList<ProtocolSearch.User>();
	private RequestQueue requestQueue;
	/**
	 * The application object supplies the token and the current user id for each request.
	 */
	private DDApplication app;
	/** Ids of the users the product was sent to from this list. */
	private Set<String> sentUserIds = new HashSet<String>();

	public static void setImagePath(String imagePath) {
		SearchUserAdapter.imagePath = imagePath;
	}

	public static void setSspId(String sspId) {
		SearchUserAdapter.sspId = sspId;
	}

	public SearchUserAdapter(Context context, List<ProtocolSearch.User> users) {
		this.context = context;
		this.users = users;
		this.requestQueue = RequestManager.getInstance(context).getRequestQueue();
		// Throws ClassCastException unless the context is an Activity whose application is a
		// DDApplication.
		this.app = (DDApplication) ((Activity) context).getApplication();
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
		UserViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.share_fans_item, null);
			viewHolder = new UserViewHolder();
			viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.share_fans);
			viewHolder.headIcon = (CircleImageView) convertView.findViewById(R.id.headIcon);
			viewHolder.nickName = (TextView) convertView.findViewById(R.id.nickName);
			viewHolder.addvLogo = (ImageView) convertView.findViewById(R.id.addv_logo);
			viewHolder.line = convertView.findViewById(R.id.line);
			viewHolder.job = (TextView) convertView.findViewById(R.id.job);
			viewHolder.checkSelect = (RadioButton) convertView.findViewById(R.id.check_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (UserViewHolder) convertView.getTag();
		}
		try {
			final ProtocolSearch.User user = users.get(position);
			viewHolder.nickName.setText(user.getNickName());
			// Only a level of exactly "4" shows the badge; any other value, null included, hides
			// it.
			viewHolder.addvLogo.setVisibility("4".equals(user.getLevel()) ? View.VISIBLE : View.GONE);
			if (StringUtils.isNotEmpty(user.getUserjoblist())) {
				viewHolder.job.setText(user.getUserjoblist());
				viewHolder.line.setVisibility(View.VISIBLE);
			} else {
				viewHolder.job.setText("");
				// INVISIBLE rather than GONE keeps the separator's space in the layout, so rows
				// with and without job text line up.
				viewHolder.line.setVisibility(View.INVISIBLE);
			}
			viewHolder.headIcon.setDefaultImageResId(R.drawable.head_portrait72);
			viewHolder.headIcon.setErrorImageResId(R.drawable.head_portrait72);
			ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
			if (StringUtils.isNotEmpty(user.getHeadIcon())) {
				viewHolder.headIcon.setImageUrl(imagePath + user.getHeadIcon(), imageLoader);
			} else {
				viewHolder.headIcon.setImageUrl(null, imageLoader);
			}
			// The checked state is taken from sentUserIds on every bind, not from the button, so a
			// recycled row shows the state of its current user.
			viewHolder.checkSelect.setChecked(sentUserIds.contains(user.getId()));
			// One listener serves both the row and the radio button, and it is rebuilt on each
			// bind so it captures the current user.
			View.OnClickListener sendListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sentUserIds.contains(user.getId())) {
						// Clicking the radio button may change its checked state visually; the
						// refresh re-binds it from sentUserIds, so a user already sent to stays
						// checked and no second request goes out.
						notifyDataSetChanged();
						return;
					}
					sendProduct(user.getId());
				}
			};
			viewHolder.rootLayout.setOnClickListener(sendListener);
			viewHolder.checkSelect.setOnClickListener(sendListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Sends the product to one user. The row is checked when the server answers with code "1"
	 * and unchecked again otherwise.
	 */
	private void sendProduct(final String fansUserId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The keys are sent as written; the user receiving the share goes under funsUserId, and
		// the channel is always CHANNEL_FANS.
		params.put("token", app.getToken());
		params.put("sspId", sspId);
		params.put("userId", app.getUid());
		params.put("channel", CHANNEL_FANS);
		params.put("funsUserId", fansUserId);
		// Each path through the response and error listeners calls dismissLoading, so the
		// indicator started here is closed either way.
		showLoading();
		ProtocolRequest<ProtocolResultMsg> request = new ProtocolRequest<ProtocolResultMsg>(context,
				"https://c2.mall.example/sellProduct/share.modi", params, ProtocolResultMsg.class,
				new Response.Listener<ProtocolResultMsg>() {
					@Override
					public void onResponse(ProtocolResultMsg response) {
						dismissLoading();
						// For example, if user "42" is answered with code "1", "42" joins the set
						// and the refresh checks the row; any other code, or a null response,
						// leaves the set unchanged and the refresh unchecks a button the tap may
						// have checked.
						if (response != null) {
							ToastUtil.show(context, response.getResultMsg());
							if ("1".equals(response.getResultCode())) {
								sentUserIds.add(fansUserId);
							}
						}
						notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						// Only these three keys produce a toast; any other message, or null, shows
						// nothing, but the list is still refreshed to reset the tapped button.
						String errormsg = ErrorMessages.getErrorMessage(error, context);
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.show(context, R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.show(context, R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.show(context, R.string.network_slow);
							}
						}
						notifyDataSetChanged();
					}
				});
		// The request runs asynchronously; both listeners run after this method has returned.
		requestQueue.add(request);
	}

	private void showLoading() {
		// With a context that is not a BaseActivity, no loading indicator is shown or dismissed.
		if (context instanceof BaseActivity) {
			((BaseActivity) context).showLoading();
		}
	}

	private void dismissLoading() {
		if (context instanceof BaseActivity) {
			((BaseActivity) context).dismissLoading();
		}
	}

	private final class UserViewHolder {
		private RelativeLayout rootLayout;
		private CircleImageView headIcon;
		private TextView nickName;
		private ImageView addvLogo;
		private View line;
		private TextView job;
		private RadioButton checkSelect;
	}
}
