/*
 * Collects a name, phone and illness description for a phone consultation with a doctor, then
 * submits the request and starts payment for it. onCreate takes air_doctor_id and cost from the
 * launching intent and prefills name and phone from SPUtil storage. tv_submit validates the fields
 * and calls submitData. When that POST returns code "0", its result is chained into
 * getWeixinZhifuData as the order number sn, and a second successful response opens
 * WeixinPayActivity and closes this screen. The progress HUD stays visible across both requests
 * and is dismissed on each exit that does not hand over to the next step.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.LogUtil;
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

/**
 * 在线电话咨询
 */
public class PhoneZixunActivity extends BaseActivity {

	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_tel)
	private EditText et_tel;
	@ViewInject(R.id.et_bz)
	private EditText et_bz;
	@ViewInject(R.id.rt_male)
	private TextView rt_male;
	@ViewInject(R.id.rt_female)
	private TextView rt_female;
	@ViewInject(R.id.tv_cost)
	private TextView tv_cost;

	/**
	 * "1" highlights the male option and "2" the female one in switchSex; it starts as male.
	 */
	private String sex = "1";
	private String air_doctor_id = "";
	private String phone = "";
	private String name = "";
	private String bz = "";
	/**
	 * Used as the "monery" query value. When the intent carries extras it is overwritten by the
	 * "cost" extra, which Bundle.getString returns as null if that key is absent.
	 */
	private String cost = "3";
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;

	private SVProgressHUD progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.phone_zixun);
		ViewUtils.inject(this);
		progressbar = new SVProgressHUD(this);
		title.setText("填写信息");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			air_doctor_id = bundle.getString("air_doctor_id");
			cost = bundle.getString("cost");
		}
		initView();
		// Applies the highlight for the default sex "1" so one option appears selected on first
		// display.
		switchSex();
	}

	private void initView() {
		// These stored values only prefill the fields; tv_submit re-reads the fields, so user
		// edits take precedence.
		name = SPUtil.getStringValue(getApplicationContext(), "doctor_name");
		phone = SPUtil.getStringValue(getApplicationContext(), "mobile");
		et_name.setText(name);
		et_tel.setText(phone);
	}

	@OnClick(R.id.rt_male)
	private void rt_male(View v) {
		sex = "1";
		switchSex();
	}

	/**
	 * There are only two visual states: the selected option gets white text on the main background
	 * and the other gets gray text on the gray background.
	 */
	private void switchSex() {
		if ("1".equals(sex)) {
			rt_male.setTextColor(Color.parseColor("#ffffff"));
			rt_male.setBackgroundResource(R.drawable.input_bg_main);
			rt_female.setTextColor(Color.parseColor("#999999"));
			rt_female.setBackgroundResource(R.drawable.input_bg_hui);
		} else {
			rt_male.setTextColor(Color.parseColor("#999999"));
			rt_male.setBackgroundResource(R.drawable.input_bg_hui);
			rt_female.setTextColor(Color.parseColor("#ffffff"));
			rt_female.setBackgroundResource(R.drawable.input_bg_main);
		}
	}

	@OnClick(R.id.rt_female)
	private void rt_female(View v) {
		sex = "2";
		switchSex();
	}

	@OnClick(R.id.tv_submit)
	private void tv_submit(View v) {
		name = et_name.getText().toString();
		phone = et_tel.getText().toString();
		bz = et_bz.getText().toString();
		// Checks run in the order name, phone, description; the first empty one shows its toast
		// and returns, so no request is sent until all three are filled.
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast(getApplicationContext(), "请输入姓名");
			return;
		}
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(getApplicationContext(), "请输入电话");
			return;
		}
		if (TextUtils.isEmpty(bz)) {
			ToastUtil.showToast(getApplicationContext(), "请输入病情描述");
			return;
		}
		submitData();

	}

	private void submitData() {
		progressbar.showWithStatus("正在处理...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// Identifiers, phone, amount and token travel in the query string, while username and bz
		// go in a form-encoded body declared as UTF-8 so non-ASCII text reaches the server intact.
		params.addQueryStringParameter("doctorid", air_doctor_id);
		params.addQueryStringParameter("userid", getUID());
		params.addQueryStringParameter("userphone", phone);
		params.addBodyParameter("username", name);
		params.addBodyParameter("bz", bz);
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		params.addQueryStringParameter("monery", cost);
		params.addQueryStringParameter("token", getToken());
		http.send(
				HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/online/comm/addUserPatient",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtil.showLog("BaseActivity",
								"获取数据成功      *************************************"
										+ result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							CommonC resultC = new Gson().fromJson(result,
									CommonC.class);
							if (resultC != null
									&& "0".equals(resultC.getCode())) {
								// The server's result object is turned into a string and used as
								// the order number for the payment request.
								String sn = resultC.getResult().toString();
								getWeixinZhifuData(sn);
								// Returning here skips the dismiss below, so the HUD stays up and
								// getWeixinZhifuData just changes its status text.
								return;
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"挂号失败");
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"挂号失败");
						}
						// Reached only when the response was unparsable or its code was not "0".
						progressbar.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						progressbar.dismiss();
					}
				});
	}

	private void getWeixinZhifuData(final String sn) {
		progressbar.showWithStatus("正在支付...");
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", getUID());
		params.addQueryStringParameter("sn", sn);
		params.addQueryStringParameter("token", getToken());
		http.send(
				HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:8080/online/alipay/weChartPayRtJsonNew",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtil.showLog("BaseActivity",
								"微信支付请求数据      *************************************"
										+ result);
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							CommonC resultC = new Gson().fromJson(result,
									CommonC.class);
							if (resultC != null
									&& "0".equals(resultC.getCode())) {
								// The returned string is passed as both the "sn" and "url" extras,
								// together with type "7", to the payment screen.
								String url = resultC.getResult().toString();
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(),
										WeixinPayActivity.class);
								intent.putExtra("type", "7");
								intent.putExtra("sn", url);
								intent.putExtra("url", url);
								startActivity(intent);
								// Finishing here removes the form from the back stack, so leaving
								// the payment screen does not return to it.
								finish();
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"支付失败");
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),
									"支付失败");
						}
						progressbar.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						progressbar.dismiss();
					}
				});
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
