/*
 * Shows the help screen by adding a HelpListFragment into the R.id.view container of the bbs
 * layout, with the window title hidden; it also creates a public progress HUD.
 */
package cn.evdevan.gxy;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Window;

import cn.evdevan.gxy.fragment.HelpListFragment;

import com.bigkoo.svprogresshud.SVProgressHUD;

/**
 * 帮助
 */

public class HelpActivity extends BaseActivity {
	private HelpListFragment fragment;
	/**
	 * Public, unlike the other screens' HUD fields, so code holding this activity can show or
	 * dismiss it.
	 */
	public SVProgressHUD progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bbs);
		progressbar = new SVProgressHUD(this);
		initMainView();
	}

	private void initMainView() {
		fragment = new HelpListFragment();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The "HelpListFragment" tag lets the fragment manager find this fragment by tag later.
		ft.add(R.id.view, fragment, "HelpListFragment");
		ft.commit();
	}
}
