/*
 * Shows the user's device screen and binds or unbinds a device through a remote service. At start,
 * the "isbind" extra picks the path: "1" loads the device through getDeviceInfo, and any other
 * value shows the no-device panel and opens the QR scanner. A scan result comes back through
 * onActivityResult, is kept in kangkangerweima and is posted by bindAndUnbind(true). Unbinding
 * needs device_imei, which only a successful getDeviceInfo reply fills. Both request methods share
 * the progressbar HUD: they show it before sending and dismiss it in their callbacks.
 */
package cn.evdevan.gxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hugo.android.scanner.CaptureActivity;
import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.bean.MyDevice;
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

public class MyEquipmentActivity extends BaseActivity {

	@ViewInject(R.id.titleText)
	private TextView title;

	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@ViewInject(R.id.ll_bind_info)
	private LinearLayout ll_bind_info;

	@ViewInject(R.id.ll_nobind_info)
	private LinearLayout ll_nobind_info;

	@ViewInject(R.id.tv_buy_equipment)
	private TextView tv_buy_equipment;

	@ViewInject(R.id.tv_validate)
	private TextView tv_validate;
	
	private final static int ZBAR_SCANNER_REQUEST = 0;
	/**
	 * Request code given to startActivityForResult when the scanner is opened.
	 */
	private static final int SCANNER_CODE = 10;
	private SVProgressHUD progressbar; //加载对话框

	/**
	 * Read from the start extras and sent only with bind requests; it stays "" if no extras
	 * arrive.
	 */
	private String d_type = "";
	
	/**
	 * Raw text returned by the scanner, sent as device_str when binding.
	 */
	private String kangkangerweima = "";

	/**
	 * Empty until getDeviceInfo succeeds; tv_unbind refuses to unbind while it is empty, and
	 * release requests send it.
	 */
	private String device_imei = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除默认Title显示
		setContentView(R.layout.my_equipment);
		// Runs after setContentView so the @ViewInject fields resolve from this layout and the
		// @OnClick handlers are wired.
		ViewUtils.inject(this);
		progressbar = new SVProgressHUD(this);
		title.setText(getResources().getString(R.string.my_equipment).toString());
		Bundle bundle = getIntent().getExtras();
		// Without extras, no request is sent and neither panel is made visible.
		if (bundle!=null) {
			d_type = bundle.getString("d_type");
			String isbind = bundle.getString("isbind");
			// Any value other than "1" asks the user to scan right away instead of loading the
			// device.
			if (isbind.equals("1")){
				progressbar.showWithStatus("获取设备信息...");
				getDeviceInfo();
			}else{
				Spanned buy_info = Html.fromHtml("温馨提示：点击这里<font color='red'>购买</font>智能血压计");
				tv_buy_equipment.setText(buy_info);
				ll_nobind_info.setVisibility(View.VISIBLE);
				scan();
			}
		}
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
	
