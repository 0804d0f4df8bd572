/*
 * Classifies the active network. A missing service, no active network, or a disconnected network
 * gives noNetwork, Wi-Fi gives wifi, and every other connected type counts as mobile.
 */
package cn.evdevan.gxy.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkKinds {

	// 返回 "noNetwork"、"wifi" 或 "mobile"；detail 为 true 时移动网络返回其子类型名（如 LTE）
	public static String networkType(Context context, boolean detail) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "noNetwork";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// An empty or null subtype name falls back to "mobile" even when detail is requested.
		if (detail && info.getSubtypeName() != null && info.getSubtypeName().length() > 0) {
			return info.getSubtypeName();
		}
		return "mobile";
	}
}
