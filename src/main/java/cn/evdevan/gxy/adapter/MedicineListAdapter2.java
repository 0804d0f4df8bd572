/*
 * Binds medicine entries into recycled rows with image, full name and price. The wildcard list
 * type accepts lists of MedicineJisuan or any subtype, which MedicineListAdapter uses for
 * MedicineItem. One loader and one display config, both built in the constructor, serve every row.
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
import cn.evdevan.gxy.bean.MedicineJisuan;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 药品列表：图片、名称、价格（MedicineListAdapter 以同样的行显示关键词搜索到的 MedicineItem）
 */
public class MedicineListAdapter2 extends BaseAdapter {

	/**
	 * Read-only from the adapter's side: with a wildcard element type, nothing but null can be
	 * added through this reference.
	 */
	private List<? extends MedicineJisuan> listitem = new ArrayList<MedicineJisuan>();
	private Context context = null;
	private BitmapUtils bitmapUtils;
	/**
	 * Built once so every row shares the same loading and failure placeholder.
	 */
	private final BitmapDisplayConfig config;

	public MedicineListAdapter2(Context context, List<? extends MedicineJisuan> listitem) {
		this.context = context;
		this.listitem = listitem;
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.zanwu));
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.zanwu));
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_medicine_list, null);
			vh.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			vh.tv_full_name = (TextView) convertView.findViewById(R.id.tv_full_name);
			vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MedicineJisuan item = listitem.get(position);
		String image = item.getImage();
		// An empty name skips the network; the placeholder must then be set directly, or a
		// recycled row would keep its old image.
		if (!TextUtils.isEmpty(image)) {
			bitmapUtils.display(vh.iv_image, "http://203.0.113.11:9080/eshop/img/pro/" + image, config);
		} else {
			vh.iv_image.setImageResource(R.drawable.zanwu);
		}
		vh.tv_full_name.setText(item.getFull_name());
		// The price is wrapped as given, e.g. "8" shows as ¥8元.
		vh.tv_price.setText("¥" + item.getPrice() + "元");
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_image;
		TextView tv_full_name;
		TextView tv_price;
	}
}
