/*
 * Hosts a single WebView whose page is picked by the string extra "type": the about, mall,
 * agreement and payment pages are fixed server paths, and the slide-detail page loads either a URL
 * or raw HTML. JavaScript and DOM storage are switched on before any content loads. A missing or
 * unlisted type leaves the title unset and the WebView empty.
 */
package cn.evdevan.gxy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 网页展示：type 1 关于我们，3 健康商城，4 注册协议，5 首页轮播图详情（web_content），6 挂号订单支付（sn）
 */
public class AboutUsActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.web_aboutus)
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		ViewUtils.inject(this);

		//设置浏览器支持js
		WebSettings webSettings = webview.getSettings();
		// Pages may rely on scripts and local storage, so these settings must be applied before
		// any load call below.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		//设置在当前界面打开普通网页
		webview.setWebViewClient(new WebViewClient());

		// Compared with "1".equals(type) rather than type.equals, so a missing extra (null) just
		// falls through every branch.
		String type = getIntent().getStringExtra("type");
		if ("1".equals(type)) {
			title.setText("关于我们");
			webview.loadUrl("http://203.0.113.10:8080/online/comm/aboutUs");
		} else if ("3".equals(type)) {
			title.setText("健康商城");
			webview.loadUrl("http://203.0.113.10:8080/online/comm/healthMall");
		} else if ("4".equals(type)) {
			title.setText("注册协议");
			webview.loadUrl("http://203.0.113.10:8080/online/comm/registAgreement");
		} else if ("5".equals(type)) {
			title.setText("详情");
			String web_content = getIntent().getStringExtra("web_content");
			if (!TextUtils.isEmpty(web_content) && web_content.startsWith("http")) {
				webview.loadUrl(web_content);
			} else {
				// A null base URL means relative links inside the HTML have nothing to resolve
				// against.
				webview.loadDataWithBaseURL(null, web_content, "text/html", "utf-8", null);
			}
		} else if ("6".equals(type)) {
			title.setText("挂号支付");
			String sn = getIntent().getStringExtra("sn");
			// The order number is appended as given; a missing "sn" extra becomes the literal text
			// "null" in the query.
			webview.loadUrl("http://203.0.113.10:8080/online/alipay/toPatientRecharge?sn=" + sn);
		}
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
