/*
 * Shows a web page whose URL comes from the "home_url" extra, or from saved state when recreated,
 * with a title bar, a back button and a progress bar. The Chrome client drives the progress bar
 * through progressHandler and sets the title, while the view client hands tel: and mailto: links
 * to other apps and, on a load error, blanks the page and swaps in the error view. Tapping the
 * error view reloads only when the network is available, and downloads are handed to whatever app
 * views the URL. The back button walks the web history before leaving.
 */
package com.elbezo.dd.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbezo.dd.R;
import com.elbezo.dd.tools.AppUtils;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.widget.OnViewClickListener;

public class CouponWebActivity extends BaseActivity {
    private String homeUrl;// 应用即将要加载的网页地址
    private WebView webView;// 应用提供网页浏览功能的核心类

    private ProgressBar progressBar;
    private TextView titleView; // 标题View
    private TextView errorView; // 错误提示View
    private ImageView backButton; // 返回按钮

    private int screenWidth;
    private int screenHeight;

    private DDApplication app;

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "NewApi" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_web);

        try {
            Bundle extras = getIntent().getExtras();
            // The default gives "" when the key is absent; if there are no extras at all, the
            // exception is caught below and the rest of setup is skipped.
            homeUrl = extras.getString("home_url", "");

            // 获取恢复状态的数据
            if (savedInstanceState != null) {
                // Saved state takes precedence over the launch intent so a recreated activity
                // reopens the same page.
                homeUrl = savedInstanceState.getString("home_url", homeUrl);
            }

            progressBar = (ProgressBar) findViewById(R.id.pb);
            // Matches the 0 to 100 range that onProgressChanged reports.
            progressBar.setMax(100);

            app = (DDApplication) getApplicationContext();

            WindowManager wm = this.getWindowManager();
            Display display = wm.getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();

            webView = (WebView) findViewById(R.id.webview);
            titleView = (TextView) findViewById(R.id.web_title);
            backButton = (ImageView) findViewById(R.id.back);
            errorView = (TextView) findViewById(R.id.error);

            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(new CouponWebViewClient());
            webView.setDownloadListener(new DownloadHandler());

            webView.setDrawingCacheEnabled(true);
            webView.setHorizontalScrollBarEnabled(false);// 水平滚动条不显示
            webView.setVerticalScrollBarEnabled(false); // 垂直滚动条不显示

            // 使用软件渲染层，禁用硬件加速
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            WebSettings webSettings = webView.getSettings();
            // JavaScript must be on for the javascript: URL that onReceivedError uses to blank the
            // page.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setUseWideViewPort(true); // 设置WebView推荐使用的窗口
            webSettings.setLoadWithOverviewMode(true); // 缩小内容以适应屏幕
            webSettings.setSaveFormData(true);
            webSettings.setSupportZoom(true);// 支持缩放
            webSettings.setBuiltInZoomControls(false);
            webSettings.setAppCacheEnabled(false); // 关闭AppCache缓存
            // With AppCache off and LOAD_NO_CACHE, pages are fetched from the network rather than
            // served from cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 禁用缓存
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持js打开新窗口
            webSettings.setDomStorageEnabled(true); // 启用DOM存储

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.addJavascriptInterface(this, ""); // 与H5的交互
            }

            backButton.setOnClickListener(clickListener);
            errorView.setOnClickListener(clickListener);

            webView.loadUrl(homeUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新刷新webView
     */
    public void reload() {
        // When the network check fails nothing changes, so the error view stays visible and can be
        // tapped again.
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            webView.reload();
            errorView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Child views are removed and focus and history cleared before destroy; any exception
            // is printed so teardown does not crash the closing activity.
            webView.removeAllViews();
            webView.clearFocus();
            webView.clearHistory();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // onPause makes the matching calls with the same "WebActivity" label and this
            // activity.
            com.b.a.b_2.a("WebActivity");
            com.b.a.b_2.b(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 添加统计
    @Override
    protected void onPause() {
        super.onPause();
        com.b.a.b_2.b("WebActivity");
        com.b.a.b_2.a(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState,
                                    PersistableBundle outPersistentState) {
        // Stores home_url so the restore branch in onCreate can read it back.
        super.onSaveInstanceState(outState, outPersistentState);
        // 保存状态
        outState.putString("home_url", homeUrl);
    }

    /**
     * Message 2 shows the bar; message 1 hides it and resets it to zero. Both arrive with delays
     * queued by chromeClient.
     */
    Handler progressHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                    break;
                case 2:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
            }
        }

    };

    OnViewClickListener clickListener = new OnViewClickListener() {

        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    // Web history is walked first; the activity is left only when there is no page
                    // to go back to.
                    if (webView.canGoBack()) {
                        webView.goBack();
                        break;
                    }
                    exit();
                    break;
                case R.id.error:
                    reload();
                    break;
            }
        }
    };

    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // Example: at 100 both a show after 50 ms and a hide after 100 ms are queued, so the
            // hide runs last and the bar ends hidden. Any later load passing 5 queues another
            // show, so the bar reappears.
            if (newProgress > 5) {
                progressHandler.sendEmptyMessageDelayed(2, 50);
            }

            if (newProgress == 100) {
                progressHandler.sendEmptyMessageDelayed(1, 100);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // 当接收到标题时候调用
            super.onReceivedTitle(view, title);
            // Falls back to the app_referred string when the page supplies no title.
            if (!StringUtils.isEmpty(title)) {
                titleView.setText(title);
            } else {
                titleView.setText(getResources().getString(
                        R.string.app_referred));
            }
        }
    };

    private class CouponWebViewClient extends WebViewClient {
        // 重写shouldOverrideUrlLoading方法
        //url拦截，然后跳转
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the link itself; any other URL, or
            // null, returns false and loads in place.
            if (url != null) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    return true;
                } else if (url.startsWith("mailto:")) {
                    // SENDTO with the mailto: URI opens a mail app; if none exists the exception
                    // is printed and the link is still consumed.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                    return true;
                }
            }
            return false;
        }

        // 页面加载完成后更新标题
        @Override
        public void onPageFinished(WebView view, String url) {
            // Uses the title the WebView ends up with once loading finishes, replacing any shown
            // earlier by onReceivedTitle.
            titleView.setText(view.getTitle());
            super.onPageFinished(view, url);
        }

        // 页面开始加载
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        // 接收到错误
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            String blankPage = " ";
            // Replaces the page body with a single space so the WebView's own error content is
            // cleared; the view is then hidden and the error text shown until a reload succeeds.
            view.loadUrl("javascript:document.body.innerHTML=\"" + blankPage
                    + "\"");

            view.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    // 下载处理
    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // Every download is handed off as a view intent for its URL, so the WebView itself
            // downloads nothing.
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }

    }

}
