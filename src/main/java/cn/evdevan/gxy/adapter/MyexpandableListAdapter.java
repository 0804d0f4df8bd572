/*
 * Backs a two-level expandable list: listkey supplies the group rows in order, and each group's
 * children are the strings stored in mapdata under that group's text. Every count, item and view
 * lookup goes by position, first into listkey and then into the mapped list, so both collections
 * must describe the same groups. Rows reuse recycled views through holder objects kept in each
 * view's tag, and the group arrow follows the expanded state.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyexpandableListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	/**
	 * The constructor replaces both empty defaults with the caller's own objects, so later edits
	 * the caller makes to them are what this adapter reads.
	 */
	private Map<String, List<String>> mapdata = new HashMap<String, List<String>>();
	private List<String> listkey = new ArrayList<String>();  //第一层数据显示的内容（科室大类）
	private Context context = null;
	class GroupHolder {
		TextView tv_group;
		ImageView iv_image;
	}
	class ChildHolder {
		TextView tv_sicknessname;
	}
	//listkey为第一层显示的内容，mapdata的key即是listkey的元素，值为第二层显示的科室名称
	public MyexpandableListAdapter(Context context, List<String> listkey, Map<String, List<String>> mapdata) {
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
		// Each group text must be a key in mapdata; a missing key yields null from get and the
		// size call then throws.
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
		// Child ids restart at 0 in every group, so the first child of each group has id 0.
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
		if (convertView == null) {
			gholder = new GroupHolder();
			convertView = inflater.inflate(R.layout.group, null);
			gholder.tv_group = (TextView) convertView.findViewById(R.id.tv_group);
			gholder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			// The holder goes into the tag so the else branch can fetch it instead of searching
			// the view again.
			convertView.setTag(gholder);
		} else {
			gholder = (GroupHolder) convertView.getTag();
		}
		gholder.tv_group.setText((String) getGroup(groupPosition));
		// The arrow drawable is set on every bind, because a recycled row may still carry the
		// other state's image.
		if (isExpanded) {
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
		if (convertView == null) {
			cholder = new ChildHolder();
			convertView = inflater.inflate(R.layout.item_keshi_child, null);
			cholder.tv_sicknessname = (TextView) convertView.findViewById(R.id.tv_sicknessname);
			convertView.setTag(cholder);
		} else {
			cholder = (ChildHolder) convertView.getTag();
		}
		cholder.tv_sicknessname.setText((String) getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
