// Stand-in for cn.jiguang.api.utils.JCollectionAuth: the user's consent to the push service's data collection.
// JPushInterface.init registers the device only once consent is given.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {

	private static boolean auth;

	public static void setAuth(Context context, boolean isAuth) {
		auth = isAuth;
	}

	public static boolean getAuth(Context context) {
		return auth;
	}
}
