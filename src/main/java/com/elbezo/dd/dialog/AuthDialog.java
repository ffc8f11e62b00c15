package com.elbezo.dd.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * Asks a user who is not certified yet to certify. Confirm opens the certification screen;
 * cancel sends what == 7 to the handler, i.e. go on and share without certifying.
 */
public class AuthDialog extends ConnerDialog {

	public static final int MSG_SHARE_ANYWAY = 7;

	public AuthDialog(final Context context, final Handler handler, String message) {
		super(context, message);
		sureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				openCertification(context, "");
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (handler != null) {
					handler.sendEmptyMessage(MSG_SHARE_ANYWAY);
				}
			}
		});
	}
}
