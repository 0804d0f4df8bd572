/*
 * Hosts a screen with three tab strips above a shared frame, showing one fragment in the frame at
 * a time. Only the first tab switches the frame. The other two tabs show a toast instead.
 * setSelected is the single path for switching. It hides every fragment created so far, creates
 * and adds the chosen one on first use, shows it and commits. It then calls changeColor to
 * highlight the matching tab. The three fragment fields are the shared state that decides whether
 * a fragment is added or only shown again.
 */
package cn.evdevan.gxy.wdactivity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evdevan.gxy.BaseActivity;
import cn.evdevan.gxy.R;
import cn.evdevan.gxy.fragment.StepTwo1Fragment;
import cn.evdevan.gxy.fragment.StepTwo2Fragment;
import cn.evdevan.gxy.fragment.StepTwo3Fragment;
import cn.evdevan.gxy.util.ToastUtil;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class StepTwoActivity extends BaseActivity {
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	public SVProgressHUD progressbar;
	public StepTwo1Fragment fragment1;
	public StepTwo2Fragment fragment2;
	public StepTwo3Fragment fragment3;
	@ViewInject(R.id.titleText)
	private TextView title;

	@ViewInject(R.id.r_wzf_llr)
	private LinearLayout r_wzf_llr;

	@ViewInject(R.id.r_wzf)
	private TextView r_wzf;

	@ViewInject(R.id.r_yzf_llr)
	private LinearLayout r_yzf_llr;

	@ViewInject(R.id.r_yzf)
	private TextView r_yzf;

	@ViewInject(R.id.r_yqx_lr)
	private LinearLayout r_yqx_lr;

	@ViewInject(R.id.r_yqx)
	private TextView r_yqx;

	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wd_in_step_2);
		// Injection must follow setContentView, because the annotated views are found in the
		// inflated layout; title would still be null at the next lines otherwise.
		ViewUtils.inject(StepTwoActivity.this);
		progressbar = new SVProgressHUD(this);
		title.setText("智慧诊疗");
		initClick();
		// Opens on tab 1, so fragment1 is created and added here.
		setSelected(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View view) {
		finish();
	}

	private void initClick() {
		r_wzf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelected(1);
			}
		});

		r_yzf.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtil.showToast(getApplicationContext(), "功能开发中,敬请期待~");
			}
		});

		r_yqx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtil.showToast(getApplicationContext(), "功能开发中,敬请期待~");
			}
		});
	}

	/**
	 * Selecting 1 twice adds fragment1 on the first call and only hides and re-shows it on the
	 * second. An index outside 1 to 3 commits just the hides, leaving the frame empty, and leaves
	 * all tabs gray.
	 */
	private void setSelected(int index) {
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		hideTransaction(transaction);
		switch (index) {
		case 1:
			if (null == fragment1) {
				fragment1 = new StepTwo1Fragment();
				transaction.add(R.id.lay_frame, fragment1);
			}
			transaction.show(fragment1);
			break;
		case 2:
			if (null == fragment2) {
				fragment2 = new StepTwo2Fragment();
				transaction.add(R.id.lay_frame, fragment2);
			}
			transaction.show(fragment2);
			break;
		case 3:
			if (null == fragment3) {
				fragment3 = new StepTwo3Fragment();
				transaction.add(R.id.lay_frame, fragment3);
			}
			transaction.show(fragment3);
			break;
		default:
			break;
		}
		transaction.commit();
		changeColor(index);
	}

	/**
	 * Resetting all three to gray first ensures at most one tab stays green.
	 */
	private void changeColor(int index) {
		r_wzf_llr.setBackgroundResource(R.color.gray_bg);
		r_yzf_llr.setBackgroundResource(R.color.gray_bg);
		r_yqx_lr.setBackgroundResource(R.color.gray_bg);
		switch (index) {
		case 1:
			r_wzf_llr.setBackgroundResource(R.color.all_green);
			break;
		case 2:
			r_yzf_llr.setBackgroundResource(R.color.all_green);
			break;
		case 3:
			r_yqx_lr.setBackgroundResource(R.color.all_green);
			break;
		default:
			break;
		}
	}

	/**
	 * Fragments are created lazily, so only those already added are hidden.
	 */
	private void hideTransaction(FragmentTransaction transaction) {
		if (null != fragment1) {
			transaction.hide(fragment1);
		}
		if (null != fragment2) {
			transaction.hide(fragment2);
		}
		if (null != fragment3) {
			transaction.hide(fragment3);
		}
	}
}
