/*
 * Last instructions page, for course management: it fills the shared step layout, hides the rl_l_r
 * block and shows the btn_up_id button. Pressing btn_next POSTs read status 1 with the current
 * token and uid. Only when the reply parses as JSON with code "0" does it open
 * ExemptionClauseActivity, which carries on the consent step. The progress HUD is shown for the
 * request and dismissed or replaced by an error in the callback, and a downward drag finishes the
 * page instead of a forward swipe.
 */
package cn.evdevan.gxy.wdactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.MainActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.WdStatus;
import cn.evdevan.gxy.util.JsonUtils;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class InstructionsActivity6 extends BaseActivity {
	/**
	 * Created in onCreate after inject; the btn_next handler and its callbacks share it.
	 */
	private SVProgressHUD progressbar;
	@ViewInject(R.id.rl_l_r)
	 private RelativeLayout rl_l_r;
	@ViewInject(R.id.btn_up_id)
	 private Button btn_up_id;
	@ViewInject(R.id.step_text_id)
	 private TextView step_text_id;
	@ViewInject(R.id.step_text_content)
	 private TextView step_text_content;
	float x1 = 0;
	float x2 = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_step_3_6);

		// 初始化注解，如果不进行初始化，注解的含义将不会被解析。
		ViewUtils.inject(this);
		this.progressbar = new SVProgressHUD(this);
		setCommonHeaderTitle("智慧医生");
		step_text_id.setText("第六步、病程管理");
		step_text_content.setText("  病程管理是智能医生对您用药治疗过程的一个监督管理，系统默认7天为一个监测周期，系统将会定时提醒您暗示测量血压及用药。");
		// These layout changes apply to this page only; pages three to five keep the shared
		// layout's default visibility.
		rl_l_r.setVisibility(View.GONE);
		btn_up_id.setVisibility(View.VISIBLE);
		Log.i("BaseActivity", "A6Create");
	}
	@Override
	protected void onDestroy() {
		Log.i("BaseActivity", "A6Destory");
		super.onDestroy();
	}
	
	/**
	 * 跳转免责条款界面
	 * @param view
	 */
	@OnClick({R.id.btn_next})
	private void click_btn_next(View view){
		this.progressbar.showWithStatus("加载中...");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken()); // 传递token
		params.addQueryStringParameter("uid", getUID()); // 传递uid
		params.addQueryStringParameter("status", "1"); // 看过说明
		String url = "http://203.0.113.10:8080/online/hyp/updateReadStatus";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						InstructionsActivity6.this.progressbar.showErrorWithStatus("请求失败，请检查网络!");
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Dismissed before parsing, so an empty body, a non-JSON reply or a
						// non-zero code leaves the user on this page with no message.
						InstructionsActivity6.this.progressbar.dismiss();
						String res = responseInfo.result;
						Log.i("BaseActivity", res);
						if (!TextUtils.isEmpty(res) && JsonUtils.isGoodJson(res)) {
							//解析返回数据
							WdStatus tStatus = WdStatus.parseToT(res, WdStatus.class);
							if ("0".equals(tStatus.getCode()) || tStatus.getCode() == "0") {
								Intent mIntent = new Intent();
								// This page is not finished, so it stays on the back stack beneath
								// the clause screen.
								mIntent.setClass(getApplicationContext(),ExemptionClauseActivity.class);
								startActivity(mIntent);
							}
						}
					}

				});


	}
	/**
	 * 点击返回按钮
	 * @param view
	 */
	@OnClick({ R.id.head_back_button })
	private void click_back_button(View view) {
		Intent mIntent  = new Intent();
		mIntent.setClass(getApplicationContext(), MainActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(mIntent);
		finish();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// Here x1 and x2 hold vertical positions, not horizontal ones as on the earlier pages.
			x1 = event.getY();
		}
		if(event.getAction() == MotionEvent.ACTION_UP){
			x2 = event.getY();
			// 向下滑动时关闭
			if(!(x1 - x2 > 50) && x2-x1 > 50){
				finish();
			}
		}
		return super.onTouchEvent(event);
	}
}
