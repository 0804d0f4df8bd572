/*
 * Lists the user's devices and opens the right screen for a tapped row. Each onResume clears the
 * list and refetches it from the server with token and uid, keeping only entries whose type is not
 * "1". The adapter is created on the first response and only notified after that. A tap reads
 * type, bind flag and id from the row's text views and starts one of three activities.
 */
package cn.evdevan.gxy;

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

import cn.evdevan.gxy.adapter.EquipmentAdapter;
import cn.evdevan.gxy.bean.ModelListC;
import cn.evdevan.gxy.bean.Shebei;
import cn.evdevan.gxy.ble.DeviceScanActivityB;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的设备
 *
 */
public class EquipmentListActivity extends BaseActivity {
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.lv_type)
	private ListView	lv_type;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	private EquipmentAdapter equipmentAdapter=null;
	/**
	 * Shared with the adapter and refilled in place on every resume, so row positions match
	 * indexes here.
	 */
	private List<Shebei> listitem=new ArrayList<Shebei>();
	private SVProgressHUD progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.equipment_list);
		ViewUtils.inject(this);
		title.setText("我的设备");
		back_button.setImageResource(R.drawable.icon_back);
		progressbar = new SVProgressHUD(this);
		// The HUD is shown only once here; the fetch started in onResume, which follows onCreate,
		// dismisses it.
		progressbar.showWithStatus("正在加载...");
		initEvent();

	}
	
	/**
	 * Runs after onCreate and on every return to this screen, so the list is refetched each time;
	 * clearing and notifying first empties the shown rows while the request is running.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		listitem.clear();
		if(equipmentAdapter!=null){
			equipmentAdapter.notifyDataSetChanged();
		}
		getDate();
	}


	private void getDate(){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("uid", getUID());
		String url = "http://203.0.113.10:8080/online/kang/getMyDeviceList";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				progressbar.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				Log.i("BaseActivity","进入登陆线程   获取数据成功      *************************************"+result);
				if(!TextUtils.isEmpty(result)&&JsonUtils.isGoodJson(result)){
					Type objectType = JsonUtils.getType(ModelListC.class, Shebei.class);
					ModelListC<Shebei> bloodHistoryC= new Gson().fromJson(result,objectType);
					if(bloodHistoryC!=null&&"0".equals(bloodHistoryC.getCode())){
						List<Shebei> temptlistitem =bloodHistoryC.getResult();
						if (temptlistitem!=null&&temptlistitem.size()>0) {
							for(int i=0;i<temptlistitem.size();i++){
								Shebei shebei=temptlistitem.get(i);
								// Entries with type "1" are dropped; a null type would make equals
								// throw a NullPointerException.
								if(!shebei.getType().equals("1")){
									listitem.add(shebei);
								}
							}
							
						}else {
							// Shown only when the server returns no entries; if every entry is
							// filtered out, the list ends up empty with no toast.
							ToastUtil.showToast(getApplicationContext(), "暂时没有数据哦！");
						}
					}else {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					}
				}else {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				}
				// Runs on every success path, so the adapter exists even when the list is empty.
				showview();
				progressbar.dismiss();
			}
		});
	}
	private void showview(){
		if(equipmentAdapter==null){
			equipmentAdapter=new EquipmentAdapter(EquipmentListActivity.this,listitem);
			lv_type.setAdapter(equipmentAdapter);
		}else{
			equipmentAdapter.notifyDataSetChanged();
		}
	}
	private void initEvent(){
		lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
		   		// These values are read from the row's views, not from listitem, so this depends
		   		// on the adapter writing isbind, type and id into tv_isbind, tv_type and tv_id.
		   		TextView	btn_night_mode_remind_choose=(TextView)view.findViewById(R.id.tv_isbind);
	   			String isbind=(String)btn_night_mode_remind_choose.getText();
	   			TextView	tv_type=(TextView)view.findViewById(R.id.tv_type);
	   			String type=(String)tv_type.getText();
	   			TextView	tv_id=(TextView)view.findViewById(R.id.tv_id);
	   			String d_type=(String)tv_id.getText();
	   			// Type "0" opens MyEquipmentActivity; otherwise isbind "1" opens
	   			// LanyaShebeiActivity and any other value opens DeviceScanActivityB. Example: type
	   			// "2" with isbind "0" opens the scan screen with d_type.
	   			if(type.equals("0")){
	   				Intent intent = new Intent();
					intent.putExtra("d_type", d_type);
					intent.putExtra("isbind", isbind);
					intent.setClass(getApplicationContext(),MyEquipmentActivity.class);
					startActivity(intent);
	   			}else{
	   				if(isbind.equals("1")){
	   					Intent intent = new Intent();
						intent.setClass(getApplicationContext(),LanyaShebeiActivity.class);
						// Passes the whole Shebei at the tapped position; the cast requires Shebei
						// to be Serializable, or it throws ClassCastException.
						intent.putExtra("shebei",(Serializable)listitem.get(position));
						startActivity(intent);
	   				}else{
	   					Intent intent = new Intent();
						intent.setClass(getApplicationContext(),DeviceScanActivityB.class);
						intent.putExtra("d_type", d_type);
						startActivity(intent);
	   				}
	   			}
			}
		});
    }
	@OnClick(R.id.back_button)
	private void click_back_button(View v){
		finish();
	}
}
