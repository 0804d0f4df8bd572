/*
 * Binds a list of HisDiagnose records to grid rows, inflating one his_diagnose_item layout per row
 * and reusing recycled rows through a ViewHolder kept as the view's tag. Each row shows name,
 * result, drugs, doctor and id text, and shows the hand section only when that value is non-empty.
 * Tapping the delete icon passes the record's id back to the owning HistoryDiagnoseActivity, which
 * asks for confirmation. The adapter shares the activity's list instance, so the activity changes
 * that list in place and then calls notifyDataSetChanged.
 */
package cn.evdevan.gxy.main.look.history;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.HisDiagnose;

import java.util.ArrayList;
import java.util.List;

public class HisDiagnoseAdapter extends BaseAdapter {
	protected static final String TAG = "MyOrderAdapter";
	/**
	 * Replaced by the caller's list in the constructor, so changes the owner makes to that list
	 * show after notifyDataSetChanged.
	 */
	private List<HisDiagnose> listitem = new ArrayList<>();
	/**
	 * Typed as the concrete activity rather than Context because delete clicks call its
	 * showDeleteDialog.
	 */
	private HistoryDiagnoseActivity context = null;

	public HisDiagnoseAdapter(HistoryDiagnoseActivity context, List<HisDiagnose> list) {
		super();
		this.context = context;
		this.listitem = list;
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
		// The row position doubles as the id, so ids shift whenever the list is cleared or
		// reloaded.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.his_diagnose_item, null);
			holder.ll_pres_hand = (LinearLayout) view.findViewById(R.id.ll_pres_hand);
			holder.tv_pres_hand = (TextView) view.findViewById(R.id.tv_pres_hand);
			holder.tv_pres_name = (TextView) view.findViewById(R.id.tv_pres_name);
			holder.tv_pres_result = (TextView) view.findViewById(R.id.tv_pres_result);
			holder.tv_drugs = (TextView) view.findViewById(R.id.tv_drugs);
			holder.tv_doc_name = (TextView) view.findViewById(R.id.tv_doc_name);
			holder.tv_pres_id = (TextView) view.findViewById(R.id.tv_pres_id);
			holder.iv_del = (ImageView) view.findViewById(R.id.iv_del);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			// A recycled row starts with the hand section hidden, and the check below decides it
			// again for the new record.
			holder.ll_pres_hand.setVisibility(View.GONE);
		}
		final HisDiagnose diag = listitem.get(position);
		holder.tv_pres_name.setText(diag.getPres_name());
		holder.tv_pres_result.setText(diag.getPres_result());
		holder.tv_drugs.setText(diag.getDrugs());
		holder.tv_doc_name.setText(diag.getDoc_name());
		holder.tv_pres_id.setText(diag.getPres_id());
		String hand = diag.getPres_hand();
		// TextUtils.isEmpty treats null and "" alike, so a missing hand value hides the whole
		// section.
		if(!TextUtils.isEmpty(hand)){
			holder.ll_pres_hand.setVisibility(View.VISIBLE);
			holder.tv_pres_hand.setText(hand);
		}else{
			holder.ll_pres_hand.setVisibility(View.GONE);
		}
		// Captured when the row is bound, so a click on a recycled row uses the id of the record
		// now shown in it.
		final String medic_id = diag.getPres_id();
		holder.iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty id makes the click do nothing, and no dialog opens.
				if(!TextUtils.isEmpty(medic_id)){
					context.showDeleteDialog(medic_id);
				}
			}
		});
		return view;
	}

	/**
	 * Caches the child views found once per inflated row, so a rebind skips findViewById.
	 */
	static class ViewHolder {
		LinearLayout ll_pres_hand;
		TextView tv_pres_name;
		TextView tv_pres_result;
		TextView tv_drugs;
		TextView tv_doc_name;
		TextView tv_pres_id;
		ImageView iv_del;
		TextView tv_pres_hand;
	}
}
