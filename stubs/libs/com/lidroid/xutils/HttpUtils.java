// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils: send() runs the request on a background thread over
// java.net.HttpURLConnection (so the JVM proxy settings apply) and calls back on the main thread.
// Query-string parameters go in the URL; body parameters go as an application/x-www-form-urlencoded UTF-8
// body (in the query for a GET). A network error or a non-2xx status calls onFailure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int connectTimeout = 15 * 1000;
	private int soTimeout = 15 * 1000;
	// xUtils caches only GET responses; every caller here sends POST, so nothing is cached.
	private long currentRequestExpiry;

	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		this.currentRequestExpiry = currRequestExpiry;
		return this;
	}

	public HttpUtils configTimeout(int timeout) {
		this.connectTimeout = timeout;
		return this;
	}

	public HttpUtils configSoTimeout(int timeout) {
		this.soTimeout = timeout;
		return this;
	}

	/**
	 * Returns nothing and calls only onSuccess or onFailure, whereas xUtils returns an HttpHandler
	 * that can cancel the request and also calls onStart first.
	 */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = request(method, url, params);
					mainHandler.post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>((T) body));
						}
					});
				} catch (final HttpException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		});
	}

	/**
	 * Makes a single attempt; xUtils retries a failed request, three times by default.
	 */
	private String request(HttpMethod method, String url, RequestParams params) throws HttpException {
		String query = params == null ? "" : params.getQueryString();
		String body = params == null ? "" : params.getBodyString();
		if (method == HttpMethod.GET && body.length() > 0) {
			query = query.length() > 0 ? query + "&" + body : body;
			body = "";
		}
		String fullUrl = url;
		if (query.length() > 0) {
			fullUrl += (url.indexOf('?') >= 0 ? "&" : "?") + query;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(fullUrl).openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(soTimeout);
			conn.setUseCaches(false);
			conn.setRequestMethod(method.name());
			if (method == HttpMethod.POST) {
				String contentType = params == null ? null : params.getContentType();
				conn.setRequestProperty("Content-Type", contentType != null ? contentType
						: "application/x-www-form-urlencoded; charset=UTF-8");
				byte[] data = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				// The status code ends up only in the message text here, while the xUtils
				// HttpException also carries it as its exception code.
				throw new HttpException(code + " " + conn.getResponseMessage());
			}
			return readAll(conn.getInputStream(), charsetOf(conn.getContentType()));
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}

	private static String readAll(InputStream in, String charset) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString(charset);
		} finally {
			in.close();
		}
	}
}
