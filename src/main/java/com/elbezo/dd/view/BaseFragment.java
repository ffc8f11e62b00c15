/*
 * Base fragment with static helpers that build an explicit Intent for a class, attach an optional
 * Bundle and start it, plus a loading dialog that is created lazily and dropped on dismiss. Dialog
 * errors are printed and swallowed instead of reaching the caller.
 */
package com.elbezo.dd.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elbezo.dd.widget.LoadingDialog;
import com.elbezo.dd.widget.SearchOrBackKeyListener;

public class BaseFragment extends Fragment {

	private LoadingDialog loadingDialog;

	public static void startActivity(Context context, Class<?> activityClass) {
		startActivity(context, activityClass, null);
	}

	public static void startActivity(Context context, Class<?> activityClass, Bundle bundle) {
		Intent intent = new Intent(context, activityClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	public void showDialog() {
		showDialog(null);
	}

	public void showDialog(String message) {
		try {
			if (loadingDialog == null) {
				// The message only takes effect when the dialog is built; because dismissDialog
				// sets the field to null, the next call builds a fresh dialog with its own
				// message.
				loadingDialog = new LoadingDialog(getActivity(), message);
				loadingDialog.setOnKeyListener(new SearchOrBackKeyListener());
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			} else {
				// A call while the dialog is showing dismisses it instead of showing it again.
				dismissDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismissDialog() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startActivityForResult(Context context, Class<?> activityClass, Bundle bundle, int requestCode) {
		Intent intent = new Intent(context, activityClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// The context must be a FragmentActivity or this cast throws, and the result is delivered
		// to that activity rather than to this fragment.
		FragmentActivity activity = (FragmentActivity) context;
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
