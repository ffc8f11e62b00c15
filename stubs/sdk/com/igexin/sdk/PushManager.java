package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.getui.demo.PushDemoReceiver;

import java.util.UUID;

/**
 * Stand-in for the push SDK's PushManager: initialize() gives this install a client id (made once,
 * kept in the app's preferences) and hands it to the app's receiver the way the SDK's broadcast
 * would. No network, no push service.
 */
public class PushManager {

	/** Action of the intent that carries the client id to the receiver. */
	public static final String ACTION_CLIENT_ID = "com.igexin.sdk.action.CLIENT_ID";
	/** Extra of that intent holding the id. */
	public static final String EXTRA_CLIENT_ID = "clientid";

	private static final String PREFS = "push_client";
	private static PushManager instance;

	private String clientId;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public synchronized void initialize(Context context) {
		if (clientId == null) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			clientId = prefs.getString(EXTRA_CLIENT_ID, null);
			if (clientId == null) {
				clientId = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString(EXTRA_CLIENT_ID, clientId).apply();
			}
		}
		Intent intent = new Intent(ACTION_CLIENT_ID);
		intent.putExtra(EXTRA_CLIENT_ID, clientId);
		new PushDemoReceiver().onReceive(context, intent);
	}
}
