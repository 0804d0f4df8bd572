/*
 * Binds a list of AddressList records to rows built from the address_item layout, reusing inflated
 * rows through a ViewHolder kept as each row's tag. Every row shows the consignee, phone and an
 * address made from the province, city and area strings plus the street address. Its delete and
 * update text views call back into the GetadresslistActivity with the record's id and row
 * position, so that activity does the work. The adapter keeps the caller's list object itself, not
 * a copy, so the activity and the adapter share it.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evdevan.gxy.GetadresslistActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.AddressList;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends BaseAdapter {
	private List<AddressList> listitem = new ArrayList<AddressList>();
	private Context context = null;
	private GetadresslistActivity getactivity;
	private BitmapUtils bitmapUtils;

	/**
	 * The list must not be null, because getCount and getView read it directly.
	 */
	public AddressListAdapter(Context context, GetadresslistActivity getactivity, List<AddressList> listitem) {
		this.context = context;
		this.listitem = listitem;
		this.getactivity=getactivity;
	}

	public int getCount() {
		return listitem.size();
	}

	public Object getItem(int item) {
		return listitem.get(item);
	}

	/**
	 * The row position doubles as the item id, so ids are not stable if the list is reordered.
	 */
	public long getItemId(int id) {
		return id;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its views looked up only once; recycled rows return the same
		// holder through getTag, which saves repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.address_item, null);
			holder.tv_man = (TextView) convertView.findViewById(R.id.tv_man);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_update = (TextView) convertView.findViewById(R.id.tv_update);
			holder.tv_delect = (TextView) convertView.findViewById(R.id.tv_delect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final AddressList item = listitem.get(position);
		// Province, city and area are stored as comma-separated strings, and only element [1] is
		// shown. For example "a,b" splits to ["a","b"] and shows "b". A value with no comma gives
		// a one-element array, and reading [1] throws ArrayIndexOutOfBoundsException.
		String[] provinceA = item.getProvince().split(",");
		String[] cityA = item.getCity().split(",");
		String[] countyA = item.getArea().split(",");
		holder.tv_man.setText("收货人："+item.getCnee());
		holder.tv_phone.setText("电话："+item.getTel());
		holder.tv_address.setText("收货地址："+provinceA[1] + cityA[1] + countyA[1] + item.getAddress());
		// Both listeners are set again on every bind, so a recycled row reports the id and
		// position of the record it now shows, not the one it was first inflated for.
		holder.tv_delect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id=item.getId();
				getactivity.delectAddress(id,position);
			}
		});
		
		holder.tv_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String id=item.getId();
				getactivity.updateAddress(id,position);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		TextView tv_man;
		TextView tv_phone;
		TextView tv_address;
		TextView tv_update;
		TextView tv_delect;
	}

}
