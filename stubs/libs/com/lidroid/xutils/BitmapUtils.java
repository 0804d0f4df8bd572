// Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils: display() loads the image over HTTP
// (java.net.HttpURLConnection, so the JVM proxy settings apply) on a background thread and sets it on the
// ImageView, showing the config's loading drawable meanwhile and its failure drawable on error.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Keeps no memory or disk cache, so every display() call downloads the image again, unlike xUtils,
 * which caches loaded bitmaps.
 */
public class BitmapUtils {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils");
			t.setDaemon(true);
			return t;
		}
	});

	// 每个ImageView最后一次请求的地址，列表复用的ImageView只显示最后请求的图片
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
	}

	public void display(ImageView imageView, String uri) {
		display(imageView, uri, new BitmapDisplayConfig());
	}

	public void display(final ImageView imageView, final String uri, final BitmapDisplayConfig config) {
		PENDING.put(imageView, uri);
		if (config.getLoadingDrawable() != null) {
			imageView.setImageDrawable(config.getLoadingDrawable());
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (uri != PENDING.get(imageView)) {
							return;
						}
						PENDING.remove(imageView);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (config.getLoadFailedDrawable() != null) {
							imageView.setImageDrawable(config.getLoadFailedDrawable());
						}
					}
				});
			}
		});
	}

	/**
	 * Loads only what java.net.URL can open; xUtils also loads local file paths and assets, which
	 * give null here and so show the failure drawable.
	 */
	private static Bitmap load(String uri) {
		if (uri == null || uri.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
