/*
 * Drives a two-level ExpandableListView: group rows come from an ordered list of header strings,
 * and each group's children are found in a map under that same string. Group and child rows are
 * inflated once and then reused through holder objects kept in the view tag. A group row swaps its
 * arrow image by expansion state. A child row shows an item's name and status, plus a marker that
 * is visible only when the item's must-flag is "1". The constructor keeps the caller's list and
 * map references, so later edits to those objects appear after notifyDataSetChanged.
 */
package cn.evdevan.gxy.main.look.self;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.BingliItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseMyexpandableListAdapter extends BaseExpandableListAdapter {
	
	private static final String TAG = "MyexpandableListAdapter";
	private LayoutInflater inflater;
	/**
	 * These initial empty collections are replaced by the constructor's arguments.
	 */
	private Map<String, List<BingliItem>> mapdata = new HashMap<String, List<BingliItem>>();
	private List<String> listkey = new ArrayList<String>();  //第一层数据显示的内容
	private Context context = null;
	/**
	 * Holds the views found once in the group layout so recycled rows skip findViewById.
	 */
	class GroupHolder {
		TextView tv_group ;
		ImageView iv_image;
	}
	class ChildHolder{
		TextView tv_isMust;
		TextView tv_sicknessname;
		TextView tv_sicknessstatus;
		public TextView tv_hint;
	}
	//第一个参数用第一层显示的内容填充listkey,第二个参数listdata为第二层内容，Map的key即是listkey的元素，用于第二层的查找，map的值为bean，bean中包含了第二层要显示的内容
	public CaseMyexpandableListAdapter(Context context,List<String> listkey,Map<String, List<BingliItem>> mapdata) {
		this.context = context;
		this.listkey = listkey;
		this.mapdata = mapdata;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getGroupCount() {
		return listkey.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every string in listkey must have an entry in mapdata, because the child count is read
		// straight from the list stored under it.
		String key = listkey.get(groupPosition);
		return mapdata.get(key).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listkey.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		String key = listkey.get(groupPosition);
		return mapdata.get(key).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only the index inside a group, so the first child of every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder gholder = null;
		if(convertView == null) {
			gholder = new GroupHolder() ;
			convertView = inflater.inflate(R.layout.group, null);
			gholder.tv_group = (TextView) convertView.findViewById(R.id.tv_group);
			gholder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			convertView.setTag(gholder);
		}else {
			// A recycled row carries the holder it was given when first inflated.
			gholder = (GroupHolder) convertView.getTag();
		}
		String group = (String) getGroup(groupPosition);
		gholder.tv_group.setText(group);
		// The image is set on every bind, so a reused row never keeps the arrow of the group it
		// showed before.
		if (isExpanded){
			gholder.iv_image.setImageResource(R.drawable.up_main);
		} else {
			gholder.iv_image.setImageResource(R.drawable.down_main);
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder cholder = null;
		if(convertView == null){
			cholder = new ChildHolder();
			convertView = inflater.inflate(R.layout.child, null);
			cholder.tv_isMust = (TextView) convertView.findViewById(R.id.tv_isMust);
			cholder.tv_hint = (TextView) convertView.findViewById(R.id.tv_hint);
			cholder.tv_sicknessname = (TextView) convertView.findViewById(R.id.tv_sicknessname);
			cholder.tv_sicknessstatus = (TextView) convertView.findViewById(R.id.tv_sicknessstatus);
			convertView.setTag(cholder);
		}else{
			cholder = (ChildHolder) convertView.getTag();
			// A reused row may still show the marker from an earlier item, so it is hidden first;
			// the branch below shows it again when needed.
			cholder.tv_isMust.setVisibility(View.GONE);
		}
		BingliItem item = (BingliItem) getChild(groupPosition, childPosition);
		// When the map holds no item at this position, only the two positions are logged.
		if(item != null) {
			String sicknessname = item.getSicknessname();       //病例名称，如年龄
			String sicknessstatus = item.getSicknessstatus();   //病例状态，如年龄是21，但是有的病例可能没有值
			// Only the exact string "1" shows the marker; any other value hides it.
			if(item.getIsMust().equals("1")){
				cholder.tv_isMust.setVisibility(View.VISIBLE);
			}else{
				cholder.tv_isMust.setVisibility(View.GONE);
			}
			cholder.tv_sicknessname.setText(sicknessname);
			cholder.tv_sicknessstatus.setText(sicknessstatus);
		}else {
			Log.i(TAG, "**************************获取子数据为空groupPosition="+groupPosition); 
			Log.i(TAG, "**************************获取子数据为空childPosition="+childPosition);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
