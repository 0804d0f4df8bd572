/*
 * Changes the user's password, and also offers a confirmation dialog that leads to the login
 * screen. bt_submit reads the three inputs, checks the length, emptiness and that the two new
 * entries match, then replaces oldpwd and newpwd with their MD5Util.MD5 hashes before calling
 * submit. submit posts them with the stored user id and the token. The reply is parsed as CommonC:
 * code "0" shows the server's description and closes the screen, other codes show the description,
 * and an empty or invalid reply shows a generic failure toast. The HUD opened in submit is
 * dismissed in both network callbacks.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.bean.CommonC;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.MD5Util;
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
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnViewClickListener;

/**
 * 修改密码Activity
 * 
 */
public class ChangePasswordActivity extends BaseActivity {

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	//定义成员变量
	@ViewInject(R.id.et_old_pwd)
	//旧密码
	private EditText et_old_pwd;
	@ViewInject(R.id.et_new_pwd)
	//新的密码
	private EditText et_new_pwd;
	@ViewInject(R.id.et_again_pwd)
	//重复密码
	private EditText et_again_pwd;
	@ViewInject(R.id.bt_submit)
	//提交按键
	private Button bt_submit;
	/**
	 * These three hold the raw input until validation passes; oldpwd and newpwd are then
	 * overwritten with their hashes, and those hashes are what submit sends.
	 */
	private String oldpwd = "";
	private String newpwd = "";
	private String newpwdagain = "";
	private SVProgressHUD progressbar;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android throws if a window
		// feature is requested after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_change_password);
		ViewUtils.inject(this);
		title.setText(getResources().getString(R.string.change_pwd)
				.toString());
		progressbar = new SVProgressHUD(this);
		
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
	//删除密码
	@OnClick(R.id.bt_delepsw)
	private void bt_delepsw(View v){
		showdelepswDialog();
	}
	
	/**
	 * Builds the dialog at 70% of screen width. Only the two registered ids reach onViewClick:
	 * cancel dismisses the dialog, and confirm starts LoginActivity through mContextBase from
	 * BaseActivity.
	 */
	private void showdelepswDialog() {
		TDialog dialog = new TDialog.Builder(this.getSupportFragmentManager())
						.setLayoutRes(R.layout.dialog_version_upgrde_delepsw)
						.setScreenWidthAspect(this,0.70f)
						.addOnClickListener(R.id.tv_cancel,R.id.tv_confirm)
						.setOnViewClickListener(new OnViewClickListener() {
							@Override
							public void onViewClick(BindViewHolder viewHolder,View view, TDialog tDialog) {
								switch (view.getId()){
									case R.id.tv_cancel:
										tDialog.dismiss();
										break;
									case R.id.tv_confirm:
										Intent intent = new Intent(mContextBase, LoginActivity.class);
										startActivity(intent);
										break;
								}
							}
						}).create();
		dialog.show();
	}

	//提交
	@OnClick(R.id.bt_submit)
	private void bt_submit(View v){
		oldpwd = et_old_pwd.getText().toString();
		newpwd = et_new_pwd.getText().toString();
		newpwdagain = et_again_pwd.getText().toString();
		// Length is checked first and only on the confirmation entry. For example, "abc12345" has
		// 8 characters and passes, while "abc1234" has 7 and stops here. An empty confirmation
		// also has length 0, so it gets this message rather than the later emptiness one.
		if(newpwdagain.length()<8){
			ToastUtil.showToast(getApplicationContext(), "密码不能少于8位！");
			return;
		}
		if(TextUtils.isEmpty(oldpwd)){
			ToastUtil.showToast(getApplicationContext(), "原始密码不能为空！");
			return;
		}
		if(TextUtils.isEmpty(newpwd)){
			ToastUtil.showToast(getApplicationContext(), "新密码不能为空！");
			return;
		}
		if(TextUtils.isEmpty(newpwdagain)){
			ToastUtil.showToast(getApplicationContext(), "确认密码不能为空！");
			return;
		}else if(!newpwd.equals(newpwdagain)){
			ToastUtil.showToast(getApplicationContext(), "两次密码输入不一致！");
			return;
		}
		//提交
		oldpwd = MD5Util.MD5(oldpwd);
		// Hashing happens after validation so that the checks run on the plain text; the
		// confirmation copy is left unhashed because submit never sends it.
		newpwd = MD5Util.MD5(newpwd);
		submit();
	}

	private void submit() {
		progressbar.showWithStatus("正在提交...");
		HttpUtils http = new HttpUtils();
		
		String userid = SPUtil.getStringValue(getApplicationContext(), "uid");
		RequestParams params = new RequestParams();
		// token and new_password go in the query string, while user_id and old_password go in the
		// form body.
		params.addQueryStringParameter("token", getToken());
		params.addBodyParameter("user_id", userid);
		params.addBodyParameter("old_password", oldpwd);
		params.addQueryStringParameter("new_password", newpwd);
		
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.11:8080/online/patients/updatePassword", params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				ToastUtil.showToast(getApplicationContext(), "修改失败请重试！");
				progressbar.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String result = info.result;
				Log.i("BaseActivity", "**********************************修改密码获取结果result="+result);
				if(!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)){
					Gson gson = new Gson();
					CommonC commonc = gson.fromJson(result, CommonC.class);
					String msg = commonc.getDescription();
					// On success the toast shows the server's description rather than a fixed
					// message, and then the screen closes.
					if(commonc != null && "0".equals(commonc.getCode())){
						ToastUtil.showToast(getApplicationContext(), msg);
						finish();
					}else{
						ToastUtil.showToast(getApplicationContext(), msg);
					}
				}else{
					ToastUtil.showToast(getApplicationContext(), "修改失败请重试！");
				}
				progressbar.dismiss();
			}
		});
		
	}

		
}
