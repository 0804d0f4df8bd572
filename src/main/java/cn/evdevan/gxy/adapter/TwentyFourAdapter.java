/*
 * Lists TwentyFourHours records, one recycled row each with a time range, a count text and the
 * record id, all read from the item at the row's position.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.TwentyFourHours;

import java.util.ArrayList;
import java.util.List;

/**
 * 24小时动态血压记录：起止时间、测量次数，隐藏的记录id
 */
public class TwentyFourAdapter extends BaseAdapter {

	private List<TwentyFourHours> listitem = new ArrayList<TwentyFourHours>();
	private Context context = null;

	/**
	 * The list is kept by reference, so changes the caller makes appear once the adapter is
	 * refreshed.
	 */
	public TwentyFourAdapter(Context context, List<TwentyFourHours> listitem) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_twenty_four, null);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			vh.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		TwentyFourHours item = listitem.get(position);
		// Start and end join around a fixed separator, e.g. "08:00" and "20:00" become "08:00 至
		// 20:00".
		vh.tv_time.setText(item.getStart_time() + " 至 " + item.getEnd_time());
		// The count sits between fixed words, e.g. a num of 12 gives "测量12次".
		vh.tv_num.setText("测量" + item.getNum() + "次");
		vh.tv_id.setText(item.getId());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_time;
		TextView tv_num;
		TextView tv_id;
	}
}
