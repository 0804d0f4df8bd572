/*
 * Shows one checkbox row for each name in a CaseParamItemUse and ticks the rows whose code appears
 * in the item's current values. Row count, labels and ticks all come from that single object, so
 * changing it and refreshing the list updates every row. Taps on the checkboxes are not handled in
 * this adapter.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.CaseParamItemUse;
import cn.evdevan.gxy.util.CommTools;

public class SetSimpleCaseAdapter extends BaseAdapter{
	private Context con;
	private CaseParamItemUse cus;
	public SetSimpleCaseAdapter(Context con,CaseParamItemUse cus){
		super();
		this.con = con;
		this.cus = cus;
	}
	@Override
	public int getCount() {
		return cus.getNames().length;
	}

	@Override
	public Object getItem(int position) {
		return cus.getNames()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(con).inflate(R.layout.listitem, null);
			holder.X_item_text=(TextView) convertView.findViewById(R.id.X_item_text);
			holder.ckBox=(CheckBox) convertView.findViewById(R.id.X_checkbox);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		String name = cus.getNames()[position];
		holder.X_item_text.setText(name);
		// An empty current value unticks the row. Otherwise the tick follows whether the values
		// contain this row's code, so codes needs an entry at every index that names has.
		if(CommTools.strIsEmpty(cus.getNow_values())){
			// Both branches set the checkbox, so a recycled row does not keep the tick from its
			// previous position.
			holder.ckBox.setChecked(false);
		}
		else{
			holder.ckBox.setChecked(cus.getNow_values().contains(cus.getCodes()[position]));
		}
		return convertView;
	}
	class ViewHolder{
		TextView X_item_text;
		CheckBox ckBox;
	}
}
