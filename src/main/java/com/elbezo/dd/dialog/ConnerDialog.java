package com.elbezo.dd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.TextView;

import com.elbezo.dd.R;
import com.elbezo.dd.view.PlusVCertificationActivity;
import com.elbezo.dd.view.components.DDApplication;

/**
 * The dialogs' common frame (layout dialog_conner): a message, a confirm and a cancel button,
 * three quarters of the screen wide.
 */
class ConnerDialog extends Dialog {

	protected final TextView msgView;
	protected final TextView sureView;
	protected final TextView cancelView;

	ConnerDialog(Context context, CharSequence message) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_conner);
		setCanceledOnTouchOutside(true);
		msgView = (TextView) findViewById(R.id.dialog_msg);
		sureView = (TextView) findViewById(R.id.conner_sure);
		cancelView = (TextView) findViewById(R.id.conner_cancel);
		msgView.setText(message);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.75);
		getWindow().setAttributes(p);
	}

	/** Opens the V certification screen with the given real name and the user's job. */
	static void openCertification(Context context, String realName) {
		DDApplication app = (DDApplication) context.getApplicationContext();
		Intent intent = new Intent(context, PlusVCertificationActivity.class);
		intent.putExtra("realname", realName);
		intent.putExtra("job", app.getJob() == null ? "" : app.getJob());
		context.startActivity(intent);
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
