/*
 * Lists doctors the user can choose to sign, one row per MyDoctorListItem. Each row shows photo,
 * name, title with sign count, sex, specialty, hospital with departments, and id. Photos load
 * asynchronously through xUtils BitmapUtils, with the default head image as both the loading and
 * the failure image. Rows are recycled through a ViewHolder kept in each row's tag, and the
 * adapter only displays data, with no click handling.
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
import cn.evdevan.gxy.bean.MyDoctorListItem;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

//可以选择签约的医生列表适配器
public class MyDoctorListAdapter extends BaseAdapter {

	private List<MyDoctorListItem> listitem = new ArrayList<MyDoctorListItem>(); // 列表展示的内容
	private Context context = null; // 上下文
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;

	public MyDoctorListAdapter(Context context,
			List<MyDoctorListItem> listitem) {
		this.context = context;
		// Keeps the caller's list reference rather than a copy, so getCount and getView read
		// whatever that list holds at the time.
		this.listitem = listitem;

		// One loader and config are created per adapter and shared by all rows.
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.mine_head));
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.mine_head));// 异步图片加载设置加载时默认图片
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
		// 滑动加载时加载子项

		View itemView = null;
		ViewHolder vh = null;
		if (convertView == null) {
			// 第一次加载时新建所有内容
			vh = new ViewHolder();
			itemView = LayoutInflater.from(context).inflate(
					R.layout.mydoctorlist_item, null);

			vh.iv_img = (ImageView) itemView.findViewById(R.id.iv_img);

			vh.doctor_name = (TextView) itemView.findViewById(R.id.doctor_name);

			vh.dep_title = (TextView) itemView.findViewById(R.id.dep_title);

			vh.sex = (TextView) itemView.findViewById(R.id.sex);

			vh.professional = (TextView) itemView
					.findViewById(R.id.professional);

			vh.hospital_name = (TextView) itemView
					.findViewById(R.id.hospital_name);

			vh.tv_id = (TextView) itemView.findViewById(R.id.tv_id);

			itemView.setTag(vh);

		} else {
			// 再次加载时，取当前内容
			vh = (ViewHolder) convertView.getTag();
			itemView = convertView;
		}
		// 从当前列表加载内容集合中加载内容 listitem 为所有内容，item为当前item的内容
		MyDoctorListItem item = listitem.get(position);

		String img = item.getImg();

		// A non-empty URL goes to the asynchronous loader; otherwise the default image is set at
		// once, which also replaces a recycled row's old photo.
		if (!TextUtils.isEmpty(img)) {
			bitmapUtils.display(vh.iv_img, img, config);

		} else {
			vh.iv_img.setImageResource(R.drawable.mine_head);
		}

		vh.doctor_name.setText(item.getname());

		// The sign count follows the title in square brackets; for example, title "Chief" with
		// sign_num "12" shows "Chief[12]".
		vh.dep_title.setText(item.getdep_title() + "[" + item.getsign_num()
				+ "]");
		vh.sex.setText(item.getsex());

		vh.professional.setText("特长：" + item.getprofessional());

		// The hospital and the two departments are joined with single spaces, so "A", "B" and "C"
		// show as "A B C".
		vh.hospital_name.setText(item.gethospital_name() + " "
				+ item.getfirst_department() + " "
				+ item.getsecond_department());
		// The id is written into a row view on every bind, so each row carries its current
		// doctor's id.
		vh.tv_id.setText(item.getid());

		return itemView;
	}

	static class ViewHolder {

		ImageView iv_img;

		TextView doctor_name;

		TextView dep_title;

		TextView sex;

		TextView professional;

		TextView hospital_name;

		TextView tv_id;

	}

}
