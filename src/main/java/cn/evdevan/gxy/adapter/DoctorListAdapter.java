/*
 * Fills a doctor list in which each row shows a DoctorItem's photo, name, office and title,
 * hospital and grade, specialty text and id. Rows are recycled through a ViewHolder kept in the
 * view's tag. Photos load asynchronously through one shared BitmapUtils, with mine_head shown
 * while loading and on failure. The list passed in is stored by reference and read at every bind.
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
import cn.evdevan.gxy.bean.DoctorItem;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

public class DoctorListAdapter extends BaseAdapter {
	private List<DoctorItem> listitem=new ArrayList<DoctorItem>();
	private Context context=null;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	
	/**
	 * Creates the loader and display config once, and every row's photo shares them.
	 */
	public DoctorListAdapter(Context context,List<DoctorItem> mlistitem) {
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
			convertView= LayoutInflater.from(context).inflate(R.layout.doctorlist_item, null);
			viewholder.iv_img=(ImageView) convertView.findViewById(R.id.iv_img);
			viewholder.tv_air_doctor_name=(TextView) convertView.findViewById(R.id.tv_air_doctor_name);
			viewholder.tv_air_office_name=(TextView) convertView.findViewById(R.id.tv_air_office_name);
			viewholder.tv_air_hospital_name=(TextView) convertView.findViewById(R.id.tv_air_hospital_name);
			viewholder.tv_air_hospital_grade=(TextView) convertView.findViewById(R.id.tv_air_hospital_grade);
			viewholder.tv_air_doctor_brief=(TextView) convertView.findViewById(R.id.tv_air_doctor_brief);
			viewholder.tv_id=(TextView) convertView.findViewById(R.id.tv_id);
			convertView.setTag(viewholder);
		}else{
			viewholder=(ViewHolder) convertView.getTag();
		}
		final DoctorItem item=listitem.get(position);
		String img = item.getImg();
		// img is passed on as a complete URL. An empty or null value skips loading and sets the
		// default head image, which also replaces a photo left in a recycled row.
		if(!TextUtils.isEmpty(img)){
			bitmapUtils.display(viewholder.iv_img, img,config);
		}else{
			viewholder.iv_img.setImageResource(R.drawable.mine_head);
		}
		viewholder.tv_air_doctor_name.setText(item.getAir_doctor_name());
		// Office and title share one line separated by a space, and the grade is wrapped in
		// parentheses, for example "Cardiology Chief" and "(3A)".
		viewholder.tv_air_office_name.setText(item.getAir_office_name()+" "+item.getAir_doctor_zw());
		viewholder.tv_air_hospital_name.setText(item.getAir_hospital_name());
		viewholder.tv_air_hospital_grade.setText("("+item.getAir_hospital_grade()+")");
		viewholder.tv_air_doctor_brief.setText("擅长："+item.getAir_doctor_brief());
		// The doctor id is written into the row's tv_id view, so the row carries it alongside the
		// visible fields.
		viewholder.tv_id.setText(item.getAir_doctor_id());
		return convertView;
	}
	static class ViewHolder{
		private ImageView iv_img;
		private TextView tv_air_doctor_name;
		private TextView tv_air_office_name;
		private TextView tv_air_hospital_name;
		private TextView tv_air_hospital_grade;
		private TextView tv_air_doctor_brief;
		private TextView tv_id;
	}
}
