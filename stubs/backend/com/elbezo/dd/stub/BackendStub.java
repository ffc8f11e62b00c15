package com.elbezo.dd.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend: an HttpServer on 127.0.0.1:80 and an HttpsServer on
 * 127.0.0.1:443 with one handler that routes by path only (the host is ignored), reads form-encoded
 * and multipart (Multipart) POST bodies and query strings, and answers JSON (UTF-8) from data it holds in memory (Store;
 * catalogue from stubs/backend/seed.json). Image paths (*.png, *.jpg, ...) get a generated
 * solid-colour PNG; the web pages of WebRoutes go out as HTML. Unknown paths answer
 * {"resultCode":"0","resultMsg":"unknown path"} and are logged to stderr.
 * <p>
 * The app reaches it through -Djdk.net.hosts.file=stubs/hosts (every host name the app uses ->
 * 127.0.0.1) and trusts its certificate through -Djavax.net.ssl.trustStore=target/stub-trust.jks
 * (made by stubs/make-certificate; start() runs the script itself if the keystore is missing).
 * Tests call start() (once per JVM; further calls do nothing); lastSmsCode(), lastScheme() and
 * addUser() are for tests only. main() runs it on its own.
 * <p>
 * New paths: add them to an area's register() (UserRoutes, CatalogueRoutes, PayRoutes) or to a
 * new area registered in startServers().
 * <p>
 * System properties (all optional): stub.keystore (default target/stub-keystore.jks), stub.seed
 * (default stubs/backend/seed.json), stub.certificateScript (default stubs/make-certificate);
 * relative paths are taken from the working directory.
 */
public final class BackendStub {

	static final String KEYSTORE_PASSWORD = "changeit";

	/** The routes: path -> answer. Each area adds its paths in its register(). */
	private static final Map<String, Route> ROUTES = new LinkedHashMap<String, Route>();
	/** Held while a route runs and while tests read or seed data. */
	private static final Object LOCK = new Object();

	/** Path prefix of the test calls (the app never uses it). */
	static final String TEST_PREFIX = "/__stub/";

	/** The data; set only in the copy of this class that started the servers. */
	private static Store store;
	private static boolean started;

	private BackendStub() {
	}

