/*
 * Shows the surereceipt layout and reports page start, page end, resume and pause to Analytics. At
 * creation it also fetches the shared request queue and records the default display's width and
 * height.
 */
package com.elbezo.dd.view;

import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.tracking.analytics.Analytics;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.view.components.DDApplication;

public class SureReceiptActivity extends BaseActivity
{
	private RequestQueue requestQueue;
	private DDApplication app;
	private int screenWidth;
	private int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surereceipt);

		app = (DDApplication) getApplication();
		requestQueue = RequestManager.getInstance(this).getRequestQueue();

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		screenWidth = d.getWidth();
		screenHeight = d.getHeight();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Analytics failures are caught and printed so that a tracking error cannot break resuming
		// the screen; onPause wraps its end and pause calls the same way.
		try
		{
			Analytics.trackPageStart("SureReceiptActivity");
			Analytics.trackResume(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		try
		{
			Analytics.trackPageEnd("SureReceiptActivity");
			Analytics.trackPause(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
