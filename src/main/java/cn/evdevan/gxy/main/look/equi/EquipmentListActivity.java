/*
 * Lists the user's devices fetched from the server, leaving out those whose type is "1", and
 * routes a tapped row to a device screen. onCreate shows the loading overlay and attaches the item
 * listener. Every onResume empties the shared list and refetches, so returning from a device
 * screen reloads it. The fetch callback fills listitem, then showview either creates the adapter
 * on that same list or refreshes it. The click handler relies on the adapter having written
 * isbind, type and id into each row's text views.
 */
package cn.evdevan.gxy.main.look.equi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.LanyaShebeiActivity;
import cn.evdevan.gxy.MyEquipmentActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.ModelListC;
import cn.evdevan.gxy.bean.Shebei;
import cn.evdevan.gxy.main.home.ble.DeviceScanActivityB;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EquipmentListActivity extends BaseActivity {

	@ViewInject(value = R.id.back_button)
	private ImageView back_button;
	@ViewInject(value = R.id.titleText)
	private TextView title;
	@ViewInject(value = R.id.lv_type)
	private ListView lv_type;
	private EquipmentAdapter equipmentAdapter = null;
	private List<Shebei> listitem = new ArrayList<Shebei>();
	private SVProgressHUD progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.equipment_list);
		ViewUtils.inject(this);
		title.setText("我的设备");
		progressbar = new SVProgressHUD(this);
		// The overlay is shown only here, on creation. Fetches started by later onResume calls run
		// without it, though each callback still dismisses it.
		progressbar.showWithStatus("正在加载...");
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first stops rows from doubling on each resume. The adapter is null on the first
		// resume because it is created only after the first response.
		listitem.clear();
		if(equipmentAdapter!=null){
			equipmentAdapter.notifyDataSetChanged();
		}
		getDate();
	}

	private void getDate() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token",
				getToken());
		params.addQueryStringParameter("uid", getUID());
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.11:8080/online/kang/getMyDeviceList",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						Log.i("BaseActivity",
								"进入登陆线程   获取数据成功      *************************************"
										+ result);
						if (TextUtils.isEmpty(result)
								|| !JsonUtils.isGoodJson(result)) {
							ToastUtil.showToast(getApplicationContext(),
									"获取数据失败");
						} else {
							// Gson is given the full generic type, ModelListC with Shebei as its
							// type argument, so the result list is built as Shebei objects.
							ParameterizedType type = JsonUtils.getType(
									ModelListC.class, new Type[] { Shebei.class });
							ModelListC temp = (ModelListC) new Gson().fromJson(
									result, type);
							if (temp != null && "0".equals(temp.getCode())) {
								List<Shebei> list = (List<Shebei>) temp
										.getResult();
								if (list != null && list.size() > 0) {
									for (int i = 0; i < list.size(); i++) {
										Shebei shebei = list.get(i);
										// Type "1" items are skipped; for items of types "0", "1"
										// and "2", only the first and last are added, in server
										// order.
										if (!shebei.getType().equals("1")) {
											listitem.add(shebei);
										}
									}
								} else {
									ToastUtil.showToast(
											getApplicationContext(), "暂时没有数据哦！");
								}
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"获取数据失败");
							}
						}
						// Runs on every success path, so the adapter exists even when the list is
						// empty or the code is not "0"; the failure callback does not call it.
						showview();
						progressbar.dismiss();
					}
				});
	}

	private void showview() {
		if (equipmentAdapter == null) {
			equipmentAdapter = new EquipmentAdapter(EquipmentListActivity.this,
					listitem);
			lv_type.setAdapter(equipmentAdapter);
		} else {
			equipmentAdapter.notifyDataSetChanged();
		}
	}

	@OnClick({ R.id.back_button })
	private void click_back_button(View view) {
		finish();
	}

	private void initEvent() {
		lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, long id) {
				// Values come from the row's text views, which the adapter filled from listitem at
				// this position. tv_id holds the item's id, which is passed on as d_type.
				String isbind = ((TextView) view.findViewById(R.id.tv_isbind))
						.getText().toString();
				String type = ((TextView) view.findViewById(R.id.tv_type))
						.getText().toString();
				String d_type = ((TextView) view.findViewById(R.id.tv_id))
					.getText().toString();
				// Type "0" opens MyEquipmentActivity with the id and bind flag. Other types open
				// LanyaShebeiActivity with the whole Shebei when isbind is "1", or
				// DeviceScanActivityB with the id otherwise.
				if (type.equals("0")) {
					Intent intent = new Intent();
					intent.putExtra("d_type", d_type);
					intent.putExtra("isbind", isbind);
					intent.setClass(getApplicationContext(),
							MyEquipmentActivity.class);
					startActivity(intent);
				} else {
					if (isbind.equals("1")) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								LanyaShebeiActivity.class);
						// position indexes listitem directly, and it matches the tapped row
						// because the adapter renders this same list.
						intent.putExtra("shebei", (Serializable) listitem.get(position));
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								DeviceScanActivityB.class);
						intent.putExtra("d_type", d_type);
						startActivity(intent);
					}
				}
			}
		});
	}

}
