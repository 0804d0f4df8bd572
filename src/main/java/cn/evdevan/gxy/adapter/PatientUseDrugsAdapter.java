/*
 * Lists a patient's medication records (UseDrugs) in patient_usedrugs_item rows. Each row shows
 * the prescription name, a yes/no "current" flag and all of its drugs joined into one line by
 * convertDrugsToString. A remark, blood pressure before dosing and start date appear only when
 * their fields are non-empty. The delete icon passes the record's medic_id to showDeleteDialog on
 * the owning UseMedicineActivity. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package cn.evdevan.gxy.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.UseMedicineActivity;
import cn.evdevan.gxy.bean.Drug;
import cn.evdevan.gxy.bean.UseDrugs;

import java.util.ArrayList;
import java.util.List;

public class PatientUseDrugsAdapter extends BaseAdapter {
	
	private List<UseDrugs> listitem = new ArrayList<UseDrugs>();

	private UseMedicineActivity context = null;
	
	public PatientUseDrugsAdapter(UseMedicineActivity ctx, List<UseDrugs> listdata) {
		this.context = ctx;
		this.listitem = listdata;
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
		
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.patient_usedrugs_item, null);
			viewHolder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			viewHolder.tv_pres_name = (TextView) convertView.findViewById(R.id.tv_pres_name);
			viewHolder.tv_is_current = (TextView) convertView.findViewById(R.id.tv_is_current);
			viewHolder.tv_drugs = (TextView) convertView.findViewById(R.id.tv_drugs);
			viewHolder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
			viewHolder.tv_begin_time = (TextView) convertView.findViewById(R.id.tv_begin_time);
			viewHolder.tv_high = (TextView) convertView.findViewById(R.id.tv_high);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// The three optional lines are hidden on reuse, and each is shown again below only if
			// its value is non-empty for the item now bound.
			viewHolder.tv_remark.setVisibility(View.GONE);
			viewHolder.tv_begin_time.setVisibility(View.GONE);
			viewHolder.tv_high.setVisibility(View.GONE);
		}
		UseDrugs item = listitem.get(position);
		viewHolder.tv_pres_name.setText(item.getPres_name());		
		String is_current = "";
		// getIs_current must not be null; only "1" gives "是", and every other value gives "不是".
		if (item.getIs_current().equals("1")) {
			is_current = "是";
		} else {
			is_current = "不是";
		}
		List<Drug> listdrugs = item.getDrugs();
		// getDrugs must return a list, not null; an empty list yields an empty drug text after the
		// label.
		String drugs = convertDrugsToString(listdrugs);
		viewHolder.tv_drugs.setText("用药信息："+drugs);
		viewHolder.tv_is_current.setText("当前用药："+is_current);
		String remark = item.getRemark();
		if (!TextUtils.isEmpty(remark)) {
			viewHolder.tv_remark.setText("备        注："+remark);
			viewHolder.tv_remark.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_remark.setVisibility(View.GONE);
		}
		
		String high = item.getHigh();
		if (!TextUtils.isEmpty(high)) {
			// Shown only when high has text; low is added without its own check, so high "130" and
			// low "85" give "…130/85".
			viewHolder.tv_high.setText("服药前收缩压和舒张压："+high+"/"+item.getLow());
			viewHolder.tv_high.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_high.setVisibility(View.GONE);
		}
		
		String begin_time = item.getBegin_time();
		if (!TextUtils.isEmpty(begin_time)) {
			// Keeps only the first ten characters, so a non-empty begin_time shorter than ten
			// throws StringIndexOutOfBoundsException.
			viewHolder.tv_begin_time.setText("开始时间："+begin_time.substring(0, 10));
			viewHolder.tv_begin_time.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tv_begin_time.setVisibility(View.GONE);
		}
		
		// Deletion is keyed by medic_id, not by the prescription id; the listener is set again on
		// each bind so a recycled row targets its current item.
		final String medic_id = item.getMedic_id();
		viewHolder.iv_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(medic_id)) {
					context.showDeleteDialog(medic_id);
				}
				
			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView iv_del;
		TextView tv_pres_name;
		TextView tv_drugs;
		TextView tv_remark;
		TextView tv_is_current;
		TextView tv_begin_time;
		TextView tv_high;
	}
	/**
	 * Joins the drugs in list order, each as name/frequency/dose followed by the unit and a
	 * semicolon. For example, name "A", frequency "3" and dose "2" give "A/3/2粒（片）;", and an empty
	 * list gives "".
	 */
	private String convertDrugsToString(List<Drug> listdrugs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < listdrugs.size(); i++) {
			Drug drug = listdrugs.get(i);
			sb.append(drug.getDrugs_name()+"/"+drug.getDrugs_frequent()+"/"+drug.getDrugs_does()+"粒（片）;");
		}
		return sb.toString();
	}
}
