/*
 * Stand-in for the app's backend (its servers at 203.0.113.x:8080/9080 can't be had here): a small working
 * replacement on the JDK's HTTP server at 127.0.0.1. The app reaches it through the standard proxy setting
 * (http.proxyHost/http.proxyPort), so each request arrives with its full URL; the path picks the handler,
 * which computes its answer from the request and the store (backend-data.json, then what the app sends).
 * Start it on its own: mvn -B test-compile, then run cn.evdevan.gxy.backend.Backend [port] on the test class path.
 */
package cn.evdevan.gxy.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Backend {

	/** One endpoint: computes the answer (a String is sent as it is, anything else as JSON). */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** A request as the handlers see it: its path, the port it was sent to, and its parameters. */
	public static class Req {
		public final String method, path;
		public final int port;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, String> query = new LinkedHashMap<>();
		public final Map<String, String> body = new LinkedHashMap<>();
		public byte[] raw = new byte[0];

		Req(String method, String path, int port) {
			this.method = method;
			this.path = path;
			this.port = port;
		}

		/** A parameter from the query string or the body; "" when absent. */
		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public int i(String name, int dflt) {
			try {
				return Integer.parseInt(p(name).trim());
			} catch (NumberFormatException e) {
				return dflt;
			}
		}
	}

	public static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private static Backend running;

	public final Store store;
	private final Map<String, Handler> routes = new HashMap<>();
	private HttpServer server;

	public Backend(Store store) {
		this.store = store;
		Routes.install(this);
	}

	public void route(String path, Handler h) {
		routes.put(path, h);
	}

	public boolean has(String path) {
		return routes.containsKey(path);
	}

	/** Starts a fresh replacement on the port (the previous one, if any, is stopped). */
	public static synchronized Backend start(int port) throws IOException {
		if (running != null) {
			running.stop();
		}
		Backend b = new Backend(Store.load());
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b.server.createContext("/", b::serve);
		b.server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		b.server.start();
		running = b;
		return b;
	}

	/** The port the proxy setting names, or the given default. */
	public static int proxyPort(int dflt) {
		String p = System.getProperty("http.proxyPort");
		return p == null ? dflt : Integer.parseInt(p);
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		int port = uri.getPort() > 0 ? uri.getPort() : ex.getLocalAddress().getPort();
		Req r = new Req(ex.getRequestMethod(), uri.getPath(), port);
		parse(uri.getRawQuery(), r.query);
		r.raw = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(r.raw, StandardCharsets.UTF_8), r.body);
		}
		r.params.putAll(r.query);
		r.params.putAll(r.body);
		int status = 200;
		byte[] out;
		String contentType = "application/json; charset=utf-8";
		Handler h = routes.get(r.path);
		try {
			if (h == null) {
				byte[] file = store.file(r.path);
				if (file == null) {
					status = 404;
					out = ("no such path " + r.path).getBytes(StandardCharsets.UTF_8);
				} else {
					out = file;
					contentType = r.path.endsWith(".html") || (out.length > 0 && out[0] == '<') ? "text/html; charset=utf-8" : "application/octet-stream";
				}
			} else {
				Object answer;
				synchronized (store) {
					answer = h.handle(r);
				}
				if (answer instanceof byte[]) {
					out = (byte[]) answer;
					contentType = "application/octet-stream";
				} else {
					out = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
					if (out.length > 0 && out[0] == '<') {
						contentType = "text/html; charset=utf-8";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		log(r.method + " :" + port + r.path + " " + r.params.keySet() + " -> " + status);
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	public static void log(String line) {
		System.out.println("[backend] " + line);
	}

	private static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			try {
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				into.put(k, v);
			} catch (Exception ignored) {
				// not form data
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : proxyPort(18080);
		start(port);
		log("listening on 127.0.0.1:" + port + " (set http.proxyHost=127.0.0.1 http.proxyPort=" + port + ")");
	}
}
