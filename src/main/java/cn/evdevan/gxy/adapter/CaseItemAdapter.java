/*
 * Binds case items into list rows, each showing the name with its unit and an optional remark.
 * Rows are recycled with a ViewHolder kept in the view tag.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.CaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能诊断第一步：需要补充的病例项（名称、单位、说明）
 */
public class CaseItemAdapter extends BaseAdapter {

	private List<CaseItem> listitem = new ArrayList<CaseItem>();
	private Context context = null;

	public CaseItemAdapter(Context context, List<CaseItem> listitem) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_case_item, null);
			vh.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
			vh.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// A unit is appended in full-width brackets, e.g. name N with unit U shows as N（U）; with
		// no unit the name stands alone.
		CaseItem item = listitem.get(position);
		String name = item.getItem_name();
		if (!TextUtils.isEmpty(item.getUnits())) {
			name = name + "（" + item.getUnits() + "）";
		}
		vh.tv_item_name.setText(name);
		// Both branches set visibility, because a recycled row may have been hidden for an earlier
		// item.
		if (TextUtils.isEmpty(item.getRemark())) {
			vh.tv_remark.setVisibility(View.GONE);
		} else {
			vh.tv_remark.setVisibility(View.VISIBLE);
			vh.tv_remark.setText(item.getRemark());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_item_name;
		TextView tv_remark;
	}
}
