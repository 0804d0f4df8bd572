/*
 * Fills a fixed menu of six entries, each with an icon, a name and a short description. The three
 * values of a row are read from three parallel static arrays at the same position. The row count
 * comes from the icon array, so the arrays must stay equal in length and in the same order. Rows
 * are recycled through a ViewHolder kept in each row's tag.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.R;

public class LookAdapter extends BaseAdapter {
	/**
	 * names[i] belongs with namesdesc[i] and with the drawable listitem[i]; reordering one array
	 * without the others mismatches the rows.
	 */
	private static String[]names={"我的病例","血压记录","用药记录","历史处方","知识库","我的设备"};
	private static String[]namesdesc={"保存病例方便就医","为健康保驾护航","用过什么药一目了然","有处方自己做医生","学习健康知识","科技生活科技健康"};
	/**
	 * Drawable ids for the six entries; this array's length is the row count that getCount
	 * reports.
	 */
	private static int[] listitem={
	
		R.drawable.look_one,
		R.drawable.look_two,
		R.drawable.look_three,
		R.drawable.look_four,
		R.drawable.look_five,
		R.drawable.look_six
	};
	private Context mContext;
	
	public LookAdapter(Context mContext) {
		
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		
		return listitem.length;
	}

	@Override
	public Object getItem(int position) {
	
		// The item is the drawable resource id, boxed as an Integer, rather than a data object.
		return listitem[position];
	}

	@Override
	public long getItemId(int position) {
	
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = null;
		ViewHolder vh = null;

			if (convertView == null) {
				//第一次加载时新建所有内容
				vh = new ViewHolder();				
				itemView = LayoutInflater.from(mContext).inflate(R.layout.pic_type_item, null);	
				
				vh.iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
				
				vh.tv_type_name = (TextView)itemView.findViewById(R.id.tv_type_name);
				vh.tv_type_name_descr = (TextView)itemView.findViewById(R.id.tv_type_name_descr);
				
				vh.tv_id = (TextView)itemView.findViewById(R.id.tv_id);

				itemView.setTag(vh);		
				
			} else {	
				//再次加载时，取当前内容
				vh = (ViewHolder) convertView.getTag();	
				itemView=convertView;
		}
			
			// The icon and both texts are set on every call, so a recycled row shows its new
			// position's entry instead of the old one.
			vh.iv_img.setImageResource(listitem[position]);
			
			vh.tv_type_name.setText(names[position]);
			vh.tv_type_name_descr.setText(namesdesc[position]);
         
			return itemView;
			
	}
	
	static class ViewHolder {
		ImageView  iv_img;	
		TextView  tv_type_name;
		TextView  tv_type_name_descr;
		TextView  tv_id;
	  
	}
	

}
