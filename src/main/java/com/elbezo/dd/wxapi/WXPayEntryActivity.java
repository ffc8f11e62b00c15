package com.elbezo.dd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elbezo.dd.pay.PayRequester;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The app's WeChat payment callback screen (kept with the pay stand-ins in stubs/sdk): the WeChat
 * client opens it with the payment's result. It broadcasts the result to the paying screen, as
 * the action String.valueOf(payType) (the paying screen sets payType and listens to that action)
 * with the extras "type" (the response's command type) and "errCode" (0 paid, -2 cancelled,
 * other values failed), then closes. It shows nothing.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/** Set by the paying screen before it pays; names the action of the result broadcast. */
	public static int payType;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, PayRequester.getWxAppId());
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent result = new Intent(String.valueOf(payType));
		result.putExtra("type", resp.getType());
		result.putExtra("errCode", resp.errCode);
		sendBroadcast(result);
		finish();
	}
}
