package com.elbezo.dd.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Shows a message with a single confirm button that closes the dialog.
 */
public class MessageDialog extends ConnerDialog {

	/** Status the server gives when a binding has just succeeded. */
	public static final String STATUS_DONE = "1";

	public MessageDialog(Context context, String message) {
		this(context, message, null);
	}

	/**
	 * With status "1" the operation is complete, so confirming also closes the calling Activity.
	 */
	public MessageDialog(final Context context, String message, final String status) {
		super(context, message);
		cancelView.setVisibility(View.GONE);
		sureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (STATUS_DONE.equals(status) && context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
	}
}
