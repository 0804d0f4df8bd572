/*
 * Lets a user reset a forgotten password in two steps: request an SMS code for a phone number,
 * then submit that number with a new password and the code. click_get_code checks the number and
 * calls getsmsCode, which posts to the SMS endpoint and starts a 60-second TimeCount on the
 * get-code button when the server returns code "0". click_submit validates the inputs, hashes the
 * password with MD5 and calls submit, which posts the reset and closes the screen on success. Both
 * handlers write the shared phone field that the request methods read, and each request shows the
 * HUD that its callbacks dismiss.
 */
package cn.evdevan.gxy;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.MD5Util;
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

public class MineFPwdActivity extends BaseActivity {
	// title
	@ViewInject(R.id.titleText)
	private TextView title;

	// 返回按钮
	@ViewInject(R.id.back_button)
	private ImageView back_button;

	
	@ViewInject(R.id.find_password)
    private EditText find_password;	

	@ViewInject(R.id.find_password_again)
    private EditText find_password_again;
	
	@ViewInject(R.id.phone_num_pwd)
    private EditText phone_num_pwd;
	
	@ViewInject(R.id.code)
    private EditText code_tv;
	
	//点击获取验证码
    @ViewInject(R.id.get_code)
    private Button get_code;
    
    //确认按钮
    @ViewInject(R.id.submit)
    private Button submit;
	
	private String flag = "";
	
	/**
	 * These are shared between the click handlers and the two request methods. The handlers fill
	 * them from the inputs just before getsmsCode or submit reads them, and by the time submit
	 * sends password it holds the MD5 hash.
	 */
	private String phone = "";
	private String password = "";
	private String password_again = "";
	private String verifyCode = "";
	
	private SVProgressHUD progressbar;

	/**
	 * Created once in onCreate with a 60000 ms total and 1000 ms ticks. It is started only after
	 * the server accepts an SMS request and is cancelled in onDestroy.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_mine_fpwd);
		ViewUtils.inject(this);
		title.setText(getResources().getString(R.string.getpassword).toString());

		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		progressbar = new SVProgressHUD(this);
		
		
	}

	// 点击返回
	@OnClick(R.id.back_button)
	private void click_back_button(View v) {

		finish();
	}

	// 点击获取验证码
	@OnClick(R.id.get_code)
	private void click_get_code(View v) {
		
		// The pattern removes every whitespace run, so "138 0000 0000" becomes "13800000000". The
		// trim before it changes nothing further.
		phone = phone_num_pwd.getText().toString().trim().replaceAll("\\s*", "");
	
		// checkPhoneNum uses its argument only for the empty check; getsmsCode takes the number
		// from the phone field set on the line above.
		checkPhoneNum(phone);
			
	}

	// 确认提交
	@OnClick(R.id.submit)
	private void click_submit(View v) {
		password = find_password.getText().toString();
		password_again = find_password_again.getText().toString();
		// 判断手机号
		phone = phone_num_pwd.getText().toString().trim()
				.replaceAll("\\s*", "");
		// Checks run in a fixed order and stop at the first failure: empty phone, a confirmation
		// shorter than 8 characters, an empty password, mismatched passwords, then an empty SMS
		// code. Only input that passes all of them reaches submit.
		if ("".equals(phone)) {
			ToastUtil.showToast(getApplicationContext(), "手机号不能为空！");
			
			return;
		}
		
		if (password_again.length() < 8) {
			ToastUtil.showToast(getApplicationContext(), "密码不能少于8位！");
			
			return;
		}
		
		// 判断密码
		if ("".equals(password) || "".equals(password_again)) {
			ToastUtil.showToast(getApplicationContext(), "密码不能为空");
			
			return;
		} else {
			if (password.equals(password_again)) {
				verifyCode = code_tv.getText().toString();
				if ("".equals(verifyCode)) {
					ToastUtil.showToast(getApplicationContext(), "短信验证码不能为空");
					
					return;
				}
				// 密码逻辑运算
				password = MD5Util.MD5(password);
				submit();
			} else {
				ToastUtil.showToast(getApplicationContext(), "两次输入的密码不一致");
				
				return;
			}
		}

	}

	/**
	 * 验证手机号
	 * 
	 * @param phone
	 */
	private void checkPhoneNum(String phone) {
		if ("".equals(phone) || phone == null) {
			ToastUtil.showToast(getApplicationContext(), "请输入手机号");
		} else {
			getsmsCode();
			// send returns before the response arrives, so the HUD shows while the request is
			// pending and one of the callbacks dismisses it.
			progressbar.showWithStatus("正在发送...");
		}
	}
	
	

