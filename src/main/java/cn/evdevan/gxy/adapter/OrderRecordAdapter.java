/*
 * Lists the user's orders in one of two modes, fixed by the type given to the constructor. A type
 * of 1 shows unfinished orders with cancel and pay buttons; any other value shows finished orders
 * with finish time and status. Cancel posts the order sn with the stored uid and token through
 * xUtils HttpUtils and parses the JSON reply into CommonC with Gson. A code of "1" in that reply
 * makes the hosting activity's fragment1 refresh. Pay opens MyOrderListPayDetailActivity with the
 * cost and sn. Both buttons cast the context to MyOrderListActivity, so the adapter must be hosted
 * there.
 */
package cn.evdevan.gxy.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.evdevan.gxy.MyOrderListActivity;
import cn.evdevan.gxy.MyOrderListPayDetailActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.OrderRecord;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

//订单及其子项的所有字段适配器
public class OrderRecordAdapter extends BaseAdapter {
	 static final String tag="OrderRecordAdapter";
	/**
	 * getCount calls size on this list, so the constructor must receive a non-null list.
	 */
	private List<OrderRecord> listitem = null; // 列表展示的内容
	private Context context = null; // 上下文
	/**
	 * 1 selects the unfinished-order layout with buttons; every other value selects the
	 * finished-order layout.
	 */
	private int type;
	public OrderRecordAdapter(Context context, List<OrderRecord> listitem,int type) {
		this.context = context;
		this.listitem = listitem;
		this.type = type;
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
		ViewHolder vh = null;
		View itemView = null;
		// With no data, a separate empty-state layout is returned without a ViewHolder tag.
		if (listitem == null || listitem.size() < 1) {
			itemView = LayoutInflater.from(context).inflate(
					R.layout.orderrecord_empty_item, null);

			return itemView;
		}

		if (convertView == null) {
			// 第一次加载时新建所有内容
			vh = new ViewHolder();
			itemView = LayoutInflater.from(context).inflate(
					R.layout.orderrecord_item, null);

			vh.tv_sn = (TextView) itemView.findViewById(R.id.tv_sn);

			vh.tv_state_or_time = (TextView) itemView
					.findViewById(R.id.tv_state_or_time);

			vh.tv_type_text = (TextView) itemView
					.findViewById(R.id.tv_type_text);

			vh.tv_money = (TextView) itemView.findViewById(R.id.tv_money);

			vh.tv_status = (TextView) itemView.findViewById(R.id.tv_status);

			vh.bt_cancel = (Button) itemView.findViewById(R.id.bt_cancel);
			vh.bt_pay = (Button) itemView.findViewById(R.id.bt_pay);

			itemView.setTag(vh);

		} else {
			// 再次加载时，取当前内容
			vh = (ViewHolder) convertView.getTag();
			itemView = convertView;
		}
		// Final so that the click listeners created below act on this row's order.
		final OrderRecord item = listitem.get(position);
		// Each branch sets the visibility of the status text and both buttons itself, so a reused
		// row never keeps the other mode's state.
		if (type == 1) {// 说明是未完成，然后把它隐藏status
			vh.tv_sn.setText("订单编号：" + item.getSn());
			// In this mode the second text shows the order state; in finished mode it shows the
			// finish time instead, and the state moves to tv_status.
			vh.tv_state_or_time.setText(item.getState());
			vh.tv_type_text.setText(item.getType());
			vh.tv_money.setText(item.getCost());
			vh.tv_status.setVisibility(View.GONE);
			vh.bt_cancel.setVisibility(View.VISIBLE);
			vh.bt_pay.setVisibility(View.VISIBLE);

			// The listener is replaced on every bind, so a recycled row cancels the order it
			// currently shows.
			vh.bt_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ToastUtil.showToast(context, "点击取消订单!");
					HttpUtils utils = new HttpUtils();
					RequestParams params = new RequestParams();
					// The user id and token are read from SPUtil under the keys "uid" and "token"
					// and sent with the sn.
					params.addQueryStringParameter("ui_id",
							SPUtil.getStringValue(context, "uid"));
					params.addQueryStringParameter("token",
							SPUtil.getStringValue(context, "token"));
					params.addQueryStringParameter("sn", item.getSn());
					String sn  = item.getSn();
					Log.i(tag, sn);
					params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
					// The request runs asynchronously, so the outcome is reported only through the
					// callbacks below, after this click has returned.
					utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/picon/cancelOrderBySn" , params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException e, String s) {
							ToastUtil.showToast(context, "取消失败，请检测网络连接");

						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {

							String result = info.result;
							Gson gson = new Gson();
							
							// An empty reply or one that JsonUtils rejects as JSON stops here,
							// before Gson tries to parse it.
							if (TextUtils.isEmpty(result)|| !JsonUtils.isGoodJson(result)) {
								
								ToastUtil.showToast(context, "提交失败，请重试");
								return;
							}
							CommonC common = gson.fromJson(result, CommonC.class);
							String description = common.getDescription();

							// Only code "1" counts as success, and it reloads the unfinished list
							// through the activity's fragment1. Any other code shows the server's
							// description as a toast.
							if (common != null && "1".equals(common.getCode())) {
								((MyOrderListActivity) context).fragment1.refresh();

								ToastUtil.showToast(context, "取消成功");
							} else {
								ToastUtil.showToast(context, description);
							}
							

						}
					});
				
					
				}
			});
			
			vh.bt_pay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, MyOrderListPayDetailActivity.class);
					// The first two characters of the cost are dropped before it is passed; for
					// example, "xy30" is sent as "30".
					intent.putExtra("money",item.getCost().substring(2));
					intent.putExtra("sn", item.getSn());
					
					((MyOrderListActivity)context).startActivity(intent);
				}
			});
		

		} else {// 说明是已完成的
			// Finished orders show the finish time in the second text and the state in tv_status,
			// with both buttons hidden.
			vh.tv_sn.setText("订单编号：" + item.getSn());
			vh.tv_state_or_time.setText(item.getFinish_time());
			vh.tv_type_text.setText(item.getType());
			vh.tv_money.setText(item.getCost());
			vh.tv_status.setText(item.getState());
			vh.tv_status.setVisibility(View.VISIBLE);
			vh.bt_cancel.setVisibility(View.GONE);
			vh.bt_pay.setVisibility(View.GONE);

		}

		return itemView;
	}

	static class ViewHolder {

		TextView tv_sn;// 订单编号

		TextView tv_state_or_time;// 订单状态或完成时间

		TextView tv_type_text;// 订单类型

		TextView tv_money;// 金额

		TextView tv_status;// 订单状态  只有已完成时才有显示

		Button bt_cancel;// 取消按钮

		Button bt_pay;// 支付按钮

	}
	
}
