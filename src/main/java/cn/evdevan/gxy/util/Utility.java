/*
 * Judges a file to be an image only by a case-insensitive .jpg, .jpeg, .png, .gif or .bmp ending.
 */
package cn.evdevan.gxy.util;

import java.util.Locale;

public class Utility {

	// 按扩展名判断是否图片
	public static boolean isImage(String fileName) {
		// Locale.ROOT keeps lowercasing independent of the device language.
		String name = fileName.toLowerCase(Locale.ROOT);
		return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
				|| name.endsWith(".gif") || name.endsWith(".bmp");
	}
}
