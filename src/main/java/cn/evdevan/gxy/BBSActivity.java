/*
 * Hosts a BBSMainFragment in the R.id.view container and forwards the RefreshListener callbacks
 * (refresh and addNum) to that fragment.
 */
package cn.evdevan.gxy;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Window;

import cn.evdevan.gxy.fragment.BBSMainFragment;
import cn.evdevan.gxy.inter.RefreshListener;

import com.bigkoo.svprogresshud.SVProgressHUD;

public class BBSActivity extends BaseActivity implements RefreshListener{
	private BBSMainFragment fragment;
	public SVProgressHUD progressbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bbs);
		progressbar = new SVProgressHUD(this);
		initMainView();
	}
	@SuppressLint("NewApi")
	private void initMainView() {
		fragment = new BBSMainFragment();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.view, fragment, "BBSMainFragment");
		fragmentTransaction.commit();
	}
	@SuppressLint("NewApi")
	@Override
	public void refresh() {
		// The fragment is created in onCreate, so a callback forwards only once it exists.
		if(fragment!=null){
			fragment.refresh();
		}
	}
	@Override
	public void addNum(int position, boolean isadd) {
		if(fragment!=null){
			fragment.addNum(position,isadd);
		}
		
	}
}
