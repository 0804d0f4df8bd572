/*
 * Deletes the file, or empty directory, at a path if it exists; empty paths and the delete result
 * are ignored.
 */
package cn.evdevan.gxy.util;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

	public static void delete(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
