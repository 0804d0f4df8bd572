/*
 * Lists wallet entries with a type label, finish time, balance and amount. getView turns each
 * WalletDetails' type code into a display label and, in the same step, decides whether the amount
 * gets a leading plus sign. Views are recycled through a ViewHolder kept in the view's tag.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.WalletDetails;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailsAdapter extends BaseAdapter {
	private List<WalletDetails> listitem = new ArrayList<WalletDetails>();
	private Context context = null;
	
	public WalletDetailsAdapter(Context con, List<WalletDetails> list) {
		this.context = con;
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
		return position;
	}

	static class ViewHolder {
		TextView tv_type,tv_create_time,tv_balance,tv_sn_cost;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.wallet_details_item, null);
			
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
			holder.tv_balance = (TextView) convertView.findViewById(R.id.tv_balance);
			holder.tv_sn_cost = (TextView) convertView.findViewById(R.id.tv_sn_cost);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final WalletDetails list = listitem.get(position);
		
		//判断类型
		String type = list.getType();
		String cost = list.getCost();
		// Codes "1" to "4" map to fixed labels and prefix "+", so a cost of 20 with code "1" shows
		// "+20". Code "5" (提现) keeps the cost as given. A null type is labelled 补贴 and also
		// prefixed. Any other code shows the raw code with the raw cost.
		if(type != null){
			if (type.equals("1")) {
				type = "签约";
				cost = "+"+cost;
			}else if (type.equals("2")) {
				type = "会诊";
				cost = "+"+cost;
			}else if (type.equals("3")) {
				type = "血压计提成";
				cost = "+"+cost;
			}else if (type.equals("4")) {
				type = "药品提成";
				cost = "+"+cost;
			}else if (type.equals("5")) {
				type = "提现";
			}
		}else{
			type = "补贴";
			cost = "+"+cost;
		}
		
		holder.tv_type.setText(type);
		holder.tv_create_time.setText(list.getFinish_time());
		// The balance is shown after the fixed prefix 余额：.
		holder.tv_balance.setText("余额："+list.getBalance());
		holder.tv_sn_cost.setText(cost);
		
		return convertView;
	}
}
