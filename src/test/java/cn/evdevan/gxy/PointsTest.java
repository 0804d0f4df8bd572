/*
 * Exercises the points features under Robolectric: the daily check-in, the task buttons, the
 * points history, exchanging points for goods and the one-time awards for a completed profile and
 * record. Each test logs in through AppTest, opens screens through Robolectric and Phone, then
 * checks the screen's text and the rows of backend.store; the user map returned by logInDemo is
 * read again after each action to see the balance change. signScreen, away, goods and exchange are
 * the shared steps: open the check-in screen once both of its loads have landed, leave it and come
 * back, walk to one goods detail, and fill in the exchange dialog.
 */
package cn.evdevan.gxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.evdevan.SignActivity;
import cn.evdevan.gxy.backend.Store;
import cn.evdevan.gxy.host.Phone;
import cn.evdevan.gxy.main.home.input.InputPatientBloodPreActivity;
import cn.evdevan.gxy.main.look.medicine.UseMedicineActivity;
import cn.evdevan.gxy.main.look.self.SelfCaseActivity;

public class PointsTest extends AppTest {

	@Test
	public void checkInOncePerDay() {
		// The demo user starts at 120 points with no streak, and day one of a streak is worth 5,
		// so one check-in gives 120 + 5 = 125, on screen and in the user's row alike.
		Map<String, Object> me = logInDemo();
		SignActivity sign = signScreen().get();
		assertEquals("120", text(sign, R.id.tv_sign));
		assertEquals("已连续签到0天", text(sign, R.id.tv_btn_signdays));
		assertEquals("+5", text(sign, R.id.tv_dayone));
		assertEquals("+20积分", text(sign, R.id.tv_dayseven_d));
		click(sign, R.id.ll_sign_button);
		assertEquals("签到成功", toastWhenShown());
		assertEquals("125", text(sign, R.id.tv_sign));
		assertEquals("已连续签到1天", text(sign, R.id.tv_btn_signdays));
		assertEquals(125L, Store.number(me.get("points")));
		assertEquals(Store.now("yyyy-MM-dd"), me.get("last_sign"));

		// Cleared so toastWhenShown reports the answer to the second click, not the success toast
		// left from the first.
		ShadowToast.reset();
		click(sign, R.id.ll_sign_button);
		assertEquals("您已签到", toastWhenShown());
		assertEquals(125L, Store.number(me.get("points")));
	}

