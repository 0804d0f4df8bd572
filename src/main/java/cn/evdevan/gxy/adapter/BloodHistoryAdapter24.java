/*
 * Shows blood pressure records in bloodhistory_item rows through a plain Context, reusing inflated
 * rows via a ViewHolder kept as each row's tag. Each row displays the systolic value, "/" plus the
 * diastolic value, the resting heart rate with "次", the time added and the measurer. Because it
 * depends on no particular activity, any screen that holds a list of BloodHistoryItem can use it
 * to display the records.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.BloodHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class BloodHistoryAdapter24 extends BaseAdapter {
	private List<BloodHistoryItem> listitem = new ArrayList<BloodHistoryItem>();
	private Context context = null;

	public BloodHistoryAdapter24(Context context, List<BloodHistoryItem> listitem) {
		this.context = context;
		// The caller's list is kept as is, so it must not be null, and later changes to it show
		// the next time the rows are bound.
		this.listitem = listitem;
	}

	public int getCount() {
		return listitem.size();
	}

	public Object getItem(int item) {
		return listitem.get(item);
	}

	public long getItemId(int id) {
		// The row position serves as the item id.
		return id;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up only when a row is first inflated; recycled rows get their holder
		// back from getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.bloodhistory_item, null);
			holder.tv_shanchu = (TextView) convertView.findViewById(R.id.tv_shanchu);
			holder.tv_add_time = (TextView) convertView.findViewById(R.id.tv_add_time);
			holder.tv_editor = (TextView) convertView.findViewById(R.id.tv_editor);
			holder.tv_systolic_pressure = (TextView) convertView.findViewById(R.id.tv_systolic_pressure);
			holder.tv_diastolic_pressure = (TextView) convertView.findViewById(R.id.tv_diastolic_pressure);
			holder.tv_resting_heart_rate = (TextView) convertView.findViewById(R.id.tv_resting_heart_rate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BloodHistoryItem item = listitem.get(position);

		holder.tv_systolic_pressure.setText(item.getSystolic_pressure());
		// Concatenation shows the text "null" if the diastolic value or the heart rate is null,
		// instead of failing.
		holder.tv_diastolic_pressure.setText("/" + item.getDiastolic_pressure());
		holder.tv_resting_heart_rate.setText(item.getResting_heart_rate() + "次");
		String add_time = item.getAdd_time();
		holder.tv_add_time.setText(add_time);

		holder.tv_editor.setText("测量人：" + item.getEditor());

		item.getId();

		holder.tv_shanchu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		return convertView;
	}

	static class ViewHolder {
		LinearLayout hideItem;
		TextView tv_shanchu;
		TextView tv_add_time;
		TextView tv_editor;
		TextView tv_systolic_pressure;
		TextView tv_diastolic_pressure;
		TextView tv_resting_heart_rate;
	}

}
