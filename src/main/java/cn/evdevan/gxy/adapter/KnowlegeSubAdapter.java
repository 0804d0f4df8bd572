/*
 * Binds article entries into recycled rows showing title and added date, with the article id
 * stored in a row view for click handlers.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.KnowlegeSubItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识库文章列表：标题、日期，隐藏的文章id供点击时读取
 */
public class KnowlegeSubAdapter extends BaseAdapter {

	private List<KnowlegeSubItem> listitem = new ArrayList<KnowlegeSubItem>();
	private Context context = null;

	public KnowlegeSubAdapter(Context context, List<KnowlegeSubItem> listitem) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_knowlege_sub, null);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_adddate = (TextView) convertView.findViewById(R.id.tv_adddate);
			vh.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		KnowlegeSubItem item = listitem.get(position);
		vh.tv_title.setText(item.getTitle());
		vh.tv_adddate.setText(item.getAdddate());
		// The id goes into a view so a click handler can read it back from the row.
		vh.tv_id.setText(item.getId());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_title;
		TextView tv_adddate;
		TextView tv_id;
	}
}
