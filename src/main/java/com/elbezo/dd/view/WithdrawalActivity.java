/*
 * Withdrawal management screen that shows whether a bank card is bound and starts the card-binding
 * flow. Tapping the bind_card row chains requests through the shared Volley queue. checkBindCard
 * asks whether a card is bound. If one is, loadUserReward fetches its details and opens
 * BindBankCardActivity with them; if not, checkRealName fetches the real-name result and opens
 * that screen in unbound mode. Both use request code 5, and onActivityResult refreshes the bind
 * label when that screen returns. onDestroy cancels any of the three requests that was created.
 */
package com.elbezo.dd.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tracking.analytics.Analytics;
import com.elbezo.dd.R;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolMywallet;
import com.elbezo.dd.http.protocols.ProtocolRealNameMsg;
import com.elbezo.dd.http.protocols.ProtocolResultBindCard;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.OnViewClickListener;

import java.util.HashMap;
import java.util.Map;

public class WithdrawalActivity extends BaseActivity
{
	private RequestQueue requestQueue;
	/**
	 * The latest request of each kind is kept here only so that onDestroy can cancel it; each new
	 * call replaces the previous reference.
	 */
	private ProtocolRequest<ProtocolRealNameMsg> realNameRequest;
	private ProtocolRequest bindStatusRequest;
	private ProtocolRequest userRewardRequest;
	private DDApplication app;
	private int screenWidth;
	private int screenHeight;
	private TextView bindStateText;
	/**
	 * Image URL and card details from the wallet response, copied into the bundle for
	 * BindBankCardActivity.
	 */
	private String imageUrl;
	/**
	 * Bind state passed by the caller. Only the exact string "true" shows the bound label; null or
	 * empty leaves the label as the layout sets it.
	 */
	private String bindFlag;

