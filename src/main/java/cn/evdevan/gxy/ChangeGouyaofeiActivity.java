/*
 * Edits a min/max pair for one user setting. The intent supplies the title, the setting key and
 * the current values. Save checks that both fields are filled, then posts "min,max" together with
 * the uid, key and token. When the reply code is "0", both values are also stored locally under
 * input_min and input_max and the screen closes; otherwise the server's description is shown as a
 * toast.
 */
package cn.evdevan.gxy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ChangeGouyaofeiActivity extends BaseActivity {
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;

	@ViewInject(R.id.et_minvalue)
	private EditText et_minvalue;
	@ViewInject(R.id.et_maxvalue)
	private EditText et_maxvalue;

	/**
	 * Empty defaults keep the fields blank when no extras are passed.
	 */
	private String minvalue = "";
	private String maxvalue = "";
	/**
	 * Sent as the "key" parameter, so it decides which field the server updates.
	 */
	private String key = "";
	private String titlename = "";


	private SVProgressHUD progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.change_gouyaofei);
		ViewUtils.inject(this);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			titlename = b.getString("titlename");
			key = b.getString("key");

			minvalue = b.getString("minvalue");
			maxvalue = b.getString("maxvalue");
		}
		
		et_minvalue.setText(minvalue);
		et_maxvalue.setText(maxvalue);
		
		progressbar = new SVProgressHUD(this);
		tv_topright.setText("保存");
		title.setText(titlename);
	}

	@OnClick(R.id.tv_topright)
	private void tv_topright(View v) {
		// The minimum is checked first, so when both fields are empty only its message appears.
		minvalue = et_minvalue.getText().toString();
		if (TextUtils.isEmpty(minvalue)) {
			ToastUtil.showToast(getApplicationContext(), "输入最小值不能为空");
			return;
		}

		maxvalue = et_maxvalue.getText().toString();
		if (TextUtils.isEmpty(maxvalue)) {
			ToastUtil.showToast(getApplicationContext(), "输入最大值不能为空");
			return;
		}

		submit();
	}

	private void submit() {
		progressbar.showWithStatus("正在提交...");
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		String stringUID = SPUtil.getStringValue(getApplicationContext(), "uid");
		params.addQueryStringParameter("user_id", stringUID);
		// Both numbers go as one value, e.g. min "90" and max "140" become "90,140".
		params.addBodyParameter("value", minvalue + ","+ maxvalue);
		params.addQueryStringParameter("key", key);
		params.addQueryStringParameter("token", getToken());
		// Sets a form-encoded body with an explicit UTF-8 charset.
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");

		utils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.1:8080/online/patients/updateUserInfo",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(getApplicationContext(),
								"提交失败，请检测网络连接");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							CommonC resp = new Gson().fromJson(result, CommonC.class);
							String description = resp.getDescription();
							// Only code "0" counts as success; any other code shows the server's
							// description.
							if (resp != null && "0".equals(resp.getCode())) {
								ToastUtil.showToast(getApplicationContext(), "提交成功");
								// The local copies are written only after the server accepts the
								// change, so the stored pair matches what was saved.
								SPUtil.setStringValue(getApplicationContext(), "input_min", minvalue);
								SPUtil.setStringValue(getApplicationContext(), "input_max", maxvalue);
								finish();
							} else {
								ToastUtil.showToast(getApplicationContext(), description);
							}

						} else {
							ToastUtil.showToast(getApplicationContext(),
									"提交失败，请重试");
						}
						// Runs after both branches of a completed reply, so the progress indicator
						// closes whether or not the save worked.
						progressbar.dismiss();
					}
				});
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

}
