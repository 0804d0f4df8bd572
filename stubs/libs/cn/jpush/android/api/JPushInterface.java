// Stand-in for cn.jpush.android.api.JPushInterface (push service). There is no push server: init() registers
// the device locally, giving it a registration id made once and kept in SharedPreferences, which
// getRegistrationID returns (empty before init). onResume/onPause only log in debug mode.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

import cn.jiguang.api.utils.JCollectionAuth;

public class JPushInterface {

	private static final String TAG = "JPushInterface";
	private static final String PREFS = "jpush_stand_in";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private static boolean debugMode;

	public static void setDebugMode(boolean enable) {
		debugMode = enable;
	}

	public static void init(Context context) {
		if (!JCollectionAuth.getAuth(context)) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!sp.contains(KEY_REGISTRATION_ID)) {
			String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			sp.edit().putString(KEY_REGISTRATION_ID, id).commit();
		}
		if (debugMode) {
			Log.d(TAG, "init, registration id " + sp.getString(KEY_REGISTRATION_ID, ""));
		}
	}

	public static String getRegistrationID(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
	}

	public static void onResume(Context context) {
		if (debugMode) {
			Log.d(TAG, "onResume " + context.getClass().getName());
		}
	}

	public static void onPause(Context context) {
		if (debugMode) {
			Log.d(TAG, "onPause " + context.getClass().getName());
		}
	}
}
