package com.elbezo.dd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.view.PlusVCertificationActivity;
import com.elbezo.dd.view.components.DDApplication;

/**
 * Offers V certification before sharing. realName is what the server has on record ("2" or
 * empty: none). Confirm opens the certification screen with that name; cancel sends what == 4
 * to the handler, which shows the AuthDialog reminder.
 */
public class RealNameDialog extends Dialog {

	public static final int MSG_REMIND_AUTH = 4;

	private final Context mContext;
	private final Handler mHandler;
	private final String mRealName;

	public RealNameDialog(Context context, Handler handler, String realName) {
		super(context, R.style.dialog);
		this.mContext = context;
		this.mHandler = handler;
		this.mRealName = hasName(realName) ? realName : "";
		setContentView(R.layout.dialog_conner);
		setCanceledOnTouchOutside(true);

		TextView msgView = (TextView) findViewById(R.id.dialog_msg);
		TextView sureView = (TextView) findViewById(R.id.conner_sure);
		TextView cancelView = (TextView) findViewById(R.id.conner_cancel);
		String hint = context.getResources().getString(R.string.certification_hint);
		msgView.setText(mRealName.length() > 0 ? mRealName + "\n" + hint : hint);
		sureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				DDApplication app = (DDApplication) mContext.getApplicationContext();
				Intent intent = new Intent(mContext, PlusVCertificationActivity.class);
				intent.putExtra("realname", mRealName);
				intent.putExtra("job", app.getJob() == null ? "" : app.getJob());
				mContext.startActivity(intent);
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_REMIND_AUTH);
				}
			}
		});

		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.75);
		getWindow().setAttributes(p);
	}

	private static boolean hasName(String realName) {
		return !StringUtils.isEmpty(realName) && !"2".equals(realName);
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
