/*
 * Shows the exemption clause screen. When the user agrees, it sends two chained POST requests. The
 * first records read status 2 for the current token and uid. Only if that reply parses with code
 * "0" does turnActivity ask for the user's current status and open the screen that status maps to.
 * The progress HUD field is shared by both requests: it is shown on agree, stays up across the
 * chain, and is dismissed or switched to an error by the callbacks.
 */
package cn.evdevan.gxy.wdactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.bean.WdStatus;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ExemptionClauseActivity extends BaseActivity {
	/**
	 * Created in onCreate, so the click handlers rely on onCreate having run before they use it.
	 */
	private SVProgressHUD progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_step_mz);
		// Must follow setContentView so the annotated click handlers can find their views in the
		// inflated layout.
		ViewUtils.inject(this);
		this.progressbar = new SVProgressHUD(this);
		setCommonHeaderTitle("免责条款");
	}

	/**
	 * 点击返回按钮
	 * @param view
	 */
	@OnClick({ R.id.head_back_button })
	private void click_back_button(View view) {
		finish();
	}

	@OnClick({ R.id.tv_agree })
	private void tv_agree(View view){
		// The HUD is not dismissed on this request's success; turnActivity's callback dismisses
		// it, so the spinner covers both requests.
		this.progressbar.showWithStatus("加载中...");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken()); // 传递token
		params.addQueryStringParameter("uid", getUID()); // 传递uid
		params.addQueryStringParameter("status", "2"); // 同意免责条款
		String url = "http://203.0.113.10:8080/online/hyp/updateReadStatus";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ExemptionClauseActivity.this.progressbar.showErrorWithStatus("请求失败，请检查网络!");
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String res = responseInfo.result;
						Log.i("BaseActivity", res);
						// An empty or non-JSON body falls through to the error message below, as
						// does any code other than "0".
						if (!TextUtils.isEmpty(res) && JsonUtils.isGoodJson(res)) {
							//解析返回数据
							WdStatus tStatus = WdStatus.parseToT(res, WdStatus.class);
							if ("0".equals(tStatus.getCode()) || tStatus.getCode() == "0") {
								// Returning skips the error message, and the spinner stays visible
								// until the status request answers.
								turnActivity();
								return;
							}
						}
						ExemptionClauseActivity.this.progressbar.showErrorWithStatus("操作失败，请稍后重试!");
					}

				});
	}

	public void turnActivity(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("token", getToken()); // 传递token
		params.addQueryStringParameter("uid", getUID()); // 传递uid
		// The card_number sent is the stored mobile value read through SPUtil, not a separate card
		// field.
		params.addQueryStringParameter("card_number", SPUtil.getStringValue(getApplicationContext(),"mobile"));
		String url = "http://203.0.113.10:8080/online/hyp/getStatus";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ExemptionClauseActivity.this.progressbar.showErrorWithStatus("请求失败，请检查网络!");
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Dismissed before parsing, so a reply that is empty or not JSON leaves
						// the screen with no spinner and no message.
						ExemptionClauseActivity.this.progressbar.dismiss();
						String res = responseInfo.result;
						Log.i("BaseActivity", res);
						if (!TextUtils.isEmpty(res) && JsonUtils.isGoodJson(res)) {
							//解析返回数据
							WdStatus tStatus = WdStatus.parseToT(res, WdStatus.class);
							// The result string picks the next screen. For example, "3" becomes 3
							// and, like 2 and 4, opens StepOneActivity with the raw status and
							// description as extras.
							Integer result = Integer.valueOf(tStatus.getResult());
							Intent mIntent = new Intent();
							switch(result){
								case 0:
									//第一次进入
									mIntent.setClass(getApplicationContext(), InstructionsActivity1.class);
									startActivity(mIntent);
									break;
								case 1:
									//还没做免责条款
									mIntent.setClass(getApplicationContext(), ExemptionClauseActivity.class);
									startActivity(mIntent);
									break;
								case 2:
								case 3:
								case 4:
									//已经做过
									mIntent.setClass(getApplicationContext(), StepOneActivity.class);
									mIntent.putExtra("status",tStatus.getResult());
									mIntent.putExtra("des",tStatus.getDescription());
									startActivity(mIntent);
									break;
								case 5:
								case 6:
									// Results 5 and 6 start nothing and show no message.
									break;
								default:
									// Any other number, such as 7 or -1, ends here with a
									// permission error in the HUD.
									ExemptionClauseActivity.this.progressbar.showErrorWithStatus("您无权使用此功能!");
									break;
							}
						}
					}

				});
	}
}
