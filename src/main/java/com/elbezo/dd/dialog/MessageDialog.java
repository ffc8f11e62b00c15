package com.elbezo.dd.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elbezo.dd.R;

/**
 * Shows a message with a single confirm button that closes the dialog.
 */
public class MessageDialog extends Dialog {

	/** Status the server gives when a binding has just succeeded. */
	public static final String STATUS_DONE = "1";

	private final Context mContext;
	private final String mStatus;

	public MessageDialog(Context context, String message) {
		this(context, message, null);
	}

	/**
	 * With status "1" the operation is complete, so confirming also closes the calling Activity.
	 */
	public MessageDialog(Context context, String message, String status) {
		super(context, R.style.dialog);
		this.mContext = context;
		this.mStatus = status;
		setContentView(R.layout.dialog_conner);
		setCanceledOnTouchOutside(true);

		TextView msgView = (TextView) findViewById(R.id.dialog_msg);
		TextView sureView = (TextView) findViewById(R.id.conner_sure);
		TextView cancelView = (TextView) findViewById(R.id.conner_cancel);
		msgView.setText(message);
		cancelView.setVisibility(View.GONE);
		sureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (STATUS_DONE.equals(mStatus) && mContext instanceof Activity) {
					((Activity) mContext).finish();
				}
			}
		});

		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.75);
		getWindow().setAttributes(p);
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
