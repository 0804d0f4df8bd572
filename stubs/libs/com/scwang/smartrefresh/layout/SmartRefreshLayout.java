// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.SmartRefreshLayout: a layout around one
// scrolling child. Pulling down past a threshold while the child is at its top calls the refresh listener;
// pulling up while it is at its bottom calls the load-more listener (each only when enabled), until
// finishRefresh / finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private boolean enableRefresh = true;
	private boolean enableLoadMore = true;
	private boolean refreshing;
	private boolean loading;
	private float downY;
	private final float threshold;

	public SmartRefreshLayout(Context context) {
		this(context, null);
	}

	public SmartRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = 60 * context.getResources().getDisplayMetrics().density;
	}

	public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
		return this;
	}

	public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
		return this;
	}

	@Override
	public SmartRefreshLayout setEnableRefresh(boolean enabled) {
		this.enableRefresh = enabled;
		return this;
	}

	@Override
	public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
		this.enableLoadMore = enabled;
		return this;
	}

	@Override
	public SmartRefreshLayout finishRefresh() {
		refreshing = false;
		return this;
	}

	@Override
	public SmartRefreshLayout finishLoadMore() {
		loading = false;
		return this;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - downY;
				View child = getChildCount() > 0 ? getChildAt(0) : null;
				if (dy > 0 && canRefresh() && (child == null || !child.canScrollVertically(-1))) {
					return true;
				}
				if (dy < 0 && canLoadMore() && (child == null || !child.canScrollVertically(1))) {
					return true;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				return true;
			case MotionEvent.ACTION_UP:
				float dy = ev.getY() - downY;
				if (dy > threshold && canRefresh()) {
					refreshing = true;
					// Unlike SmartRefreshLayout, nothing is drawn or moved while pulling: no
					// header or footer appears and the content stays put, so the gesture counts
					// only when the finger lifts, measured against a fixed 60dp.
					if (refreshListener != null) {
						refreshListener.onRefresh(this);
					}
				} else if (-dy > threshold && canLoadMore()) {
					loading = true;
					if (loadMoreListener != null) {
						loadMoreListener.onLoadMore(this);
					}
				}
				return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean canRefresh() {
		return enableRefresh && !refreshing && !loading;
	}

	private boolean canLoadMore() {
		return enableLoadMore && !refreshing && !loading;
	}
}
