/*
 * Binds one flat list mixing parent and child categories into recycled rows. Parent rows use bold
 * text on grey and children plain text on white; each row also stores the item id and type as text
 * for click handlers.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.KnowlegeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表：一级分类（type 1）作标题行，其后跟着它的二级分类（type 0）
 */
public class KnowlegeLibMainAdapter extends BaseAdapter {

	private List<KnowlegeItem> listitem = new ArrayList<KnowlegeItem>();
	private Context context = null;

	public KnowlegeLibMainAdapter(Context context, List<KnowlegeItem> listitem) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_knowlege_lib_main, null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		KnowlegeItem item = listitem.get(position);
		vh.tv_name.setText(item.name);
		vh.tv_id.setText(item.id);
		// The numeric type is stored as text, e.g. "1" for a parent row, so click code can tell
		// parents from children.
		vh.tv_type.setText(String.valueOf(item.type));
		// Both branches set font and background, since a recycled view may last have shown the
		// other kind of row.
		if (item.type == KnowlegeItem.PARENT) {
			vh.tv_name.setTypeface(Typeface.DEFAULT_BOLD);
			convertView.setBackgroundColor(Color.parseColor("#EEEEEE"));
		} else {
			vh.tv_name.setTypeface(Typeface.DEFAULT);
			convertView.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_id;
		TextView tv_type;
	}
}
