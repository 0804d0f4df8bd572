/*
 * Shows the payment screen for one order and takes payment either from the user's wallet or
 * through a web payment page. onCreate reads the amount and order serial `sn` from the intent
 * extras. onResume reloads the wallet balance every time the screen comes back. Two image toggles
 * set `paytype`, and the pay button uses it to choose a path. The wallet path compares `paymoney`
 * with `dbalance` and then posts a wallet payment. The web path opens H5PayDemoActivity with a
 * page address that carries `sn`, then closes this screen.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.util.H5PayDemoActivity;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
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

public class MyOrderListPayDetailActivity extends BaseActivity {

	@ViewInject(R.id.iv_apily_choose)
	private ImageView iv_apily_choose;
	@ViewInject(R.id.iv_bag_choose)
	private ImageView iv_bag_choose;
	@ViewInject(R.id.tv_balance)
	private TextView  tv_balance;
	@ViewInject(R.id.tv_pay_money)
	private TextView tv_pay_money;
	private SVProgressHUD progressbar;
	/**
	 * Order serial from the "sn" extra. It is sent to the wallet payment request and appended to
	 * the web payment address.
	 */
	private String sn;

	//1，余额支付
	private int paytype=2;
	
	/**
	 * Stays 0 when the "money" extra is missing or empty, so in that case the wallet check passes
	 * for any balance.
	 */
	private double paymoney;
	/**
	 * Stays 0 until a balance response with a non-empty result arrives, so wallet payment of any
	 * positive amount is refused before then.
	 */
	private double dbalance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_detail);
		ViewUtils.inject(this);
		
		setCommonHeaderTitle("支付详情");
		
		// The balance callback dismisses this spinner, whether the request succeeds or fails.
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
		
		String money;
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			money = extras.getString("money");
			sn = extras.getString("sn");
			if(!TextUtils.isEmpty(money)){
				// A non-numeric "money" extra makes parseDouble throw here.
				paymoney = Double.parseDouble(money);
			}
			tv_pay_money.setText("¥"+money);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume keeps `dbalance` current after the user returns from another
		// screen.
		getBalanceData();
	}
	
	private void getBalanceData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The user id comes from shared preferences and travels with the token as query
		// parameters.
		params.addQueryStringParameter("uid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		params.addQueryStringParameter("token", getToken());
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/patients/getUserBalance",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						progressbar.dismiss();
						ToastUtil.showToast(
								getApplicationContext(), "获取余额信息失败，请检测网络连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("BaseActivity","************************获取余额数据result="+result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							Gson gson = new Gson();
							CommonC commonC = gson.fromJson(result,
									CommonC.class);
							String description = commonC.getDescription();
							// For the balance call, code "0" means success; the wallet payment
							// call below treats "1" as success instead.
							if ((commonC != null)
									&& "0".equals(commonC.getCode())) {

								// The result is converted with toString; for example "12.5" sets
								// `dbalance` to 12.5. An empty value shows 0.00 and leaves
								// `dbalance` as it was.
								String balance = commonC.getResult().toString();
								if(TextUtils.isEmpty(balance)){
									tv_balance.setText("我的当前余额："+"0.00"+"元");
								}else{
									dbalance = Double.parseDouble(balance);
									tv_balance.setText("我的当前余额："+balance+"元");
								}
							}else{
								ToastUtil.showToast(
										getApplicationContext(), description);
							}
						}
						// Dismissed on every success callback, including one whose body is empty
						// or not JSON, which shows no message.
						progressbar.dismiss();
					}

				});
	
	}

	@OnClick(R.id.iv_bag_choose)
	private void iv_bag_choose(View view){
		// The two images act as a radio pair, so each handler sets one to chosen and the other to
		// unchosen.
		iv_apily_choose.setImageDrawable(getResources().getDrawable(R.drawable.choose_no));
		iv_bag_choose.setImageDrawable(getResources().getDrawable(R.drawable.choose));
		paytype=1;
	}
	
	@OnClick(R.id.iv_apily_choose)
	private void iv_apily_choose(View view){
		iv_apily_choose.setImageDrawable(getResources().getDrawable(R.drawable.choose));
		iv_bag_choose.setImageDrawable(getResources().getDrawable(R.drawable.choose_no));
		paytype=2;
	}
	
	@OnClick(R.id.tv_pay)
	private void tv_pay(View view){
		if(paytype==1){
			// Worked example: paying 30 with a balance of 25.5 shows the top-up message, while
			// equal amounts go ahead to bagPay.
			if(paymoney>dbalance){
				ToastUtil.showToast(getApplicationContext(),"钱包余额不足，请充值");
			}else{
				bagPay();
			}
		}else{
			// Remote WebView debugging is turned on only when the app is built debuggable.
			if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
			Intent pay = new Intent(getApplicationContext(),H5PayDemoActivity.class);
			Bundle extras = new Bundle();
			extras.putString("url", "http://203.0.113.10:8080/online/alipay/toPatientRecharge?sn="+sn);
			pay.putExtras(extras);
			startActivity(pay);
			// Finishing here means going back from the payment page skips this screen.
			finish();
		}
	}
	
	//钱包支付
	private void bagPay() {
		// Posts `sn` and the token; the spinner is dismissed in both callbacks.
		progressbar.showWithStatus("正在处理...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sn", sn);
		params.addQueryStringParameter("token", getToken());
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/picon/PursePay",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						progressbar.dismiss();
						ToastUtil.showToast(getApplicationContext(),"支付失败，请检测网络连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							Gson gson = new Gson();
							CommonC commonc = gson.fromJson(result,CommonC.class);
							String description = commonc.getDescription();
							if ((commonc != null)
									&& "1".equals(commonc.getCode())) {
								ToastUtil.showToast(getApplicationContext(),"支付成功");
								finish();
							} else {
								ToastUtil.showToast(getApplicationContext(),
										description);
							}
						}
						progressbar.dismiss();
					}
				});

	}
	
	 @OnClick(R.id.back_button)
	    private void click_back_button(View view){
	    	finish();
	    }

}