	/**
	 * Drives the get-code button's countdown: each tick disables the button and shows the seconds
	 * left, and onFinish re-enables it with a retry label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			get_code.setText("重新获取");
			get_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			get_code.setClickable(false);
			// Integer division rounds down, so 59999 ms left shows as "59秒".
			get_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * 获取短信验证码
	 * 
	 */
	private void getsmsCode() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("phone", phone);		
		// The code parameter is the MD5 hash of the phone number followed by a fixed string, sent
		// alongside the number itself.
		String code= MD5Util.MD5(phone+"YOUR_SMS_SALT");
		params.addQueryStringParameter("code", code);

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/user/sendSms" ,params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error,
							String msg) {
						// 获取失败提示用户
						ToastUtil.showToast(getApplicationContext(), "获取失败，请检测网络是否连接");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// 判断返回数据是否为JSON格式
						if (!TextUtils.isEmpty(result)) {
							if (!JsonUtils.isGoodJson(result)) {
								ToastUtil.showToast(getApplicationContext(), "获取验证码失败，请重试");
								
								progressbar.dismiss();
								return;
							}

							CommonC commonmC = new Gson().fromJson(
									result, CommonC.class);
							String description = commonmC.getDescription();
							// A code of "0" means the server accepted the request, and only then
							// does the countdown start. The server's description is shown in
							// either case.
							if (commonmC != null
									&& "0".equals(commonmC.getCode())) {
								ToastUtil.showToast(getApplicationContext(), description);

								time.start();

							} else {
								ToastUtil.showToast(getApplicationContext(), description);

							}
						
						} else {
							ToastUtil.showToast(getApplicationContext(), "获取验证码失败，请重试");

						}
						
						// Reached on every branch except the malformed-JSON return, which
						// dismisses the HUD itself.
						progressbar.dismiss();

					}
				});

	}

	
	/**
	 * 提交
	 */
	private void submit() {

		progressbar.showWithStatus("正在提交...");
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The parameter names differ from getsmsCode's: here the number goes as mobile and the
		// code as smscode.
		params.addQueryStringParameter("mobile", phone);
		params.addQueryStringParameter("password", password);
		params.addQueryStringParameter("smscode", verifyCode);


		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/pcweb/user/resetPassWord"  , params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error,
							String msg) {
						// 修改失败提示用户
						ToastUtil.showToast(getApplicationContext(), "修改失败，请重试");

						progressbar.dismiss();
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;

						// 判断返回数据是否为JSON格式
						if (!TextUtils.isEmpty(result)) {
							if (!JsonUtils.isGoodJson(result)) {
								ToastUtil.showToast(getApplicationContext(), "修改失败，请重试");
								progressbar.dismiss();
								return;
							}

							// 将返回结果json串解析
							CommonC commonmC = new Gson().fromJson(
									result, CommonC.class);
							String description = commonmC.getDescription();
							// On code "0" the reset is done and the activity closes. Otherwise the
							// screen stays open with the server's description, so the user can
							// correct the input and submit again.
							if (commonmC != null
									&& "0".equals(commonmC.getCode())) {
								ToastUtil.showToast(getApplicationContext(), description);
								
								finish();
							} else {
								ToastUtil.showToast(getApplicationContext(), description);
							}
							
							
						} else {
							ToastUtil.showToast(getApplicationContext(), "修改失败，请重试");
						}
						progressbar.dismiss();

					}
				});

	}
	
	@Override
	protected void onDestroy() {
		if (time != null) {
			// Stops pending ticks so the timer no longer updates get_code once the activity is
			// destroyed.
			time.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items to the menu.
		return true;
	}
	
}
