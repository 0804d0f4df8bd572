/*
 * Shows a payment-result screen titled with a fixed string, and its back button finishes the
 * activity.
 */
package cn.evdevan.gxy;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PaySuccessActivity extends BaseActivity {
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_success);
		// Injection runs after setContentView so the annotated title and back button resolve to
		// views in this layout before title is set.
		ViewUtils.inject(this);
		title.setText("支付结果");
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
}
