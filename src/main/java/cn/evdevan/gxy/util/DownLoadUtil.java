/*
 * Streams a URL to a local file over HttpURLConnection, pushing the running byte count into a
 * progress dialog after each read of up to 1 KB. A non-200 status or any exception gives null. The
 * streams and the connection are closed on both the success and failure paths.
 */
package cn.evdevan.gxy.util;

import cn.evdevan.gxy.myview.CommonProgressDialog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadUtil {

	public static String getFileName(String url) {
		// Takes everything after the last slash; a string with no slash comes back whole, since
		// lastIndexOf gives −1 and −1 + 1 = 0.
		return url.substring(url.lastIndexOf("/") + 1);
	}

	// 在子线程中调用，下载到 path，进度显示在 pd 上；失败返回 null
	public static File downLoad(String url, String path, CommonProgressDialog pd) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			int total = conn.getContentLength();
			// getContentLength is −1 when the server sends no length. The dialog's max is then
			// left unchanged, while progress keeps climbing.
			if (total > 0) {
				pd.setMax(total);
			}
			File file = new File(path);
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			int progress = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				progress += len;
				pd.setProgress(progress);
			}
			fos.flush();
			fos.close();
			is.close();
			conn.disconnect();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(fos);
			closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
			return null;
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception ignored) {
		}
	}
}
