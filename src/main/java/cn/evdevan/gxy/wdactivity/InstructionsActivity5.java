/*
 * Fifth instructions page, covering the adoption step: it reuses the shared step layout and
 * overwrites its title and body in onCreate. Tapping the image or a leftward swipe over 50 pixels
 * opens the sixth page. A rightward swipe over 50 or the back icon finishes back to page four, and
 * the header button clears the task and opens MainActivity.
 */
package cn.evdevan.gxy.wdactivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.MainActivity;
import cn.evdevan.gxy.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class InstructionsActivity5 extends BaseActivity {
	@ViewInject(R.id.btn_up_id)
	 private Button btn_up_id;
	@ViewInject(R.id.step_text_id)
	 private TextView step_text_id;
	@ViewInject(R.id.step_text_content)
	 private TextView step_text_content;
	float x1 = 0;
	float x2 = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wd_step_3_6);
		// Has to run after setContentView and before the setText calls, which would otherwise hit
		// null fields.
		ViewUtils.inject(this);
		setCommonHeaderTitle("智慧医生");
		step_text_id.setText("第五步、采纳");
		step_text_content.setText("  当您的智能医生分析报告通过审核后，若您认可这份分析报告请选择\"采纳\"，如有异议可以选择\"放弃\"。");
		Log.i("BaseActivity", "A5Create");
	}
	/**
	 * Only delegates to the base class; unlike the neighbouring pages it writes no destroy log
	 * line.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 跳转第六页说明界面
	 * @param view
	 */
	@OnClick({R.id.image_view})
	private void click_image_view(View view){
		Intent mIntent = new Intent();
		mIntent.setClass(getApplicationContext(), InstructionsActivity6.class);
		startActivity(mIntent);
	}
	@OnClick({R.id.iv_back})
	private void iv_back(View view){
		finish();
	}
	/**
	 * 点击返回按钮
	 * @param view
	 */
	@OnClick({ R.id.head_back_button })
	private void click_back_button(View view) {
		Intent mIntent  = new Intent();
		mIntent.setClass(getApplicationContext(), MainActivity.class);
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
			// For example, a press at 250 released at 180 gives 70, so page six opens; a release
			// at 220 gives 30 and nothing happens.
			if(x1 - x2 > 50){
				Intent mintent = new Intent();
				mintent.setClass(getApplicationContext(), InstructionsActivity6.class);
				startActivity(mintent);
			}else if(x2-x1 > 50){
					finish();
			}
		}
		return super.onTouchEvent(event);
	}
}
