/*
 * Binds each UseDrugs record in the list it is given to one reusable row showing the record's
 * title, whether the medication was interrupted, and a summary built from its Drug list. Rows for
 * the remark, blood pressure and start time appear only when those values are present. The list
 * reference is the same object the activity fills, so the activity's changes show after it calls
 * notifyDataSetChanged. The delete icon hands the record's medic_id back to the owning
 * UseMedicineActivity, which asks for confirmation and deletes the record.
 */
package cn.evdevan.gxy.main.look.medicine;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.Drug;
import cn.evdevan.gxy.bean.UseDrugs;

import java.util.ArrayList;
import java.util.List;

public class PatientUseDrugsAdapter extends BaseAdapter {

	private List<UseDrugs> listitem = new ArrayList<UseDrugs>();
	private UseMedicineActivity context = null;

	public PatientUseDrugsAdapter(UseMedicineActivity context, List<UseDrugs> listitem) {
		this.context = context;
		// The activity's list is stored by reference, not copied, so its clear and addAll calls
		// change what getCount and getView see.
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
		// The position doubles as the id, so ids are not stable once the list is cleared and
		// reloaded.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Views are inflated and looked up only for a new row; recycled rows get their cached
		// holder back from the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.patient_usedrugs_item, null);
			holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			holder.tv_pres_name = (TextView) convertView.findViewById(R.id.tv_pres_name);// 用药记录标题
			holder.tv_is_current = (TextView) convertView.findViewById(R.id.tv_is_current);// 是否断药
			holder.tv_drugs = (TextView) convertView.findViewById(R.id.tv_drugs);// 用药详情
			holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);// 用药备注
			holder.tv_begin_time = (TextView) convertView.findViewById(R.id.tv_begin_time);// 用药时间
			holder.tv_high = (TextView) convertView.findViewById(R.id.tv_high);// 血压值
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

			// A recycled row may still show optional fields from its previous record, so they are
			// hidden first and shown again below only if this record has values.
			holder.tv_remark.setVisibility(View.GONE);
			holder.tv_begin_time.setVisibility(View.GONE);
			holder.tv_high.setVisibility(View.GONE);
		}

		final UseDrugs ud = listitem.get(position);
		// 用药记录标题
		holder.tv_pres_name.setText(ud.getPres_name());

		String is_current = ud.getIs_current();
		String isBreak = "";
		// The value "1" means the drug is still being taken, so the row shows "不是" (not
		// interrupted); any other value shows "是".
		if (is_current.equals("1")) {
			isBreak = "不是";
		} else {
			isBreak = "是";
		}

		// 用药详情
		String drugsStr = "";
		List<Drug> list = ud.getDrugs();
		drugsStr = convertDrugsToString(list);
		holder.tv_drugs.setText("" + drugsStr);
		holder.tv_is_current.setText("" + isBreak);

		String remark = ud.getRemark();

		// 用药备注
		if (!TextUtils.isEmpty(remark)) {
			holder.tv_remark.setText("" + remark);
			holder.tv_remark.setVisibility(View.VISIBLE);
		} else {
			holder.tv_remark.setVisibility(View.GONE);
		}

		// 血压检测
		String high = ud.getHigh();
		if (!TextUtils.isEmpty(high)) {
			// High and low are joined with a slash, e.g. high "140" and low "90" give "140/90".
			holder.tv_high.setText("" + (high + "/" + ud.getLow()));
			holder.tv_high.setVisibility(View.VISIBLE);
		} else {
			holder.tv_high.setVisibility(View.GONE);
		}

		// 用药时间
		String begin_time = ud.getBegin_time();
		if (!TextUtils.isEmpty(begin_time)) {
			// Only the first ten characters are kept, so a value shaped like yyyy-MM-dd HH:mm:ss
			// shows just the yyyy-MM-dd part.
			holder.tv_begin_time.setText("" + begin_time.substring(0, 10));
			holder.tv_begin_time.setVisibility(View.VISIBLE);
		} else {
			holder.tv_begin_time.setVisibility(View.GONE);
		}

		// 删除用药记录
		final String medic_id = ud.getMedic_id();
		// The listener is replaced on every bind, so a recycled row always deletes the record it
		// currently shows.
		holder.iv_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A record without an id ignores the tap.
				if (!TextUtils.isEmpty(medic_id)) {
					context.showDeleteDialog(medic_id);
				}
			}
		});

		return convertView;
	}

	/**
	 * Each drug is written as name/frequency/dose followed by the unit text and a semicolon, e.g.
	 * "A", "2", "1" give "A/2/1粒（片）;". An empty list gives "".
	 */
	private String convertDrugsToString(List<Drug> list) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < list.size(); i++) {
			Drug drug = list.get(i);
			sb.append(drug.getDrugs_name() + "/" + drug.getDrugs_frequent() + "/" + drug.getDrugs_does() + "粒（片）;");
		}

		return sb.toString();
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
	 */
	static class ViewHolder {

		TextView tv_pres_name;// 用药记录标题
		TextView tv_drugs;// 用药详情
		TextView tv_remark;// 用药备注
		TextView tv_is_current;// 是否断药

		TextView tv_high;// 血压值
		TextView tv_begin_time;// 用药时间
		ImageView iv_del;// 删除按钮

	}
}
