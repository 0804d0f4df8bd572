/*
 * Reuses the parent's scan screen, but instead of opening the measuring screen it binds the
 * selected device to the user. It posts the device address to a bind service with the user id,
 * token and the d_type taken from the Intent. A reply with code "0" closes the screen; any other
 * JSON reply only shows the server's description, and failures show a retry message.
 */
package cn.evdevan.gxy.main.home.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 绑定蓝牙血压计：扫描同 DeviceScanActivityS，选中的设备按地址绑定到当前用户（设备类型 d_type）
 */
public class DeviceScanActivityB extends DeviceScanActivityS {

	private String d_type = "";
	private SVProgressHUD progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The parent calls finish() when the phone lacks BLE; returning here avoids setting up a
		// screen that is already closing.
		if (isFinishing()) {
			return;
		}
		title.setText("绑定血压计");
		// getStringExtra gives null when the Intent has no d_type extra, replacing the
		// empty-string default.
		d_type = getIntent().getStringExtra("d_type");
		progressbar = new SVProgressHUD(this);
	}

	@Override
	protected void onDeviceSelected(BluetoothDevice device) {
		// The progress HUD stays up until one of the two callbacks dismisses it.
		progressbar.showWithStatus("正在绑定...");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", getUID());
		params.addQueryStringParameter("d_type", d_type);
		params.addQueryStringParameter("device_str", device.getAddress());
		params.addQueryStringParameter("type", "0");
		params.addQueryStringParameter("token", getToken());
		// All values travel as query-string parameters even though the method is POST.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/kang/bindDevice",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						progressbar.dismiss();
						ToastUtil.showToast(getApplicationContext(), "绑定失败，请重试！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressbar.dismiss();
						String result = responseInfo.result;
						Log.i("BaseActivity", "*****************绑定设备result=" + result);
						// Only non-empty, well-formed JSON is parsed; anything else is reported as
						// a failed bind.
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
							CommonC c = new Gson().fromJson(result, CommonC.class);
							ToastUtil.showToast(getApplicationContext(), c.getDescription());
							// Only code "0" closes the screen; other codes leave it open so
							// another device can be picked.
							if ("0".equals(c.getCode())) {
								finish();
							}
						} else {
							ToastUtil.showToast(getApplicationContext(), "绑定失败，请重试！");
						}
					}
				});
	}
}
