/*
 * Shows a list of picture URLs full-screen in a swipeable pager, opening at a chosen index.
 * onCreate copies the "piclist" extra into the static list and reads the "item" index. It then
 * builds a HackyViewPager inside ll_viewpager and attaches SamplePagerAdapter, which reads that
 * same static list for the page count and for each page's URL. The list must therefore be set
 * before the adapter is attached.
 */
package cn.evdevan.gxy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evdevan.gxy.myview.HackyViewPager;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 本类用于显示大图
 */
public class ViewPagerActivity extends Activity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	private ViewPager mViewPager;
	private LinearLayout ll_viewpager;
	int item=0;
	@ViewInject(R.id.titleText)
	private TextView title_tv;
	/**
	 * Static so that the static nested adapter, which holds no reference to the activity, can read
	 * it; each onCreate replaces it with the new intent's list.
	 */
	private static List<String> piclist = new ArrayList<String>();
	int  isbbs_item = 0;
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewpager);
		ViewUtils.inject(this);
		// Must run before setAdapter below, because getCount and instantiateItem read this list.
		piclist = (ArrayList<String>) getIntent().getSerializableExtra("piclist");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 when "item" is absent, so the pager then opens on the first
			// picture.
			item = bundle.getInt("item");
		}
		
		
		title_tv.setText("图片");
		
		ll_viewpager = (LinearLayout) findViewById(R.id.ll_viewpager);
		
		ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Created in code and added to the container with MATCH_PARENT on both axes, so it fills
		// ll_viewpager.
		mViewPager = new HackyViewPager(this);
		ll_viewpager.addView(mViewPager, mParams);

		mViewPager.setAdapter(new SamplePagerAdapter(this));
		// Called after setAdapter so the index refers to pages the adapter already counts.
		mViewPager.setCurrentItem(item);
	}

	static class SamplePagerAdapter extends PagerAdapter {
		private BitmapUtils bitmapUtils;
		private Context mContext;

		public SamplePagerAdapter(Context context) {
			mContext = context;
			bitmapUtils = new BitmapUtils(context);// 加载图片
		}

		@Override
		public int getCount() {
			return piclist.size();
		}
		
		

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page gets a new PhotoView; an empty URL leaves that page blank but keeps its
			// position, so indexes still match the list.
			PhotoView photoView = new PhotoView(container.getContext());
			String url = piclist.get(position);
			if (!TextUtils.isEmpty(url)) {
				bitmapUtils.display(photoView, url);
				
			}

			container.addView(photoView, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			// The view itself is the page key: isViewFromObject compares by identity and
			// destroyItem casts it back to remove it.
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
	
	
	
	/**
	 * 返回
	 * */
	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

	
}
