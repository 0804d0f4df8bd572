/*
 * Shows one knowledge entry. onCreate reads the "searchid" and "title" extras, sets the title,
 * shows a progress HUD and calls getDate, which POSTs the token and id. When the reply parses and
 * carries code "0", the entry's add date and content fill two TextViews, and initView also renders
 * the content as HTML in the WebView. Every outcome of the request dismisses the HUD, and
 * onDestroy dismisses it again.
 */
package cn.evdevan.gxy;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.bean.KnowlegeDetails;
import cn.evdevan.gxy.bean.ModelC;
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

import java.lang.reflect.Type;

public class KnowlegeDetailsActivity extends BaseActivity {
	
	/**
	 * Created in onCreate before the request starts; both request callbacks and onDestroy dismiss
	 * it.
	 */
	private SVProgressHUD progressbar;
	
	/**
	 * These stay empty when the intent has no extras; if the Bundle exists but lacks a key,
	 * getString sets them to null.
	 */
	private String searchid = "", titleintent = "";
	
	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@ViewInject(R.id.titleText)
	private TextView title;
	
	@ViewInject(R.id.webview)
	private WebView webview;
	
	@ViewInject(R.id.tv_adddate)
	private TextView tv_adddate;
	
	@ViewInject(R.id.tv_content)
	private TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must run before setContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.knowlege_details);
		
		// Fills the @ViewInject fields and binds the @OnClick handler; back_button and the other
		// views are null until this runs.
		ViewUtils.inject(this);
		
		back_button.setImageResource(R.drawable.icon_back);
		
		Bundle b = getIntent().getExtras();
		if (b != null) {
			searchid = b.getString("searchid");
			titleintent = b.getString("title");
		}

		title.setText(titleintent);
		
		progressbar = new SVProgressHUD(this);
		progressbar.showWithStatus("正在加载...");
		
		getDate();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		progressbar.dismiss();

	}
	
	/**
	 * 获取数据
	 */
	private void getDate() {
		HttpUtils http = new HttpUtils();

		RequestParams params = new RequestParams();
		// The id parameter is the searchid extra, which selects the entry the server returns.
		params.addQueryStringParameter("token", getToken());
		params.addQueryStringParameter("id", searchid);

		String url = "http://203.0.113.10:8080/online/comm/showKnowledgeSecondDetail";

		// 发送请求至服务器
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					// 请求失败
					@Override
					public void onFailure(HttpException httpexception, String msg) {
						ToastUtil.showToast(getApplicationContext(), "获取数据失败");

						progressbar.dismiss();

					}

					// 请求成功
					@Override
					public void onSuccess(ResponseInfo<String> responseinfo) {
						String result = responseinfo.result;

						Log.i("BaseActivity", "*************************************" + "result=" + result);
						
						// Rejects an empty or malformed body before Gson parses it; either case
						// ends in the failure toast.
						if (!TextUtils.isEmpty(result)
								&& JsonUtils.isGoodJson(result)) {
							// Gson receives this type and fills a ModelC whose result is a
							// KnowlegeDetails.
							Type type = JsonUtils.getType(ModelC.class,
									KnowlegeDetails.class);
							ModelC<KnowlegeDetails> knowlegeDetailsC = new Gson()
									.fromJson(result, type);

							// Only code "0" counts as success; a null parse or any other code
							// shows the failure toast.
							if (knowlegeDetailsC != null
									&& "0".equals(knowlegeDetailsC.getCode())) {
								KnowlegeDetails knowlegeDetails = knowlegeDetailsC
										.getResult();
														
								tv_adddate.setText(knowlegeDetails.getAdddate());
								tv_content.setText(knowlegeDetails.getContent());
								
								// The same content is shown as plain text in tv_content and as
								// HTML in the WebView.
								initView(knowlegeDetails.getContent());
	
							} else {
								ToastUtil.showToast(getApplicationContext(),
										"获取数据失败");
							}

						} else {
							ToastUtil.showToast(getApplicationContext(), "获取数据失败");
						}

						progressbar.dismiss();

					}
				});

	}
	
	/**
	 * 初始化view
	 * @param html 内容
	 */
	private void initView(String html){
		WebSettings s = webview.getSettings();

	    // JavaScript stays off, so any scripts in the server's HTML do not run.
	    s.setJavaScriptEnabled(false);// 关闭JS
	    s.setAllowFileAccess(true);
	    s.setBuiltInZoomControls(false);// 不显示缩放工具
	    s.setSupportZoom(false);// 不支持缩放
	    s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 只使用一列
	    s.setDefaultTextEncodingName("utf-8");// 编码
	    s.setAppCacheEnabled(true);// 使用了缓存
	    s.setCacheMode(WebSettings.LOAD_DEFAULT);
	    
	    // With a null base URL and a null history URL, the HTML string is rendered directly as
	    // UTF-8.
	    webview.loadDataWithBaseURL(null, html, "text/html", "utf-8",
				null);
		
	}

	/**
	 * ViewUtils.inject binds this handler to the back button; it closes only this screen.
	 */
	@OnClick({ R.id.back_button})
	private void click_back_button(View view) {
		finish();
	}

}
