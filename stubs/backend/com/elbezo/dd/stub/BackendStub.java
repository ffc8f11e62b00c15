package com.elbezo.dd.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend: an HttpServer on 127.0.0.1:80 and an HttpsServer on
 * 127.0.0.1:443 with one handler that routes by path only (the host is ignored), reads form-encoded
 * POST bodies and query strings, and answers JSON (UTF-8) from data it holds in memory (Store;
 * catalogue from stubs/backend/seed.json). Image paths (*.png, *.jpg, ...) get a generated
 * solid-colour PNG. Unknown paths answer {"resultCode":"0","resultMsg":"unknown path"} and are
 * logged to stderr.
 * <p>
 * The app reaches it through -Djdk.net.hosts.file=stubs/hosts (every host name the app uses ->
 * 127.0.0.1) and trusts its certificate through -Djavax.net.ssl.trustStore=target/stub-trust.jks
 * (made by stubs/make-certificate). Tests call start() (once per JVM; further calls do nothing).
 * <p>
 * System properties (all optional): stub.keystore (default target/stub-keystore.jks), stub.seed
 * (default stubs/backend/seed.json); relative paths are taken from the working directory.
 */
public final class BackendStub {

	static final String KEYSTORE_PASSWORD = "changeit";

	/** The routes: path -> answer. Each area adds its paths in its register(). */
	private static final Map<String, Route> ROUTES = new LinkedHashMap<String, Route>();
	/** Held while a route runs and while tests read or seed data. */
	private static final Object LOCK = new Object();

	/** Key of the JVM-wide entry (a system properties entry) that leads to the running stand-in. */
	private static final String GLOBAL_KEY = "com.elbezo.dd.stub.BackendStub";

	/** Set in the copy of this class that started the servers. */
	private static Store store;
	/** The running stand-in's test calls: (name, args) -> answer. */
	private static BiFunction<String, String[], String> api;
	private static boolean started;

	private BackendStub() {
	}

	/**
	 * Starts both servers, once per JVM. Robolectric may load this class more than once (one
	 * sandbox class loader per test configuration); the servers and their data belong to the copy
	 * that started them, which the other copies reach through a JVM-wide entry (java.* types only).
	 */
	public static void start() {
		synchronized (globalLock()) {
			if (started) {
				return;
			}
			@SuppressWarnings("unchecked")
			BiFunction<String, String[], String> running =
					(BiFunction<String, String[], String>) System.getProperties().get(GLOBAL_KEY);
			if (running == null) {
				startServers();
				running = new BiFunction<String, String[], String>() {
					public String apply(String name, String[] args) {
						return local(name, args);
					}
				};
				System.getProperties().put(GLOBAL_KEY, running);
			}
			api = running;
			started = true;
		}
	}

	private static Object globalLock() {
		return System.getProperties().computeIfAbsent(GLOBAL_KEY + ".lock", new Function<Object, Object>() {
			public Object apply(Object key) {
				return new Object();
			}
		});
	}

	private static void startServers() {
		try {
			store = new Store(file("stub.seed", "stubs/backend/seed.json"));
			new UserRoutes(store).register(ROUTES);
			new CatalogueRoutes(store).register(ROUTES);
			new PayRoutes(store).register(ROUTES);

			final HttpServer http = HttpServer.create(local(80), 50);
			final HttpsServer https = HttpsServer.create(local(443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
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
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in could not start: " + e, e);
		}
	}

	/** The latest SMS code "sent" to mobile, or null (for tests; the app never sees codes). */
	public static String lastSmsCode(String mobile) {
		start();
		return api.apply("lastSmsCode", new String[] { mobile });
	}

	/** Registers a user directly (for tests) and answers its userId. */
	public static String addUser(String mobile, String password, String nickName) {
		start();
		return api.apply("addUser", new String[] { mobile, password, nickName });
	}

	/** The test calls, run by the copy of this class that owns the servers and the data. */
	private static String local(String name, String[] args) {
		synchronized (LOCK) {
			if ("lastSmsCode".equals(name)) {
				Store.SmsCode sms = store.smsByMobile.get(args[0]);
				return sms == null ? null : sms.code;
			} else if ("addUser".equals(name)) {
				if (store.userByMobile(args[0]) != null) {
					throw new IllegalArgumentException("mobile already registered: " + args[0]);
				}
				return store.addUser(args[0], args[1], args[2]).userId;
			}
			throw new IllegalArgumentException(name);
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
					}
				}
				Route route = ROUTES.get(path);
				Object answer;
				if (route != null) {
					synchronized (LOCK) {
						answer = route.answer(new Call(host, path, params));
					}
				} else if (Image.isImagePath(path)) {
					answer = Image.forPath(path);
				} else {
					System.err.println("backend stand-in: unknown path " + host + path + " " + params);
					answer = Answers.fail("unknown path");
				}
				if (answer instanceof Image) {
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

		private static byte[] readAll(InputStream in) throws IOException {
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
