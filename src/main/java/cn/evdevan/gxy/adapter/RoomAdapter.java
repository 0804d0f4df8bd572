/*
 * Lists room records with doctor, office and hospital names, a registration time, an id and a flag
 * value. Views are recycled through a ViewHolder stored in the view's tag. tv_flag is a marker
 * made visible for records whose flag is "0". Recycled rows keep their old visibility, so the
 * marker is set to GONE when a view is reused and turned on again during binding when the flag
 * matches.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.Room;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomAdapter extends BaseAdapter {
	private List<Room> listitem = new ArrayList<Room>();
	private Context context = null;
	private BitmapUtils bitmapUtils;

	public RoomAdapter(Context con, List<Room> list) {
		this.context = con;
		this.listitem = list;

		bitmapUtils = new BitmapUtils(con);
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

	static class ViewHolder {
		TextView tv_air_doctor_name, tv_air_office_name, tv_reg_time,
				tv_id,tv_air_hospital_name,tv_flag,tv_flag_content;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.room_item, null);
			holder.tv_air_doctor_name = (TextView) convertView
					.findViewById(R.id.tv_air_doctor_name);
			holder.tv_air_office_name = (TextView) convertView
					.findViewById(R.id.tv_air_office_name);
			holder.tv_air_hospital_name = (TextView) convertView
					.findViewById(R.id.tv_air_hospital_name);
			holder.tv_reg_time = (TextView) convertView
					.findViewById(R.id.tv_reg_time);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			holder.tv_flag = (TextView) convertView.findViewById(R.id.tv_flag);
			holder.tv_flag_content = (TextView) convertView.findViewById(R.id.tv_flag_content);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Resetting here keeps a reused row that showed the marker for a flag "0" record from
			// keeping it for a different record.
			holder.tv_flag.setVisibility(View.GONE);
		}
		Room list = listitem.get(position);

		holder.tv_air_doctor_name.setText(list.getAir_doctor_name());
		holder.tv_air_office_name.setText(list.getAir_office_name());
		holder.tv_air_hospital_name.setText(list.getAir_hospital_name());
		holder.tv_reg_time.setText(list.getReg_time());
		holder.tv_id.setText(list.getId());
		// The raw flag value is shown as text whatever it is. Only "0" also turns on the marker.
		holder.tv_flag_content.setText(list.getFlag());
		// equals is called on the flag itself, so every record's flag must be non-null here.
		if(list.getFlag().equals("0") ){
			holder.tv_flag.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
