/*
 * Binds hospitals into recycled rows with name, grade and id. The context is typed as
 * HospitalListActivity so each row's details link can call its intentToDetail with that row's
 * hospital id.
 */
package cn.evdevan.gxy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evdevan.gxy.HospitalListActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.Hospital;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院列表：名称、等级；“详情”交给 HospitalListActivity 打开医院详情
 */
public class HospitalAdapter extends BaseAdapter {

	private List<Hospital> listitem = new ArrayList<Hospital>();
	/**
	 * Kept as the concrete activity, not a plain Context, because the click handler calls a method
	 * of that class.
	 */
	private HospitalListActivity context = null;

	public HospitalAdapter(HospitalListActivity context, List<Hospital> listitem) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hospital, null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_grade = (TextView) convertView.findViewById(R.id.tv_grade);
			vh.tv_details = (TextView) convertView.findViewById(R.id.tv_details);
			vh.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener below can capture this row's hospital.
		final Hospital item = listitem.get(position);
		vh.tv_name.setText(item.getAir_hospital_name());
		vh.tv_grade.setText(item.getAir_hospital_grade());
		vh.tv_id.setText(item.getAir_hospital_id());
		// Reset on every bind, because a recycled row would otherwise open the hospital it showed
		// before.
		vh.tv_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.intentToDetail(item.getAir_hospital_id());
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_grade;
		TextView tv_details;
		TextView tv_id;
	}
}
