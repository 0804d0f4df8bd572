/*
 * Shows image address strings in a grid through xUtils BitmapUtils, one recycled row per string,
 * using a display config built once in the constructor.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.evdevan.gxy.R;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子中的图片九宫格（网络图片地址）
 */
public class PicGvAdapter extends BaseAdapter {

	private List<String> listitem = new ArrayList<String>();
	private Context context = null;
	private BitmapUtils bitmapUtils;
	/**
	 * Final and reused for every display call, so all cells share the same placeholders.
	 */
	private final BitmapDisplayConfig config;

	public PicGvAdapter(Context context, List<String> listitem) {
		this.context = context;
		this.listitem = listitem;
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		// The same empty_photo drawable serves both the loading and the failed state, so a cell
		// that never loads looks the same as one still loading.
		config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.empty_photo));
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.empty_photo));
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pic, null);
			vh.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The config is passed on every call so each load uses the placeholders set in the
		// constructor.
		bitmapUtils.display(vh.iv_pic, listitem.get(position), config);
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_pic;
	}
}
