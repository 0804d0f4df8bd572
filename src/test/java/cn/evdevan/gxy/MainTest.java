/*
 * Checks that a logged-in user's main screen holds four tabs, and that selecting each one shows
 * the expected activity.
 */
package cn.evdevan.gxy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;

import cn.evdevan.gxy.host.Phone;
import cn.evdevan.gxy.main.TabBBSMainActivity;
import cn.evdevan.gxy.main.TabHomeActivity;
import cn.evdevan.gxy.main.TabLookActivity;
import cn.evdevan.gxy.main.TabMineActivity;

public class MainTest extends AppTest {

	@Test
	public void mainScreenHoldsTheFourTabs() throws Exception {
		Intent main = logIn(PHONE, PASSWORD);
		MainActivity activity = (MainActivity) Phone.start(main);
		TabHost tabs = activity.getTabHost();
		assertEquals(4, tabs.getTabWidget().getTabCount());
		Class<?>[] pages = {TabHomeActivity.class, TabLookActivity.class, TabBBSMainActivity.class, TabMineActivity.class};
		for (int i = 0; i < pages.length; i++) {
			tabs.setCurrentTab(i);
			Phone.run(500);
			// Each tab's page is an activity hosted by the main screen's local activity manager,
			// so the current one is read from there.
			Activity page = activity.getLocalActivityManager().getCurrentActivity();
			assertEquals(pages[i], page.getClass());
			// The BBS tab must be opened with type 0. The default of -1 makes a missing extra
			// fail.
			if (page instanceof TabBBSMainActivity) {
				assertEquals(0, page.getIntent().getIntExtra("type", -1));
			}
		}
	}
}
