// Stand-in for com.timmy.tdialog.TDialog: a DialogFragment showing a layout, built with TDialog.Builder
// (layout, width as a share of the screen, the ids whose clicks go to an OnViewClickListener).
package com.timmy.tdialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnViewClickListener;

public class TDialog extends DialogFragment {

	private FragmentManager fragmentManager;
	private int layoutRes;
	private int width;
	private int[] ids = new int[0];
	private OnViewClickListener onViewClickListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(layoutRes, container, false);
		final BindViewHolder viewHolder = new BindViewHolder(view);
		for (int id : ids) {
			View target = view.findViewById(id);
			if (target == null) {
				continue;
			}
			target.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onViewClickListener != null) {
						onViewClickListener.onViewClick(viewHolder, v, TDialog.this);
					}
				}
			});
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog() == null ? null : getDialog().getWindow();
		if (window != null && width > 0) {
			window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	public TDialog show() {
		show(fragmentManager, "TDialog");
		return this;
	}

	public static class Builder {

		private final TDialog dialog = new TDialog();

		public Builder(FragmentManager fragmentManager) {
			dialog.fragmentManager = fragmentManager;
		}

		public Builder setLayoutRes(int layoutRes) {
			dialog.layoutRes = layoutRes;
			return this;
		}

		public Builder setScreenWidthAspect(Activity activity, float widthAspect) {
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			dialog.width = (int) (metrics.widthPixels * widthAspect);
			return this;
		}

		public Builder addOnClickListener(int... ids) {
			dialog.ids = ids;
			return this;
		}

		public Builder setOnViewClickListener(OnViewClickListener listener) {
			dialog.onViewClickListener = listener;
			return this;
		}

		public TDialog create() {
			return dialog;
		}
	}
}
