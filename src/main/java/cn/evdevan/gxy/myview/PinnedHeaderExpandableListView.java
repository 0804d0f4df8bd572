/*
 * Draws a caller-supplied header view over the top of the list for the group that holds the first
 * visible row. The header is never added as a child. onMeasure and refreshHeader size it, onLayout
 * and refreshHeader place it, and dispatchDraw paints it by hand after the rows. On each scroll,
 * refreshHeader has the listener fill the header for the current group. When the next group's own
 * header row reaches it, the pinned header is moved up by the overlap.
 */
package cn.evdevan.gxy.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 组标题悬停在顶部的 ExpandableListView；下一组标题上滑时把悬停标题顶上去
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface OnHeaderUpdateListener {
		/**
		 * 返回悬停的标题 view（需设置 LayoutParams）
		 */
		View getPinnedHeader();

		/**
		 * 按当前第一个可见组刷新悬停标题
		 */
		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	private View mHeaderView;
	private int mHeaderWidth;
	private int mHeaderHeight;
	/**
	 * False when the first visible row belongs to no group or the list has no rows; dispatchDraw
	 * then skips the header.
	 */
	private boolean mHeaderVisible;
	private OnHeaderUpdateListener mHeaderUpdateListener;

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The list listens to its own scrolling, and AbsListView keeps a single scroll listener,
		// so a caller setting another one would stop the header updates.
		setOnScrollListener(this);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		mHeaderUpdateListener = listener;
		if (listener == null) {
			mHeaderView = null;
			mHeaderWidth = mHeaderHeight = 0;
			mHeaderVisible = false;
			return;
		}
		// Fetched once per listener. It must carry LayoutParams because measureChild reads them.
		mHeaderView = listener.getPinnedHeader();
		refreshHeader();
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView == null) {
			return;
		}
		// Measured against the list's own specs here; refreshHeader later re-measures with the
		// exact list width once it is known.
		measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		mHeaderWidth = mHeaderView.getMeasuredWidth();
		mHeaderHeight = mHeaderView.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView == null) {
			return;
		}
		// Reuses the header's current top, so a relayout keeps the offset refreshHeader set
		// instead of snapping a half-pushed header back to 0.
		int top = mHeaderView.getTop();
		mHeaderView.layout(0, top, mHeaderWidth, top + mHeaderHeight);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null && mHeaderVisible) {
			canvas.save();
			// Translating to the header's own top lets a negative top draw it partly above the
			// list while the next group pushes it out.
			canvas.translate(mHeaderView.getLeft(), mHeaderView.getTop());
			mHeaderView.draw(canvas);
			canvas.restore();
		}
	}

	protected void refreshHeader() {
		if (mHeaderView == null || mHeaderUpdateListener == null) {
			return;
		}
		int firstVisiblePos = getFirstVisiblePosition();
		// getExpandableListPosition packs the flat row index, and the group part is -1 when that
		// row belongs to no group.
		int firstVisibleGroupPos = getPackedPositionGroup(getExpandableListPosition(firstVisiblePos));
		mHeaderVisible = firstVisibleGroupPos >= 0 && getChildCount() > 0;
		if (!mHeaderVisible) {
			invalidate();
			return;
		}
		mHeaderUpdateListener.updatePinnedHeader(mHeaderView, firstVisibleGroupPos);
		// Skipped until the list has a width. The header then gets exactly the list's width and
		// its own natural height.
		if (getWidth() > 0) {
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}

		int top = 0;
		// If row 0 lies in group 2 and row 1 is group 3's header row with its top at 30, then with
		// a header height of 48, top becomes 30 − 48 = −18. The pinned header slides up 18 px, so
		// its bottom meets group 3's row.
		long next = getExpandableListPosition(firstVisiblePos + 1);
		if (getPackedPositionType(next) == PACKED_POSITION_TYPE_GROUP
				&& getPackedPositionGroup(next) == firstVisibleGroupPos + 1) {
			// Child 1 is the second visible row, the same row that firstVisiblePos + 1 refers to.
			View view = getChildAt(1);
			if (view != null && view.getTop() < mHeaderHeight) {
				top = view.getTop() - mHeaderHeight;
			}
		}
		mHeaderView.layout(0, top, mHeaderWidth, top + mHeaderHeight);
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With an empty adapter no update runs, and the header keeps its last state.
		if (totalItemCount > 0) {
			refreshHeader();
		}
	}
}
