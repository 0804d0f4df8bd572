/*
 * Adds nothing to ProgressDialog: its one constructor passes the context straight to the platform
 * dialog.
 */
package cn.evdevan.gxy.myview;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 下载进度对话框：提示文字 + 水平进度条（setMax/setProgress 可在下载线程中调用）
 */
public class CommonProgressDialog extends ProgressDialog {

	public CommonProgressDialog(Context context) {
		super(context);
	}
}
