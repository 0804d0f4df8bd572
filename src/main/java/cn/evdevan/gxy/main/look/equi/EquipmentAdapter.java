/*
 * Binds each Shebei in a list to a row of the equiptype_item layout, recycling rows through a
 * ViewHolder kept in the row's tag. Besides name and description, each row writes the item's
 * isbind, type and id into text views. EquipmentListActivity's click handler reads those views
 * back to decide where to navigate. Pictures are loaded by BitmapUtils, with empty_photo shown
 * while loading and on failure.
 */
package cn.evdevan.gxy.main.look.equi;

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
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

public class EquipmentAdapter extends BaseAdapter {
	private static final String TAG = "GridViewAdapterHome1";
	private Context mContext;
	private List<Shebei> listitem = new ArrayList<Shebei>();
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;

	public EquipmentAdapter(Context mContext, List<Shebei> listitem) {
		super();
		this.mContext = mContext;
		// Keeps the caller's list reference, so the activity's later clear and add calls appear
		// here after notifyDataSetChanged without passing a new list.
		this.listitem = listitem;
		bitmapUtils = new BitmapUtils(mContext);
		config = new BitmapDisplayConfig();
		config.setLoadFailedDrawable(mContext.getResources().getDrawable(
				R.drawable.empty_photo));
		config.setLoadingDrawable(mContext.getResources().getDrawable(
				R.drawable.empty_photo));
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
		// Row ids are simply positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its views are looked up once; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.equiptype_item, null);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.iv_status_to = (TextView) convertView.findViewById(R.id.iv_status_to);
			holder.iv_status_has = (TextView) convertView.findViewById(R.id.iv_status_has);
			holder.tv_type_name = (TextView) convertView
					.findViewById(R.id.tv_type_name);
			holder.tv_chuanshu = (TextView) convertView
					.findViewById(R.id.tv_chuanshu);
			holder.tv_isbind = (TextView) convertView
					.findViewById(R.id.tv_isbind);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Shebei shebei = listitem.get(position);
		holder.tv_type_name.setText(shebei.getDevice_name());
		holder.tv_chuanshu.setText(shebei.getDevice_des());
		holder.tv_isbind.setText(shebei.getIsbind());
		holder.tv_type.setText(shebei.getType());
		holder.tv_id.setText(shebei.getId());
		String d_img = shebei.getD_img();
		// An empty URL sets the placeholder directly, which also replaces any picture a recycled
		// row still shows.
		if (!TextUtils.isEmpty(d_img)) {
			bitmapUtils.display(holder.iv_img, d_img, config);
		} else {
			holder.iv_img.setImageResource(R.drawable.empty_photo);
		}
		// Bound items (isbind "1") show the has-status view and hide the other; any other value
		// does the reverse.
		if (shebei.getIsbind().equals("1")) {
			holder.iv_status_has.setVisibility(View.VISIBLE);
			holder.iv_status_to.setVisibility(View.GONE);
		} else {
			holder.iv_status_has.setVisibility(View.GONE);
			holder.iv_status_to.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_type_name;
		TextView tv_chuanshu;
		TextView tv_isbind;
		TextView tv_type;
		TextView tv_id;
		ImageView iv_img;
		TextView iv_status_to;
		public TextView iv_status_has;
	}
}
