/*
 * Base for the app's activities. It keeps a static list of live activities: each adds itself in
 * onCreate and removes itself in onDestroy, which lets finishAll and exit close them all. It also
 * offers helpers that read the stored token and uid through SPUtil and set the shared header
 * title.
 */
package cn.evdevan.gxy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evdevan.gxy.util.SPUtil;

import java.util.LinkedList;

public class BaseActivity extends FragmentActivity {
	protected static final String TAG = "BaseActivity";
	
	/**
	 * Static, so one list is shared by every subclass; each entry stays until its activity's
	 * onDestroy runs.
	 */
	private static LinkedList<Activity> sAllActivitys = new LinkedList<Activity>();
	public Context mContextBase;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, and subclasses call
		// super.onCreate before their own setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContextBase = this;
		
		isTokenShixiao();
		
		sAllActivitys.add(this);
	}
	
	private void isTokenShixiao() {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		sAllActivitys.remove(this);	
	}
	
	/**
	 * finish() does not run onDestroy right away, so the loop does not change the list while
	 * walking it; after clear(), the later remove calls find nothing.
	 */
	public void finishAll() {
		for (Activity act : sAllActivitys) {
			act.finish();
		}
		
		sAllActivitys.clear();
	}

	/**
	 * Looks views up in the current layout, so call it only after setContentView with a layout
	 * that has titleText.
	 */
	public void setCommonHeaderTitle(String titleName){
		TextView titleText = (TextView) findViewById(R.id.titleText);
		ImageView backButton = (ImageView) findViewById(R.id.back_button);

		titleText.setText(titleName);
	}

	public void exit(){
		finishAll();

		System.exit(0);
	}
	
    @Override
    protected void onResume() {  
        super.onResume();
    }  
     
    @Override
    protected void onPause() {  
        super.onPause();
    } 

	public String getToken() {
		String stringtoken = SPUtil.getStringValue(getApplicationContext(), "token");
		return stringtoken;
	}

	public String getUID() {
		String uid = SPUtil.getStringValue(getApplicationContext(), "uid");
		System.out.println("+++stringUID"+uid);
		String stringUID = SPUtil.getStringValue(getApplicationContext(), "uid");
		return stringUID;
	}	
}
