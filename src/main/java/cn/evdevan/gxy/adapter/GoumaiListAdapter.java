/*
 * Shows GetCart items as display-only rows with an image, name, quantity written as "x" plus the
 * number, and price. Rows are recycled through a ViewHolder stored as the view's tag. Images load
 * asynchronously from a fixed server path, with zanwu shown while loading and on failure.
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
import cn.evdevan.gxy.bean.GetCart;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

public class GoumaiListAdapter extends BaseAdapter {
	private List<GetCart> listitem=new ArrayList<GetCart>();
	private Context context=null;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	
	/**
	 * Keeps the list by reference and builds the loader and config once, to be shared by every
	 * row.
	 */
	public GoumaiListAdapter(Context context,List<GetCart> mlistItem) {
		this.context=context;
		this.listitem=mlistItem;
		bitmapUtils=new BitmapUtils(context);
		config=new BitmapDisplayConfig();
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
		ViewHolder viewHolder=null;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.goumailist_item, null);
			viewHolder.iv_image=(ImageView) convertView.findViewById(R.id.iv_shop_img);
			viewHolder.tv_full_name=(TextView) convertView.findViewById(R.id.tv_shopname);
			viewHolder.tv_sum=(TextView) convertView.findViewById(R.id.tv_shopsum);
			viewHolder.tv_price=(TextView) convertView.findViewById(R.id.tv_shopprice);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		GetCart item=listitem.get(position);
		String image = item.getImage();
		// Only a non-empty image name starts a load. With an empty name no image call is made, and
		// the ImageView keeps whatever it currently holds.
		if(!TextUtils.isEmpty(image)){
			bitmapUtils.display(viewHolder.iv_image,"http://203.0.113.11:9080/eshop/img/pro/"+ image,config);
		}
		viewHolder.tv_full_name.setText(item.getFull_name());
		// A quantity of 2 and a price of 9.9 show as "x2" and "¥9.9元".
		viewHolder.tv_sum.setText("x"+item.getQuantity());
		viewHolder.tv_price.setText("¥"+item.getPrice()+"元");
		return convertView;
	}
	
	static class ViewHolder{
		ImageView iv_image;
		TextView tv_full_name;
		TextView tv_sum;
		TextView tv_price;
	}

}
