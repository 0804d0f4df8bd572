/*
 * Requests a prepay order by POSTing an empty parameter set to a sample endpoint, turns the JSON
 * reply into a WeChat PayReq and hands it to the WeChat SDK. The api object is created once in
 * onCreate and used later inside the response callback. The pay button is disabled on tap and
 * enabled again at the end of WXPay.
 */
package cn.evdevan.gxy;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.ToastUtil;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPayActivity extends BaseActivity{
	@ViewInject(R.id.btn_pay)
	private Button btn_pay;
	
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wxpay);
		ViewUtils.inject(this);
		
		// Creates the SDK handle that the success callback later uses to send the request.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		
	}
	
	
	@OnClick(R.id.btn_pay)
	private void click_btn_pay(View v){
		btn_pay.setEnabled(false);
		WXPay();
	}
	
	private void WXPay() {
		HttpUtils httpUtils = new HttpUtils();
		String url = "https://wxpay.wxutil.com/pub_v2/app/app_pay.php";

		RequestParams  params = new RequestParams();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				url,params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(getApplicationContext(),
								"获取数据失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;
						Log.i("BaseActivity", "微信支付请求数据      *************************************"
								+ json);


						try {
							// An empty or malformed body falls through without any toast.
							if(!TextUtils.isEmpty(json)&&JsonUtils.isGoodJson(json)){
								JSONObject json1 = new JSONObject(json);
								// A reply that contains "retcode" is treated as an error, and its
								// "retmsg" is shown. Otherwise all seven fields are read.
								// getString throws JSONException if any of them is missing, which
								// lands in the catch below and shows that message.
								if(!json1.has("retcode")){
									PayReq req = new PayReq();
									req.appId			= json1.getString("appid");
									req.partnerId		= json1.getString("partnerid");
									req.prepayId		= json1.getString("prepayid");
									req.nonceStr		= json1.getString("noncestr");
									req.timeStamp		= json1.getString("timestamp");
									req.packageValue	= json1.getString("package");
									req.sign			= json1.getString("sign");
									// A fixed string; it is not built from the reply.
									req.extData			= "app data"; // optional
									Toast.makeText(WXPayActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
									api.sendReq(req);
								}else{
									Log.d("PAY_GET", "返回错误"+json1.getString("retmsg"));
									Toast.makeText(WXPayActivity.this, "返回错误"+json1.getString("retmsg"), Toast.LENGTH_SHORT).show();
								}
							}
						}catch(Exception e){
							Log.e("PAY_GET", "异常："+e.getMessage());
							Toast.makeText(WXPayActivity.this, "异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
		// Runs as soon as send returns. It is not tied to either callback.
		btn_pay.setEnabled(true);
	}
	
}
