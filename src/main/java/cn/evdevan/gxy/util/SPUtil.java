/*
 * Reads and writes strings in one private SharedPreferences file named config; missing keys read
 * as an empty string unless another default is given.
 */
package cn.evdevan.gxy.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
	private static final String SP_NAME = "config";

	public static String getStringValue(Context context, String key) {
		return getStringValueWithDefault(context, key, "");
	}

	public static String getStringValueWithDefault(Context context, String key, String defValue) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	public static void setStringValue(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is stored when this returns.
		sp.edit().putString(key, value).commit();
	}
}
