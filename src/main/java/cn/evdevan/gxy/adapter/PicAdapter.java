/*
 * Shows a list of local image paths as cropped Glide images, except that the exact string
 * "tianjia" is drawn as a fixed drawable. Rows are recycled through a ViewHolder kept in the view
 * tag.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.evdevan.gxy.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发帖时已选图片（本地路径）；最后一项 "tianjia" 显示为添加按钮
 */
public class PicAdapter extends BaseAdapter {

	private List<String> listitem = new ArrayList<String>();
	private Context context = null;

	public PicAdapter(Context context, List<String> listitem) {
		this.context = context;
		this.listitem = listitem;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pic, null);
			vh.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		String path = listitem.get(position);
		// With the literal on the left, the match is exact and case-sensitive.
		if ("tianjia".equals(path)) {
			// Clearing cancels any Glide load still attached to this recycled view, so a late
			// photo cannot replace the fixed drawable set next.
			Glide.clear(vh.iv_pic);
			vh.iv_pic.setImageResource(R.drawable.add_patient);
		} else {
			Glide.with(context).load(new File(path)).centerCrop().into(vh.iv_pic);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_pic;
	}
}
