package com.elbezo.dd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elbezo.dd.R;

/**
 * Shows the server's warning text (e.g. the hotline is closed now). Confirm sends what == 1 to
 * the handler (the caller opens the feedback screen and dismisses); cancel just closes.
 */
public class WarningDialog extends Dialog {

	public static final int MSG_CONFIRM = 1;

	private final Handler mHandler;

	public WarningDialog(Context context, Handler handler, String warning) {
		super(context, R.style.dialog);
		this.mHandler = handler;
		setContentView(R.layout.dialog_conner);
		setCanceledOnTouchOutside(true);

		TextView msgView = (TextView) findViewById(R.id.dialog_msg);
		TextView sureView = (TextView) findViewById(R.id.conner_sure);
		TextView cancelView = (TextView) findViewById(R.id.conner_cancel);
		msgView.setText(warning);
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
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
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
