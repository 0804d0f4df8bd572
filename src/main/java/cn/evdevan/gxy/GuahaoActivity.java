/*
 * Collects a patient's name, phone, sex and condition description for an appointment slot passed
 * in through the launching intent, and posts them as one registration request. onCreate reads the
 * slot extras and shows them, initView prefills name and phone from stored values, and initEvent
 * keeps the sex field in step with the radio group. Submitting checks the three text fields, then
 * submitData sends everything in one POST. A reply with code "0" hands its result to
 * intentToZhifu, which opens AboutUsActivity with type "6" and that value as "sn", then closes
 * this screen.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.evdevan.gxy.bean.CommonC;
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

/**
 * 挂号
 */
public class GuahaoActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;// 返回按钮

	@ViewInject(R.id.titleText)
	private TextView title;// 标题

	@ViewInject(R.id.et_name)
	private EditText et_name;// 姓名
	@ViewInject(R.id.et_tel)
	private EditText et_tel;// 电话
	@ViewInject(R.id.et_bz)
	private EditText et_bz;// 病情描述

	@ViewInject(R.id.rg_sex)
	private RadioGroup rg_sex;// 性别

	/**
	 * Holds "1" or "0" and is sent as the sex query parameter; only the radio listener changes it,
	 * so it stays "1" until the user picks another option.
	 */
	private String sex = "1";// 1男 0女

	@ViewInject(R.id.tv_air_hospital_name)
	private TextView tv_air_hospital_name;// 机构名称
	@ViewInject(R.id.tv_air_doctor_name)
	private TextView tv_air_doctor_name;// 医生名称
	@ViewInject(R.id.tv_cost)
	private TextView tv_cost;// 费用
	@ViewInject(R.id.tv_date)
	private TextView tv_date;// 时间
	@ViewInject(R.id.tv_time)
	private TextView tv_time;

	// 传递过来的参数
	private String air_doctor_id = "";
	/**
	 * onCreate reads pieces 0 and 1 of this string, joined by a space, into the date view and
	 * piece 2 into the time view; for "a,b,c" the date shows "a b" and the time shows "c". The
	 * whole string is sent unchanged as the content body parameter.
	 */
	private String content = "";// 以逗号分隔的整个字符串
	private String phone = "";// 手机号码
	private String name = "";// 名称
	private String bz = "";// 病情
	private String cost = "";// 费用
	private String type = "";// 类型

	private SVProgressHUD progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guahao);
		ViewUtils.inject(this);
		// 初始化加载控件
		progressbar = new SVProgressHUD(this);
		title.setText("挂号详情");

		// Without extras every passed-in field keeps its "" default and the slot views stay unset.
		// The form can still be submitted.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			air_doctor_id = bundle.getString("air_doctor_id");
			content = bundle.getString("content");
			String air_doctor_name = bundle.getString("air_doctor_name");
			String air_hospital_name = bundle.getString("air_hospital_name");
			cost = bundle.getString("cost");
			type = bundle.getString("type");

			tv_air_hospital_name.setText(air_hospital_name);
			tv_air_doctor_name.setText(air_doctor_name);
			tv_cost.setText(cost + "元");
			// Precondition: content must be non-null and split into at least three pieces, or
			// onCreate throws before the views are wired.
			String[] GG = content.split(",");
			tv_date.setText(GG[0] + " " + GG[1]);
			tv_time.setText(GG[2]);
		}

		initView();
		initEvent();
	}

	private void initView() {
		// The stored "doctor_name" and "mobile" values only prefill the form; tv_submit overwrites
		// name and phone with whatever the edit texts hold at submit time.
		name = SPUtil.getStringValue(getApplicationContext(), "doctor_name");
		phone = SPUtil.getStringValue(getApplicationContext(), "mobile");
		et_name.setText(name);
		et_tel.setText(phone);
	}

	private void initEvent() {
		rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// 选项改变触发该方法
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than rt_male counts as "0".
				if (checkedId == R.id.rt_male) {
					sex = "1";
				} else {
					sex = "0";
				}
			}
		});
	}

	/**
	 * 重置
	 * 
	 * @param view
	 */
	@OnClick(R.id.tv_reset)
	private void tv_reset(View view) {
		// Reset clears only the three text fields; the sex choice and the slot data are kept.
		et_name.setText("");
		et_tel.setText("");
		et_bz.setText("");
	}

	/**
	 * 提交
	 * 
	 * @param view
	 */
	@OnClick(R.id.tv_submit)
	private void tv_submit(View view) { 
		// The fields are re-read here so that submitData sends the edited text, not the prefilled
		// values. Checks run in the order name, phone, description, and the first empty one shows
		// a toast and sends nothing. Whitespace-only text counts as filled.
		name = et_name.getText().toString();
		phone = et_tel.getText().toString();
		bz = et_bz.getText().toString();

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

	/**
	 * 提交数据
	 */
	private void submitData() {
		// Both callbacks dismiss this HUD, whether the request fails or succeeds.
		progressbar.showWithStatus("正在加载...");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		// air_doctor_id, user_id, phone, sex, cost, type and token go into the URL query string.
		// content, name and bz go into the form-encoded body.
		params.addQueryStringParameter("air_doctor_id", air_doctor_id);
		params.addQueryStringParameter("user_id", getUID());
		params.addBodyParameter("content", content);
		params.addQueryStringParameter("phone", phone);
		params.addBodyParameter("name", name);
		params.addBodyParameter("bz", bz);
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		params.addQueryStringParameter("sex", sex);
		params.addQueryStringParameter("cost", cost);
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("token", getToken());

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/sky/addDoctorUserReg", params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(getApplicationContext(), "获取数据失败");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				String results = result.result;
				Log.i("BaseActivity", "获取数据成功      *************************************" + results);
				// An empty or non-JSON reply and a parsed reply whose code is not "0" both end in
				// the same failure toast. Only code "0" moves on to payment, with the result field
				// turned into a string as the order id.
				if (TextUtils.isEmpty(results) || !JsonUtils.isGoodJson(results)) {
					ToastUtil.showToast(getApplicationContext(), "挂号失败");
				} else {
					Gson gson = new Gson();
					CommonC com = gson.fromJson(results, CommonC.class);

					if (com != null && "0".equals(com.getCode())) {
						String oid = com.getResult().toString();
						intentToZhifu(oid);
					} else {
						ToastUtil.showToast(getApplicationContext(), "挂号失败");
					}
				}
				// The HUD is dismissed on every branch, including after intentToZhifu has started
				// the next screen.
				progressbar.dismiss();
			}
		});
	}

	/**
	 * 跳转
	 * 
	 * @param result
	 */
	protected void intentToZhifu(String result) {
		Intent intent = new Intent();
		// finish() after starting AboutUsActivity removes this form from the back stack, so Back
		// from the next screen does not return to a form that was already submitted.
		intent.setClass(getApplicationContext(), AboutUsActivity.class);
		intent.putExtra("type", "6");
		intent.putExtra("sn", result);
		startActivity(intent);
		finish();
	}

	/**
	 * 返回按钮
	 * 
	 * @param view
	 */
	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}

}
