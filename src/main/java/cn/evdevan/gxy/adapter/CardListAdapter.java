/*
 * Backs a shopping-cart list in which each row shows one GetCart entry's image, name, quantity and
 * unit price, with delete, plus and minus controls. Taps change the row in place and pass the
 * change to the GetCardActivity given to the constructor, through delectcart, addshoptrolley or
 * subtractshoptrolley. The constructor keeps the caller's list by reference, so removals and
 * quantity updates made here show up in that list too. The id and cart fields are scratch values
 * that each click rewrites just before calling the activity.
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

import cn.evdevan.gxy.GetCardActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.GetCart;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

public class CardListAdapter extends BaseAdapter {
	private static final String TAG = "ContentAdapter";
	private List<GetCart> listitem=new ArrayList<GetCart>();
	private String id;
	private String cart;
	private Context context=null;
	private GetCardActivity getcart;
	private BitmapUtils bitmapUtils;
	private final BitmapDisplayConfig config;

	/**
	 * Builds one image loader and one display config that all rows share. The zanwu drawable is
	 * shown both while an image loads and when loading fails.
	 */
	public CardListAdapter(Context context, List<GetCart> mlistItem,
			GetCardActivity getcart) {
		this.context = context;
		this.listitem = mlistItem;
		this.getcart = getcart;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.card_item, null);
			viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_shop_img);
			viewHolder.tv_full_name = (TextView) convertView.findViewById(R.id.tv_shopname);
			viewHolder.tv_sum = (TextView) convertView.findViewById(R.id.tv_sum);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_shopprice);
			viewHolder.iv_del = (ImageView) convertView.findViewById(R.id.iv_delect);
			viewHolder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
			viewHolder.tv_subtract = (TextView) convertView.findViewById(R.id.tv_subtract);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		final GetCart item=listitem.get(position);

		String image = item.getImage();
		// A non-empty image name is appended to a fixed server path and loaded asynchronously. An
		// empty or null name sets the placeholder directly, which also replaces any image left
		// from a recycled row.
		if(!TextUtils.isEmpty(image)){
			bitmapUtils.display(viewHolder.iv_image,"http://203.0.113.11:9080/eshop/img/pro/"+ image,config);
		}else{
			viewHolder.iv_image.setImageResource(R.drawable.zanwu);
		}
		viewHolder.tv_full_name.setText(item.getFull_name());
		viewHolder.tv_sum.setText(""+item.getQuantity());
		viewHolder.tv_price.setText("¥" + item.getPrice() + "元");
		// The listeners need a final reference to the holder because they read the quantity back
		// from its text view when tapped.
		final ViewHolder finalViewHolder = viewHolder;
		viewHolder.iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				id=String.valueOf(item.getId());
				cart = String.valueOf(listitem.get(position).getCart());
				// The quantity comes from the displayed text, not from the item. The total sent to
				// delectcart is shown quantity times unit price, so 3 at 12.5 gives 37.5.
				int num=Integer.valueOf(""+ finalViewHolder.tv_sum.getText());
				double price=listitem.get(position).getPrice();
				double sumprice=num*price;
				getcart.delectcart(cart,id,sumprice);
				// Removing from the backing list and then calling notifyDataSetChanged makes the
				// list ask getCount again and redraw without the deleted row.
				listitem.remove(position);
				notifyDataSetChanged();
			}
		});
		viewHolder.tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds one to the shown quantity and writes the new value to both the text view
				// and the item, so a later rebind shows the same number. It then sends the product
				// id, not the item id that delete uses, together with the new total; for example,
				// 2 becomes "3".
				int number=Integer.valueOf(""+ finalViewHolder.tv_sum.getText());
				int sum=number+1;
				finalViewHolder.tv_sum.setText(""+sum);
				id=String.valueOf(listitem.get(position).getProduct());
				cart=String.valueOf(listitem.get(position).getCart());
				double price=listitem.get(position).getPrice();
				item.setQuantity(sum);
				listitem.set(position,item);
				getcart.addshoptrolley(id,sum+"",cart,price);
			}
		});
		viewHolder.tv_subtract.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int nummber=Integer.valueOf(""+ finalViewHolder.tv_sum.getText());
				// A shown quantity of 1 or less ignores the tap, so the minus control never takes
				// a row below 1. Rows are removed only through the delete control.
				if(nummber>1){
					int sum=nummber-1;
					finalViewHolder.tv_sum.setText(""+sum);
					id=String.valueOf(listitem.get(position).getProduct());
					cart=String.valueOf(listitem.get(position).getCart());
					double price=listitem.get(position).getPrice();
					item.setQuantity(sum);
					listitem.set(position,item);
					getcart.subtractshoptrolley(id,sum+"",cart,price);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views so a reused row does not search the layout again.
	 */
	static class ViewHolder{
		ImageView iv_image;
		TextView tv_full_name;
		TextView tv_price;
		TextView tv_sum;
		ImageView iv_del;
		TextView tv_add;
		TextView tv_subtract;
	}

}
