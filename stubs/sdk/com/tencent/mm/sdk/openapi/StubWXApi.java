/*
 * Handles payments only; unlike the real SDK, sendReq() sends nothing to WeChat but starts the
 * app's WXPayEntryActivity itself, carrying the errCode set through WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat SDK's handle (see WXAPIFactory). A payment request is answered the way
 * the client answers: by starting the app's <package>.wxapi.WXPayEntryActivity with the result,
 * which handleIntent() turns back into a PayResp.
 */
class StubWXApi implements IWXAPI {

	private static final String EXTRA_COMMAND = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
	private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";
	private static final String EXTRA_EXT_DATA = "_wxapi_payresp_extdata";

	private final Context context;
	private String appId;

	StubWXApi(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		return WXAPIFactory.isClientInstalled();
	}

	@Override
	public int getWXAppSupportAPI() {
		return WXAPIFactory.isClientInstalled() ? 0x22000001 : 0;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (!WXAPIFactory.isClientInstalled() || req == null || !req.checkArgs()) {
			return false;
		}
		// Non-payment requests fail here, while the real SDK hands other request types to WeChat.
		if (req.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
			return false;
		}
		PayReq pay = (PayReq) req;
		int errCode = WXAPIFactory.getPayResult();
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(context.getPackageName(),
				context.getPackageName() + ".wxapi.WXPayEntryActivity"));
		intent.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX);
		intent.putExtra(EXTRA_ERR_CODE, errCode);
		intent.putExtra(EXTRA_ERR_STR, errCode == 0 ? "" : "not paid");
		intent.putExtra(EXTRA_TRANSACTION, pay.transaction);
		intent.putExtra(EXTRA_PREPAY_ID, pay.prepayId);
		intent.putExtra(EXTRA_EXT_DATA, pay.extData);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || handler == null
				|| intent.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
			return false;
		}
		PayResp resp = new PayResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, PayResp.ErrCode.ERR_COMM);
		resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
		resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
		resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
		handler.onResp(resp);
		return true;
	}
}
