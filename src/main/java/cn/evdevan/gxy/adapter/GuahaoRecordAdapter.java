/*
 * Shows a list of GuahaoRecord entries in which each row gives the doctor's photo, name, office
 * and hospital, the reg time, the cost, the reg_num and the doctor id. Rows are recycled through a
 * ViewHolder kept in the view's tag, and every text field is overwritten on each bind, so reused
 * rows carry nothing over. Photos load through one BitmapUtils, with mine_head shown while loading
 * and on failure. The list passed in is held by reference and indexed directly by position.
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
import cn.evdevan.gxy.bean.GuahaoRecord;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

public class GuahaoRecordAdapter extends BaseAdapter {
	private List<GuahaoRecord> listitem=new ArrayList<GuahaoRecord>();
	private Context context=null;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	
	/**
	 * Creates the loader and display config once, and every row's photo reuses them.
	 */
	public GuahaoRecordAdapter(Context context,List<GuahaoRecord> mlistitem) {
		this.context=context;
		this.listitem=mlistitem;
		bitmapUtils=new BitmapUtils(context);
		config=new BitmapDisplayConfig();
		config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.mine_head));
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.mine_head));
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
		ViewHolder viewholder=null;
		if(convertView==null){
			viewholder=new ViewHolder();
			convertView= LayoutInflater.from(context).inflate(R.layout.guahaorecord_item, null);
			viewholder.iv_img=(ImageView) convertView.findViewById(R.id.iv_img);
			viewholder.tv_air_doctor_name=(TextView) convertView.findViewById(R.id.tv_air_doctor_name);
			viewholder.tv_air_office_name=(TextView) convertView.findViewById(R.id.tv_air_office_name);
			viewholder.tv_air_hospital_name=(TextView) convertView.findViewById(R.id.tv_air_hospital_name);
			viewholder.tv_reg_time=(TextView) convertView.findViewById(R.id.tv_reg_time);
			viewholder.tv_cost=(TextView) convertView.findViewById(R.id.tv_cost);
			viewholder.tv_reg_num=(TextView) convertView.findViewById(R.id.tv_reg_num);
			viewholder.tv_id=(TextView) convertView.findViewById(R.id.tv_id);
			convertView.setTag(viewholder);
		}else{
			viewholder=(ViewHolder) convertView.getTag();
		}
		final GuahaoRecord item=listitem.get(position);
		String img = item.getImg();
		// img is used as a full URL as it is. Empty values skip the load and show the default head image.
		if(!TextUtils.isEmpty(img)){
			bitmapUtils.display(viewholder.iv_img, img,config);
		}else{
			viewholder.iv_img.setImageResource(R.drawable.mine_head);
		}
		viewholder.tv_air_doctor_name.setText(item.getAir_doctor_name());
		viewholder.tv_air_office_name.setText(item.getAir_office_name());
		viewholder.tv_air_hospital_name.setText(item.getAir_hospital_name());
		// reg_time is shown exactly as the record returns it, with no formatting here.
		viewholder.tv_reg_time.setText(item.getReg_time());
		// Cost and reg_num get fixed labels. A cost of 50 shows as "费用：50元", and a reg_num of 1234
		// shows as "验证码：1234".
		viewholder.tv_cost.setText("费用："+item.getCost()+"元");
		viewholder.tv_reg_num.setText("验证码："+item.getReg_num());
		// The doctor id is written into tv_id, so the row holds it beside the visible fields.
		viewholder.tv_id.setText(item.getAir_doctor_id());
		return convertView;
	}
	/**
	 * Caches the eight child views of one row so a reused row does not look them up again.
	 */
	static class ViewHolder{
		private ImageView iv_img;
		private TextView tv_air_doctor_name;
		private TextView tv_air_office_name;
		private TextView tv_air_hospital_name;
		private TextView tv_reg_time;
		private TextView tv_cost;
		private TextView tv_reg_num;
		private TextView tv_id;
	}
}
