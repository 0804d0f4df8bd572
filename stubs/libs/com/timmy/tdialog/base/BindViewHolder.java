// Stand-in for com.timmy.tdialog.base.BindViewHolder: holds the dialog's inflated view, handed to the
// click listener.
package com.timmy.tdialog.base;

import android.view.View;

public class BindViewHolder {

	public final View bindView;

	public BindViewHolder(View view) {
		this.bindView = view;
	}
}
