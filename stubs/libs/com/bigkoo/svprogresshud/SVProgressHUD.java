// Stand-in for com.bigkoo.svprogresshud.SVProgressHUD: a modal progress Dialog with a status text.
// showSuccessWithStatus/showErrorWithStatus show the text without the spinner and close after a second.
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SVProgressHUD {

	private static final long DISMISS_DELAY = 1000;

	private final Context context;
	private final Dialog dialog;
	private final ProgressBar progressBar;
	private final TextView tvStatus;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public SVProgressHUD(Context context) {
		this.context = context;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xCC000000);
		progressBar = new ProgressBar(context);
		layout.addView(progressBar);
		tvStatus = new TextView(context);
		tvStatus.setTextColor(Color.WHITE);
		tvStatus.setGravity(Gravity.CENTER);
		layout.addView(tvStatus);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		if (dialog.getWindow() != null) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	public void show() {
		showWithStatus(null);
	}

	public void showWithStatus(String status) {
		show(status, true);
	}

	/**
	 * Shows only the status text and closes after a second; the library also shows a success icon,
	 * which this stub never draws.
	 */
	public void showSuccessWithStatus(String status) {
		show(status, false);
		handler.postDelayed(dismissRunnable, DISMISS_DELAY);
	}

	/**
	 * Like the success case, only the text appears here, while the library also shows an error
	 * icon.
	 */
	public void showErrorWithStatus(String status) {
		show(status, false);
		handler.postDelayed(dismissRunnable, DISMISS_DELAY);
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		handler.removeCallbacks(dismissRunnable);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void show(String status, boolean progress) {
		handler.removeCallbacks(dismissRunnable);
		progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
		tvStatus.setText(status);
		tvStatus.setVisibility(status == null || status.length() == 0 ? View.GONE : View.VISIBLE);
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
}
