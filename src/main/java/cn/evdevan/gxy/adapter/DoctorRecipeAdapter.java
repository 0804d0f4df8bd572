/*
 * Binds a list of plain strings, one per row, into recycled rows with a single text view. Every
 * row is treated the same, so any special last row is just another string in the list.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evdevan.gxy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用药方案列表：每行一条药品说明，最后一行为“连续添加”
 */
public class DoctorRecipeAdapter extends BaseAdapter {

	private List<String> listitem = new ArrayList<String>();
	private Context context = null;

	public DoctorRecipeAdapter(Context context, List<String> listitem) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_doctor_recipe, null);
			vh.tv_recipe = (TextView) convertView.findViewById(R.id.tv_recipe);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The string is shown as is; the adapter adds no formatting.
		vh.tv_recipe.setText(listitem.get(position));
		return convertView;
	}

	static class ViewHolder {
		TextView tv_recipe;
	}
}
