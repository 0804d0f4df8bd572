/*
 * Shows an update message passed in the updateMsg extra and reports the user's choice to the
 * caller as a result code. The code is 88 when the update view is tapped, and 44 when the close
 * view is tapped or Back is pressed.
 */
package cn.evdevan.gxy;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class UpdateAlertActivity extends BaseActivity {

	@ViewInject(R.id.tv_msg)
	private TextView tv_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_alert);
		ViewUtils.inject(this);
		
		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		if(bd!=null){
			String msg = bd.getString("updateMsg");
			tv_msg.setText(msg);
		}
		
		
	}
	
	@OnClick(R.id.iv_finish)
	private void iv_finish(View v){
		setResult(44);
		finish();
	}
	
	@OnClick(R.id.tv_update)
	private void tv_update(View v){
		setResult(88);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is handled here so it gives the same 44 result as the close view. Returning false
		// skips the default Back handling after finish.
		case KeyEvent.KEYCODE_BACK: // 监控/拦截/屏蔽返回键
			setResult(44);
			finish();
			return false;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
