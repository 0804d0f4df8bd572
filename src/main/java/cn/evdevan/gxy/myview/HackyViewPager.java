/*
 * Lets ViewPager decide touch interception as usual, but catches the IllegalArgumentException that
 * call can throw. It logs the exception and reports no interception, so the child keeps the
 * gesture.
 */
package cn.evdevan.gxy.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 与 PhotoView 缩放手势同用时，ViewPager 拦截触摸可能抛出 IllegalArgumentException（pointerIndex out of range），在此吞掉
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