	/**
	 * Starts both servers, once per JVM. Robolectric may load this class more than once (one
	 * sandbox class loader per test configuration): a copy that finds the ports taken by a running
	 * stand-in uses that one, and sends its test calls (lastSmsCode, addUser) to it over http.
	 */
	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			startServers();
		} catch (BindException e) {
			String ping;
			try {
				ping = testCall("ping");
			} catch (IOException notStub) {
				ping = null;
			}
			if (ping == null || !"1".equals(JSON.parseObject(ping).getString("resultCode"))) {
				throw new IllegalStateException("backend stand-in: ports 80/443 are taken by something else", e);
			}
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in could not start: " + e, e);
		}
		started = true;
	}

	private static void startServers() throws Exception {
		final HttpServer http = HttpServer.create(local(80), 50);
		final HttpsServer https;
		try {
			https = HttpsServer.create(local(443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		} catch (Exception e) {
			http.stop(0);
			throw e;
		}
		Store data = new Store(file("stub.seed", "stubs/backend/seed.json"));
		new UserRoutes(data).register(ROUTES);
		new CatalogueRoutes(data).register(ROUTES);
		new PayRoutes(data).register(ROUTES);
		new AccountRoutes(data).register(ROUTES);
		CouponRoutes coupons = new CouponRoutes(data);
		coupons.register(ROUTES);
		new UploadRoutes(data).register(ROUTES);
		new RefundRoutes(data).register(ROUTES);
		new WalletRoutes(data).register(ROUTES);
		new WebRoutes(data).register(ROUTES);
		new SocialRoutes(data, coupons.fathers).register(ROUTES);
		new ShopRoutes(data).register(ROUTES);
		registerTestCalls();
		store = data;

		HttpHandler handler = new Handler();
		ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-stub");
				t.setDaemon(true);
				return t;
			}
		});
		http.createContext("/", handler);
		https.createContext("/", handler);
		http.setExecutor(pool);
		https.setExecutor(pool);
		// The servers' dispatcher threads take their daemon state from the thread that starts
		// them: start them from a daemon thread so that they never keep the JVM alive.
		Thread starter = new Thread(new Runnable() {
			public void run() {
				http.start();
				https.start();
			}
		}, "backend-stub-start");
		starter.setDaemon(true);
		starter.start();
		starter.join();
	}

	/** The latest SMS code "sent" to mobile, or null (for tests; the app never sees codes). */
	public static String lastSmsCode(String mobile) {
		start();
		if (store == null) {
			return remote("lastSmsCode", "mobile", mobile);
		}
		synchronized (LOCK) {
			Store.SmsCode sms = store.smsByMobile.get(mobile);
			return sms == null ? null : sms.code;
		}
	}

	/** The scheme ("http" or "https") of the latest call to path, or null (for tests). */
	public static String lastScheme(String path) {
		start();
		if (store == null) {
			return remote("lastScheme", "path", path);
		}
		synchronized (LOCK) {
			return store.schemeByPath.get(path);
		}
	}

	/** Registers a user directly (for tests) and answers its userId. */
	public static String addUser(String mobile, String password, String nickName) {
		start();
		if (store == null) {
			return remote("addUser", "mobile", mobile, "password", password, "nickName", nickName);
		}
		synchronized (LOCK) {
			if (store.userByMobile(mobile) != null) {
				throw new IllegalArgumentException("mobile already registered: " + mobile);
			}
			return store.addUser(mobile, password, nickName).userId;
		}
	}

	/** The test calls as paths, for copies of this class that do not hold the data. */
	private static void registerTestCalls() {
		ROUTES.put(TEST_PREFIX + "ping", new Route() {
			public Object answer(Call c) {
				return Answers.ok("backend stand-in");
			}
		});
		ROUTES.put(TEST_PREFIX + "lastSmsCode", new Route() {
			public Object answer(Call c) {
				Store.SmsCode sms = store.smsByMobile.get(c.param("mobile"));
				JSONObject o = Answers.ok("");
				o.put("value", sms == null ? null : sms.code);
				return o;
			}
		});
		ROUTES.put(TEST_PREFIX + "lastScheme", new Route() {
			public Object answer(Call c) {
				JSONObject o = Answers.ok("");
				o.put("value", store.schemeByPath.get(c.param("path")));
				return o;
			}
		});
		ROUTES.put(TEST_PREFIX + "addUser", new Route() {
			public Object answer(Call c) {
				if (store.userByMobile(c.param("mobile")) != null) {
					return Answers.fail("mobile already registered: " + c.param("mobile"));
				}
				JSONObject o = Answers.ok("");
				o.put("value", store.addUser(c.param("mobile"), c.param("password"), c.param("nickName")).userId);
				return o;
			}
		});
	}

	private static String remote(String name, String... params) {
		try {
			JSONObject o = JSON.parseObject(testCall(name, params));
			if (!"1".equals(o.getString("resultCode"))) {
				throw new IllegalArgumentException(o.getString("resultMsg"));
			}
			return o.getString("value");
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in: test call " + name + " failed", e);
		}
	}

	/** POSTs a test call to the running stand-in (plain http on 127.0.0.1, no proxy). */
	private static String testCall(String name, String... params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + TEST_PREFIX + name)
				.openConnection(Proxy.NO_PROXY);
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = c.getInputStream();
		try {
			return new String(Handler.readAll(in), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/** Runs the stand-in on its own, until the process is stopped. */
	public static void main(String[] args) throws InterruptedException {
		start();
		System.err.println("backend stand-in listening on 127.0.0.1:80 and :443");
		Object forever = new Object();
		synchronized (forever) {
			forever.wait();
		}
	}

	private static InetSocketAddress local(int port) throws IOException {
		return new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port);
	}

	private static File file(String property, String fallback) {
		String name = System.getProperty(property, fallback);
		File f = new File(name);
		if (!f.isAbsolute()) {
			f = new File(System.getProperty("user.dir"), name);
		}
		return f;
	}

	private static SSLContext sslContext() throws Exception {
		File keystore = file("stub.keystore", "target/stub-keystore.jks");
		if (!keystore.isFile()) {
			// e.g. a test run that skipped the build step: make it now, next to where it is looked for
			File script = file("stub.certificateScript", "stubs/make-certificate");
			if (script.isFile()) {
				Process p = new ProcessBuilder("bash", script.getPath(), keystore.getParentFile().getPath())
						.inheritIO().start();
				p.waitFor();
			}
		}
		KeyStore ks = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(keystore);
		try {
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** The one handler of both servers. */
	private static final class Handler implements HttpHandler {

		public void handle(HttpExchange ex) throws IOException {
			String host = ex.getRequestHeaders().getFirst("Host");
			String path = ex.getRequestURI().getPath();
			try {
				Map<String, String> params = new LinkedHashMap<String, String>();
				Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
				parseForm(ex.getRequestURI().getRawQuery(), params);
				byte[] body = readAll(ex.getRequestBody());
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (body.length > 0) {
					if (type != null && type.contains("json")) {
						JSONObject o = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
						for (Map.Entry<String, Object> e : o.entrySet()) {
							params.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
						}
					} else if (type == null || type.contains("x-www-form-urlencoded")) {
						parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
					} else if (type.contains("multipart/form-data")) {
						Multipart.parse(type, body, params, files);
					}
				}
				Route route = ROUTES.get(path);
				Object answer;
				if (route != null) {
					synchronized (LOCK) {
						store.schemeByPath.put(path, ex instanceof HttpsExchange ? "https" : "http");
						answer = route.answer(new Call(host, path, params, files));
					}
				} else if (Image.isImagePath(path)) {
					answer = Image.forPath(path);
				} else {
					System.err.println("backend stand-in: unknown path " + host + path + " " + params);
					answer = Answers.fail("unknown path");
				}
				if (answer instanceof WebRoutes.Page) {
					WebRoutes.Page page = (WebRoutes.Page) answer;
					if (page.location != null) {
						ex.getResponseHeaders().set("Location", page.location);
					}
					send(ex, page.status, "text/html; charset=UTF-8", page.bytes);
				} else if (answer instanceof Image) {
					send(ex, 200, "image/png", ((Image) answer).bytes);
				} else {
					send(ex, 200, "application/json; charset=UTF-8",
							JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
				}
			} catch (Exception e) {
				System.err.println("backend stand-in: " + host + path + " failed");
				e.printStackTrace();
				send(ex, 500, "application/json; charset=UTF-8",
						JSON.toJSONString(Answers.fail("stub error: " + e)).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		}

		private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		}

		static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}

		/** Adds the pairs of an x-www-form-urlencoded string (UTF-8 escapes). */
		private static void parseForm(String form, Map<String, String> into) throws IOException {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
	}
}
