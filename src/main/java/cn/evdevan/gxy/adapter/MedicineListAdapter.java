/*
 * Passes a MedicineItem list to MedicineListAdapter2 unchanged, so rows are built exactly as that
 * class builds them.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;

import cn.evdevan.gxy.bean.MedicineItem;

import java.util.List;

/**
 * 关键词搜索到的药品列表：行与 MedicineListAdapter2 相同
 */
public class MedicineListAdapter extends MedicineListAdapter2 {

	public MedicineListAdapter(Context context, List<MedicineItem> listitem) {
		super(context, listitem);
	}
}
