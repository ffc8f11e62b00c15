package com.elbezo.dd.web;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.elbezo.dd.Jobs;

import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the part of the WebView's engine, which Robolectric leaves out: fetches the address the
 * screen gave its WebView from the backend stand-in, hands redirects and tapped links to the
 * screen's WebViewClient, the page title to its WebChromeClient, and the page's calls to the
 * JavaScript bridge (name.method('text')) to the object the screen added under that name. Only
 * public methods marked @JavascriptInterface can be called, and they run on a thread of their own
 * with no looper, as on the device.
 */
final class Browser {

	private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL);
	private static final Pattern SCRIPT = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL);
	private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((?:'((?:[^'\\\\]|\\\\.)*)')?\\)");

	private Browser() {
	}

	/** Loads the WebView's last address; answers the page's HTML, or null when the screen took a redirect. */
	static String load(WebView view) throws Exception {
		ShadowWebView web = shadowOf(view);
		String url = web.getLastLoadedUrl();
		while (true) {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setInstanceFollowRedirects(false);
			if (c.getResponseCode() / 100 == 3) {
				String next = new URL(new URL(url), c.getHeaderField("Location")).toString();
				if (web.getWebViewClient().shouldOverrideUrlLoading(view, next)) {
					return null;
				}
				url = next;
				continue;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				in.transferTo(body);
			}
			String html = new String(body.toByteArray(), StandardCharsets.UTF_8);
			WebChromeClient chrome = web.getWebChromeClient();
			Matcher title = TITLE.matcher(html);
			if (chrome != null) {
				chrome.onProgressChanged(view, 100);
				chrome.onReceivedTitle(view, title.find() ? title.group(1) : "");
			}
			Matcher script = SCRIPT.matcher(html);
			while (script.find()) {
				run(view, script.group(1));
			}
			shadowOf(Looper.getMainLooper()).idle();
			return html;
		}
	}

	/**
	 * A tap on the page's link with the given text: its onclick script runs; an address goes to the
	 * screen's WebViewClient, and the WebView loads it unless the screen takes it. Answers the new
	 * page's HTML, or null when none was loaded here.
	 */
	static String tap(WebView view, String html, String text) throws Exception {
		Matcher link = Pattern.compile("<a (href|onclick)=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(html);
		if (!link.find()) {
			throw new AssertionError("no link " + text);
		}
		if (link.group(1).equals("onclick")) {
			run(view, link.group(2));
			return null;
		}
		String url = new URL(new URL(shadowOf(view).getLastLoadedUrl()), link.group(2)).toString();
		if (shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
			return null;
		}
		view.loadUrl(url);
		return load(view);
	}

	/** Runs the bridge calls in a script of the page, e.g. "myjs.ShowSuggest()". */
	private static void run(WebView view, String script) throws Exception {
		Matcher call = CALL.matcher(script);
		while (call.find()) {
			Object bridge = shadowOf(view).getJavascriptInterface(call.group(1));
			if (bridge == null) {
				continue; // "myjs is not defined": the script stops there on a device too
			}
			Method method = null;
			for (Method m : bridge.getClass().getMethods()) {
				if (m.getName().equals(call.group(2)) && m.isAnnotationPresent(JavascriptInterface.class)
						&& m.getParameterCount() == (call.group(3) == null ? 0 : 1)) {
					method = m;
				}
			}
			if (method == null) {
				throw new AssertionError("the page cannot call " + call.group());
			}
			Method bridged = method;
			Object[] args = call.group(3) == null ? new Object[0] : new Object[] { call.group(3).replaceAll("\\\\(.)", "$1") };
			try {
				Jobs.onBridgeThread(() -> bridged.invoke(bridge, args));
			} catch (InvocationTargetException e) {
				throw new AssertionError("the page's call " + call.group() + " failed", e.getCause());
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
