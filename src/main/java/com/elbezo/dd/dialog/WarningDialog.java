package com.elbezo.dd.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * Shows the server's warning text (e.g. the hotline is closed now). Confirm sends what == 1 to
 * the handler (the caller opens the feedback screen and dismisses); cancel just closes.
 */
public class WarningDialog extends ConnerDialog {

	public static final int MSG_CONFIRM = 1;

	public WarningDialog(Context context, final Handler handler, String warning) {
		super(context, warning);
		sureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.sendEmptyMessage(MSG_CONFIRM);
				} else {
					dismiss();
				}
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
