/*
 * Builds the four-tab home screen, each tab hosting its own activity, with the first tab shown at
 * start. It then asks the server for a chat-service token using the stored login token and uid. A
 * reply whose code is "0" has its token saved to preferences and used to connect RongIM; every
 * other outcome, including a network failure, is ignored without telling the user.
 */
package cn.evdevan.gxy;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import cn.evdevan.gxy.bean.RongToken;
import cn.evdevan.gxy.main.TabBBSMainActivity;
import cn.evdevan.gxy.main.TabHomeActivity;
import cn.evdevan.gxy.main.TabLookActivity;
import cn.evdevan.gxy.main.TabMineActivity;
import cn.evdevan.gxy.util.JsonUtils;
import cn.evdevan.gxy.util.SPUtil;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 主界面：首页、查看、论坛、个人中心四个标签；登录后取融云token并连接
 */
public class MainActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Tabs are added in display order, so index 0 passed to setCurrentTab below is the home
		// tab.
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator(getString(R.string.tab_home))
				.setContent(new Intent(this, TabHomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("look").setIndicator(getString(R.string.tab_look))
				.setContent(new Intent(this, TabLookActivity.class)));
		// Only the forum tab receives an extra, type 0, telling that activity which variant to
		// show.
		tabHost.addTab(tabHost.newTabSpec("bbs").setIndicator(getString(R.string.tab_bbs))
				.setContent(new Intent(this, TabBBSMainActivity.class).putExtra("type", 0)));
		tabHost.addTab(tabHost.newTabSpec("mine").setIndicator(getString(R.string.tab_mine))
				.setContent(new Intent(this, TabMineActivity.class)));
		tabHost.setCurrentTab(0);
		// The request runs asynchronously, so the tabs are usable before or without a chat
		// connection.
		getRongToken();
	}

	/** 取当前用户的融云token，存为rongyun_token（推送点击时RongyunReceiver用它重连），并连接融云 */
	private void getRongToken() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Both values come from shared preferences; if the user never logged in they are whatever
		// SPUtil returns for a missing key.
		params.addQueryStringParameter("token", SPUtil.getStringValue(getApplicationContext(), "token"));
		params.addQueryStringParameter("uid", SPUtil.getStringValue(getApplicationContext(), "uid"));
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8080/online/user/getRongToken", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				// Empty or malformed bodies are skipped before Gson parses, so a bad reply never
				// throws here.
				if (!TextUtils.isEmpty(result) && JsonUtils.isGoodJson(result)) {
					RongToken rongToken = new Gson().fromJson(result, RongToken.class);
					// Code "0" marks success; any other code neither stores a token nor connects.
					if (rongToken != null && "0".equals(rongToken.getCode())) {
						// The token is saved before connecting, so it is kept even if the
						// connection attempt fails.
						SPUtil.setStringValue(getApplicationContext(), "rongyun_token", rongToken.getRong_token());
						// The connect callbacks are empty, so an incorrect token or connection
						// error produces no message or retry.
						RongIM.connect(rongToken.getRong_token(), new RongIMClient.ConnectCallback() {
							@Override
							public void onTokenIncorrect() {}

							@Override
							public void onSuccess(String s) {}

							@Override
							public void onError(RongIMClient.ErrorCode e) {}
						});
					}
				}
			}

			// Network failures are dropped silently; no token is stored and the app carries on
			// unconnected.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}
}
