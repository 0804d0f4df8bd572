/*
 * Shows medicine category rows with a name and a para text and highlights one selected row.
 * Selection lives in a SparseBooleanArray keyed by position. setSelectedItem clears the previously
 * selected position, tracked in old, before marking the new one, so at most one row is true.
 * getView reads that array for each row it binds. setSelectedItem does not refresh the list, so
 * rows change their look only when they are next bound.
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

public class SearchMedicineAdapterMain extends BaseAdapter{
	
	private List<MedicineMain> listitem = new ArrayList<MedicineMain>();
	private Context context = null;
	/**
	 * Positions missing from the array read as false, so every row starts unselected.
	 */
	private SparseBooleanArray selected;
	private boolean isSingle = true;
	/**
	 * When true, unselected rows also get the selected background, leaving only the text colour
	 * and the left line to mark the selection.
	 */
	private boolean isSubAdapter = false;
	/**
	 * -1 means nothing has been selected yet, so the first selection has nothing to clear.
	 */
	private int old = -1;

	public SearchMedicineAdapterMain(Context con, List<MedicineMain> list) {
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
					R.layout.search_medicine_main_item, null);
			holder.tv_leftline = (TextView) convertView
					.findViewById(R.id.tv_leftline);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_para = (TextView) convertView.findViewById(R.id.tv_para);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MedicineMain ml = listitem.get(position);
		
		// Each branch sets background, text colour and line visibility, so a recycled row carries
		// no look over from its previous position.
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
		// isSingle is recomputed on each call and is true only once an earlier selection exists.
		// Selecting 2 then 5 leaves {2: false, 5: true}. Selecting 5 again first clears 5 and then
		// sets it back to true.
		isSingle = old != -1 ;
		if (isSingle) {
			selected.put(old, false);
		}
		selected.put(position, true);
		old = position;
	}
}
