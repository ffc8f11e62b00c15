package com.elbezo.dd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elbezo.dd.R;
import com.elbezo.dd.view.PlusVCertificationActivity;
import com.elbezo.dd.view.components.DDApplication;

/**
 * Asks a user who is not certified yet to certify. Confirm opens the certification screen;
 * cancel sends what == 7 to the handler, i.e. go on and share without certifying.
 */
public class AuthDialog extends Dialog {

	public static final int MSG_SHARE_ANYWAY = 7;

	private final Context mContext;
	private final Handler mHandler;

	public AuthDialog(Context context, Handler handler, String message) {
		super(context, R.style.dialog);
		this.mContext = context;
		this.mHandler = handler;
		setContentView(R.layout.dialog_conner);
		setCanceledOnTouchOutside(true);

		TextView msgView = (TextView) findViewById(R.id.dialog_msg);
		TextView sureView = (TextView) findViewById(R.id.conner_sure);
		TextView cancelView = (TextView) findViewById(R.id.conner_cancel);
		msgView.setText(message);
		sureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				DDApplication app = (DDApplication) mContext.getApplicationContext();
				Intent intent = new Intent(mContext, PlusVCertificationActivity.class);
				intent.putExtra("realname", "");
				intent.putExtra("job", app.getJob() == null ? "" : app.getJob());
				mContext.startActivity(intent);
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_SHARE_ANYWAY);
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
