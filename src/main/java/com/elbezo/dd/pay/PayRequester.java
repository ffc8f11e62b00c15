package com.elbezo.dd.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.http.protocols.ProtocolAlipay;
import com.elbezo.dd.http.protocols.ProtocolWxPay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's payment wrapper: asks the server to prepare
 * a signed order for an order id, then hands it to the pay SDK (the WeChat SDK stand-in, or
 * the Alipay SDK's PayTask). Results reach the caller's handler: what = WX_ORDER with the
 * ProtocolWxPay (null on a network error), ALIPAY_ORDER with the ProtocolAlipay (or null),
 * ALIPAY_RESULT with the Alipay result string. A WeChat payment's result comes back through
 * wxapi.WXPayEntryActivity.
 */
public class PayRequester {

	public static final int WX_ORDER = 1;
	public static final int ALIPAY_ORDER = 2;
	public static final int ALIPAY_RESULT = 3;

	static final String WX_ORDER_URL = "https://api.shop.example/order/wxPay.modi";
	static final String ALIPAY_ORDER_URL = "https://api.shop.example/order/alipay.modi";

	private static volatile String wxAppId;

	public static void requestWxPayOrder(Context context, final Handler handler, String token, String userId,
			String orderId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("orderId", orderId);
		RequestManager.getInstance(context).getRequestQueue().add(new ProtocolRequest<ProtocolWxPay>(context,
				WX_ORDER_URL, params, ProtocolWxPay.class, new Response.Listener<ProtocolWxPay>() {
					@Override
					public void onResponse(ProtocolWxPay response) {
						handler.obtainMessage(WX_ORDER, response).sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(WX_ORDER, null).sendToTarget();
					}
				}));
	}

	public static void requestAlipayOrder(Context context, final Handler handler, String token, String userId,
			String orderId, String remark) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", token);
		params.put("userId", userId);
		params.put("orderId", orderId);
		params.put("remark", remark);
		RequestManager.getInstance(context).getRequestQueue().add(new ProtocolRequest<ProtocolAlipay>(context,
				ALIPAY_ORDER_URL, params, ProtocolAlipay.class, new Response.Listener<ProtocolAlipay>() {
					@Override
					public void onResponse(ProtocolAlipay response) {
						handler.obtainMessage(ALIPAY_ORDER, response).sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(ALIPAY_ORDER, null).sendToTarget();
					}
				}));
	}

	/** Hands the prepared order to the WeChat client; false when it could not be sent. */
	public static boolean startWxPay(Context context, ProtocolWxPay order) {
		wxAppId = order.getAppid();
		IWXAPI api = WXAPIFactory.createWXAPI(context, wxAppId);
		api.registerApp(wxAppId);
		PayReq req = new PayReq();
		req.appId = order.getAppid();
		req.partnerId = order.getPartnerid();
		req.prepayId = order.getPrepayid();
		req.nonceStr = order.getNoncestr();
		req.timeStamp = order.getTimestamp();
		req.packageValue = order.getPackageValue();
		req.sign = order.getSign();
		return api.sendReq(req);
	}

	/** Pays payInfo (order string + sign) off the main thread; the result string goes to handler. */
	public static void startAlipay(final Activity activity, final Handler handler, final String payInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(payInfo, true);
				handler.obtainMessage(ALIPAY_RESULT, result).sendToTarget();
			}
		}, "alipay").start();
	}

	/** The WeChat app id of the last payment handed to WeChat, or null. */
	public static String getWxAppId() {
		return wxAppId;
	}
}
