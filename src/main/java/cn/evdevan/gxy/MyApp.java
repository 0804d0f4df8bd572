/*
 * Application subclass whose onCreate only calls the superclass.
 */
package cn.evdevan.gxy;

import android.app.Application;

public class MyApp extends Application {
	

	@Override
	public void onCreate() {
		super.onCreate();
	
	}

}
