/*
 * Shows a fixed web page in a WebView, with a progress bar that is swapped for the content once
 * loading reaches 100. onCreateView builds and configures the view once and caches it in rootView,
 * so later calls reuse the same WebView and page. The WebViewClient keeps the first navigation
 * inside this WebView and sends later links to WebActivity. tel: links go to the dialer, mailto:
 * links to a send intent, and downloads to an ACTION_VIEW intent. The Chrome client feeds progress
 * and the page title into the views.
 */
package com.elbezo.dd.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbezo.dd.R;

public class ProjectFragment extends BaseFragment {


	private View rootView;
	private boolean pageLoaded = false;
	private ProgressBar progressBar;
	private WebView webView;
	private TextView titleView;
	private View contentView;
	
	/**
	 * Message what 1, posted by onProgressChanged, hides the progress bar and shows the content
	 * view; any other message is ignored.
	 */
	Handler progressHandler = new Handler(){

		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressBar.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
		
	};
	WebChromeClient chromeClient = new WebChromeClient() {
		
		public void onProgressChanged(android.webkit.WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			// At 100 the reveal is posted through progressHandler with a 100 ms delay instead of
			// being done directly here.
			if(newProgress == 100){
				progressHandler.sendEmptyMessageDelayed(1, 100);
			}
			super.onProgressChanged(view, newProgress);
		};
		
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			titleView.setText(title);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflation and configuration happen only on the first call; a later onCreateView returns
		// the same rootView and WebView, so the page is not loaded again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_project, null);

			progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
			contentView = rootView.findViewById(R.id.View_project);
			progressBar.setMax(100);
			webView = (WebView) rootView.findViewById(R.id.webview);
			titleView = (TextView) rootView.findViewById(R.id.project_title);

			webView.setWebChromeClient(chromeClient);
			webView.setWebViewClient(new ProjectWebViewClient());

			webView.setDownloadListener(new ProjectDownloadListener());

			webView.setDrawingCacheEnabled(true);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setLoadsImagesAutomatically(true);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setSaveFormData(true);
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(false);
			settings.setAppCacheEnabled(false);
			// LOAD_NO_CACHE makes each load fetch the page from the network instead of the cache.
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setDomStorageEnabled(true);

			String url = "http://c.coupons.example/t/share/subject";
			webView.loadUrl(url);

		}
		// The cached rootView may still be attached to the previous container, and it is detached
		// before being returned so the new container can add it.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passes this fragment's name to com.b.a.b_2.a; onPause makes the matching b call with the
		// same name.
		com.b.a.b_2.a("ProjectFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		com.b.a.b_2.b("ProjectFragment");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only clears the WebView here; destroy waits for onDestroy because the cached rootView
		// and WebView are reused if the view is created again.
		webView.removeAllViews();
		webView.clearFocus();
		webView.clearHistory();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check and reset keep destroy from running twice on the same WebView.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}
	private class ProjectWebViewClient extends WebViewClient {

		/**
		 * Returning true stops the WebView from navigating itself, and returning false lets it
		 * load the URL in place.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null) {
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					return true;
				} else if (url.startsWith("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse(url));
					// If no app handles mailto, the exception is printed and the link is still
					// reported as handled.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				} else {
					// The first page loads here; later links open in WebActivity
					if (pageLoaded) {
						try {
							Bundle bundle = new Bundle();
							bundle.putString("home_url", url);
							// Passes the clicked URL to WebActivity under the key home_url.
							startActivity(getActivity(), WebActivity.class,bundle);
						} catch (Exception e) {
							e.printStackTrace();
						}

						return true;
					}
				}
			}
			// Any URL that falls through, including null, marks the first load as done. For
			// example, the first navigation returns false and loads here; a later plain link
			// returns true and opens WebActivity.
			pageLoaded = true;

			return false;
		}

		/**
		 * These overrides only delegate to WebViewClient and add no behaviour.
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			super.onFormResubmission(view, dontResend, resend);
		}

		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

	}
	private class ProjectDownloadListener implements DownloadListener {

		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			// The download URL is handed to whatever app handles ACTION_VIEW for it; this fragment
			// downloads nothing itself.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

}
