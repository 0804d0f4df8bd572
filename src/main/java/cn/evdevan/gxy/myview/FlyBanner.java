/*
 * Shows one page per image URL in a ViewPager, with a row of dots laid over the bottom edge.
 * setImagesUrl rebuilds the cached image views and the dots from the list, and Glide fills each
 * image. The page-change listener recolours the dots so the current page's dot is solid white. The
 * adapter hands out the cached ImageView objects themselves, so mImageViews and the dot row must
 * stay the same length and in the same order.
 */
package cn.evdevan.gxy.myview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：网络图片分页显示，底部圆点指示器，点击回调位置
 */
public class FlyBanner extends RelativeLayout {
	private ViewPager mViewPager;
	private LinearLayout mPointLayout;
	/**
	 * Rebuilt by every setImagesUrl call and read by the adapter; index i is both page i and dot
	 * i.
	 */
	private final List<ImageView> mImageViews = new ArrayList<ImageView>();
	private OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public FlyBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mPointLayout = new LinearLayout(context);
		mPointLayout.setOrientation(LinearLayout.HORIZONTAL);
		mPointLayout.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.bottomMargin = dp(8);
		addView(mPointLayout, lp);

		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectPoint(position);
			}
		});
	}

	public void setImagesUrl(List<String> urls) {
		// Clearing both first makes a second call replace the pages and dots instead of appending
		// to them.
		mImageViews.clear();
		mPointLayout.removeAllViews();
		Context context = getContext();
		for (int i = 0; i < urls.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Copied into a final local so each click listener reports its own page index, not the
			// loop's last value.
			final int position = i;
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(position);
					}
				}
			});
			// Loading through the application context ties the request to the application's
			// lifecycle rather than to this view's activity.
			Glide.with(context.getApplicationContext()).load(urls.get(i)).into(imageView);
			mImageViews.add(imageView);

			View point = new View(context);
			LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(dp(6), dp(6));
			plp.leftMargin = dp(3);
			plp.rightMargin = dp(3);
			mPointLayout.addView(point, plp);
		}
		// 只有一张时不显示指示器
		mPointLayout.setVisibility(urls.size() > 1 ? VISIBLE : GONE);
		// A fresh adapter makes the pager read the new page count; an empty list gives zero pages
		// and a hidden dot row.
		mViewPager.setAdapter(new FlyPageAdapter());
		mViewPager.setCurrentItem(0);
		// Called directly because setCurrentItem(0) on a pager already at page 0 does not fire
		// onPageSelected, and new dots have no background until this runs.
		selectPoint(0);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Builds a new oval drawable for every dot on each call: opaque white for the selected index
	 * and half-transparent white for the rest. An index outside the range leaves every dot dim.
	 */
	private void selectPoint(int position) {
		for (int i = 0; i < mPointLayout.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
			mPointLayout.getChildAt(i).setBackground(dot);
		}
	}

	/**
	 * Rounds dp to whole pixels. At density 1.5, 6dp gives 9.0 + 0.5, which truncates to 9, and
	 * 3dp gives 4.5 + 0.5, which becomes 5.
	 */
	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class FlyPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the cached view itself as the page key, which is why isViewFromObject
			// compares by identity and destroyItem can remove it directly.
			ImageView imageView = mImageViews.get(position);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
