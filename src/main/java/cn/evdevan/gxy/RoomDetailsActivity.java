/*
 * Shows one room's doctor details and starts a consultation chat after the user enters a
 * registration code. onCreate takes the room id from the "id" extra and requests the details, and
 * the callback parses a ModelC<Zhenshi> reply. showDoctorView fills the views and keeps the
 * doctor's id and name in fields. Tapping tv_start opens a dialog whose confirm button sends the
 * code, room id and token to the server. A "0" reply code leads to intentToRongyun, which saves
 * the room id under "guahaoid" and opens a RongIM private chat with the stored doctor.
 */
package cn.evdevan.gxy;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.Zhenshi;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import io.rong.imkit.RongIM;

import java.lang.reflect.ParameterizedType;

public class RoomDetailsActivity extends BaseActivity{
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	
	@ViewInject(R.id.titleText)
	private TextView title;
	
	@ViewInject(R.id.iv_img)
	private ImageView iv_img;
	
	@ViewInject(R.id.tv_air_doctor_name)
	private TextView tv_air_doctor_name;
	@ViewInject(R.id.tv_air_office_name)
	private TextView tv_air_office_name;
	@ViewInject(R.id.tv_nums)
	private TextView tv_nums;
	@ViewInject(R.id.tv_times)
	private TextView tv_times;
	
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig config;
	private SVProgressHUD progressbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_details);
		ViewUtils.inject(this);
		Bundle extras = getIntent().getExtras();
		// Without extras, id stays null, and getData and submitData then send that null as their
		// id parameter.
		if (extras != null) {
			id =extras.getString("id");
		} 
		bitmapUtils = new BitmapUtils(this);
		progressbar=new SVProgressHUD(this);
		title.setText("诊室详情");
		getData();
		config = new BitmapDisplayConfig();
		// The same placeholder is shown while the image loads and when loading fails.
		config.setLoadFailedDrawable(getResources().getDrawable(R.drawable.mine_head));
		config.setLoadingDrawable(getResources().getDrawable(R.drawable.mine_head));
	}
	private void getData(){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// These parameters go in the POST body, while submitData sends its parameters in the query
		// string.
		params.addBodyParameter("id",id);
		params.addBodyParameter("token",getToken());
		String url = "http://203.0.113.11:8080/online/sky/getRoomInfoByUserid";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				progressbar.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
					Log.i("BaseActivity", "***********************获取数据result="+ result);
				if (TextUtils.isEmpty(result)||!JsonUtils.isGoodJson(result)) {
					ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				} else {
					// This is a single-object reply: the result is one Zhenshi rather than a list.
					ParameterizedType type = JsonUtils.getType(ModelC.class,Zhenshi.class);
					ModelC<Zhenshi> 	modelc = new Gson().fromJson(result,type);
					// On code "0" the result goes straight to showDoctorView, which calls its
					// getters without a null check, so a "0" reply must carry a result object.
					if (modelc != null && "0".equals(modelc.getCode())) {
						Zhenshi	zhenshi=modelc.getResult();
						showDoctorView(zhenshi);
					} else {
						ToastUtil.showToast(getApplicationContext(), "暂无数据");
					}
				}
				progressbar.dismiss();
			}
		});
	}
	
	/**
	 * Set only by showDoctorView and read by intentToRongyun, so a chat started before the details
	 * arrive would use null for both.
	 */
	private String air_doctor_id;
	private String air_doctor_name;
	private String id;
	protected void showDoctorView(Zhenshi zhenshi) {
		air_doctor_id = zhenshi.getAir_doctor_id();
		air_doctor_name=zhenshi.getAir_doctor_name();
		String img = zhenshi.getImg();
		// An empty or null URL skips the load and leaves iv_img as it is.
		if (!TextUtils.isEmpty(img)) {
			bitmapUtils.display(iv_img, img, config);
		}
		tv_air_doctor_name.setText(zhenshi.getAir_doctor_name());
		// Office name and position are joined by two spaces, so "Cardiology" and "Chief" become
		// "Cardiology  Chief".
		tv_air_office_name.setText(zhenshi.getAir_office_name()+"  "+zhenshi.getAir_doctor_zw());
		tv_nums.setText(zhenshi.getNums());
		tv_times.setText(zhenshi.getTimes());
		
	}
	private void createInputDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.input_dialog, null);
		dialog.setView(view);
		dialog.show();
		// The window's content is replaced with alert_dialog after show(), so the findViewById
		// calls below search that layout rather than the inflated input_dialog view.
		dialog.getWindow().setContentView(R.layout.alert_dialog);

		TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
		TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		tv_title.setText("请输入您的挂号验证码");
		
		final EditText et_input = (EditText) dialog.findViewById(R.id.et_input);
		/* 确定 */
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_input.getText().toString();
				// Empty input keeps the dialog open with a warning, and only a non-empty code is
				// submitted and closes it. A code of only spaces still passes, because isEmpty
				// does not trim.
				if(TextUtils.isEmpty(content)){
					ToastUtil.showToast(getApplicationContext(), "输入内容不能为空");
				} else {
					submitData(content);
					dialog.dismiss();
				}
			}
		});
		/* 取消 */
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	@OnClick(R.id.tv_start)
	private void tv_start(View view) {
		createInputDialog();
	}
	
	private void submitData(String reg_num){
		// The indicator is shown here and dismissed in both callbacks below.
		progressbar.showWithStatus("正在验证...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("reg_num",reg_num);
		params.addQueryStringParameter("id",id);
		params.addQueryStringParameter("token",getToken());
		String url = "http://203.0.113.11:8080/online/sky/startAttend";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				progressbar.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
					Log.i("BaseActivity", "获取数据成功      *************************************"+ result);
				if (TextUtils.isEmpty(result)||!JsonUtils.isGoodJson(result)) {
					ToastUtil.showToast(getApplicationContext(), "验证失败");
				} else {
					CommonC commonc = new Gson().fromJson(result,CommonC.class);
					String description = commonc.getDescription();
					// For any other code, the server's description text becomes the toast.
					if (commonc != null && "0".equals(commonc.getCode())) {
						intentToRongyun();
					} else {
						ToastUtil.showToast(getApplicationContext(), description);
					}
				}
				progressbar.dismiss();
			}
		});
	}
	/** 进入融云聊天  **/
	protected void intentToRongyun() {
		// The room id is stored in preferences under "guahaoid" before the chat screen opens.
		SPUtil.setStringValue(getApplicationContext(), "guahaoid", id);
		// The chat title is the doctor's name followed by a fixed suffix, using the id and name
		// kept by showDoctorView.
		RongIM.getInstance().startPrivateChat(RoomDetailsActivity.this,air_doctor_id,air_doctor_name+"——问诊");
	}
	
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}
}
