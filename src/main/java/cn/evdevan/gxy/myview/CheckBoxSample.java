/*
 * Custom-drawn check box: a grey rounded outline when unchecked, and a filled green rounded square
 * with a white tick when checked. It is clickable but never toggles itself; the owner calls
 * toggle() or setChecked(), and a change of state triggers a redraw. Its default size is 20 dp on
 * each side, and all drawing scales from the smaller of width and height.
 */
package cn.evdevan.gxy.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * 自绘复选框：点击时不自动切换，由调用者 toggle()
 */
public class CheckBoxSample extends View implements Checkable {
	private boolean mChecked;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final Path mPath = new Path();

	public CheckBoxSample(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clickable so it receives taps and click listeners, though nothing here changes the state
		// on a click.
		setClickable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		// Redraws only on an actual change of state.
		if (mChecked != checked) {
			mChecked = checked;
			invalidate();
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 20 dp converted to pixels, e.g. 60 px at density 3.0; resolveSize keeps an exact parent
		// size or caps this at an at-most limit.
		int size = (int) (20 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		// For size 60: stroke 5 and corner radius 10, with the box inset to span 5 to 55, so the
		// stroked outline stays inside the view.
		float stroke = size / 12;
		float radius = size / 6;
		mRect.set(stroke, stroke, size - stroke, size - stroke);
		mPaint.setStrokeWidth(stroke);
		if (mChecked) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xFF3CB371);
			canvas.drawRoundRect(mRect, radius, radius, mPaint);
			mPath.reset();
			// Tick points are fractions of the size; for 60 px the tick runs (15,30) to
			// (25.8,40.8) to (45,20.4).
			mPath.moveTo(size * 0.25f, size * 0.5f);
			mPath.lineTo(size * 0.43f, size * 0.68f);
			mPath.lineTo(size * 0.75f, size * 0.34f);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
			// The tick is 1.5 times the outline stroke; the width is reset at the start of each
			// draw, so this does not carry over.
			mPaint.setStrokeWidth(stroke * 1.5f);
			canvas.drawPath(mPath, mPaint);
		} else {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.GRAY);
			canvas.drawRoundRect(mRect, radius, radius, mPaint);
		}
	}
}
