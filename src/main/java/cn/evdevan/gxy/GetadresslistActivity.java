/*
 * Lists the signed-in member's delivery addresses and acts as a picker that returns one of them to
 * the caller. getMainCategory posts the stored "uid" as memberid, replaces list with the parsed
 * AddressList array, and hands it to showAddressListview. Tapping a row returns man, tel and
 * address with result code 2, while back returns code 3 with no extras. Deleting asks for
 * confirmation before calling excuedelete. Editing and adding both open AddressNewActivity with
 * request code 122, and a RESULT_OK from it triggers refresh to reload the list.
 */
package cn.evdevan.gxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.AddressListAdapter;
import cn.evdevan.gxy.bean.AddressList;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetadresslistActivity extends BaseActivity {

	@ViewInject(R.id.lv_getadress)
	private ListView lv_getadress;
	@ViewInject(R.id.bt_addnewadress)
	private Button bt_addnewadress;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;

	/**
	 * Built by showAddressListview over the current list; refresh nulls it because each load
	 * assigns a new list object.
	 */
	private AddressListAdapter addressListAdapter = null;
	// 地址信息
	private List<AddressList> list = null;

	private SVProgressHUD progressbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.getadresslist);

		ViewUtils.inject(this);

		progressbar = new SVProgressHUD(this);
		title.setText("我的地址");

		// 初始化控件事件
		initEvent();

		// 从服务器上获取地址列表信息
		getMainCategory();

	}

	private void initEvent() {
		// 设置条目单击事件
		lv_getadress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 地址信息
				TextView tv_address = (TextView) view
						.findViewById(R.id.tv_address);
				String address = tv_address.getText().toString();
				// The row text must contain a full-width colon; the piece after the first one is
				// returned, so "地址：北京路1号" yields "北京路1号".
				String[] splitaddress = address.split("：");

				Intent intent = new Intent();

				// Name and phone come from list at the tapped position, while the address is read
				// from the row's view.
				intent.putExtra("man", list.get(position).getCnee());
				intent.putExtra("tel", list.get(position).getTel());
				intent.putExtra("address", splitaddress[1]);

				// Result code 2 tells the calling screen that an address was picked.
				setResult(2, intent);
				finish();
			}
		});
	}

	
    //刷新
 	public void refresh(){
 		progressbar.showWithStatus("正在刷新...");
 	   if (list != null) {
 		   list.clear();
 	   }
        // Notifying before dropping the adapter shows the emptied list at once; nulling it lets
        // the next load build an adapter over the new list that getMainCategory assigns, since the
        // old adapter was built over the previous one.
        if (addressListAdapter != null) {
        	addressListAdapter.notifyDataSetChanged();
        	addressListAdapter = null;
        }
        getMainCategory();
 	}
	
	// 从服务器端拿地址数据
	private void getMainCategory() {
		HttpUtils httpUtils = new HttpUtils();
		// 设置参数
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", SPUtil.getStringValue(
				this.getApplicationContext(), "uid"));
		Log.i("BaseActivity",
				"用户tokenID="
						+ SPUtil.getStringValue(this.getApplicationContext(),
								"uid"));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.11:9080/eshop/shop/getAddressBymemberID", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						ToastUtil
								.showToast(getApplicationContext(), "获取数据失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 获取服务器端数据
						String result = responseInfo.result;
						Log.i("BaseActivity", "*****************用户地址数据result="
								+ result);
						// 地址数据
						Type type = new TypeToken<ArrayList<AddressList>>() {
						}.getType();
						// 非空且为json格式时解析
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
							Gson gson = new Gson();
							// Each load replaces list with a new ArrayList of AddressList built
							// through the TypeToken, rather than adding to the existing list.
							list = gson.fromJson(result, type);
							if (list != null && list.size() > 0) {
								showAddressListview();
							} else {
								// A parsed but empty array and a blank or non-JSON body produce
								// different toasts.
								ToastUtil.showToast(
										getApplicationContext(),
										"您还没有添加地址信息");
							}
						} else {
							ToastUtil.showToast(getApplicationContext(), "暂无数据");
						}
						progressbar.dismiss();
					}
				});

	}
	
	// 删除地址
	public void delectAddress(final String id, final int delposition) {

		// The delete request is sent only from the confirm button; cancel just closes the dialog.
		new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("你确定要删除吗？")
				.setPositiveButton(getResources().getString(R.string.confirm).toString(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						excuedelete(id, delposition);
					}
				}).setNegativeButton(getResources().getString(R.string.cancel).toString(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 删除地址
	 */
	public void excuedelete(String id, final int delposition) {
		HttpUtils httpUtils = new HttpUtils();
		// 设置参数
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.11:9080/eshop/shop/delAddressByID", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败"
								+ msg);
						progressbar.dismiss();
					}

					@SuppressWarnings("rawtypes")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 获取服务器端数据
						String result = responseInfo.result;
						Log.i("BaseActivity", "*****************删除用户地址result="
								+ result);

						if (!TextUtils.isEmpty(result)) {
							// 判定数据是否是json格式
							if (JsonUtils.isGoodJson(result)) {
								// 响应数据
								Type type = new TypeToken<Map<?, ?>>() {
								}.getType();
								Gson gson = new Gson();
								Map map = gson.fromJson(result, type);

								// Gson reads the "code" number as a Double, so String.valueOf
								// turns a 0 into "0.0", and that string is what marks success
								// below.
								String codes = String.valueOf(map.get("code")); // 获取codes

								if (map != null && map.size() > 0) {
									if ("0.0".equals(codes)) {
										// On success the entry at delposition is removed from
										// list, which the adapter was built over, and the adapter
										// is told to redraw; any other code shows the server's
										// message.
										list.remove(delposition);
										addressListAdapter.notifyDataSetChanged();
										ToastUtil.showToast(
												getApplicationContext(), "删除成功");
									} else {
										ToastUtil.showToast(
												getApplicationContext(), ""
														+ map.get("message"));
									}
								}
							}
						}

						progressbar.dismiss();
					}
				});
	}
	
	/**
	 * Opens AddressNewActivity in edit mode, prefilled from the address at position update, with
	 * request code 122 so that a saved edit reloads this list.
	 */
	public void updateAddress(String addressIDstr, int update) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		bundle.putString("uname", list.get(update).getCnee());
		bundle.putString("utel", list.get(update).getTel());
		bundle.putString("uaddress", list.get(update).getAddress());
		bundle.putString("addressID", list.get(update).getId());
		bundle.putString("state", list.get(update).getState());

		String province = list.get(update).getProvince();
		String city = list.get(update).getCity();
		String area = list.get(update).getArea();

		// 格式为 "ID,名称"
		String[] splitprovince = province.split(",");
		String[] splitcity = city.split(",");
		String[] splitarea = area.split(",");

		// Each region string is "ID,name", so "11,北京" puts "11" into provinceID and "北京" into
		// province; city and area are split the same way.
		bundle.putString("provinceID", splitprovince[0]);
		bundle.putString("cityID", splitcity[0]);
		bundle.putString("areaID", splitarea[0]);

		bundle.putString("province", splitprovince[1]);
		bundle.putString("city", splitcity[1]);
		bundle.putString("area", splitarea[1]);

		// isupdate marks the launch as an edit; click_bt_addnewadress launches the same screen
		// with no extras.
		bundle.putBoolean("isupdate", true);
		intent.putExtras(bundle);

		intent.setClass(getApplicationContext(), AddressNewActivity.class);
		startActivityForResult(intent, 122);
	}
	
	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		Intent intent = new Intent();

		Bundle bundle = getIntent().getExtras();

		// Result code 3 signals the caller that no address was picked.
		setResult(3, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On its first press only (repeat count 0), the back key ends the screen the same way as
		// the back button; the method returns false for every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();

			Bundle bundle = getIntent().getExtras();

			setResult(3, intent);
			finish();
		}
		return false;
	}

	@OnClick(R.id.bt_addnewadress)
	private void click_bt_addnewadress(View v) {
		Intent intent = new Intent();

		intent.setClass(getApplicationContext(), AddressNewActivity.class);
		startActivityForResult(intent, 122);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK answer to request 122 reloads the list; any other result leaves it as
		// it is.
		if ((resultCode == RESULT_OK) && (requestCode == 122)) {
			refresh();
		}
	}
	
	private void showAddressListview() {
		if (addressListAdapter == null) {
			addressListAdapter = new AddressListAdapter(this, this,
					list);
			lv_getadress.setAdapter(addressListAdapter);
		} else {
			// 适配器已存在时刷新列表显示
			addressListAdapter.notifyDataSetChanged();
		}

	}

}
