/*
 * Builds a Base64 string, with no line breaks, from an image. The raw bytes of the file are used
 * when a path is given, even if a bitmap is also passed; otherwise the bitmap is JPEG-encoded at
 * quality 100.
 */
package cn.evdevan.gxy.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64Utils {

	// 图片转 base64：有路径读文件，否则压缩 bitmap
	public static String imgToBase64(String imgPath, Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (!TextUtils.isEmpty(imgPath)) {
				InputStream in = new FileInputStream(imgPath);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
			} else if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} else {
				// The empty string is returned both here and when the file cannot be read.
				return "";
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
