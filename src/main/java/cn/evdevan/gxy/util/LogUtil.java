/*
 * Sends the message to Logcat at info level under the given tag.
 */
package cn.evdevan.gxy.util;

import android.util.Log;

public class LogUtil {

	public static void showLog(String tag, String msg) {
		Log.i(tag, msg);
	}
}
