/*
 * Binds a list of ZixunItem objects to rows of R.layout.zixun_item, where each row shows a
 * question and its answer. getView inflates a row the first time, caches its six TextViews in a
 * ViewHolder stored as the view's tag, and pulls them back from the tag when the row is reused.
 * Each row's text is parsed from the item's info string at bind time, so the adapter keeps no
 * state besides the context and the list.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.ZixunItem;

import java.util.ArrayList;
import java.util.List;

public class ZixunAdapter extends BaseAdapter {
	private List<ZixunItem> listitem = new ArrayList<ZixunItem>();
	private Context context = null;
	/**
	 * Keeps the caller's list reference, not a copy, so later changes to that list show up in
	 * getCount and getView once the list view refreshes.
	 */
	public ZixunAdapter(Context context, List<ZixunItem> listitem) {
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
		// The position serves as the row id, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zixun_item, null);
			holder.tv_ask_name = (TextView) convertView.findViewById(R.id.tv_ask_name);
			holder.tv_ask_time = (TextView) convertView.findViewById(R.id.tv_ask_time);
			holder.tv_ask_content = (TextView) convertView.findViewById(R.id.tv_ask_content);
			holder.tv_answer_name = (TextView) convertView.findViewById(R.id.tv_answer_name);
			holder.tv_answer_content = (TextView) convertView.findViewById(R.id.tv_answer_content);
			holder.tv_answer_time = (TextView) convertView.findViewById(R.id.tv_answer_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Format: "name|time|content$name|time|content" (question, then answer)
		String infos = listitem.get(position).getInfos();
		// The regex "[$]" is needed because a bare "$" is an end-of-input anchor in a regular
		// expression; "[|]" below does the same for "|", which would otherwise mean alternation.
		String[] framgmnet = infos.split("[$]");
		String[] ask = null;
		String[] answer = null;
		// Cleared first because a recycled row still holds the previous item's text, which would
		// stay visible wherever the parsing below fails.
		holder.tv_ask_name.setText("");
		holder.tv_ask_time.setText("");
		holder.tv_ask_content.setText("");
		holder.tv_answer_name.setText("");
		holder.tv_answer_time.setText("");
		holder.tv_answer_content.setText("");
		// A string with no "$" leaves both arrays null, and then all six fields stay empty.
		if(framgmnet!=null&&framgmnet.length>1){
			ask = framgmnet[0].split("[|]");
			answer = framgmnet[1].split("[|]");
		}
		// Fewer than three pieces leaves the question fields blank; String.split drops trailing
		// empty strings, so "Ann|10:00|" gives two pieces and is skipped.
		if(ask!=null&&ask.length>2){
			String name = ask[0];
			// Replaces the first character with "*", so "Wang" becomes "*ang"; a one-character
			// name is shown unchanged.
			if(name!=null&&name.length()>1){
				String x = name.substring(0, 1);
				name = "*"+name.substring(1); 
			}
			holder.tv_ask_name.setText(name);
			holder.tv_ask_time.setText(ask[1]);
			holder.tv_ask_content.setText(ask[2]);
		}
		// The answer uses the same three-piece rule, but its name is shown without masking.
		if(answer!=null&&answer.length>2){
			holder.tv_answer_name.setText(answer[0]);
			holder.tv_answer_time.setText(answer[1]);
			holder.tv_answer_content.setText(answer[2]);
		}
		return convertView;
	}
	/**
	 * Holds the six TextViews found on first inflation, so reused rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tv_ask_name;
		TextView tv_ask_time;
		TextView tv_ask_content;
		
		TextView tv_answer_name;
		TextView tv_answer_time;
		TextView tv_answer_content;
	}
}