	@OnClick(R.id.tv_unbind)
	private void tv_unbind(View v){
		// Guards the release request, which needs the IMEI from an earlier device lookup.
		if (!TextUtils.isEmpty(device_imei)){
			jiechuDialog();
		}else{
			ToastUtil.showToast(getApplicationContext(), "设备imei不能为空！");
		}
	}
	
	
	private void jiechuDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示")
		.setMessage("您确定要解除绑定该设备吗？")
		.setPositiveButton(MyEquipmentActivity.this.getResources().getString(R.string.confirm)
				.toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirm sends the release request; cancel only closes the dialog.
				bindAndUnbind(false);
			}
		})
		.setNegativeButton(MyEquipmentActivity.this.getResources().getString(R.string.cancel)
				.toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create()
		.show();
	}

	@OnClick(R.id.tv_buy_equipment)
	private void tv_buy_equipment(View v){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AboutUsActivity.class);
		intent.putExtra("type", "3");
		startActivity(intent);
	}
	
	/**
	 * 点击添加设备:扫描二维码
	 * **/
	@OnClick(R.id.tv_add_equipment)
	private void tv_add_equipment(View v) {
		scan();
	}
	
	
	private void scan() {
		Intent it;
		// Checks only that the device declares a camera feature before the scanner is launched.
		if (isCameraAvailable()) {
			it = new Intent(this, CaptureActivity.class);
			startActivityForResult(it, SCANNER_CODE);
		} else {
			ToastUtil.showToast(getApplicationContext(), "相机不可用！");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; the scanned text comes in the "dimensioncode_info" extra and
		// a bind request is sent at once.
		if (resultCode == android.app.Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				kangkangerweima = extras.getString("dimensioncode_info");
				bindAndUnbind(true);
			}
	 }
	
	public boolean isCameraAvailable() {
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * 绑定：绑定和解绑
	 * **/
	private void bindAndUnbind(final boolean isbind) {
		// With isbind true it posts uid, d_type and the scanned string to bindDevice; with false
		// it posts uid and device_imei to releaseDevice; both also send type "0" and the token.
		progressbar.showWithStatus("正在处理...");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", getUID());
		String url = "";
		if (isbind){
			params.addQueryStringParameter("d_type", d_type);
			params.addQueryStringParameter("device_str", kangkangerweima);
			url = "http://203.0.113.11:8080/online/kang/bindDevice";
		}else{
			params.addQueryStringParameter("device_imei", device_imei);
			url = "http://203.0.113.11:8080/online/kang/releaseDevice";
		}
		params.addQueryStringParameter("type","0");
		params.addQueryStringParameter("token", getToken());
		httpUtils.send(HttpRequest.HttpMethod.POST,url,
			    params,
			    new RequestCallBack<String>(){
			        @Override
			        public void onFailure(HttpException error, String msg) {
			        	progressbar.dismiss();
						ToastUtil.showToast(getApplicationContext(), "处理失败，请重试！");
			        }
			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo) {
			        	String result =responseInfo.result;
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)){
							Gson gson = new Gson();
							CommonC commonC = gson.fromJson(result, CommonC.class);
							String des = commonC.getDescription();
							// Code "0" means success. A bind keeps the HUD open because
							// getDeviceInfo dismisses it after the refresh; an unbind switches to
							// the no-device panel and closes the HUD here.
							if (commonC!=null && "0".equals(commonC.getCode())){
								if (isbind){
									progressbar.showWithStatus("正在刷新...");
									getDeviceInfo();
								}else{
									Spanned buy_info = Html.fromHtml("温馨提示：点击这里<font color='red'>购买</font>智能血压计");
									tv_buy_equipment.setText(buy_info);
									ll_bind_info.setVisibility(View.GONE);
									ll_nobind_info.setVisibility(View.VISIBLE);
									progressbar.dismiss();
								}
								// The server's description is shown whether the code signals
								// success or not.
								ToastUtil.showToast(getApplicationContext(), des);
							}else{
								progressbar.dismiss();
								ToastUtil.showToast(getApplicationContext(), des);
							}
						}else{
							// An empty or non-JSON body closes the HUD with no message.
							progressbar.dismiss();
						}
			        }
		});
	}
	
	/**
	 * 获取设备信息
	 * ***/
	private void getDeviceInfo(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", getUID());
		params.addQueryStringParameter("type","0");
		params.addQueryStringParameter("token", getToken());
		httpUtils.send(HttpRequest.HttpMethod.POST,"http://203.0.113.11:8080/online/kang/getDeviceInfo",
			    params,
			    new RequestCallBack<String>(){
			        @Override
			        public void onFailure(HttpException error, String msg) {
			        	progressbar.dismiss();
						ToastUtil.showToast(getApplicationContext(), "获取设备信息失败");
			        }
			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo) {
			        	String result =responseInfo.result;
						Log.i("BaseActivity", "***************************************获取设备信息result="+result);
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)){
							// Builds the ModelC<MyDevice> type so that Gson fills result as a
							// MyDevice object rather than a generic map.
							ParameterizedType type = JsonUtils.getType(ModelC.class, MyDevice.class);
							Gson gson = new Gson();
							ModelC myDeviceC = (ModelC) gson.fromJson(result,type);
							MyDevice myDevice = (MyDevice) myDeviceC.getResult();
							myDeviceC.getDescription();
							// Details are shown only when a device object is present and the code
							// is "0"; any other reply falls back to the no-device panel.
							if (myDevice!=null && "0".equals(myDeviceC.getCode())){
								tv_validate.setText("设备状态：正常\n有限期至："+myDevice.getValidateDate()+"\n设备手机号："+myDevice.getDevice_phone()+"\n设备SN："+myDevice.getDevice_sn());
								// Keeping the IMEI here is what enables a later unbind.
								device_imei = myDevice.getDevice_imei();
								ll_bind_info.setVisibility(View.VISIBLE);
								ll_nobind_info.setVisibility(View.GONE);
							}else{
								Spanned buy_info = Html.fromHtml("温馨提示：点击这里<font color='red'>购买</font>智能血压计");
								tv_buy_equipment.setText(buy_info);
								ll_bind_info.setVisibility(View.GONE);
								ll_nobind_info.setVisibility(View.VISIBLE);
							}
						}else{
							ToastUtil.showToast(getApplicationContext(), "获取设备信息失败");
						}
						// The HUD is dismissed on every path of this callback, including refreshes
						// started by bindAndUnbind.
						progressbar.dismiss();
			        }
		});
	}
}
