/*
 * Drives a list of medicine sub-entries inflated from the sub item layout, each row showing a name
 * and a para text, with a single highlighted row. The highlighted position is kept in a
 * SparseBooleanArray, and setSelectedItem moves it by unmarking the position held in old and
 * marking the new one. getView styles each row from that array on every bind. The caller has to
 * refresh the list after selecting, because setSelectedItem does not.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.MedicineMain;

import java.util.ArrayList;
import java.util.List;

public class SearchMedicineAdapterSub extends BaseAdapter{
	
	private List<MedicineMain> listitem = new ArrayList<MedicineMain>();
	private Context context = null;
	/**
	 * Any position never put into the array reads as false, which is the unselected look.
	 */
	private SparseBooleanArray selected;
	private boolean isSingle = true;
	/**
	 * True makes unselected rows use the selected background as well, so only the green text and
	 * the visible left line set the chosen row apart.
	 */
	private boolean isSubAdapter = false;
	/**
	 * Holds the last selected position, or -1 before the first selection.
	 */
	private int old = -1;

	public SearchMedicineAdapterSub(Context con, List<MedicineMain> list) {
		this.context = con;
		this.listitem = list;
		selected = new SparseBooleanArray();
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
		TextView tv_leftline, tv_name,tv_para;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_medicine_sub_item, null);
			holder.tv_leftline = (TextView) convertView
					.findViewById(R.id.tv_leftline);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_para = (TextView) convertView.findViewById(R.id.tv_para);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MedicineMain ml = listitem.get(position);
		
		// Every style property is set in both branches, so recycled views cannot show a previous
		// row's highlight.
		if (selected.get(position)) {
			convertView.setBackgroundResource(R.drawable.fenlei_left_background_select);
			holder.tv_name.setTextColor(context.getResources().getColor(R.color.all_green));
			holder.tv_leftline.setVisibility(View.VISIBLE);
		} else {
			if(isSubAdapter){
				convertView.setBackgroundResource(R.drawable.fenlei_left_background_select);
			}else{
				convertView.setBackgroundResource(R.drawable.fenlei_left_background);
			}
			holder.tv_name.setTextColor(context.getResources().getColor(R.color.black));
			holder.tv_leftline.setVisibility(View.GONE);
		}
		holder.tv_name.setText(ml.getValue());
		holder.tv_para.setText(ml.getPara());
		return convertView;
	}

	public void setIsSubAdapter(boolean isSubAdapter){
		this.isSubAdapter = isSubAdapter;
	}
	public void setSelectedItem(int position) {
		// Only when old is not -1 is an earlier position unmarked. After selecting 0 and then 3,
		// the array holds {0: false, 3: true}. Repeating a selection first unmarks that position
		// and then marks it again.
		isSingle = old != -1 ;
		if (isSingle) {
			selected.put(old, false);
		}
		selected.put(position, true);
		old = position;
	}
}
