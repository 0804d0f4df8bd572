/*
 * Lists past diagnoses (HisDiagnose) in his_diagnose_item rows, showing prescription name, result,
 * drugs, doctor and prescription id, plus a hand section shown only when that field has text. Each
 * row's delete icon calls showDeleteDialog on the owning HistoryDiagnoseActivity with the row's
 * prescription id. For that reason the adapter holds that concrete activity type instead of a
 * plain Context. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package cn.evdevan.gxy.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evdevan.gxy.HistoryDiagnoseActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.HisDiagnose;

import java.util.ArrayList;
import java.util.List;

public class HisDiagnoseAdapter extends BaseAdapter {
	
	protected static final String TAG = "MyOrderAdapter";

	private List<HisDiagnose> listitem = new ArrayList<HisDiagnose>();

	/**
	 * Typed as the activity, not Context, so the delete listener can call showDeleteDialog on it;
	 * it also serves as the Context for inflating rows.
	 */
	private HistoryDiagnoseActivity context = null;
	
	public HisDiagnoseAdapter(HistoryDiagnoseActivity ctx, List<HisDiagnose> listdata) {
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
					R.layout.his_diagnose_item, null);
			viewHolder.ll_pres_hand = (LinearLayout) convertView.findViewById(R.id.ll_pres_hand);
			viewHolder.tv_pres_hand = (TextView) convertView.findViewById(R.id.tv_pres_hand);
			viewHolder.tv_pres_name = (TextView) convertView.findViewById(R.id.tv_pres_name);
			viewHolder.tv_pres_result = (TextView) convertView.findViewById(R.id.tv_pres_result);
			viewHolder.tv_drugs = (TextView) convertView.findViewById(R.id.tv_drugs);
			viewHolder.tv_doc_name = (TextView) convertView.findViewById(R.id.tv_doc_name);
			viewHolder.tv_pres_id = (TextView) convertView.findViewById(R.id.tv_pres_id);
			viewHolder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.ll_pres_hand.setVisibility(View.GONE);
		}
		HisDiagnose item = listitem.get(position);
		viewHolder.tv_pres_name.setText(item.getPres_name());
		
		viewHolder.tv_pres_result.setText(item.getPres_result());
		viewHolder.tv_drugs.setText(item.getDrugs());
		viewHolder.tv_doc_name.setText(item.getDoc_name());
		viewHolder.tv_pres_id.setText(item.getPres_id());		
		String pres_hand = item.getPres_hand();
		if (!TextUtils.isEmpty(pres_hand)) {
			viewHolder.ll_pres_hand.setVisibility(View.VISIBLE);
			viewHolder.tv_pres_hand.setText(pres_hand);
		} else {
			viewHolder.ll_pres_hand.setVisibility(View.GONE);
		}
		// Copied into a final local so the anonymous listener can read it. Because a new listener
		// is set on every bind, a recycled row deletes the item it now shows and not the one it
		// showed before.
		final String medic_id = item.getPres_id();
		viewHolder.iv_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null or empty id makes the click do nothing, so no dialog opens.
				if (!TextUtils.isEmpty(medic_id)) {
					context.showDeleteDialog(medic_id);
				}
				
			}
		});
		

		return convertView;
	}

	static class ViewHolder {
		TextView tv_pres_name;
		TextView tv_pres_result;
		TextView tv_drugs;
		TextView tv_doc_name;
		TextView tv_pres_id;
		TextView tv_pres_hand;
		LinearLayout ll_pres_hand;
		ImageView iv_del;
	}


}
