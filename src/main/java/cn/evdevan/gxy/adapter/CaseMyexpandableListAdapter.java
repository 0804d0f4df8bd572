/*
 * Backs an ExpandableListView whose groups come from an ordered list of keys and whose children
 * are BingliItem lists looked up by key in a map. Every group position indexes listkey first, and
 * the key found there selects the child list in mapdata, so counts, items and views all go through
 * that two-step lookup. Group and child rows are inflated once and then reused, with their child
 * views cached in holder objects stored as the row's tag.
 */
package cn.evdevan.gxy.adapter;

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
	  * Child lists keyed by group title; each key in listkey needs an entry here, because
	  * getChildrenCount and getChild use the looked-up list directly without a null check.
	  */
	 private Map<String, List<BingliItem>> mapdata = new HashMap<String,List<BingliItem>>();//子项数据
	    
	    /**
	     * Group order is the order of this list, so group position 0 is its first key.
	     */
	    private List<String> listkey = new ArrayList<String>();//父项数据  
	    
	    private Context context = null;
	    
	    
	    /**
	     * Keeps the caller's list and map themselves rather than copies, so the adapter reads
	     * whatever they hold each time a row is drawn.
	     */
	    public CaseMyexpandableListAdapter(Context context,List<String> listkey,Map<String,List<BingliItem>> mapdata){
	    	
	    	this.context = context;
	    	this.listkey = listkey;
	    	this.mapdata = mapdata;
	    	this.inflater = LayoutInflater.from(context);
	    			
	    }

		@Override
		public int getGroupCount() {
			
			return listkey.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			
			String key = listkey.get(groupPosition);
			// Example: listkey ["A","B"] and groupPosition 1 give key "B", so the count is the
			// size of mapdata.get("B").
			return mapdata.get(key).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			
			return listkey.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			
			String key = listkey.get(groupPosition);
			List<BingliItem> mapsickness = mapdata.get(key);
	        return mapsickness.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			
			// Ids are plain positions; child ids restart at 0 in every group.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			
			
			GroupHolder groupHolder = null;  
		        // A null convertView means no row can be recycled, so the layout is inflated and
		        // its views are looked up once and cached in the tag; a recycled row reuses that
		        // holder.
		        if (convertView == null) {  
		            groupHolder = new GroupHolder();  
		            convertView = inflater.inflate(R.layout.group, null);  
		            groupHolder.tv_group = (TextView) convertView.findViewById(R.id.tv_group);  
		            groupHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);  
		            convertView.setTag(groupHolder);  
		        } else {  
		            groupHolder = (GroupHolder) convertView.getTag();    
		        }  
		        groupHolder.tv_group.setText(((String) getGroup(groupPosition)));  
		        // The arrow is set on every call because a recycled group row may carry the icon
		        // from another group's state.
		        if (isExpanded) {//ture is Expanded or false is not isExpanded  
		            groupHolder.iv_image.setImageResource(R.drawable.expanded);  
		        } else {  
		            groupHolder.iv_image.setImageResource(R.drawable.collapse);  
		        }  
			
			
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition,int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			
	        ChildHolder childHolder = null;  
	        if (convertView == null) {  
	            childHolder = new ChildHolder();  
	            convertView = inflater.inflate(R.layout.child, null);  
	            childHolder.tv_isMust = (TextView) convertView.findViewById(R.id.tv_isMust);
	            childHolder.tv_sicknessname = (TextView) convertView.findViewById(R.id.tv_sicknessname);  
	            childHolder.tv_sicknessstatus = (TextView) convertView.findViewById(R.id.tv_sicknessstatus);  
	            convertView.setTag(childHolder);  
	        } else {  
	            childHolder = (ChildHolder) convertView.getTag();  
	            childHolder.tv_isMust.setVisibility(View.GONE);
	        }
	        BingliItem child = (BingliItem) getChild(groupPosition,childPosition);
	        if (child!=null) {
	        	String sicknessname = child.getSicknessname();
	        	String sicknessstatus=child.getSicknessstatus();
	        	// getIsMust must not be null; only the exact string "1" shows the marker, and any
	        	// other value leaves it hidden.
	        	if (child.getIsMust().equals("1")) {
	        		childHolder.tv_isMust.setVisibility(View.VISIBLE);
				}
		        childHolder.tv_sicknessname.setText(sicknessname);  
		        childHolder.tv_sicknessstatus.setText(sicknessstatus);  
			} else {
				Log.i(TAG,"**************************获取子数据为空"+"groupPosition="+groupPosition);
				Log.i(TAG,"**************************获取子数据为空"+"childPosition="+childPosition);
			}
			
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			
			return true;
		}
		class GroupHolder {  
	        TextView tv_group;  
	        ImageView iv_image;  
	    }  
	    class ChildHolder {  
	        TextView tv_isMust;
	        TextView tv_sicknessname;  
	        TextView tv_sicknessstatus;  
	    }

}
