package com.elbezo.dd.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elbezo.dd.utils.MyFragmentActivity;

/**
 * Base of the coupon/product detail pages: closes the loading dialog once the page's data is in,
 * and opens the next detail page.
 */
public class BaseProductFragment extends BaseFragment {

	/**
	 * Called by the page when its data has arrived; closes the loading dialog if it shows.
	 */
	protected void onDataLoaded() {
		dismissDialog();
	}

	/**
	 * Opens a detail page. A Fragment class is shown in {@link MyFragmentActivity}; any other
	 * class is started as an activity. The bundle becomes the extras (or the fragment's
	 * arguments); null means none.
	 */
	@SuppressWarnings("unchecked")
	public static void startFragment(Context context, Class<?> pageClass, Bundle bundle) {
		if (Fragment.class.isAssignableFrom(pageClass)) {
			MyFragmentActivity.startFragment(context, (Class<? extends Fragment>) pageClass, bundle);
		} else {
			startActivity(context, pageClass, bundle);
		}
	}
}
