package com.elbezo.dd.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;

/**
 * Tells the user the courier fee is over the allowed amount. Confirm sends what == 1 to the
 * handler, which is expected to dismiss the dialog; it is not cancelable otherwise.
 */
public class RefundFeeDialog extends ConnerDialog {

	public static final int MSG_CONFIRM = 1;

	public RefundFeeDialog(Context context, String message, final Handler handler) {
		super(context, message);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		cancelView.setVisibility(View.GONE);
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
	}
}
