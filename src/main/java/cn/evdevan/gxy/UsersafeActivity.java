/*
 * Shows the privacy policy page, loaded from a remote server, in a WebView with a title and a back
 * button that closes the screen.
 */
package cn.evdevan.gxy;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class UsersafeActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usersafe);
		TextView titleText = (TextView) this.findViewById(R.id.titleText);
		ImageView back_button = (ImageView) this.findViewById(R.id.back_button);
		WebView usersafewb=(WebView)this.findViewById(R.id.web_usersafe);
		titleText.setText("隐私政策");
		
		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
        //设置浏览器支持js
        WebSettings webSettings = usersafewb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //设置在当前界面打开普通网页
       
        usersafewb.setWebViewClient(new WebViewClient());

		usersafewb.loadUrl("http://privacy.example:9080/yszc.html");
	}

}
