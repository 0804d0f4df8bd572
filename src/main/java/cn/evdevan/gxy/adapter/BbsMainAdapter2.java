/*
 * Renders forum posts (BBSItem) for MySendListActivity: avatar, name, time, reply and like counts,
 * an optional picture grid, and delete or pin controls shown according to permission. Taps go to
 * the activity (pin toggle, delete, and a reply screen started for a result), or open a RongIM
 * private chat or a picture viewer. Post text longer than three lines is folded behind a "全文"/"收起"
 * toggle. The fold state of each list position is kept in mTextStateList: it is measured on the
 * first bind and reused on later binds. clearRecordMap resets it when positions stop pointing at
 * the same posts.
 */
package cn.evdevan.gxy.adapter;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evdevan.gxy.MySendListActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.ViewPagerActivity;
import cn.evdevan.gxy.bean.BBSItem;
import cn.evdevan.gxy.main.bbs.BBSReplyActivity;
import cn.evdevan.gxy.myview.CircularImage;
import cn.evdevan.gxy.myview.MyGridView;
import cn.evdevan.gxy.util.SPUtil;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import io.rong.imkit.RongIM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BbsMainAdapter2 extends BaseAdapter {
	private List<BBSItem> listitem = new ArrayList<BBSItem>();
	private Context context = null;
	private MySendListActivity bbsactivity;
	/**
	 * bitmapUtils and config are created once in the constructor; config shows the mine_head
	 * drawable both while an avatar loads and when loading fails.
	 */
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;

	private final int MAX_LINE_COUNT = 3;// 最大显示行数
	private final int STATE_UNKNOW = -1;// 未知状态
	private final int STATE_NOT_OVERFLOW = 1;// 文本行数小于最大行数
	private final int STATE_COLLAPSED = 2;// 折叠状态
	private final int STATE_EXPANDED = 3;// 展开状态
	/**
	 * The keys are list positions and the values are the STATE_ constants; a missing key reads as
	 * STATE_UNKNOW, which starts a fresh measurement.
	 */
	private SparseArray<Integer> mTextStateList;// 保存文本的对应的状态的集合

	public BbsMainAdapter2(Context context, MySendListActivity bbsactivity,
			List<BBSItem> listitem) {
		this.bbsactivity = bbsactivity;
		this.context = context;
		this.listitem = listitem;
		bitmapUtils = new BitmapUtils(context);
		mTextStateList = new SparseArray<Integer>();

		config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(context.getResources().getDrawable(
				R.drawable.mine_head));
		config.setLoadingDrawable(context.getResources().getDrawable(
				R.drawable.mine_head));

	}

	public int getCount() {
		return listitem.size();
	}

	public Object getItem(int item) {
		return listitem.get(item);
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bbslist_item, null);
			holder.iv_user_img = (CircularImage) convertView
					.findViewById(R.id.iv_user_img);
			holder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.gridView = (MyGridView) convertView
					.findViewById(R.id.gridView);
			holder.tv_fb_time = (TextView) convertView
					.findViewById(R.id.tv_fb_time);
			holder.tv_hf_nums = (TextView) convertView
					.findViewById(R.id.tv_hf_nums);
			holder.tv_zan_nums = (TextView) convertView
					.findViewById(R.id.tv_zan_nums);
			holder.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
			holder.tv_zd = (TextView) convertView.findViewById(R.id.tv_zd);

			holder.tv_top_status = (TextView) convertView
					.findViewById(R.id.tv_top_status);
			holder.expandOrCollapse = (TextView) convertView
					.findViewById(R.id.tv_expand_or_collapse);
			holder.ll_msg = (LinearLayout) convertView
					.findViewById(R.id.ll_msg);
			holder.ll_zan = (LinearLayout) convertView
					.findViewById(R.id.ll_zan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row is put back to hidden views and the default "置顶" label, because the
			// code below only switches things on, or to "取消置顶", when a condition holds. Without
			// this reset a row could keep the previous post's grid, buttons or label.
			holder.gridView.setVisibility(View.GONE);
			holder.tv_del.setVisibility(View.GONE);
			holder.tv_zd.setVisibility(View.GONE);
			holder.tv_top_status.setVisibility(View.GONE);
			holder.expandOrCollapse.setVisibility(View.GONE);
			holder.tv_zd.setText("置顶");
		}
		final BBSItem item = listitem.get(position);
		final String id = item.getId();
		final String userid = item.getUserid();
		String user_img = item.getUser_img();
		int zanCount =  item.getZanCount();
		holder.tv_zan_nums.setText(zanCount+"");
		if (!TextUtils.isEmpty(user_img)) {
			// The avatar URL loads asynchronously into the view; an empty URL shows the default
			// head drawable at once.
			bitmapUtils.display(holder.iv_user_img, user_img, config);
		} else {
			holder.iv_user_img.setImageResource(R.drawable.mine_head);
		}
		holder.tv_user_name.setText(item.getUser_name());
		String now_ = item.getNow_();
		if (!TextUtils.isEmpty(now_)) {
			holder.tv_fb_time.setText(now_);
		} else {
			holder.tv_fb_time.setText("");
		}
		holder.tv_hf_nums.setText(item.getHf_nums());

		final List<String> imgs = item.getImg();
		if (null != imgs && imgs.size() > 0) {
			holder.gridView.setVisibility(View.VISIBLE);
			// A new PicGvAdapter is set on every bind in which the post has pictures; the grid
			// stays hidden otherwise.
			holder.gridView.setAdapter(new PicGvAdapter(context, imgs));
		}
		
		final String zd=item.getZd();
		zd.equals("1");

		// When getQx() is "1", delete and pin are shown for any post. Otherwise delete appears
		// only when the post's userid equals the "uid" saved through SPUtil. getQx(), getZd() and
		// getUserid() must not be null here, because equals is called on them.
		if (item.getQx().equals("1")) {
			holder.tv_del.setVisibility(View.VISIBLE);
			holder.tv_zd.setVisibility(View.VISIBLE);
			if (zd.equals("1")) {
				holder.tv_zd.setText("取消置顶");
			}
		} else {
			if (userid.equals(SPUtil.getStringValue(context
					.getApplicationContext(), "uid"))) {
				holder.tv_del.setVisibility(View.VISIBLE);
			}
		}
		// The pin toggle reads the captured zd value: "1" calls excueTop(id, false), and any other
		// value calls excueTop(id, true).
		holder.tv_zd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (zd.equals("1")) {
					bbsactivity.excueTop(id, false);
				} else {
					bbsactivity.excueTop(id, true);
				}
			}
		});
		holder.tv_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bbsactivity.delete(id, position);
			}
		});

		holder.tv_hf_nums.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity records the position before the reply screen opens, and the reply
				// screen also receives the post id as "mid", this position and the post as "item".
				bbsactivity.selectposition(position);
				Bundle bundle = new Bundle();
				bundle.putString("mid", id);
				bundle.putInt("position", position);
				bundle.putSerializable("item", item);
				Intent bbsreply = new Intent(bbsactivity, BBSReplyActivity.class);
				bbsreply.putExtras(bundle);
				// The result comes back to MySendListActivity under request code 110.
				bbsactivity.startActivityForResult(bbsreply, 110);
			}
		});

		holder.iv_user_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
				 * 启动单聊 userId：为要与之聊天的用户 ID。 title：为聊天的标题。
				 */
				RongIM.getInstance().startPrivateChat(bbsactivity,
						item.getUserid(), item.getUser_name());

			}
		});

		holder.gridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// The inner position parameter hides the row position; it is the index of the
					// tapped picture. The whole imgs list is passed as "piclist" and that index as
					// "item". The cast to Serializable throws ClassCastException if the list's
					// class is not serializable.
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						Intent pictureGVIntent = new Intent(context,
								ViewPagerActivity.class);
						pictureGVIntent.putExtra("piclist",
								(Serializable) imgs);

						Bundle bundle = new Bundle();
						bundle.putInt("item", position);
						pictureGVIntent.putExtras(bundle);
						context.startActivity(pictureGVIntent);
					}
				});
		int state = mTextStateList.get(position, STATE_UNKNOW);
		switch (state) {
		// For an unmeasured position the text is set in full; the one-shot pre-draw listener then
		// reads the real line count after layout and before drawing. It removes itself first so
		// that it runs only once. For example, 5 lines exceeds MAX_LINE_COUNT of 3: the text is
		// clamped to 3 lines, the toggle shows "全文", and STATE_COLLAPSED is stored. With 2 lines
		// the toggle is hidden and STATE_NOT_OVERFLOW is stored. Returning true lets the frame
		// draw.
		case STATE_UNKNOW:
			final ViewHolder viewHolder = holder;
			holder.tv_content
					.getViewTreeObserver()
					.addOnPreDrawListener(
							new ViewTreeObserver.OnPreDrawListener() {
								@Override
								public boolean onPreDraw() {
									viewHolder.tv_content.getViewTreeObserver()
											.removeOnPreDrawListener(this);
									int lineCount = viewHolder.tv_content
											.getLineCount();
									if (lineCount > MAX_LINE_COUNT) {// 文本超过最大显示行数
										viewHolder.tv_content
												.setMaxLines(MAX_LINE_COUNT);
										viewHolder.expandOrCollapse
												.setVisibility(View.VISIBLE);
										viewHolder.expandOrCollapse.setText("全文");
										mTextStateList.put(position,
												STATE_COLLAPSED);
									} else {
										viewHolder.expandOrCollapse
												.setVisibility(View.GONE);
										mTextStateList.put(position,
												STATE_NOT_OVERFLOW);
									}
									return true;
								}
							});
			// The line limit is lifted before setText so the count reflects the whole text and not
			// a 3-line limit left on a recycled row.
			holder.tv_content.setMaxLines(Integer.MAX_VALUE);
			holder.tv_content.setText(item.getContent());
			break;
		case STATE_NOT_OVERFLOW:
			// The line limit is not reset here: text already known to fit within three lines
			// displays the same under any leftover limit.
			holder.expandOrCollapse.setVisibility(View.GONE);
			holder.tv_content.setText(item.getContent());
			break;
		case STATE_COLLAPSED:
			holder.tv_content.setMaxLines(MAX_LINE_COUNT);
			holder.expandOrCollapse.setVisibility(View.VISIBLE);
			holder.expandOrCollapse.setText("全文");
			holder.tv_content.setText(item.getContent());
			break;
		case STATE_EXPANDED:
			holder.tv_content.setMaxLines(Integer.MAX_VALUE);
			holder.expandOrCollapse.setVisibility(View.VISIBLE);
			holder.expandOrCollapse.setText("收起");
			holder.tv_content.setText(item.getContent());
			break;
		default:
			holder.tv_content.setText(item.getContent());
			break;
		}
		final ViewHolder viewHolder2 = holder;
		// A tap flips between collapsed and expanded and stores the new state, so rebinding this
		// position shows the same fold. In any other state the tap changes nothing.
		holder.expandOrCollapse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int state = mTextStateList.get(position, STATE_UNKNOW);
				if (state == STATE_COLLAPSED) {
					viewHolder2.tv_content.setMaxLines(Integer.MAX_VALUE);
					viewHolder2.expandOrCollapse.setText("收起");
					mTextStateList.put(position, STATE_EXPANDED);
				} else if (state == STATE_EXPANDED) {
					viewHolder2.tv_content.setMaxLines(MAX_LINE_COUNT);
					viewHolder2.expandOrCollapse.setText("全文");
					mTextStateList.put(position, STATE_COLLAPSED);
				}
			}
		});
		return convertView;
	}

	/**
	 * Empties the fold record so every position is measured again on its next bind. This is needed
	 * whenever the list is reloaded or reordered, because the states are keyed by position, not by
	 * post.
	 */
	public void clearRecordMap() {
		mTextStateList.clear();
	}

	static class ViewHolder {
		CircularImage iv_user_img;
		TextView tv_user_name;
		TextView tv_fb_time;
		TextView tv_content;
		TextView tv_hf_nums;
		TextView tv_del;
		TextView tv_zd;
		TextView tv_top_status;
		TextView tv_zan_nums;
		MyGridView gridView;
		TextView expandOrCollapse;
		public LinearLayout ll_msg;
		public LinearLayout ll_zan;
	}
}
