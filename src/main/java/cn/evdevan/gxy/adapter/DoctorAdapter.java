/*
 * Binds doctors into recycled list rows showing a photo, the name, and the doctor id in a row
 * view. One BitmapUtils, created with the adapter, loads the photos from the item URLs.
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
import cn.evdevan.gxy.bean.Doctor;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 名医推荐：头像、姓名，隐藏的医生id供点击时读取
 */
public class DoctorAdapter extends BaseAdapter {

	private List<Doctor> listitem = new ArrayList<Doctor>();
	private Context context = null;
	/**
	 * Built once per adapter so every row shares one loader.
	 */
	private BitmapUtils bitmapUtils;

	public DoctorAdapter(Context context, List<Doctor> listitem) {
		this.context = context;
		this.listitem = listitem;
		bitmapUtils = new BitmapUtils(context);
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
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sky_doctor, null);
			vh.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Doctor item = listitem.get(position);
		// The fallback icon must be set explicitly; otherwise a recycled row would keep the
		// previous doctor's photo.
		if (!TextUtils.isEmpty(item.getImg())) {
			bitmapUtils.display(vh.iv_img, item.getImg());
		} else {
			vh.iv_img.setImageResource(R.drawable.mine_head);
		}
		vh.tv_name.setText(item.getAir_doctor_name());
		// The id is stored in the row so click handlers can read it from the view.
		vh.tv_id.setText(item.getAir_doctor_id());
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_img;
		TextView tv_name;
		TextView tv_id;
	}
}
