/*
 * Shows the user's orders as three tabs sharing one frame, each backed by its own fragment created
 * on first selection and afterwards only shown or hidden. The starting tab comes from the
 * "position" extra, defaulting to 1, and tapping a tab label calls setSelected with 1, 2 or 3.
 * setSelected hides every existing fragment, adds or shows the chosen one in a single transaction,
 * then highlights the matching row. onAttachFragment points the fields at fragments the
 * FragmentManager re-attaches, so restored tabs are reused rather than added twice.
 */
package cn.evdevan.gxy;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evdevan.gxy.fragment.OrderListTab1Fragment;
import cn.evdevan.gxy.fragment.OrderListTab2Fragment;
import cn.evdevan.gxy.fragment.OrderListTab3Fragment;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的订单列表
 */
public class MyOrderListActivity extends BaseActivity {
	@ViewInject(R.id.titleText)
	private TextView title;

	@ViewInject(R.id.tv_topright)
	private TextView tv_topright;
	@ViewInject(R.id.back_button)
	private ImageView back_button;

	/**
	 * Created in onCreate but never shown by this class; being public, code holding this activity
	 * can use it.
	 */
	public SVProgressHUD progressbar;

	@ViewInject(R.id.r_wzf)
	private TextView r_wzf;
	@ViewInject(R.id.r_yzf)
	private TextView r_yzf;
	@ViewInject(R.id.r_yqx)
	private TextView r_yqx;

	@ViewInject(R.id.r_wzf_llr)
	private LinearLayout r_wzf_llr;
	@ViewInject(R.id.r_yzf_llr)
	private LinearLayout r_yzf_llr;
	@ViewInject(R.id.r_yqx_lr)
	private LinearLayout r_yqx_lr;

	/**
	 * Null until the tab is first selected or a restored fragment is re-attached.
	 */
	public OrderListTab1Fragment fragment1;
	public OrderListTab2Fragment fragment2;
	public OrderListTab3Fragment fragment3;

	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_order_list);
		ViewUtils.inject(this);// xUtils

		progressbar = new SVProgressHUD(this);

		title.setText("我的订单");

		// A value outside 1 to 3 shows no fragment and leaves all three tab rows grey.
		position = getIntent().getIntExtra("position", 1);

		initClick();
		setSelected(position);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		if (fragment instanceof OrderListTab1Fragment) {
			fragment1 = (OrderListTab1Fragment) fragment;
		} else if (fragment instanceof OrderListTab2Fragment) {
			fragment2 = (OrderListTab2Fragment) fragment;
		} else if (fragment instanceof OrderListTab3Fragment) {
			fragment3 = (OrderListTab3Fragment) fragment;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();

	}

	private void initClick() {
		r_wzf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSelected(1);
			}
		});
		r_yzf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSelected(2);
			}
		});
		r_yqx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setSelected(3);
			}
		});

	}

	private void setSelected(int p) {
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Hiding comes before show so that, for the chosen fragment, the later show wins within
		// the same transaction.
		hideTransaction(transaction);
		switch (p) {
		case 1:
			if (fragment1 == null) {
				fragment1 = new OrderListTab1Fragment();
				transaction.add(R.id.lay_frame, fragment1);
			}
			transaction.show(fragment1);
			break;
		case 2:
			if (fragment2 == null) {
				fragment2 = new OrderListTab2Fragment();
				transaction.add(R.id.lay_frame, fragment2);
			}
			transaction.show(fragment2);
			break;
		case 3:
			if (fragment3 == null) {
				fragment3 = new OrderListTab3Fragment();
				transaction.add(R.id.lay_frame, fragment3);
			}
			transaction.show(fragment3);
			break;
		}
		// Commit schedules the transaction to run on the main thread shortly afterwards rather
		// than immediately.
		transaction.commit();
		changeColor(p);
	}

	private void changeColor(int p) {
		// Resetting all three rows to grey first leaves exactly one green row for values 1 to 3.
		r_wzf_llr.setBackgroundResource(R.color.gray_bg);
		r_yzf_llr.setBackgroundResource(R.color.gray_bg);
		r_yqx_lr.setBackgroundResource(R.color.gray_bg);
		switch (p) {
		case 1:
			r_wzf_llr.setBackgroundResource(R.color.all_green);
			break;
		case 2:
			r_yzf_llr.setBackgroundResource(R.color.all_green);
			break;
		case 3:
			r_yqx_lr.setBackgroundResource(R.color.all_green);
			break;
		}
	}

	/**
	 * Only fragments already created are hidden; a null field means that tab was never added.
	 */
	private void hideTransaction(FragmentTransaction transaction) {
		if (fragment1 != null) {
			transaction.hide(fragment1);
		}
		if (fragment2 != null) {
			transaction.hide(fragment2);
		}
		if (fragment3 != null) {
			transaction.hide(fragment3);
		}
	}

}
