package com.getui.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;

/**
 * Stand-in for the push SDK demo's receiver: keeps the client id that the push manager hands over,
 * for the app to send to its backend (getClientId(), also under the obfuscated name a()).
 */
public class PushDemoReceiver extends BroadcastReceiver {

	private static String clientId;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushManager.ACTION_CLIENT_ID.equals(intent.getAction())) {
			clientId = intent.getStringExtra(PushManager.EXTRA_CLIENT_ID);
		}
	}

	/** The client id given to this install; empty before the push manager was initialised. */
	public static String getClientId() {
		return clientId == null ? "" : clientId;
	}

	public static String a() {
		return getClientId();
	}
}
