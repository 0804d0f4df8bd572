/*
 * Binds a list of KnowlegeSubItem records to list rows, one row per record, showing each record's
 * title, add date and id. A new row is inflated only when the list view passes no old view to
 * reuse. Otherwise the ViewHolder kept in the row's tag gives back the three text views without
 * looking them up again.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.KnowlegeSubItem;

import java.util.ArrayList;
import java.util.List;

public class KnowlegeSubHomeAdapter extends BaseAdapter {
	
	/**
	 * The constructor replaces this with the caller's list reference, not a copy, so later changes
	 * the caller makes to that list are what this adapter reads.
	 */
	private List<KnowlegeSubItem> listitem = new ArrayList<KnowlegeSubItem>();  //列表展示的内容 
	private  Context  context  = null ;  //上下文
 
	public KnowlegeSubHomeAdapter(Context context,List<KnowlegeSubItem>listitem) {
		this.context = context;
		this.listitem = listitem;
	}
	@Override
	public int getCount() {
		// The row count is the list size, so an empty list shows no rows.
		return listitem.size();
	}
	@Override
	public Object getItem(int position) {
		return listitem.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place in the list rather than
		// the record.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 滑动加载时加载子项
		
		View itemView = null;
		ViewHolder vh = null;
				if (convertView == null) {			
					//第一次加载时新建所有内容
					vh = new ViewHolder();				
					itemView = LayoutInflater.from(context).inflate(R.layout.knowlege_sub_home_item, null);	
					
					vh.tv_title=(TextView)itemView.findViewById(R.id.tv_title);
					vh.tv_adddate =(TextView)itemView.findViewById(R.id.tv_adddate);
					vh.tv_id =(TextView)itemView.findViewById(R.id.tv_id);
				
					// The holder is stored in the tag so that the else branch can recover it when
					// this view comes back as convertView.
					itemView.setTag(vh);		
					
				} else {	
					//再次加载时，取当前内容
					vh = (ViewHolder) convertView.getTag();	
					itemView=convertView;
				}
				
				//从当前列表加载内容集合中加载内容   listitem 为所有内容，item为当前item的内容
				KnowlegeSubItem item = listitem.get(position);
				
				// All three texts are set on every call, because a recycled row still shows the
				// previous record's values until they are overwritten.
				vh.tv_title.setText(item.getTitle());
				vh.tv_adddate .setText(item.getAdddate());
				vh.tv_id.setText(item.getId());
				
				return itemView;		
	}
   
	static class ViewHolder {

		TextView tv_title;
		TextView tv_adddate;
		TextView tv_id;
	
	}
	
}
