/*
 * Shows the signed-in user's reminders. onCreate binds the views and starts one POST request that
 * sends the stored uid and token. The callback parses the JSON reply into a ModelC that wraps an
 * Alert, then hands it to show(). show() reveals the message and dot for each of the four reminder
 * sections whose flag is "0". Three of the message rows open another screen when tapped, and the
 * back button closes this one.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.bean.Alert;
import cn.evdevan.gxy.bean.ModelC;
import cn.evdevan.gxy.main.home.input.InputPatientBloodPreActivity;
import cn.evdevan.gxy.main.look.self.SelfCaseActivity;
import cn.evdevan.gxy.util.JsonUtils;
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

import java.lang.reflect.ParameterizedType;

public class AlertActivity extends BaseActivity {
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.point_xueya)
	private ImageView point_xueya;
	@ViewInject(R.id.point_yongyao)
	private ImageView point_yongyao;
	@ViewInject(R.id.point_selfcase)
	private ImageView point_selfcase;
	@ViewInject(R.id.point_qinren)
	private ImageView point_qinren;

	@ViewInject(R.id.tv_msg_xueya)
	private TextView tv_msg_xueya;
	@ViewInject(R.id.tv_msg_yongyao)
	private TextView tv_msg_yongyao;
	@ViewInject(R.id.tv_msg_selfcase)
	private TextView tv_msg_selfcase;
	@ViewInject(R.id.tv_msg_qinren)
	private TextView tv_msg_qinren;

	/**
	 * Created in onCreate; both request callbacks dismiss it, so neither outcome leaves it on
	 * screen.
	 */
	private SVProgressHUD progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alert);
		// Must run after setContentView so the @ViewInject fields resolve against this layout;
		// title.setText on the next lines depends on it.
		ViewUtils.inject(this);
		
		progressbar = new SVProgressHUD(this);
		title.setText("我的提醒");
		// The request is asynchronous, so onCreate returns before any reminder is shown.
		getData();
	}

	private void getData() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Both values come from BaseActivity, which reads them through SPUtil under the keys "uid"
		// and "token".
		params.addBodyParameter("uid", getUID());
		params.addBodyParameter("token", getToken());
		
		utils.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.1:8080/online/hyp/getMyReminds", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(getApplicationContext(), "网络失败");
						progressbar.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						progressbar.dismiss();
						String result = info.result;
						Log.i(TAG, "***********************获取数据result="+result);
						// An empty body, or one that JsonUtils rejects, never reaches Gson and
						// shows the no-data toast instead.
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							// The type given to Gson pairs ModelC with Alert, which is what makes
							// the cast to Alert two lines below work.
							ParameterizedType type = JsonUtils.getType(ModelC.class, Alert.class);
							ModelC resp = new Gson().fromJson(result, type);									
							// A code of "0" means success; a null reply, any other code or a null
							// result all fall through to the no-data toast.
							if (resp != null && "0".equals(resp.getCode()) && resp.getResult() != null) {
								Alert remind = (Alert) resp.getResult();
								show(remind);
							}else{
								ToastUtil.showToast(getApplicationContext(), "暂无数据！");
							}		
						}else{
							ToastUtil.showToast(getApplicationContext(), "暂无数据！");
						}
					}
				});
	}
	
	/**
	 * Each of the four sections is checked on its own, so any mix of them can appear; a section
	 * that is null or has a flag other than "0" keeps the visibility set in the layout.
	 */
	protected void show(Alert remind) {
		if(remind.getMy_blood() != null && "0".equals(remind.getMy_blood().getFlag())){
			tv_msg_xueya.setVisibility(View.VISIBLE);
			tv_msg_xueya.setText(remind.getMy_blood().getRemind().trim());
			point_xueya.setVisibility(View.VISIBLE);
		}
		
		if(remind.getMy_case() != null && "0".equals(remind.getMy_case().getFlag())){
			tv_msg_selfcase.setVisibility(View.VISIBLE);
			tv_msg_selfcase.setText(remind.getMy_case().getRemind().trim());
			point_selfcase.setVisibility(View.VISIBLE);
		}
		
		if(remind.getMy_drug() != null && "0".equals(remind.getMy_drug().getFlag())){
			tv_msg_yongyao.setVisibility(View.VISIBLE);
			tv_msg_yongyao.setText(remind.getMy_drug().getRemind().trim());
			point_yongyao.setVisibility(View.VISIBLE);
		}
		
		if(remind.getMy_relative() != null && "0".equals(remind.getMy_relative().getFlag())){
			tv_msg_qinren.setVisibility(View.VISIBLE);
			tv_msg_qinren.setText(remind.getMy_relative().getRemind().trim());
			point_qinren.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(R.id.tv_msg_xueya)
	private void tv_msg_xueya(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), InputPatientBloodPreActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.tv_msg_selfcase)
	private void tv_msg_selfcase(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), SelfCaseActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.tv_msg_yongyao)
	private void tv_msg_yongyao(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), AddDrugsActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