	@Test
	public void taskStatesAndEachTaskOpensItsScreen() {
		Map<String, Object> me = logInDemo();
		// Clearing awarded makes the profile task count as not yet rewarded, which keeps its
		// button enabled.
		me.put("awarded", "");
		// Two readings for uid 1 dated now fill the blood-pressure task as 2 of 2, which marks its
		// button done and disables it.
		for (int i = 0; i < 2; i++) {
			Map<String, Object> reading = new LinkedHashMap<>();
			reading.put("uid", "1");
			reading.put("add_time", Store.now("yyyy-MM-dd HH:mm"));
			backend.store.table("readings").add(reading);
		}
		SignActivity sign = signScreen().get();
		assertEquals("测量血压(2/2)", text(sign, R.id.tv_celiangyueya));
		assertEquals("已完成", text(sign, R.id.bt_check));
		assertFalse(sign.findViewById(R.id.bt_check).isEnabled());
		assertTrue(sign.findViewById(R.id.bt_finishinfo).isEnabled());

		// buttons and screens are parallel arrays: the click at index i must start screens[i], so
		// both keep the same order.
		int[] buttons = {R.id.bt_finishinfo, R.id.bt_addmedicinerecord, R.id.bt_wanshanbingli, R.id.bt_goexchange, R.id.tv_jifenliebiao};
		Class<?>[] screens = {MyInfosActivity.class, UseMedicineActivity.class, SelfCaseActivity.class, ExchangeActivity.class,
				PointsListActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			click(sign, buttons[i]);
			Intent next = Phone.nextStarted();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Only the profile screen (index 0) gets a type extra, and only the exchange screen
			// (index 3) gets the current balance, 120, as a string.
			if (i == 0) {
				assertEquals("sign", next.getStringExtra("type"));
			} else if (i == 3) {
				assertEquals("120", next.getStringExtra("sign"));
			}
		}
		click(sign, R.id.bt_check);
		assertEquals(InputPatientBloodPreActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
	}

	@Test
	public void pointsHistoryListsWhatWasEarned() {
		logInDemo();
		SignActivity sign = signScreen().get();
		// The check-in writes today's history entry; waiting for its toast makes sure that answer
		// has arrived before the history is opened.
		click(sign, R.id.ll_sign_button);
		toastWhenShown();
		click(sign, R.id.tv_jifenliebiao);
		PointsListActivity history = Phone.start(PointsListActivity.class, Phone.nextStarted());
		RecyclerView rows = history.findViewById(R.id.rv_pointslist);
		assertTrue(Phone.until(() -> rows.getChildCount() == 3));
		View newest = rows.getChildAt(0);
		assertEquals("每日签到", ((TextView) newest.findViewById(R.id.jifen_yongchu)).getText().toString());
		assertEquals("+5", ((TextView) newest.findViewById(R.id.jifen_num)).getText().toString());
		assertTrue(((TextView) newest.findViewById(R.id.jifen_time)).getText().toString().startsWith(Store.now("yyyy-MM-dd")));
	}

	@Test
	public void noPointsHistoryHidesTheList() {
		logIn("13900000000", PASSWORD);
		PointsListActivity history = Phone.start(PointsListActivity.class, new Intent());
		View rows = history.findViewById(R.id.rv_pointslist);
		// With no entries, the list view is hidden instead of being shown empty.
		assertTrue(Phone.until(() -> rows.getVisibility() == View.GONE));
	}

	@Test
	public void exchangeTakesOffThePoints() {
		Map<String, Object> me = logInDemo();
		// Position 1 of the goods list is the goods stored with id 2: 100 points, 20 in stock.
		ChangeDetailActivity detail = goods(1);
		assertEquals("分格药盒", text(detail, R.id.tv_shopdetailname));
		assertEquals("20", text(detail, R.id.tv_kucun_num));
		assertEquals("100", text(detail, R.id.tv_shopjifen));
		// On success the detail closes and the check-in screen is started again; the balance falls
		// from 120 to 120 - 100 = 20 and allocated_stock from 20 to 19.
		assertEquals("兑换成功", exchange(detail, "张三", "13800000000", "北京市东城区1号"));
		Intent back = Phone.nextStarted();
		assertEquals(SignActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(detail.isFinishing());
		assertEquals(20L, Store.number(me.get("points")));
		Map<String, Object> goods = backend.store.find("exchange_goods", "id", "2");
		assertEquals(19L, Store.number(goods.get("allocated_stock")));
		Map<String, Object> order = backend.store.find("exchanges", "uid", "1");
		assertEquals("北京市东城区1号", order.get("address"));
		assertEquals("2", order.get("goodsid"));
	}

	@Test
	public void exchangeRefusals() {
		Map<String, Object> me = logInDemo();
		// Each attempt fills all three fields and spoils only one, so each refusal isolates a
		// single check: name first, then phone format, then balance.
		ChangeDetailActivity detail = goods(0);
		assertEquals("请输入收件人姓名", exchange(detail, "", "13800000000", "北京市"));
		assertEquals("请输入正确格式手机号", exchange(detail, "张三", "12345", "北京市"));
		// 1000 points asked, 120 held
		assertEquals("积分不足", exchange(detail, "张三", "13800000000", "北京市"));
		assertEquals(120L, Store.number(me.get("points")));
		assertTrue(backend.store.table("exchanges").isEmpty());
	}

	@Test
	public void profileAndRecordAwardsAreGivenOnce() {
		Map<String, Object> me = logInDemo();
		// The certificate, email and address make the profile complete, and the emptied awarded
		// value means neither award has been given yet.
		me.put("awarded", "");
		me.put("certificate", "110101195001010011");
		me.put("email", "zs@example.com");
		me.put("address", "北京市东城区1号");
		ActivityController<SignActivity> c = signScreen();
		SignActivity sign = c.get();

		click(sign, R.id.bt_finishinfo);
		ActivityController<MyInfosActivity> infos = Robolectric.buildActivity(MyInfosActivity.class, Phone.nextStarted());
		away(c, infos);
		// The profile award is 50 (120 to 170) and the record award 10 more (170 to 180); both
		// land after the screen is left, so they are waited for.
		assertTrue(Phone.until(() -> Store.number(me.get("points")) == 170));
		assertEquals("已完成", text(sign, R.id.bt_finishinfo));

		click(sign, R.id.bt_wanshanbingli);
		away(c, Robolectric.buildActivity(SelfCaseActivity.class, Phone.nextStarted()));
		assertTrue(Phone.until(() -> Store.number(me.get("points")) == 180));
		assertEquals("已完成", text(sign, R.id.bt_wanshanbingli));

		// both again: the replacement keeps each award once
		// read under the store's lock: the award seen above has then written its history row too
		int logged;
		synchronized (backend.store) {
			logged = backend.store.table("points_log").size();
		}
		// Both tasks are visited again; with nothing new to wait for, Phone.run gives any late
		// award time to land before the balance and the history size are compared.
		click(sign, R.id.bt_finishinfo);
		away(c, Robolectric.buildActivity(MyInfosActivity.class, Phone.nextStarted()));
		click(sign, R.id.bt_wanshanbingli);
		away(c, Robolectric.buildActivity(SelfCaseActivity.class, Phone.nextStarted()));
		Phone.run(1000);
		assertEquals(180L, Store.number(me.get("points")));
		assertEquals(logged, backend.store.table("points_log").size());
	}

	/** The check-in screen, its numbers loaded by both onCreate and onResume, so no late answer overwrites a later one. */
	private ActivityController<SignActivity> signScreen() {
		// Only create runs at first: its load is awaited on day one's label, the label is emptied,
		// then the rest of the lifecycle runs, so the second wait can end only on the resume load.
		ActivityController<SignActivity> c = Robolectric.buildActivity(SignActivity.class,
				new Intent(Phone.app(), SignActivity.class)).create();
		TextView dayOne = c.get().findViewById(R.id.tv_dayone);
		assertTrue(Phone.until(() -> dayOne.getText().toString().startsWith("+")));
		dayOne.setText("");
		c.start().postCreate(null).resume().visible();
		assertTrue(Phone.until(() -> dayOne.getText().toString().startsWith("+")));
		return c;
	}

	/** The user leaves the check-in screen for another, looks at it until it has loaded, and comes back. */
	private static void away(ActivityController<SignActivity> sign, ActivityController<?> other) {
		// Paused and stopped as when another screen covers it; restart().resume() at the end is
		// what makes it load its numbers again.
		sign.pause().stop();
		other.setup();
		Phone.run(800);
		other.pause().stop().destroy();
		sign.restart().resume();
	}

	/** From the check-in screen to the goods list, and the detail of the goods at that position. */
	private ChangeDetailActivity goods(int position) {
		SignActivity sign = signScreen().get();
		click(sign, R.id.bt_goexchange);
		ExchangeActivity shop = Phone.start(ExchangeActivity.class, Phone.nextStarted());
		assertEquals("累计积分：120", text(shop, R.id.tv_jifen));
		RecyclerView list = shop.findViewById(R.id.rv_list);
		assertTrue(Phone.until(() -> list.getChildCount() == 3));
		list.getChildAt(position).findViewById(R.id.ll_all).performClick();
		ChangeDetailActivity detail = Phone.start(ChangeDetailActivity.class, Phone.nextStarted());
		// The stock field keeps its initial text until the detail has loaded, so its change is the
		// signal to return.
		assertTrue(Phone.until(() -> !"库存数量".equals(text(detail, R.id.tv_kucun_num))));
		return detail;
	}

	/** Fills in the address dialog and sends it; the toast the screen shows. */
	private static String exchange(ChangeDetailActivity detail, String name, String phone, String address) {
		// Cleared so the returned toast belongs to this attempt.
		ShadowToast.reset();
		click(detail, R.id.btn_change);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.ed_getaddressname)).setText(name);
		((TextView) d.findViewById(R.id.ed_getaddressphone)).setText(phone);
		((TextView) d.findViewById(R.id.ed_getaddress)).setText(address);
		d.findViewById(R.id.btn_commit).performClick();
		return toastWhenShown();
	}
}
