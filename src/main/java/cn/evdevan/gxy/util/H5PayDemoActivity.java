/*
 * Opens the URL from the launching intent's "url" extra in a WebView with JavaScript and DOM
 * storage on. http and https links keep loading in the same view. Any other scheme is handed to
 * the system as a VIEW intent, and a toast appears when no app can open it. The back button
 * finishes the screen.
 */
package cn.evdevan.gxy.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 支付宝网页支付：打开传入的 url
 */
public class H5PayDemoActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.web_h5pay)
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_h5_pay);
		// Fills the @ViewInject fields and binds the @OnClick method; the fields are null until
		// this runs.
		ViewUtils.inject(this);
		title.setText("支付宝支付");

		// The launching intent must carry extras with a "url" entry.
		String url = getIntent().getExtras().getString("url");
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http://") || url.startsWith("https://")) {
					view.loadUrl(url);
					return true;
				}
				// alipays:// 等链接交给支付宝客户端
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					ToastUtil.showToast(getApplicationContext(), "未安装支付宝");
				}
				return true;
			}
		});
		webview.loadUrl(url);
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
