/*
 * Loads a page from the app's assets into a WebView and appends the treatment id, user id and
 * token as query parameters. The title, file name and treatment id come from the launching
 * intent's extras. JavaScript, DOM storage and file access are on, and pages from file URLs may
 * reach any origin. The back button finishes the screen.
 */
package cn.evdevan.gxy.wdactivity;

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
 * 治疗方案的网页（记录不良反应、记录用药）：打开 assets 中的 fileName，治疗方案id、用户id和token放在地址参数中
 */
public class StepWebViewActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.web_step)
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_step_webview);
		ViewUtils.inject(this);

		title.setText(getIntent().getStringExtra("title"));
		String fileName = getIntent().getStringExtra("fileName");
		String treat_id = getIntent().getStringExtra("treat_id");

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowUniversalAccessFromFileURLs(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webview.setWebViewClient(new WebViewClient());

		webview.loadUrl("file:///android_asset/" + fileName + "?treat_id=" + treat_id
				+ "&uid=" + getUID() + "&token=" + getToken());
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
