package com.elbezo.dd.view.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives incoming SMS (registered for android.provider.Telephony.SMS_RECEIVED) and passes the
 * whole text of each message to the listener, so a screen can fill in a verification code.
 * The listener is shared by all instances, since the system builds its own instance for each
 * broadcast.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	private static volatile SmsCodeCallback sListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
			return;
		}
		SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (parts == null || parts.length == 0) {
			return;
		}
		// A long message arrives in several parts; they are joined before delivery.
		StringBuilder body = new StringBuilder();
		for (SmsMessage part : parts) {
			if (part != null && part.getMessageBody() != null) {
				body.append(part.getMessageBody());
			}
		}
		SmsCodeCallback listener = sListener;
		if (listener != null && body.length() > 0) {
			listener.onMessageReceived(body.toString());
		}
	}

	public void setListener(SmsCodeCallback listener) {
		sListener = listener;
	}

	public interface SmsCodeCallback {
		void onMessageReceived(String message);
	}
}
