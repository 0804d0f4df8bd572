/*
 * Lets the user edit one profile field and send the new value to the server. onCreate reads the
 * field key, its current value and the page title from the intent extras, then fills the input box
 * and the title. Tapping the top-right text reads the box, rejects an empty value and calls
 * submit, which posts the value in the form body and the user id, key and token in the query
 * string. The callback closes the screen only when the JSON reply carries code "0". The progress
 * HUD is shown before the request and dismissed in both callbacks.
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

public class ChangeInfosActivity extends BaseActivity {

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;
	@ViewInject(R.id.et_value)
	private EditText et_value;
	/**
	 * Replaced by the extra of the same name when extras exist; if that extra is absent, getString
	 * gives null here.
	 */
	private String key = "";
	private String value = "";
	private String titlename = "";
	private SVProgressHUD progressbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.change_infos);
		// Must follow setContentView so the @ViewInject fields find their views in the inflated
		// layout; otherwise the setText calls below hit null fields.
		ViewUtils.inject(this);
		
		Bundle b = this.getIntent().getExtras();
		if(b !=null){
			titlename = b.getString("titlename");
			key = b.getString("key");
			value = b.getString("value");
		}
		et_value.setText(value);
		progressbar = new SVProgressHUD(this);
		tv_topright.setText("保存");
		title.setText(titlename);
		
	}
	
	@OnClick(R.id.tv_topright)
	private void tv_topright(View v){
		// Overwriting the field is what makes submit send the edited text rather than the value
		// that came in the extras.
		value = et_value.getText().toString();
		if(TextUtils.isEmpty(value)){
			ToastUtil.showToast(getApplicationContext(), "输入内容不能为空");
			return;
		}
		submit();
	}

	private void submit() {
		progressbar.showWithStatus("正在提交...");
		HttpUtils http = new HttpUtils();
		
		// The user id is read from shared preferences under "uid" each time a submit starts.
		String userid = SPUtil.getStringValue(getApplicationContext(), "uid");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", userid);
		params.addBodyParameter("value", value);
		params.addQueryStringParameter("key", key);
		params.addQueryStringParameter("token", getToken());
		// Declares the body as URL-encoded form data in UTF-8, so non-ASCII text typed into the
		// box is encoded as UTF-8 bytes.
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/patients/updateUserInfo", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				ToastUtil.showToast(getApplicationContext(), "提交失败，请检测网络连接");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String result = info.result;
				// An empty reply, or one that JsonUtils.isGoodJson rejects, is not parsed and gets
				// the generic retry toast.
				if(!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)){
					Gson gson = new Gson();
					CommonC commonc = gson.fromJson(result, CommonC.class);
					String msg = commonc.getDescription();
					// Code "0" closes the screen after a success toast; any other code shows the
					// server's description text and keeps the screen open.
					if(commonc != null && "0".equals(commonc.getCode())){
						ToastUtil.showToast(getApplicationContext(), "提交成功");
						finish();
					}else{
						ToastUtil.showToast(getApplicationContext(), msg);
					}
				}else{
					ToastUtil.showToast(getApplicationContext(), "提交失败，请重试");
				}
				// Runs after whichever branch handled the reply, so the HUD closes once a response
				// has been processed.
				progressbar.dismiss();
			}
		});
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
	
}
