/*
 * Lists hospitals. onCreate shows the HUD, requests the full hospital list with only the session
 * token, and registers the row click handler. A reply with code "0" is parsed into a list of
 * Hospital and bound to the list view through HospitalAdapter. Tapping a row opens the doctor list
 * for that hospital, while intentToDetail opens the hospital detail screen for a given id.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.adapter.HospitalAdapter;
import cn.evdevan.gxy.bean.Hospital;
import cn.evdevan.gxy.bean.ModelListC;
import cn.evdevan.gxy.myview.MyListView;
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

import java.lang.reflect.ParameterizedType;
import java.util.List;

public class HospitalListActivity extends BaseActivity{

	private SVProgressHUD progressbar;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.lv_2)
	private MyListView lv_2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_list);
		ViewUtils.inject(this);
		
		progressbar = new SVProgressHUD(this);
		title.setText("按医院查找");
		
		// The HUD is shown here rather than in getData, and each callback path dismisses it.
		progressbar.showWithStatus("正在加载...");
		getData();
		// The listener can be attached before any adapter exists; it only fires once rows are
		// bound.
		initEvent();
	}
	
	private void initEvent() {
		lv_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int arg2, long arg3) {
				// The hospital id is read back from a tv_id TextView in the tapped row, so the
				// adapter's row layout must contain that view with its text set to the id.
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				String id = (String) tv_id.getText();
				Intent intent =new Intent();  
				intent.setClass(getApplicationContext(), DoctorListActivity.class);  
				intent.putExtra("hospitalid", id);    
				// The key extra is sent as an empty string rather than left out.
				intent.putExtra("key", "");    
				startActivity(intent);  
			}
		});
	}

	private void getData() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken());
		utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/online/sky/getHospitalsList", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Network failure only dismisses the HUD; no message is shown.
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "***********************获取数据result="+result);
				// An empty or malformed body falls through silently to the dismiss below.
				if(!TextUtils.isEmpty(result)){
					boolean goodJson = JsonUtils.isGoodJson(result);
					if(goodJson){
						ParameterizedType type = JsonUtils.getType(ModelListC.class, Hospital.class);
						Gson gson = new Gson();//用这个方法，可以直接把json结果，赋值到相应的List中泛型中去(前提你的类成员变量要对应json的key值)
						ModelListC<Hospital> d = gson.fromJson(result, type);
						if (d != null && "0".equals(d.getCode())) {
							List<Hospital> lists = d.getResult();
							showDoctorView(lists);
						}else{
							ToastUtil.showToast(getApplicationContext(), "暂无数据");
						}
					}
				}
				progressbar.dismiss();
			}
		});
	}

	protected void showDoctorView(List<Hospital> lists) {
		HospitalAdapter adapter = new HospitalAdapter(this, lists);
		lv_2.setAdapter(adapter);
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}

	/**
	 * Public so other code holding this activity can open HospitalDetailsActivity; the extra name
	 * hospitalid matches what that activity reads in onCreate.
	 */
	public void intentToDetail(String hospitalid) {
		Intent intent =new Intent();  
		intent.setClass(getApplicationContext(), HospitalDetailsActivity.class);  
		intent.putExtra("hospitalid", hospitalid);    
		startActivity(intent);  
	}
}
