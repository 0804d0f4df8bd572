/*
 * Application subclass that registers itself with EventBus at startup and waits for a MessageEvent
 * before it calls JCollectionAuth.setAuth and initializes RongIM and JPush. The handler runs on
 * the main thread.
 */
package cn.evdevan.gxy.application;

import android.content.SharedPreferences;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import cn.evdevan.gxy.util.MessageEvent;

import io.rong.imkit.RongIM;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class App extends MyApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		//注册EventBus
		EventBus.getDefault().register(this);
		SharedPreferences preferences = getSharedPreferences("ActivityName", 0);
		SharedPreferences.Editor editor = preferences.edit();
		boolean isagreesafe = preferences.getBoolean("isagreesafe", false);
		
	}
	
	//EventBus事件订阅
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent event) {
		// Runs for every MessageEvent posted, so each post repeats all of these initialization
		// calls.
		JCollectionAuth.setAuth(getApplicationContext(), true);
		RongIM.init(this);
		 JPushInterface.setDebugMode(true);
		 JPushInterface.init(this); //初始化Jpush
	}
	

}
