/*
 * Makes an image button round and raised. An outline provider traces an oval over the view's
 * current width and height, and clipping to that outline crops the content to the oval.
 */
package cn.evdevan.gxy.myview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageButton;

/**
 * 悬浮的圆形按钮
 */
public class FloatingActionButton extends ImageButton {

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				outline.setOval(0, 0, view.getWidth(), view.getHeight());
			}
		});
		setClipToOutline(true);
		// Elevation is 6dp turned into pixels; for example, at density 2.0 the shadow depth is 12
		// px.
		setElevation(6 * getResources().getDisplayMetrics().density);
	}
}