	private ImageView backButton;
	private RelativeLayout bindCardLayout;
	private RelativeLayout bindZhifubaoLayout;
	private ProtocolMywallet.UserReward userReward;
	private InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestQueue = RequestManager.getInstance(this).getRequestQueue();
		setContentView(R.layout.withdrawal_management);
		// The cast succeeds only when the manifest declares DDApplication as the application
		// class; otherwise it throws ClassCastException.
		app = (DDApplication) getApplicationContext();
		bindFlag = getIntent().getStringExtra("OR_bind_Flag");
		// initViews reads bindFlag, so the extra must be read before this call.
		initViews();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		screenWidth = d.getWidth();
		screenHeight = d.getHeight();
	}

	private void initViews()
	{
		backButton = (ImageView) findViewById(R.id.back);
		bindCardLayout = (RelativeLayout) findViewById(R.id.bind_card);
		bindZhifubaoLayout = (RelativeLayout) findViewById(R.id.bind_zhifubao);
		bindStateText = (TextView) findViewById(R.id.bind_state);

		backButton.setOnClickListener(clickListener);
		bindCardLayout.setOnClickListener(clickListener);
		bindZhifubaoLayout.setOnClickListener(clickListener);

		try
		{
			// 根据传入的绑定标志显示银行卡绑定状态
			if (!StringUtils.isEmpty(bindFlag))
			{
				if (bindFlag.equals("true"))
				{
					bindStateText.setText(getResources().getString(
							R.string.bind));
				}
				else
				{
					bindStateText.setText(getResources().getString(
							R.string.unbind));
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	OnViewClickListener clickListener = new OnViewClickListener()
	{
		@Override
		public void onViewClick(View v)
		{
			// Dispatches by view id to go back, open the bind_zhifubao screen, or start the bind
			// check. Ids not listed do nothing.
			switch (v.getId())
			{
			case R.id.back:
				exit();
				break;
			case R.id.bind_zhifubao:
				showActivity(WithdrawalActivity.this,
						BindZhifubaoActivity.class);
				break;
			case R.id.bind_card:
				Analytics.trackEvent(WithdrawalActivity.this, "Bind_card");
				// The loading indicator shown here is dismissed in each response and error
				// callback of the request chain.
				showLoading();
				//检查银行卡绑定
				checkBindCard(app.getToken(), app.getUid());
				break;
			}
		}
	};

	/**
	 * 检查实名制
	 */
	private void checkRealName(String token, String userId)
	{
		// Each request in this class sends the same two parameters, taken from the application's
		// token and uid.
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("token", token);
		params.put("userId", userId);

		realNameRequest = new ProtocolRequest<ProtocolRealNameMsg>(this,
				"https://c2.server.example/auditUserLevel/isrealname.modi", params,
				ProtocolRealNameMsg.class,
				new Response.Listener<ProtocolRealNameMsg>()
				{
					@Override
					public void onResponse(ProtocolRealNameMsg response)
					{
						dismissLoading();
						// A null response only dismisses loading and opens nothing.
						if (response != null)
						{
							// Both branches open BindBankCardActivity in unbound mode ("ORbind" =
							// "false") with request code 5. They differ only in the "realname"
							// value: the server's real name when the result code is "1", otherwise
							// the result code itself.
							if (response.getResultCode().equals("1"))
							{
								Bundle bundle = new Bundle();
								bundle.putString("realname",
										response.getRealName());
								bundle.putString("ORbind", "false");
								showActivityForResult(
										WithdrawalActivity.this,
										BindBankCardActivity.class, bundle,
										5);
							}
							if (!response.getResultCode().equals("1"))
							{
								Bundle bundle = new Bundle();
								bundle.putString("realname",
										response.getResultCode());
								bundle.putString("ORbind", "false");
								showActivityForResult(
										WithdrawalActivity.this,
										BindBankCardActivity.class, bundle,
										5);
							}
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// Only the three keys checked below show a toast; a null or unmatched
						// message shows nothing, but loading is still dismissed.
						String errormsg = ErrorMessages.getErrorMessage(
								error, WithdrawalActivity.this);
						if (errormsg != null)
						{
							if (errormsg.equals("generic_error"))
							{
								ToastUtil.show(WithdrawalActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet"))
							{
								ToastUtil.show(WithdrawalActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down"))
							{
								ToastUtil.show(WithdrawalActivity.this,
										R.string.network_slow);
							}
						}
						dismissLoading();
					}
				});
		requestQueue.add(realNameRequest);
	}

	/**
	 * 判断银行卡是否已绑定
	 */
	private void checkBindCard(String token, String userId)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);

		bindStatusRequest = new ProtocolRequest<ProtocolResultBindCard>(
				this, "https://c2.server.example/userReward/isBind.modi", params,
				ProtocolResultBindCard.class,
				new Response.Listener<ProtocolResultBindCard>()
				{
					@Override
					public void onResponse(ProtocolResultBindCard response)
					{
						dismissLoading();
						if (response != null)
						{
							// Only result code "1" continues the chain; any other code stops after
							// loading is dismissed. The flag is compared as "true".equals, so a
							// null flag takes the real-name path.
							if (response.getResultCode().equals("1"))
							{
								if ("true".equals(response.getFlag()))
								{
									// 已绑定，获取银行卡信息
									loadUserReward(app.getToken(), app.getUid());
								}
								else
								{
									// 跳转提示实名认证
									checkRealName(app.getToken(), app.getUid());
								}
							}
						}
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						String errormsg = ErrorMessages.getErrorMessage(
								error, WithdrawalActivity.this);
						if (errormsg != null)
						{
							if (errormsg.equals("generic_error"))
							{
								ToastUtil.show(WithdrawalActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet"))
							{
								ToastUtil.show(WithdrawalActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down"))
							{
								ToastUtil.show(WithdrawalActivity.this,
										R.string.network_slow);
							}
						}
						dismissLoading();

					}
				});
		requestQueue.add(bindStatusRequest);

	}

	private void loadUserReward(String token, String userId)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);

		userRewardRequest = new ProtocolRequest<ProtocolMywallet>(this,
				"https://c2.server.example/cash/userReward.modi", params,
				ProtocolMywallet.class,
				new Response.Listener<ProtocolMywallet>()
				{
					@Override
					public void onResponse(ProtocolMywallet response)
					{
						dismissLoading();
						if (response != null)
						{
							// On result code "1" the card details open BindBankCardActivity in
							// bound mode with an empty real name. Other codes and null responses
							// open nothing.
							if (response.getResultCode().equals("1"))
							{
								userReward = response.getUserReward();
								imageUrl = response.getImageurl();
								Bundle bundle = new Bundle();
								bundle.putString("ORbind", "true");
								bundle.putString("realname", "");
								bundle.putString("userName",
										userReward.getUserName());
								bundle.putString("userIdcode",
										userReward.getUserIdcode());
								bundle.putString("openingBank",
										userReward.getOpeningBank());
								bundle.putString("bankCardnumber",
										userReward.getBankCardnumber());
								bundle.putString("imageurl", imageUrl);
								// Request code 5 matches the case handled in onActivityResult, so
								// the label refreshes when this screen finishes with RESULT_OK.
								showActivityForResult(
										WithdrawalActivity.this,
										BindBankCardActivity.class, bundle,
										5);
							}
						}

					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						String errormsg = ErrorMessages.getErrorMessage(
								error, WithdrawalActivity.this);
						if (errormsg != null)
						{
							if (errormsg.equals("generic_error"))
							{
								ToastUtil.show(WithdrawalActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet"))
							{
								ToastUtil.show(WithdrawalActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down"))
							{
								ToastUtil.show(WithdrawalActivity.this,
										R.string.network_slow);
							}
						}
						dismissLoading();
					}
				});

		requestQueue.add(userRewardRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK with request code 5 refreshes the label. It reads app.getFlag()
		// rather than the returned Intent, so the label follows the flag the application holds
		// after the child screen finishes. The RESULT_OK case falls into default, which only
		// breaks.
		switch (resultCode)
		{
		case Activity.RESULT_OK:
			switch (requestCode)
			{
			// showActivityForResult方法申明5，现返回5也为5
			case 5:
				// Compared exactly against "true"; any other value shows unbound.
				if (app.getFlag().equals("true"))
				{
					bindStateText.setText(getResources().getString(R.string.bind));
				}
				else
				{
					bindStateText.setText(getResources()
							.getString(R.string.unbind));
				}
				break;
			default:
				break;
			}

		default:
			break;
		}
		// The superclass is called after the label update, for every request and result code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Each field is set only when its request is built. For example, if the user never taps
		// bind_card, all three stay null, so each cancel needs its own null check.
		if (bindStatusRequest != null)
		{
			bindStatusRequest.cancel();
		}
		if (userRewardRequest != null)
		{
			userRewardRequest.cancel();
		}
		if (realNameRequest != null)
		{
			realNameRequest.cancel();
		}
	}
}
