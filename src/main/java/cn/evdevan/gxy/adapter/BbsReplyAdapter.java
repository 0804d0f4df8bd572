/*
 * Binds reply rows under a post: avatar, name, content and reply time. A delete link appears only
 * on replies whose userid equals the stored uid. A click on it passes the reply id and row
 * position to BBSReplyActivity.delete.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evdevan.gxy.BBSReplyActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.BBSReply;
import cn.evdevan.gxy.myview.CircularImage;
import cn.evdevan.gxy.util.SPUtil;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class BbsReplyAdapter extends BaseAdapter {
	private List<BBSReply> listitem = new ArrayList<BBSReply>();
	private Context context = null;
	private BitmapUtils bitmapUtils;
	private BBSReplyActivity bbsreply = null;

	public BbsReplyAdapter(Context c, BBSReplyActivity bbsreply,
			List<BBSReply> listitem) {
		this.bbsreply = bbsreply;
		this.context = c;
		// Keeps the caller's list reference, so its changes show after notifyDataSetChanged.
		this.listitem = listitem;
		bitmapUtils = new BitmapUtils(c);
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bbsreply_item, null);
			viewHolder.iv_user_img = (CircularImage) convertView
					.findViewById(R.id.iv_user_img);
			viewHolder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.tv_hf_time = (TextView) convertView
					.findViewById(R.id.tv_hf_time);
			viewHolder.tv_delete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			convertView.setTag(viewHolder);
		} else {
			// Hidden again on reuse because it is only set visible below, so a recycled row from
			// the user's own reply keeps no delete link.
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.tv_delete.setVisibility(View.GONE);
		}
		final BBSReply item = listitem.get(position);
		String image = item.getUser_img();
		final String id = item.getId();
		final String userid = item.getUserid();
		// An empty avatar URL uses the default drawable and also clears any picture left on a
		// recycled row.
		if (!TextUtils.isEmpty(image)) {
			bitmapUtils.display(viewHolder.iv_user_img, image);
		} else {
			viewHolder.iv_user_img.setImageResource(R.drawable.mine_head);
		}
		viewHolder.tv_user_name.setText(item.getUser_name());
		viewHolder.tv_content.setText(item.getContent());
		String fb_time = item.getHf_time();
		if (!TextUtils.isEmpty(fb_time))
			viewHolder.tv_hf_time.setText(fb_time);
		else
			viewHolder.tv_hf_time.setText("");
		if (userid.equals(SPUtil.getStringValue(
				context.getApplicationContext(), "uid"))) {
			viewHolder.tv_delete.setVisibility(View.VISIBLE);
		}
		// A new listener is set on every bind, so a recycled row deletes the id and position of
		// the reply now shown.
		viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bbsreply.delete(id, position);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		CircularImage iv_user_img;
		TextView tv_user_name;
		TextView tv_content;
		TextView tv_hf_time;
		TextView tv_delete;
	}
}
