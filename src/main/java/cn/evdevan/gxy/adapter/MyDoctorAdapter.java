/*
 * Shows the user's signed doctors, one row per MyDoctorItem, with photo, name, departments,
 * service term, pay state, brief and id. The row controls call back into the hosting
 * MyDoctorActivity. Photos load asynchronously through xUtils BitmapUtils, with a default head
 * image shown while loading and on failure. A surplus_day of "999" makes the cancel button and the
 * photo tap do nothing. Any other value lets cancel open a confirm dialog that ends in the
 * activity's cancelSigned, and lets a photo tap open MySignDoctorDetailsActivity. The pay-state
 * text opens MyOrderListPayDetailActivity, and the first button calls the activity's topDoc.
 */
package cn.evdevan.gxy.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evdevan.gxy.MyOrderListPayDetailActivity;
import cn.evdevan.gxy.MySignDoctorDetailsActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.MyDoctorItem;
import cn.evdevan.gxy.main.home.docSign.MyDoctorActivity;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

//签约医生适配器
public class MyDoctorAdapter extends BaseAdapter {
	private List<MyDoctorItem> listitem = new ArrayList<MyDoctorItem>(); // 列表展示的内容
	/**
	 * Typed as MyDoctorActivity rather than Context because the click handlers call its topDoc and
	 * cancelSigned, so this adapter only works inside that activity.
	 */
	private MyDoctorActivity context = null; // 上下文
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;

