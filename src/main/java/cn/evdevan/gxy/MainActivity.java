package cn.evdevan.gxy;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import cn.evdevan.gxy.main.TabBBSMainActivity;
import cn.evdevan.gxy.main.TabHomeActivity;
import cn.evdevan.gxy.main.TabLookActivity;
import cn.evdevan.gxy.main.TabMineActivity;

/**
 * 主界面：首页、查看、论坛、个人中心四个标签
 */
public class MainActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator(getString(R.string.tab_home))
				.setContent(new Intent(this, TabHomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("look").setIndicator(getString(R.string.tab_look))
				.setContent(new Intent(this, TabLookActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("bbs").setIndicator(getString(R.string.tab_bbs))
				.setContent(new Intent(this, TabBBSMainActivity.class).putExtra("type", 0)));
		tabHost.addTab(tabHost.newTabSpec("mine").setIndicator(getString(R.string.tab_mine))
				.setContent(new Intent(this, TabMineActivity.class)));
		tabHost.setCurrentTab(0);
	}
}
