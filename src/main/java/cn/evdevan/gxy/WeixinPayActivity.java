/*
 * Starts a WeChat payment from a JSON string passed in the "url" extra: each required field is
 * copied into a PayReq, the SDK is registered with the reply's app id, and the request is sent.
 * The status text records whichever step stopped the flow: WeChat missing, the SDK refusing the
 * request, or a malformed payment string. Nothing here waits for the payment result.
 */
package cn.evdevan.gxy;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.util.ToastUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：把后台返回的支付参数（url，json）交给微信；未安装微信时订单保持未支付
 */
public class WeixinPayActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.tv_pay_state)
	private TextView tv_pay_state;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weixin_pay);
		ViewUtils.inject(this);
		title.setText("微信支付");

		// Despite its key, this extra carries the server's payment parameters as a JSON object
		// string.
		String payInfo = getIntent().getStringExtra("url");
		Log.i("BaseActivity", "微信支付参数*************************************" + payInfo);
		try {
			// Any missing field makes getString throw, so a partial reply ends in the catch with
			// no request sent.
			JSONObject json = new JSONObject(payInfo);
			PayReq req = new PayReq();
			// The key names here must match the server's JSON exactly, e.g. "noncestr" and
			// "package".
			req.appId = json.getString("appid");
			req.partnerId = json.getString("partnerid");
			req.prepayId = json.getString("prepayid");
			req.nonceStr = json.getString("noncestr");
			req.timeStamp = json.getString("timestamp");
			req.packageValue = json.getString("package");
			req.sign = json.getString("sign");

			// The API is created and registered with the app id from the reply, not a constant.
			api = WXAPIFactory.createWXAPI(this, req.appId);
			api.registerApp(req.appId);
			// Stops before sendReq, so the order stays unpaid and only the status text and toast
			// explain why.
			if (!api.isWXAppInstalled()) {
				tv_pay_state.setText("未安装微信，订单未支付");
				ToastUtil.showToast(getApplicationContext(), "未安装微信，订单未支付");
				return;
			}
			// A true result means only that the request was handed to WeChat, not that payment
			// succeeded.
			if (api.sendReq(req)) {
				tv_pay_state.setText("正在调起微信支付...");
			} else {
				tv_pay_state.setText("调起微信支付失败，订单未支付");
			}
		} catch (JSONException e) {
			tv_pay_state.setText("支付信息有误，订单未支付");
			ToastUtil.showToast(getApplicationContext(), "支付失败");
		}
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