	public MyDoctorAdapter(MyDoctorActivity context,
			List<MyDoctorItem> listitem) {
		this.context = context;
		this.listitem = listitem;

		// One loader and one display config are built here and shared by every row.
		bitmapUtils = new BitmapUtils(context);
		config = new BitmapDisplayConfig();
		// The same drawable serves while loading and on failure, and it is also used directly when
		// a row has no image URL, so every placeholder looks alike.
		config.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.mine_head));
		config.setLoadingDrawable(context.getResources().getDrawable(R.drawable.mine_head));// 异步图片加载设置加载时默认图片
	}

	/**
	 * Clears the caller's list in place, because the adapter holds that same list; the list view
	 * shows the change once it redraws.
	 */
	public void clearRecordMap() {
		listitem.clear();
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
					R.layout.mydoctor_item, null);

			vh.iv_img = (ImageView) itemView.findViewById(R.id.iv_img);

			vh.tv_air_doctor_name = (TextView) itemView
					.findViewById(R.id.tv_air_doctor_name);

			vh.tv_service = (TextView) itemView.findViewById(R.id.tv_service);
			vh.tv_air_office_name = (TextView) itemView
					.findViewById(R.id.tv_air_office_name);
			vh.tv_air_hospital_name = (TextView) itemView
					.findViewById(R.id.tv_air_hospital_name);
			vh.tv_air_hospital_grade = (TextView) itemView
					.findViewById(R.id.tv_air_hospital_grade);
			
			vh.ll_grade = (LinearLayout)itemView.findViewById(R.id.ll_grade);

			vh.tv_air_doctor_brief = (TextView) itemView
					.findViewById(R.id.tv_air_doctor_brief);

			vh.tv_id = (TextView) itemView.findViewById(R.id.tv_id);
			vh.button1 = (TextView) itemView.findViewById(R.id.button1);
			vh.button2 = (TextView) itemView.findViewById(R.id.button2);

			itemView.setTag(vh);

		} else {
			// 再次加载时，取当前内容
			vh = (ViewHolder) convertView.getTag();
			itemView = convertView;
		}

		// 从当前列表加载内容集合中加载内容 listitem 为所有内容，item为当前item的内容
		final MyDoctorItem item = listitem.get(position);

		String img = item.getImg();

		// A null or empty URL skips the loader. Setting the default image explicitly also clears
		// the photo a recycled row was showing.
		if (!TextUtils.isEmpty(img)) {
			bitmapUtils.display(vh.iv_img, img, config);
		} else {
			vh.iv_img.setImageResource(R.drawable.mine_head);
		}

		String is_pay = item.getIs_pay();

		// "0" shows the pay text, which opens the payment screen when tapped; "1" hides it. Any
		// other value keeps the raw string and leaves the visibility as the recycled row last had
		// it.
		if (is_pay.equals("0")) {
			vh.tv_air_office_name.setVisibility(View.VISIBLE);
			is_pay = "未支付";

		} else if (is_pay.equals("1")) {
			vh.tv_air_office_name.setVisibility(View.GONE);
			is_pay = "已支付";
		}

		// An empty or null term gives an empty line; otherwise the term is shown after the label.
		String servicePeriod = TextUtils.isEmpty(item.getTermtime()) ? ""
				: "服务期限：" + item.getTermtime();

		vh.tv_service.setText(servicePeriod);

		vh.tv_air_doctor_name.setText(item.getName());

		vh.tv_air_office_name.setText(is_pay);

		// A null department is replaced by an empty string before display; the same holds for the
		// second department below.
		String firstDep = item.getFirst_department() != null ? item
				.getFirst_department() : "";

		vh.tv_air_hospital_name.setText(firstDep);

		String secondDep = item.getSecond_department() != null ? item
				.getSecond_department() : "";
		vh.tv_air_hospital_grade.setText(secondDep);

		// The grade row is hidden only when both the hospital name and the hospital grade are
		// null; if either one is present, the row shows.
		if (item.getAir_hospital_name() == null
				&& item.getAir_hospital_grade() == null) {
			vh.ll_grade.setVisibility(View.GONE);
		}else{
			vh.ll_grade.setVisibility(View.VISIBLE);
		}

		vh.tv_air_doctor_brief.setText("简介："+item.getPractice_experience());

		vh.tv_id.setText(item.getId());
		// These final copies let the listeners created below capture this row's values. The
		// listeners are re-created on every call, so a recycled row never acts on its old item.
		final String uid = item.getId();
		final String surplus_day = item.getSurplus_day();
		// Hides the first-department text when surplus_day is set and not "999". For example, "30"
		// hides it, while "999" or null shows it.
		if (surplus_day != null && !surplus_day.equals("999")) {
			vh.tv_air_hospital_name.setVisibility(View.GONE);
		} else {
			vh.tv_air_hospital_name.setVisibility(View.VISIBLE);
		}

		vh.button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				context.topDoc(uid); // 置顶

			}
		});

		vh.button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The null-safe equals treats a null surplus_day as not "999", so a null value
				// still opens the cancel dialog.
				if (!"999".equals(surplus_day)) {
					unSingned(uid); // 取消签约
				}

			}
		});

		vh.iv_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果是已经签约了的，跳到下一级界面
				if (!"999".equals(surplus_day)) {
					Intent intent = new Intent();
					// The target class is resolved with the application context, but the activity
					// itself starts the intent.
					intent.setClass(context.getApplicationContext(),
							MySignDoctorDetailsActivity.class);

					intent.putExtra("id", uid);

					context.startActivity(intent);
				}

			}
		});

		// 跳到支付界面
				vh.tv_air_office_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent();
						intent.setClass(context, MyOrderListPayDetailActivity.class);
						// The cost is passed as stored on the item, along with the order sn the
						// payment screen needs.
						intent.putExtra("money", item.getCost());
						intent.putExtra("sn", item.getSn());

						context.startActivity(intent);

					}
				});

		return itemView;
	}

	/**
	 * Holds the views found once when the row layout is inflated, so that reused rows skip the
	 * findViewById calls.
	 */
	static class ViewHolder {

		TextView button3;
		TextView button1;
		TextView button2;
		ImageView iv_img;
		TextView tv_air_doctor_name;
		public TextView tv_service;
		TextView tv_air_office_name;
		TextView tv_air_hospital_name;
		TextView tv_air_hospital_grade;
		public LinearLayout ll_grade;
		TextView tv_air_doctor_brief;
		TextView tv_id;

	}

	// 取消签约确认框
	protected void unSingned(final String uid) {
		// Only asks for confirmation. The positive button hands the doctor id to the activity's
		// cancelSigned, and the negative button just dismisses; the list itself is not changed
		// here.
		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle("温馨提示").setMessage(
				"你确定要取消签约吗？");
		b.setPositiveButton(context.getResources().getString(R.string.confirm)
				.toString(), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				context.cancelSigned(uid);
			}
		});
		b.setNegativeButton(context.getResources().getString(R.string.cancel)
				.toString(), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		b.create().show();
	}
}
