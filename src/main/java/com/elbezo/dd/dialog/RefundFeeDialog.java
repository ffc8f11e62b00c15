package com.elbezo.dd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elbezo.dd.R;

/**
 * Tells the user the courier fee is over the allowed amount. Confirm sends what == 1 to the
 * handler, which is expected to dismiss the dialog; it is not cancelable otherwise.
 */
public class RefundFeeDialog extends Dialog {

	public static final int MSG_CONFIRM = 1;

	private final Handler mHandler;

	public RefundFeeDialog(Context context, String message, Handler handler) {
		super(context, R.style.dialog);
		this.mHandler = handler;
		setContentView(R.layout.dialog_conner);
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		TextView msgView = (TextView) findViewById(R.id.dialog_msg);
		TextView sureView = (TextView) findViewById(R.id.conner_sure);
		TextView cancelView = (TextView) findViewById(R.id.conner_cancel);
		msgView.setText(message);
		cancelView.setVisibility(View.GONE);
		sureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_CONFIRM);
				} else {
					dismiss();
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
