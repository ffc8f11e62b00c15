package com.elbezo.dd.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;

/**
 * Offers V certification before sharing. realName is what the server has on record ("2" or
 * empty: none). Confirm opens the certification screen with that name; cancel sends what == 4
 * to the handler, which shows the AuthDialog reminder.
 */
public class RealNameDialog extends ConnerDialog {

	public static final int MSG_REMIND_AUTH = 4;

	public RealNameDialog(final Context context, final Handler handler, String realName) {
		super(context, message(context, realName));
		final String name = hasName(realName) ? realName : "";
		sureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				openCertification(context, name);
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (handler != null) {
					handler.sendEmptyMessage(MSG_REMIND_AUTH);
				}
			}
		});
	}

	private static String message(Context context, String realName) {
		String hint = context.getResources().getString(R.string.certification_hint);
		return hasName(realName) ? realName + "\n" + hint : hint;
	}

	private static boolean hasName(String realName) {
		return !StringUtils.isEmpty(realName) && !"2".equals(realName);
	}
}
