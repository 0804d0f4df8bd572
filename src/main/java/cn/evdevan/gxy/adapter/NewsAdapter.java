/*
 * Lists News items, one recycled row each showing an image, the title and the id. Images load from
 * the item's imagename through xUtils BitmapUtils, with a fixed placeholder when that name is
 * empty.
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
import cn.evdevan.gxy.bean.News;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表：图片、标题，隐藏的资讯id供点击时读取
 */
public class NewsAdapter extends BaseAdapter {

	private List<News> listitem = new ArrayList<News>();
	private Context context = null;
	/**
	 * Created once in the constructor and shared by every row's image load.
	 */
	private BitmapUtils bitmapUtils;

	public NewsAdapter(Context context, List<News> listitem) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sky_news, null);
			vh.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		News item = listitem.get(position);
		// TextUtils.isEmpty treats null and empty alike. The else branch matters because rows are
		// recycled: without it, a row reused for an item with no image name would keep the
		// previous item's picture.
		if (!TextUtils.isEmpty(item.getImagename())) {
			bitmapUtils.display(vh.iv_image, item.getImagename());
		} else {
			vh.iv_image.setImageResource(R.drawable.empty_photo);
		}
		vh.tv_title.setText(item.getTitle());
		vh.tv_id.setText(item.getId());
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_image;
		TextView tv_title;
		TextView tv_id;
	}
}
