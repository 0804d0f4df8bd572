/*
 * Application subclass that keeps a static reference to itself from onCreate and a static int
 * score reached through instance getters and setters.
 */
package cn.evdevan.gxy.application;

import android.app.Application;

public class MyApplication extends Application {
	private static MyApplication application;
	// 积分任务标记，各页面共用（SignActivity 自己 new 的实例也读写同一个值）
	private static int score;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
	}

	/**
	 * Returns null before onCreate runs.
	 */
	public static MyApplication getApplication() {
		return application;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		MyApplication.score = score;
	}
}
