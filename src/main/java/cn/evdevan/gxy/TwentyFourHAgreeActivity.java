/*
 * Shows the 24-hour monitoring terms from a bundled HTML page and lets the user accept them.
 * onCreate injects the views, builds the progress HUD and calls initView to load the page. Tapping
 * the agree view posts the user id and token. A reply whose code is "0" closes the screen; any
 * other code shows the server's description.
 */
package cn.evdevan.gxy;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.bean.CommonC;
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

public class TwentyFourHAgreeActivity extends BaseActivity {

	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.webview)
	private WebView webview;

	/**
	 * Created in onCreate before any click can reach agree, which shows it on submit and dismisses
	 * it in both callbacks.
	 */
	private SVProgressHUD progressbar;

	/** 初始化 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agree_twentyfh);

		// Must run after setContentView so the annotated fields resolve to views in this layout;
		// title is used right below.
		ViewUtils.inject(this);
		progressbar = new SVProgressHUD(this);

		title.setText("使用须知");
		// WebView可显示页面的控制
		initView();
	}

	private void initView() {
		WebSettings setting = webview.getSettings();
		// The terms page is a local asset, so scripts are turned off, while file access is turned
		// on because the page is loaded through a file URL.
		setting.setJavaScriptEnabled(false);
		setting.setAllowFileAccess(true);
		setting.setBuiltInZoomControls(false);
		setting.setSupportZoom(false);

		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		setting.setDefaultTextEncodingName("utf-8");

		// 开启缓存机制
		setting.setAppCacheEnabled(true);
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);

		// URLs under android_asset are read from the app's bundled assets folder.
		webview.loadUrl("file:///android_asset/24H.html");
	}

	@OnClick(R.id.tv_agree)
	private void tv_agree(View v) {
		agree();
	}

	private void agree() {
		progressbar.showWithStatus("正在提交...");
		HttpUtils http = new HttpUtils();

		RequestParams params = new RequestParams();

		params.addQueryStringParameter("userid", getUID());
		params.addQueryStringParameter("token", getToken());

		String postUrl = "http://203.0.113.11:8080/online/hyp/agreeTwentyFourHoursBlood";
		http.send(HttpRequest.HttpMethod.POST, postUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						progressbar.dismiss();
						ToastUtil.showToast(getApplicationContext(),
								"获取用药记录信息失败，请检查网络连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						String result = res.result;
						Log.i(BaseActivity.class.getSimpleName(),
								"*************************************result="
										+ res.result);
						// An empty body, a body that fails the JSON check, or a null parse result
						// leaves the screen open with no message; only the HUD is dismissed below.
						if (!TextUtils.isEmpty(result)) {

							if (JsonUtils.isGoodJson(result)) {
								Gson gson = new Gson();

								CommonC common = gson.fromJson(result,
										CommonC.class);
								String code = "-1";
								if (common != null) {
									code = common.getCode(); // 结果编码
									String description = common
											.getDescription(); // 结果描述
									// Code "0" means accepted. Finishing returns to the screen
									// that started this one, such as the 24-hour list, which
									// reloads from page 1 in its onResume.
									if ("0".equals(code)) {
										finish();
									} else {
										ToastUtil.showToast(getApplicationContext(), description);
									}
								}

							}

						}
						progressbar.dismiss();
					}

				});

	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}

}
