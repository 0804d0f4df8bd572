/*
 * Binds doctor schedule entries into recycled rows showing date with weekday and the time slot.
 * Two more fields in each row hold the slot key and type for click handlers to read back.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.DoctorWorkItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生出诊时间表：日期、星期、时段；隐藏的 tv_id（"日期,星期,时段"）和 tv_type 供点击挂号时读取
 */
public class DoctorWorkAdapter extends BaseAdapter {

	private List<DoctorWorkItem> listitem = new ArrayList<DoctorWorkItem>();
	private Context context = null;

	public DoctorWorkAdapter(Context context, List<DoctorWorkItem> listitem) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_doctor_work, null);
			vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		DoctorWorkItem item = listitem.get(position);
		// Date and weekday share one line separated by a space, e.g. date D and weekday W show as
		// "D W".
		vh.tv_date.setText(item.getDate() + " " + item.getWeek());
		vh.tv_time.setText(item.getTime());
		// The key joins the three parts with commas, e.g. "D,W,T"; readers split on commas, so
		// parts must not contain one.
		vh.tv_id.setText(item.getDate() + "," + item.getWeek() + "," + item.getTime());
		vh.tv_type.setText(item.getType());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_date;
		TextView tv_time;
		TextView tv_id;
		TextView tv_type;
	}
}
