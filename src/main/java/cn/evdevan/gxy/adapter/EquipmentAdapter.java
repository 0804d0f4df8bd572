/*
 * Shows a list of Shebei devices, one equiptype_item row per entry, with name, description, bind
 * flag, type and id as text. Each row also gets an optional image loaded from a URL and an icon
 * for its bind state. Rows are recycled through a ViewHolder kept in the view's tag. One
 * BitmapUtils, made in the constructor, loads the images for every row.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.Shebei;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class EquipmentAdapter extends BaseAdapter {
	
	private static final String TAG = "GridViewAdapterHome1";
	
	private List<Shebei> listitem = new ArrayList<Shebei>();
	
	private Context mContext;
	
	/**
	 * Created once per adapter and shared by all rows, so every row's image load goes through this
	 * single xUtils instance.
	 */
	private BitmapUtils bitmapUtils;
	
	public EquipmentAdapter(Context ctx,List<Shebei> listindos) {
		this.mContext = ctx;
		this.listitem = listindos;
		this.bitmapUtils = new BitmapUtils(ctx);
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
		// Inflate and look up the child views only for new rows; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.equiptype_item, null);


			viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			viewHolder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
			viewHolder.tv_type_name = (TextView) convertView.findViewById(R.id.tv_type_name);
			viewHolder.tv_chuanshu = (TextView) convertView.findViewById(R.id.tv_chuanshu);
			viewHolder.tv_isbind = (TextView) convertView.findViewById(R.id.tv_isbind);
			viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Shebei item = listitem.get(position);
		viewHolder.tv_type_name.setText(item.getDevice_name());
		viewHolder.tv_chuanshu.setText(item.getDevice_des());
		viewHolder.tv_isbind.setText(item.getIsbind());
		viewHolder.tv_type.setText(item.getType());
		viewHolder.tv_id.setText(item.getId());
		String img = item.getD_img();
		// A null or empty URL skips the call, so no load starts for that row.
		if (!TextUtils.isEmpty(img)) {
			bitmapUtils.display(viewHolder.iv_img,img);
		}
		// getIsbind must not be null; "1" shows bind_y and any other value, the empty string
		// included, shows bind_w. Both branches set the icon, so a recycled row never keeps the
		// old one.
		if (item.getIsbind().equals("1")) {
			viewHolder.iv_status.setImageResource(R.drawable.bind_y);
		} else {
			viewHolder.iv_status.setImageResource(R.drawable.bind_w);
		}
		
		
		return convertView;
	}
	
	
	static class ViewHolder {
		ImageView iv_status;
		TextView tv_type_name;
		TextView tv_chuanshu;
	    TextView tv_isbind;
	    TextView tv_type;
	    TextView tv_id;
	    ImageView iv_img;
	}

}
