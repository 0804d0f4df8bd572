/*
 * Binds forum post rows: avatar, name, time, reply count, an optional image grid and body text
 * folded to three lines with an expand/collapse toggle. Row actions call back into BBSMainActivity
 * (excueTop, delete, selectposition) or start the reply screen, a private chat, or the image
 * viewer. Whether each row's text overflows is measured once with a pre-draw listener and stored
 * in mTextStateList, so later binds of that position restore the fold without measuring again.
 * These states are keyed by list position, not by post; clearRecordMap drops them all.
 */
package cn.evdevan.gxy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evdevan.gxy.BBSMainActivity;
import cn.evdevan.gxy.main.bbs.BBSReplyActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.ViewPagerActivity;
import cn.evdevan.gxy.bean.BBSItem;
import cn.evdevan.gxy.myview.CircularImage;
import cn.evdevan.gxy.myview.MyGridView;
import cn.evdevan.gxy.util.SPUtil;

import com.lidroid.xutils.BitmapUtils;

import io.rong.imkit.RongIM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BbsMainAdapter extends BaseAdapter {
	private List<BBSItem> listitem = new ArrayList<BBSItem>();
	private Context context = null;
	private BitmapUtils bitmapUtils;
	private BBSMainActivity bbsactivity = null;
	/**
	 * Body text longer than this many lines is folded.
	 */
	private final int MAX_LINE_COUNT = 3;
	/**
	 * Returned as the default by SparseArray lookups, meaning the position's text has not been
	 * measured yet.
	 */
	private final int STATE_UNKNOW = -1;
	private final int STATE_NOT_OVERFLOW = 1;
	private final int STATE_COLLAPSED = 2;
	private final int STATE_EXPANDED = 3;
	/**
	 * Maps list position to one of the STATE_ values.
	 */
	private SparseArray<Integer> mTextStateList;

	public BbsMainAdapter(Context c, BBSMainActivity bbsmainctivity,
			List<BBSItem> listitem) {
		this.bbsactivity = bbsmainctivity;
		this.context = c;
		// Keeps the caller's list reference, so its changes show after notifyDataSetChanged.
		this.listitem = listitem;
		this.bitmapUtils = new BitmapUtils(c);
		mTextStateList = new SparseArray<Integer>();
	}

	@Override
	public int getCount() {
		return listitem.size();
	}

	@Override
	public Object getItem(int position) {
		return listitem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bbslist_item, null);
			viewHolder.iv_user_img = (CircularImage) convertView
					.findViewById(R.id.iv_user_img);
			viewHolder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.gridView = (MyGridView) convertView
					.findViewById(R.id.gridView);
			viewHolder.tv_fb_time = (TextView) convertView
					.findViewById(R.id.tv_fb_time);
			viewHolder.tv_hf_nums = (TextView) convertView
					.findViewById(R.id.tv_hf_nums);
			viewHolder.tv_del = (TextView) convertView
					.findViewById(R.id.tv_del);
			viewHolder.tv_zd = (TextView) convertView.findViewById(R.id.tv_zd);
			viewHolder.tv_top_status = (TextView) convertView
					.findViewById(R.id.tv_top_status);
			viewHolder.expandOrCollapse = (TextView) convertView
					.findViewById(R.id.tv_expand_or_collapse);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row is reset to hidden controls and the default pin label, because the
			// code below only ever turns them on; without this, buttons from a previous post would
			// stay visible.
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.gridView.setVisibility(View.GONE);
			viewHolder.tv_del.setVisibility(View.GONE);
			viewHolder.tv_zd.setVisibility(View.GONE);
			viewHolder.tv_top_status.setVisibility(View.GONE);
			viewHolder.expandOrCollapse.setVisibility(View.GONE);
			viewHolder.tv_zd.setText("置顶");

		}
		final BBSItem item = (BBSItem) listitem.get(position);
		final String id = item.getId();
		final String userid = item.getUserid();
		String image = item.getUser_img();
		// An empty avatar URL falls back to the default drawable, which also replaces a picture
		// left on a recycled row.
		if (!TextUtils.isEmpty(image)) {
			bitmapUtils.display(viewHolder.iv_user_img, image);
		} else {
			viewHolder.iv_user_img.setImageResource(R.drawable.mine_head);
		}
		viewHolder.tv_user_name.setText(item.getUser_name());
		String fb_time = item.getNow_();
		if (!TextUtils.isEmpty(fb_time))
			viewHolder.tv_fb_time.setText(fb_time);
		else
			viewHolder.tv_fb_time.setText("");
		viewHolder.tv_hf_nums.setText(item.getHf_nums());
		final List<String> img = item.getImg();
		// The grid stays GONE from the reset above when a post has no images; otherwise it gets a
		// new PicGvAdapter for this post's list.
		if (img != null && img.size() > 0) {
			viewHolder.gridView.setVisibility(View.VISIBLE);
			PicGvAdapter picGvAdapter = new PicGvAdapter(context, img);
			viewHolder.gridView.setAdapter(picGvAdapter);
		}
		final String zd = item.getZd();
		zd.equals("1");
		// A qx of "1" shows both delete and pin controls, with the unpin label when zd is "1";
		// otherwise delete is shown only when the post's userid equals the stored uid.
		if (item.getQx().equals("1")) {
			viewHolder.tv_del.setVisibility(View.VISIBLE);
			viewHolder.tv_zd.setVisibility(View.VISIBLE);
			if (zd.equals("1")) {
				viewHolder.tv_zd.setText("取消置顶");
			}

		} else {// 普通用户
			if (userid.equals(SPUtil.getStringValue(
					context.getApplicationContext(), "uid"))) {
				viewHolder.tv_del.setVisibility(View.VISIBLE);
			}
		}
		// zd "1" calls excueTop(id, false) to unpin; any other value calls excueTop(id, true) to
		// pin.
		viewHolder.tv_zd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (zd.equals("1"))
					bbsactivity.excueTop(id, false);
				else
					bbsactivity.excueTop(id, true);
			}
		});
		viewHolder.tv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bbsactivity.delete(id, position);
			}
		});
		viewHolder.tv_hf_nums.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The activity is told the row position before the reply screen opens with mid and
				// position.
				bbsactivity.selectposition(position);
				Bundle bundle = new Bundle();
				bundle.putString("mid", id);
				bundle.putInt("position", position);
				Intent intent = new Intent(bbsactivity, BBSReplyActivity.class);
				intent.putExtras(bundle);
				bbsactivity.startActivity(intent);
			}
		});
		viewHolder.iv_user_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 启动会话
				RongIM.getInstance().startPrivateChat(bbsactivity,
						item.getUserid(), item.getUser_name());
			}
		});
		viewHolder.gridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int itemPosition, long rowId) {
						Intent intent = new Intent(context,
								ViewPagerActivity.class);
						// The whole image list is passed with the tapped index under "item".
						intent.putExtra("piclist",
								(Serializable) img);
						Bundle bundle = new Bundle();
						bundle.putInt("item", itemPosition);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
		// First bind of a position: the text is set with no line limit, and after layout the
		// listener reads the real line count. Five lines gives max 3, the toggle shown and
		// STATE_COLLAPSED; two lines gives STATE_NOT_OVERFLOW.
		int state = mTextStateList.get(position, STATE_UNKNOW);
		if (state == STATE_UNKNOW) {
			viewHolder.tv_content.getViewTreeObserver()
					.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							// Removed before anything else, so it fires only once per bind;
							// returning true lets the frame draw.
							viewHolder.tv_content.getViewTreeObserver()
									.removeOnPreDrawListener(this);
							if (viewHolder.tv_content.getLineCount() > MAX_LINE_COUNT) {
								viewHolder.tv_content
										.setMaxLines(MAX_LINE_COUNT);
								viewHolder.expandOrCollapse
										.setVisibility(View.VISIBLE);
								viewHolder.expandOrCollapse.setText("全文");
								mTextStateList.put(position, STATE_COLLAPSED);
							} else {
								viewHolder.expandOrCollapse
										.setVisibility(View.GONE);
								mTextStateList
										.put(position, STATE_NOT_OVERFLOW);
							}
							return true;
						}
					});
			// The limit is lifted so getLineCount reports the full length rather than a limit left
			// over from a recycled row.
			viewHolder.tv_content.setMaxLines(Integer.MAX_VALUE);
			viewHolder.tv_content.setText(item.getContent());
		} else {
			// Known state: restore the stored fold directly, with no measuring.
			switch (state) {
			case STATE_NOT_OVERFLOW:
				viewHolder.expandOrCollapse.setVisibility(View.GONE);
				break;
			case STATE_COLLAPSED:
				viewHolder.tv_content.setMaxLines(MAX_LINE_COUNT);
				viewHolder.expandOrCollapse.setVisibility(View.VISIBLE);
				viewHolder.expandOrCollapse.setText("全文");
				break;
			case STATE_EXPANDED:
				viewHolder.tv_content.setMaxLines(Integer.MAX_VALUE);
				viewHolder.expandOrCollapse.setVisibility(View.VISIBLE);
				viewHolder.expandOrCollapse.setText("收起");
				break;
			}
			viewHolder.tv_content.setText(item.getContent());
		}
		// Reads the state at click time and toggles between collapsed and expanded, storing the
		// new state; in other states a click does nothing.
		viewHolder.expandOrCollapse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int state = mTextStateList.get(position, STATE_UNKNOW);
				if (state == STATE_COLLAPSED) {
					viewHolder.tv_content.setMaxLines(Integer.MAX_VALUE);
					viewHolder.expandOrCollapse.setText("收起");
					mTextStateList.put(position, STATE_EXPANDED);
				} else if (state == STATE_EXPANDED) {
					viewHolder.tv_content.setMaxLines(MAX_LINE_COUNT);
					viewHolder.expandOrCollapse.setText("全文");
					mTextStateList.put(position, STATE_COLLAPSED);
				}
			}
		});
		return convertView;
	}

	/**
	 * Cached in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		CircularImage iv_user_img;
		TextView tv_user_name;
		TextView tv_content;
		MyGridView gridView;
		TextView tv_fb_time;
		TextView tv_hf_nums;
		TextView tv_del;
		TextView tv_zd;
		TextView tv_top_status;
		TextView expandOrCollapse;
	}

	/**
	 * Forgets all measured fold states, so every position is measured again on its next bind.
	 */
	public void clearRecordMap() {
		mTextStateList.clear();
	}
}
