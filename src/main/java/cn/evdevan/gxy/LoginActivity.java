/*
 * Drives the login screen, which has two modes held in login_type: "1" for account and password,
 * and "2" for phone and SMS code. setShow mirrors the mode by swapping which input rows are
 * visible. A login click checks the active mode's fields and the privacy checkbox, then login()
 * posts the credentials. When the server returns code "0", it saves the token, user id, name,
 * avatar and credentials through SPUtil, opens MainActivity and finishes. Requesting a code posts
 * the phone with an MD5 signature and, on success, starts a 60-second TimeCount that locks the
 * button; a registration result can trigger an immediate account login.
 */
package cn.evdevan.gxy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.bean.MemberLogin;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.LogUtil;
import cn.evdevan.gxy.util.MD5Util;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.ToastUtil;
import cn.evdevan.gxy.util.UnitUtlis;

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
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnViewClickListener;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {
	private static final int MSG_ACTION_CCALLBACK =0;
	@ViewInject(R.id.et_username)
	private EditText et_username;
	@ViewInject(R.id.et_password)
	private TextView et_password;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.ll_has_register)
	private LinearLayout ll_has_register;
	@ViewInject(R.id.ll_inputpwd)
	private LinearLayout ll_inputpwd;
	@ViewInject(R.id.rl_inputpwd)
	private LinearLayout rl_inputpwd;
	@ViewInject(R.id.tv_login_hint)
	private TextView tv_login_hint;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.tv_msglog)
	private TextView tv_msglog;
	@ViewInject(R.id.tv_accountlog)
	private TextView tv_accountlog;
	@ViewInject(R.id.tv_line1)
	private TextView tv_line1;
	@ViewInject(R.id.tv_line2)
	private TextView tv_line2;
	@ViewInject(R.id.get_code)
	private Button get_code;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	@ViewInject(R.id.ck_okread)
    private CheckBox ck_okread;
	@ViewInject(R.id.usersafe)
    private TextView tv_usersafe;
	/**
	 * Created in onCreate with 60000 ms in total and 1000 ms ticks, started only after a
	 * successful SMS request, and cancelled in onDestroy.
	 */
	private TimeCount time;

	
	/**
	 * Every branch tests for "1", so any other value behaves as code mode.
	 */
	private String login_type = "1";

	private String phone;
	private String mobile;
	private String password;
	/**
	 * Sent with every login request, even in account mode, where it carries whatever the code
	 * field holds.
	 */
	private String code ="";

	private String loginresult = "";
	private String login_msg="";
	/**
	 * Set in click_login's account branch and in onActivityResult; the code-mode branch leaves it
	 * unchanged.
	 */
	private String md5password;
	private SVProgressHUD progressbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ViewUtils.inject(this);
		
		 // A missing isFirstRun flag reads as true, so a fresh install shows the privacy dialog;
		 // later launches tick the consent box instead.
		 SharedPreferences mShared = getSharedPreferences("ActivityName", 0);
         boolean isFirstRun = mShared.getBoolean("isFirstRun", true);
         if (isFirstRun) {
         	Log.e("debug", "第一次运行");
             showUsersafeDialog();
         } else {
         	 Log.e("debug", "不是第一次运行");
        	 ck_okread.setChecked(true);
         }
		
		// Prefills the mobile and plain password that login() saved after the last successful
		// login.
		et_username.setText(SPUtil.getStringValue(getApplicationContext(), "mobile"));
		et_password.setText(SPUtil.getStringValue(getApplicationContext(), "password"));
		progressbar = new SVProgressHUD(this);
		time = new TimeCount(60000, 1000);
		// The screen always opens in account mode because login_type starts at "1".
		setShow(login_type);
		  
		tv_usersafe.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	Intent intent = new Intent(getApplicationContext(),UsersafeActivity.class);
	                	startActivity(intent);
	                }
        });
        
        // On first run the box is still unchecked here, so SDK initialisation waits for the
        // dialog's confirm button.
        if(ck_okread.isChecked()){
            UnitUtlis.unitSDK(getApplicationContext());
        }
	}
	
	/**
	 * Cancel ends the whole process through System.exit. Confirm stores consent with a synchronous
	 * commit, initialises the SDK and dismisses the dialog. Confirming does not tick ck_okread, so
	 * the user must still tick it before click_login accepts a login.
	 */
	private void showUsersafeDialog(){
		new TDialog.Builder(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_version_upgrde3)
                .setScreenWidthAspect(this, 0.7f)
                .addOnClickListener(R.id.tv_cancel, R.id.tv_confirm)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                        switch (view.getId()) {
                            case R.id.tv_cancel:
                                //取消
                                System.exit(0);
                                break;
                            case R.id.tv_confirm:
                                //确定
                                getSharedPreferences("ActivityName", 0).edit().putBoolean("isFirstRun", false).commit();
                                UnitUtlis.unitSDK(getApplicationContext());
                                tDialog.dismiss();
                                break;
                        }
                    }
                })
                .create()
                .show();
	}
	
	

	/**
	 * Checks run in a fixed order: empty username or phone, then empty password or code, then the
	 * unticked consent box. The first failure shows a toast and returns before the progress HUD or
	 * the request starts.
	 */
	@OnClick(R.id.btn_gologin)
	private void click_login(View v) {
		mobile = et_username.getText().toString();  //手机号
		password = et_password.getText().toString();  //手机密码
		code = et_code.getText().toString();
		
		if (login_type.equals("1")) { // 账号密码登陆
			
			if(TextUtils.isEmpty(mobile)){
				ToastUtil.showToast(getApplicationContext(),"用户名不能为空！");
				return;
			}
			if(TextUtils.isEmpty(password)){
				ToastUtil.showToast(getApplicationContext(),"密码不能为空！");
				return;
			}
			if(!ck_okread.isChecked()){
				ToastUtil.showToast(getApplicationContext(),"请阅读隐私政策并勾选！");
				return;
			}

			// 再次MD5加密
			md5password = MD5Util.MD5("online_medical" + MD5Util.MD5(password));
		

		} else { 
			// Code mode overwrites mobile with the phone field, so a successful login saves that
			// number under mobile.
			mobile = et_phone.getText().toString();
			if(TextUtils.isEmpty(et_phone.getText().toString())){
				ToastUtil.showToast(getApplicationContext(),"用户名不能为空！");
				return;
			}
			if(TextUtils.isEmpty(code)){
				ToastUtil.showToast(getApplicationContext(),"验证码不能为空！");
				return;
			}
			if(!ck_okread.isChecked()){
				ToastUtil.showToast(getApplicationContext(),"请阅读隐私政策并勾选！");
				return;
			}
		
		}
		
		progressbar.showWithStatus("正在登录...");
		login();
	}
	
	@OnClick(R.id.get_password)
	private void click_get_password(View v) {
		Intent intent = new Intent();
		intent.setClass(this, MineFPwdActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.getaccount)
	private void click_getaccount(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), RegistActivity.class);
		// onActivityResult checks for request code 22 before logging in automatically with the
		// returned credentials.
		startActivityForResult(intent, 22);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with no data or no mobile extra, such as a cancelled registration, are ignored.
		if(data == null){
			return;
		}
		if(!data.hasExtra("mobile")){
			return;
		}
		mobile = data.getStringExtra("mobile");
		password = data.getStringExtra("password");
		LogUtil.showLog("BaseActivity", "******************得到的电话" + mobile);

		md5password = MD5Util.MD5("online_medical" + MD5Util.MD5(password));
		if(requestCode == 22){
			progressbar.showWithStatus("正在登录...");
			// Forces account mode so that login() sends mobile as un.
			login_type = "1";
			login();
		}
		
	}

	

	/**
	 * Builds one POST in which un comes from mobile in account mode, or straight from the phone
	 * field otherwise. up, login_type, code and a fixed utype of 2 are added in both modes. Both
	 * callbacks end by dismissing the progress HUD, including the success path that finishes the
	 * activity.
	 */
	private void login() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		//1.用户名密码 2.验证码
		if ("1".equals(login_type)) { //用户名登录
			params.addQueryStringParameter("un", mobile);
		} else { // 手机验证码登录
			params.addQueryStringParameter("un", et_phone.getText().toString());
		}
		
		params.addQueryStringParameter("up", md5password);
		params.addQueryStringParameter("login_type", login_type);
		
		System.out.println("+======"+login_type);
		params.addQueryStringParameter("code", code);
		params.addQueryStringParameter("utype", "2");
		
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/user/login", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.showToast(getApplicationContext(),"登录失败，网络错误！");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Log.i("BaseActivity", "进入登陆线程   "+"获取数据成功      "+"*************************************result="+result);
				if(!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)){
					//解析
					ParameterizedType typeOfT = JsonUtils.getType(ModelC.class,MemberLogin.class);
					ModelC m = new Gson().fromJson(result, typeOfT);
					loginresult = m.getDescription();
					// Code "0" means success; any other code shows the server's description as the
					// toast.
					if(m != null && "0".equals(m.getCode())){
						MemberLogin  mLogin = (MemberLogin) m.getResult();
						//保存用户信息 到持久化文件
						SPUtil.setStringValue(getApplicationContext(), "token", mLogin.getToken());
						SPUtil.setStringValue(getApplicationContext(), "uid", mLogin.getUserid());
						System.out.println("yishengid"+mLogin.getUserid());
						SPUtil.setStringValue(getApplicationContext(), "doctor_name", mLogin.getName());
						SPUtil.setStringValue(getApplicationContext(), "avatar_url", mLogin.getImg());
						SPUtil.setStringValue(getApplicationContext(), "mobile", mobile);
						// The plain password is stored so onCreate can prefill it next time, while
						// the server's pwd value goes under passwordencode.
						SPUtil.setStringValue(getApplicationContext(), "password", password);
						SPUtil.setStringValue(getApplicationContext(), "passwordencode", mLogin.getPwd());
						
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), MainActivity.class);
						// MainActivity receives loginsuccess=1, and finish removes the login
						// screen from the back stack.
						intent.putExtra("loginsuccess", "1");
						startActivity(intent);
						finish();
						
					}else{
						ToastUtil.showToast(getApplicationContext(), loginresult);
					}

				}else{
					ToastUtil.showToast(getApplicationContext(),"登录失败");
				}
				progressbar.dismiss();
			}
		});

	}

	@OnClick(R.id.tv_accountlog)
	private void tv_accountlog(View v) {
		login_type = "1";
		setShow("1");
	}

	/**
	 * The parameter shadows the field, so callers must set login_type themselves before calling.
	 * Account mode hides the code row and shows the register row; code mode does the reverse. Each
	 * mode shows only the link that switches to the other mode.
	 */
	private void setShow(String login_type) {
		if ("1".equals(login_type)) {
			tv_login_hint.setText("账号密码登录");
			ll_inputpwd.setVisibility(View.VISIBLE);
			rl_inputpwd.setVisibility(View.GONE);
			ll_has_register.setVisibility(View.VISIBLE);
			tv_accountlog.setVisibility(View.GONE);
			tv_msglog.setVisibility(View.VISIBLE);
		} else {
			tv_login_hint.setText("手机验证码登录");
			ll_inputpwd.setVisibility(View.GONE);
			rl_inputpwd.setVisibility(View.VISIBLE);
			ll_has_register.setVisibility(View.INVISIBLE);
			tv_accountlog.setVisibility(View.VISIBLE);
			tv_msglog.setVisibility(View.GONE);
		}

	}

	@OnClick(R.id.tv_msglog)
	private void tv_msglog(View v) {
		login_type = "2";
		setShow("2");
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer first stops onTick from writing to get_code after the screen is
		// gone.
		time.cancel();
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@OnClick(R.id.get_code)
	private void click_get_code(View v){
		if("1".equals(login_type)){
			// Trims, then strips every whitespace run, so "12 34 56" becomes "123456". In account
			// mode the username field is read as the phone.
			phone = et_username.getText().toString().trim().replaceAll("\\s*", "");  //手机号码
		}else{
			phone = et_phone.getText().toString().trim().replaceAll("\\s*", "");  //手机号码
		}

		checkPhoneNum(phone);
	}

	private void checkPhoneNum(String phone2) {
		// Only emptiness is checked; the HUD appears right after the request is queued.
		if(!"".equals(phone2) && phone2 != null){
			getsmsCode();
			progressbar.showWithStatus("正在发送...");

		}else{
			ToastUtil.showToast(getApplicationContext(),"请输入手机号");
		}
		
	}
	
	
	/**
	 * With 1000 ms ticks, integer division turns 59999 ms into the label "59秒". onFinish restores
	 * the label and makes the button clickable again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			get_code.setText("重新获取");
			get_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is turned off on every tick, so the button stays locked for the whole
			// countdown.
			get_code.setClickable(false);
			get_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	private void getsmsCode() {
		HttpUtils hu = new HttpUtils();

		RequestParams rp = new RequestParams();

		rp.addQueryStringParameter("type", "1");
				
		rp.addQueryStringParameter("phone", phone);   
		
		String signphone = phone;
		// The code parameter is the MD5 of the phone followed by a fixed suffix string.
		rp.addQueryStringParameter("code", MD5Util.MD5(signphone + "zjk***laisun")); // md5(手机+"zjk***laisun")

		hu.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/user/sendSms",
				rp, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						ToastUtil.showToast(getApplicationContext(),
								"获取失败，请检测网络是否连接");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String jsondata = arg0.result;
						
						if (!TextUtils.isEmpty(jsondata) && JsonUtils.isGoodJson(jsondata)) {
							
							CommonC mcp = new Gson().fromJson(jsondata,CommonC.class);
							String description = mcp.getDescription();
							
							// The timer starts only on code "0"; both branches show the server's
							// description.
							if (mcp != null && "0".equals(mcp.getCode())) {
								ToastUtil.showToast(getApplicationContext(),
										description);
								time.start();
							} else {
								ToastUtil.showToast(getApplicationContext(),
										description);
							}
						} else {
							ToastUtil.showToast(getApplicationContext(), "获取验证码失败，请重试");
						}

						progressbar.dismiss();
					}

				});
	}
	
	/**
	 * Checks every installed package for an exact package-name match, and returns false when the
	 * list is null or holds no match.
	 */
	public boolean isWeixinAvilible(Context context) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}
	
	
}
