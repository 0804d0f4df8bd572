/*
 * Shows local image files from path strings in a grid, loading each through Glide with center
 * cropping. In multi-select mode every cell shows a checkbox and a tap anywhere on the cell
 * toggles its position in selectionMap, which callers read through getSelectionMap; otherwise the
 * checkbox is hidden.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.evdevan.gxy.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册图片墙：多选时每张图带勾选框，选中的位置记在 selectionMap 中
 */
public class PhotoWallAdapter extends BaseAdapter {

	private ArrayList<String> imagePathList = null;
	private Context context = null;
	private boolean isMultiSelect;
	/** 选中的位置 */
	private SparseBooleanArray selectionMap = new SparseBooleanArray();

	public PhotoWallAdapter(Context context, ArrayList<String> imagePathList, boolean isMultiSelect) {
		this.context = context;
		this.imagePathList = imagePathList;
		this.isMultiSelect = isMultiSelect;
	}

	@Override
	public int getCount() {
		// A null path list gives zero cells.
		return imagePathList == null ? 0 : imagePathList.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_wall, null);
			vh.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			vh.cb_photo = (CheckBox) convertView.findViewById(R.id.cb_photo);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Glide.with(context).load(new File(imagePathList.get(position))).centerCrop().into(vh.iv_photo);
		if (isMultiSelect) {
			vh.cb_photo.setVisibility(View.VISIBLE);
			// Absent positions read as false; restoring from the map here stops a recycled cell
			// from showing another position's check.
			vh.cb_photo.setChecked(selectionMap.get(position));
			final CheckBox checkBox = vh.cb_photo;
			// 点击整张图切换选中状态
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectionMap.get(position)) {
						// Deleting rather than storing false keeps only selected positions in the
						// map, so its size is the selection count: selecting 0 and 3 gives 2, then
						// deselecting 3 gives 1.
						selectionMap.delete(position);
						checkBox.setChecked(false);
					} else {
						selectionMap.put(position, true);
						checkBox.setChecked(true);
					}
				}
			});
		} else {
			vh.cb_photo.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Returns the live map itself, keyed by position rather than by path.
	 */
	public SparseBooleanArray getSelectionMap() {
		return selectionMap;
	}

	static class ViewHolder {
		ImageView iv_photo;
		CheckBox cb_photo;
	}
}
