/*
 * Registers a new user account. At startup an InitAreaTask fills the shared provinces list in the
 * background. Tapping the address row opens a picker that stores the province, city and area
 * fields, or loads the list first if it is still empty. The get-code button sends the phone number
 * to the SMS endpoint and, on success, starts a 60-second TimeCount that keeps the button
 * disabled. The submit button checks the inputs in a fixed order, posts the form with an MD5 hash
 * of the password, and on success finishes with result code 33 and an intent carrying the phone
 * and password. isJoin tells a load started at startup apart from one started by a tap, so that
 * only the second opens the picker when it finishes.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.MD5Util;
import cn.evdevan.gxy.util.ToastUtil;

import com.mibeto.huichao.addresspickerlibrary.CityPickerDialog;
import com.mibeto.huichao.addresspickerlibrary.InitAreaTask;
import com.mibeto.huichao.addresspickerlibrary.address.City;
import com.mibeto.huichao.addresspickerlibrary.address.County;
import com.mibeto.huichao.addresspickerlibrary.address.Province;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class RegistActivity extends BaseActivity implements InitAreaTask.onLoadingAddressListener{
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	
	@ViewInject(R.id.et_nickname)
	private EditText et_nickname;
	
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	
	@ViewInject(R.id.et_code)
	private EditText et_code;
	
	@ViewInject(R.id.bt_get_code)
	private Button bt_get_code;
	
	@ViewInject(R.id.et_pwd)
	private EditText et_pwd;
	
	@ViewInject(R.id.et_pwd_again)
	private EditText et_pwd_again;
	
	@ViewInject(R.id.titleText)
	private TextView title;
	
	@ViewInject(R.id.cb_protocol)
	private CheckBox cb_protocol;
	@ViewInject(R.id.tv_addr)
	private TextView tv_addr;
	
	/**
	 * Kept equal to the checkbox state by the listener in initEvent; bt_submit refuses to continue
	 * while it is false.
	 */
	private boolean isagreeProtocol = false;
	/**
	 * Counts down 60000 ms in 1000 ms ticks, started only after a successful SMS request.
	 */
	private TimeCount time;
	private SVProgressHUD progressbar;
	/**
	 * InitAreaTask fills this list in place; when it is still empty, a tap on the address row
	 * starts a new load instead of opening the picker.
	 */
	private ArrayList<Province> provinces;
	/**
	 * Stays true for the load started in onCreate, so onLoadFinished does not open the picker;
	 * ll_addr sets it to false so a load it starts ends by opening the picker.
	 */
	private boolean isJoin;
	/**
	 * Built in bt_submit before the request and handed to setResult only when registration
	 * succeeds.
	 */
	private Intent resultIntent;
	/**
	 * province, city and area are set by the picker callback; an empty province blocks submit, and
	 * submit sends only the non-empty values.
	 */
	String province = "";
	String city = "";
	String area = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		ViewUtils.inject(this);
		title.setText("注册");
		time = new TimeCount(60000, 1000);	// 构造CountDownTimer对象
		progressbar = new SVProgressHUD(RegistActivity.this);
		initEvent();
		
		if (provinces == null) {
			provinces = new ArrayList<Province>();
		}
		isJoin = true;
		// Starts the address load at startup so the picker can usually open at once later.
		InitAreaTask task = new InitAreaTask(this,provinces);
	    task.execute(0);
	    task.setOnLoadingAddressListener(this);
	}
	
	private void initEvent() {
		cb_protocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isagreeProtocol = true;
				} else {
					isagreeProtocol = false;
				}
			}
		});
	}
	
	
	@OnClick(R.id.bt_get_code)
	private void bt_get_code(View view) {
		// Removes all whitespace, not just the ends, e.g. " 138 1234 5678 " becomes "13812345678".
		String mobilefo = et_phone.getText().toString().trim().replaceAll("\\s*", "");
		checkPhoneNum(mobilefo);
	}
	
	
	@OnClick(R.id.bt_submit)
	private void bt_submit (View modelbutton) {
		String nick = et_nickname.getText().toString();
		String phone = et_phone.getText().toString();
		String code = et_code.getText().toString();
		String password = et_pwd.getText().toString();
		String password1 = et_pwd_again.getText().toString();
		// The checks run in order and stop at the first failure with a single toast: nickname,
		// address, phone, code, both passwords, matching passwords, then agreement.
		if (TextUtils.isEmpty(nick)) {
			ToastUtil.showToast(getApplicationContext(), "请输入昵称");
			return;
		} else if(TextUtils.isEmpty(province)) {
			ToastUtil.showToast(getApplicationContext(), "请选择地址");
			return;
		} else if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(getApplicationContext(), "请输入手机号码");
			return;
		} else if (TextUtils.isEmpty(code)) {
			ToastUtil.showToast(getApplicationContext(), "请输入验证码");
			return;
		} else if (TextUtils.isEmpty(password)) {
			ToastUtil.showToast(getApplicationContext(), "请输入密码");
			return;
		} else if (TextUtils.isEmpty(password1)) {
			ToastUtil.showToast(getApplicationContext(), "请再次输入密码");
			return;
		} else if (!password.equals(password1)) {
			ToastUtil.showToast(getApplicationContext(), "两次密码不一致，请重新输入");
			return;
		} else if (!isagreeProtocol) {
			ToastUtil.showToast(getApplicationContext(), "请同意用户使用条款！");
			return;
		}
		// The extras carry the password as typed, while the server receives only its MD5 hash.
		resultIntent = new Intent();
		resultIntent.putExtra("mobile", phone);
		resultIntent.putExtra("password", password);
		submit(nick, phone, code, MD5Util.MD5(password));
	}
	
	
	
	/**
	 * 手机号码不为空时发送验证码
	 */
	private void checkPhoneNum(String string) {
		// An empty number only shows a toast. Otherwise the request is queued and the HUD shown;
		// its callbacks run later and dismiss the HUD.
		if ("".equals(string)||string == null) {
			ToastUtil.showToast(getApplicationContext(), "请输入手机号");
		} else {
			getsmsCode(string);
			progressbar.showWithStatus("正在发送...");
		}
	}
	
	
	private void getsmsCode(String mobiles) {
		HttpUtils utils = new HttpUtils();
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addQueryStringParameter("phone", mobiles);
		// The code parameter is the MD5 of the phone number with a fixed string appended, computed
		// on the client for each request.
		params.addQueryStringParameter("code", MD5Util.MD5(mobiles+"SMS_SALT_PLACEHOLDER"));
		Log.i("BaseActivity","*********************************获取数据成功"
				+ "http://203.0.113.10:8080/online/user/sendSms" + "?phone=" + mobiles);
		utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/user/sendSms", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(getApplicationContext(),
								"获取失败，请检测网络是否连接");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						Log.i("BaseActivity",
								"*********************************获取数据成功"
										+ result);
						// A "0" code shows the server message and starts the countdown; other
						// codes only show the message; an empty or non-JSON body gets a generic
						// failure toast.
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
							CommonC common = new Gson().fromJson(
									result, CommonC.class);
							String description = common.getDescription();
							if (common != null
									&& "0".equals(common.getCode())) {
								ToastUtil.showToast(getApplicationContext(),
										description);
								time.start();
							} else {
								ToastUtil.showToast(getApplicationContext(),
										description);
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),"获取验证码失败，请重试");
						}
						progressbar.dismiss();
					}
				});
	}

	/**
	 * The phone number, hashed password ("up") and SMS code go in the query string; the name and
	 * address go in the form-encoded body, for which the content type is set explicitly.
	 */
	private void submit(String name,String username, String code, String password) {
		progressbar.showWithStatus("正在提交...");
		HttpUtils utils = new HttpUtils();
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addQueryStringParameter("phone", username);
		params.addQueryStringParameter("up", password);
		params.addQueryStringParameter("code", code);
		
		params.addBodyParameter("name", name);
		if(!TextUtils.isEmpty(province)) {
			params.addBodyParameter("province", province);
		}
		if(!TextUtils.isEmpty(city)) {
			params.addBodyParameter("city", city);
		}
		if(!TextUtils.isEmpty(area)) {
			params.addBodyParameter("area", area);
		}
		
		params.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
		utils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/user/register", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(getApplicationContext(), "修改失败，请重试");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
							CommonC common = new Gson().fromJson(
									result, CommonC.class);
							String description = common.getDescription();
							if (common != null
									&& "0".equals(common.getCode())) {
								ToastUtil.showToast(getApplicationContext(),
										description);
								// Result code 33 with resultIntent gives the caller the mobile
								// number and password of the new account.
								setResult(33, resultIntent);
								finish();
							} else {
								ToastUtil.showToast(getApplicationContext(),
										description);
							}
						} else {
							ToastUtil.showToast(getApplicationContext(),"修改失败，请重试");
						}
						progressbar.dismiss();
					}

				});
	}
	
	@OnClick(R.id.ll_addr)
	private void ll_addr (View modelbutton) {
		// Marks the load as started by a tap, so onLoadFinished opens the picker once the data
		// arrives.
		isJoin = false;
		if(provinces.size() > 0){
			showAddressDialog();
        }else{
        	InitAreaTask task = new InitAreaTask(this,provinces);
            task.execute(0);
            task.setOnLoadingAddressListener(this);
        }
	}
	
	private void showAddressDialog(){

        CityPickerDialog mCityPickerDialog = new CityPickerDialog(
        		RegistActivity.this, provinces, null, null, null, new CityPickerDialog.onCityPickedListener() {
                    @Override
                    public void onPicked(Province selectProvince, City selectCity, County selectCounty) {

                        StringBuilder sb = new StringBuilder();
                        // A missing level is stored as a single space, which is not empty to
                        // TextUtils.isEmpty, so submit still sends it.
                        province = selectProvince!=null?selectProvince.getAreaName():" ";
                        city = selectCity!=null?selectCity.getAreaName():" ";
                        area = selectCounty!=null?selectCounty.getAreaName():" ";
                        // The label joins the names with no separator; the county is appended only
                        // when one was picked.
                        sb.append(selectProvince!=null?selectProvince.getAreaName():" ");
                        sb.append(selectCity!=null?selectCity.getAreaName():" ");
                        if(selectCounty!=null){
                            sb.append(selectCounty.getAreaName()!=null?selectCounty.getAreaName():" ");
                        }

                        tv_addr.setText(sb.toString());
                    }
                });        
        mCityPickerDialog.show();//显示弹出框
    }

	@OnClick(R.id.tv_zhucexieyi)
	private void tv_zhucexieyi (View modelbutton) {
		Intent in = new Intent();
		in.setClass(getApplicationContext(), AboutUsActivity.class);
		in.putExtra("type", "4");
		startActivity(in);
	}
	
	/*
	 * 自定义倒计时类,来显示重新发送验证码
	 * 60后重新开始
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// Restores the button text and makes it clickable again once the 60 seconds end.
			bt_get_code.setText("重新获取");
			bt_get_code.setClickable(true);// 设置可点击

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Set on every tick so the button stays disabled for the whole countdown.
			bt_get_code.setClickable(false);
			// Shows whole seconds left, e.g. 45300 ms left gives "45秒".
			bt_get_code.setText((millisUntilFinished / 1000 < 10 ? (millisUntilFinished / 1000 + "") : (millisUntilFinished / 1000)) + "秒");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) is handled: it opens LoginActivity, finishes
		// this screen and returns true; every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent i = new Intent();
			i.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(i);
			finish();
			return true;
		}
		return false;
	}
	
	@OnClick(R.id.back_button)
	private void click_back_button (View modelbutton) {
		// The toolbar back button only finishes this screen, without opening LoginActivity.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching the button after the activity is
		// gone.
		time.cancel();
		super.onDestroy();
	}

	@Override
	public void onLoading() {
		
	}

	@Override
	public void onLoadFinished() {
		// Opens the picker only for a load started from ll_addr; the startup load finishes
		// silently.
		if(!isJoin){
			showAddressDialog();
		}
	}
}
