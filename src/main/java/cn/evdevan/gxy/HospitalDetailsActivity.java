/*
 * Shows one hospital's details. onCreate reads the hospital id from the launching intent's extras
 * and passes it to getData, which posts it with the session token to the server. On a reply with
 * code "0", getData hands the parsed result to showview to fill the text views. The progress HUD
 * is shown before the request and dismissed on every callback path, whether the request fails, the
 * body is empty, the JSON is malformed or the code is not "0".
 */
package cn.evdevan.gxy;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.bean.HospitalDetails;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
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

public class HospitalDetailsActivity extends BaseActivity {
	private SVProgressHUD progressbar;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	
	private BitmapUtils bitmapUtils;
	
	@ViewInject(R.id.tv_air_hospital_name)
	private TextView tv_air_hospital_name;
	@ViewInject(R.id.iv_img)
	private ImageView iv_img;
	@ViewInject(R.id.tv_air_hospital_grade)
	private TextView tv_air_hospital_grade;
	@ViewInject(R.id.tv_air_hospital_phone)
	private TextView tv_air_hospital_phone;
	@ViewInject(R.id.tv_air_hospital_address)
	private TextView tv_air_hospital_address;
	@ViewInject(R.id.tv_air_hospital_brief)
	private TextView tv_air_hospital_brief;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_details);
		ViewUtils.inject(this);
		
		// Created before getData is called, because getData shows it at once.
		progressbar = new SVProgressHUD(this);
		title.setText("医院详情");
		
		bitmapUtils = new BitmapUtils(this);
		Bundle bundle = getIntent().getExtras();
		// With no extras, no request is made, so the HUD never appears and the views keep their
		// layout text.
		if (bundle != null) {
			String hospitalid = bundle.getString("hospitalid");
			getData(hospitalid);
		}
	}

	private void getData(String hospitalid) {
		progressbar.showWithStatus("正在加载...");
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Both values go as query string parameters even though the method is POST.
		params.addQueryStringParameter("id", hospitalid);
		params.addQueryStringParameter("token", getToken());
		utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8080/online/sky/getAirHospitalInfoById", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "获取数据成功      *************************************"+result);
				if (!TextUtils.isEmpty(result)) {
					boolean goodJson = JsonUtils.isGoodJson(result);
					if (goodJson) {
						// Gson needs the full generic type ModelC<HospitalDetails> to fill the
						// result field with a HospitalDetails rather than a generic map, so the
						// type is built here instead of passing ModelC.class.
						ParameterizedType type = JsonUtils.getType(ModelC.class, HospitalDetails.class);
						Gson gson = new Gson();
						ModelC<HospitalDetails> d = gson.fromJson(result, type);
						if (d != null && "0".equals(d.getCode())) {
							HospitalDetails obj = d.getResult();
							// A code "0" reply with no result leaves the screen unchanged and
							// shows no toast.
							if (obj != null) {
								showview(obj);
							}
						}else{
							ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						}
					}else{
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
					}
				}else{
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				}
				progressbar.dismiss();
			}
		});
	}
	protected void showview(HospitalDetails result) {
		tv_air_hospital_name.setText(result.getAir_hospital_name());
		tv_air_hospital_grade.setText(result.getAir_hospital_grade());
		tv_air_hospital_brief.setText(result.getAir_hospital_brief());
		
		// Phone and website share one TextView, separated by a newline; string concatenation
		// renders a null field as the text null.
		String tel = "医院电话：" + result.getAir_hospital_phone();
		String web = "\n医院网址：" + result.getAir_hospital_http();
		tv_air_hospital_phone.setText(tel + web);
		
		String address = "医院地址：" + result.getAir_hospital_address();
		String traffic = "\n医院交通：" + result.getAir_hospital_traffic();
		tv_air_hospital_address.setText(address + traffic );
		
		scrollUp();
	}
	/**
	 * 让滚动条从上边开始
	 */
	private void scrollUp() {
		// requestFocus only succeeds for a view that is focusable in the current mode, so
		// touch-mode focusability is enabled first; focusing this top view brings it into view.
		tv_air_hospital_name.setFocusable(true) ; 
		tv_air_hospital_name.setFocusableInTouchMode(true) ; 
		tv_air_hospital_name.requestFocus() ; 
	}
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}
}
