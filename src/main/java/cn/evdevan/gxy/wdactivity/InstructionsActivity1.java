/*
 * First page of the instructions sequence. A tap on the image or a leftward swipe of more than 50
 * pixels opens InstructionsActivity2, and the header back button returns to MainActivity in a
 * fresh task.
 */
package cn.evdevan.gxy.wdactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.MainActivity;
import cn.evdevan.gxy.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class InstructionsActivity1 extends BaseActivity {
	/**
	 * Horizontal touch positions from the last press and release, compared in onTouchEvent to
	 * detect a swipe.
	 */
	float x1 = 0;
	float x2 = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_step_0);

		// 初始化注解，如果不进行初始化，注解的含义将不会被解析。
		ViewUtils.inject(this);

		setCommonHeaderTitle("智慧医生");

	}
	
	/**
	 * 跳转智慧医生说明界面
	 * @param view
	 */
	@OnClick({R.id.image_view})
	private void click_image_view(View view){
		Intent mIntent = new Intent();
		mIntent.setClass(getApplicationContext(), InstructionsActivity2.class);
		startActivity(mIntent);
	}

	/**
	 * 点击返回按钮
	 * @param view
	 */
	@OnClick({ R.id.head_back_button })
	private void click_back_button(View view) {
		Intent mIntent  = new Intent();
		mIntent.setClass(getApplicationContext(), MainActivity.class);
		// Together these flags drop the whole current task, so going back from MainActivity will
		// not return to the instruction pages.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(mIntent);
		finish();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			x1 = event.getX();
		}
		if(event.getAction() == MotionEvent.ACTION_UP){
			x2 = event.getX();
			// A press at x=300 released at x=200 gives 100, above 50, so it counts as a leftward
			// swipe; rightward moves do nothing on this first page.
			if(x1 - x2 > 50){
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), InstructionsActivity2.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 关闭前面所有Activity，重新加载Activity
				startActivity(intent);
			}
		}
		return super.onTouchEvent(event);
	}
}
