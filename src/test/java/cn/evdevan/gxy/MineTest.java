/*
 * Robolectric tests of the Mine tab and the screens it opens: avatar upload, profile editing,
 * orders, wallet payment, password change, FAQ, feedback, contact and about pages. Each test logs
 * in through AppTest, starts a screen and taps views through shared helpers. It then takes the
 * next started Intent from Phone.nextStarted and starts that Intent itself, so navigation is
 * checked one hop at a time. Results are read from the views and from backend.store. The account
 * map that logInDemo returns is the live record the app changes. Later loads are awaited with
 * Phone.until, and frame() is called before a grid's children are read.
 */
package cn.evdevan.gxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import cn.evdevan.gxy.host.Phone;
import cn.evdevan.gxy.main.TabMineActivity;
import cn.evdevan.gxy.util.H5PayDemoActivity;

public class MineTest extends AppTest {
	/**
	 * Serial of the demo account's single unpaid order. The tests below assert that its state in
	 * backend.store is "1" while unpaid, "2" once paid from the wallet and "3" once cancelled.
	 */
	private static final String UNPAID_SN = "201612120001";

	// the points total, and a new avatar picked from an album, cropped and uploaded
	@Test
	public void avatarFromAlbumCroppedAndUploaded() throws Exception {
		Map<String, Object> me = logInDemo();
		TabMineActivity mine = mine();
		// Polled because the points total arrives from the backend after the tab starts. The name
		// is then checked without waiting.
		assertTrue(Phone.until(() -> "累计积分：120分".equals(text(mine, R.id.tv_usersize))));
		assertEquals("昵称：张三", text(mine, R.id.tv_name));

		// The file is created under the camera folder on external storage, so the path handed back
		// as the picker's result points to a real image.
		File photo = png(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "me.png");
		pickAvatar(mine, 0);
		Intent pick = Phone.nextStarted();
		assertEquals(PhotoSelectFragAty.class.getName(), pick.getComponent().getClassName());
		// The avatar picker must be opened for a single photo. The default of true makes a missing
		// extra fail.
		assertEquals(false, pick.getBooleanExtra("isMultiSelect", true));
		// The picker never runs. Its result, a one-element "paths" list, is delivered straight to
		// the Mine tab as if the user had chosen the photo.
		shadowOf(mine).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("paths", new ArrayList<>(Arrays.asList(photo.getPath()))));

		String url = cropAndUpload(mine, photo.getPath());
		assertEquals(url, me.get("img"));
		assertEquals(url, sp("avatar_url"));
		// The stored upload is looked up by the path part of the returned URL. A JPEG file opens
		// with the bytes 0xFF 0xD8, so the kept avatar is JPEG data even though the picked file
		// was me.png.
		byte[] kept = backend.store.file(Uri.parse(url).getPath());
		assertNotNull(kept);
		assertEquals((byte) 0xff, kept[0]);
		assertEquals((byte) 0xd8, kept[1]);
	}

	@Test
	public void avatarFromCamera() throws Exception {
		Map<String, Object> me = logInDemo();
		TabMineActivity mine = mine();
		// Item 1 of the avatar dialog takes the camera path. takePhoto returns the shot whose path
		// the crop screen must then receive.
		pickAvatar(mine, 1);
		File shot = takePhoto(mine);

		String url = cropAndUpload(mine, shot.getPath());
		assertEquals(url, me.get("img"));
	}

	// my info, and changing a field
	@Test
	public void myInfoShowsAndChangesTheName() throws Exception {
		Map<String, Object> me = logInDemo();
		MyInfosActivity info = myInfos();
		assertEquals("13800000000", text(info, R.id.tv_mobile));
		// The budget row joins the stored minimum and maximum with a tilde, here 100 and 300.
		assertEquals("100~300", text(info, R.id.tv_min_pay));
		assertEquals("本科", ((Spinner) info.findViewById(R.id.tv_edu)).getSelectedItem());

		click(info, R.id.ll_name);
		Intent intent = Phone.nextStarted();
		assertEquals("name", intent.getStringExtra("key"));
		ChangeInfosActivity change = (ChangeInfosActivity) Phone.start(intent);
		assertEquals("姓名", text(change, R.id.titleText));
		assertEquals("张三", text(change, R.id.et_value));
		// An empty value must be refused with a toast before the real change is tried on the same
		// screen.
		type(change, R.id.et_value, "");
		click(change, R.id.tv_topright);
		assertEquals("输入内容不能为空", toastWhenShown());

		type(change, R.id.et_value, "张三丰");
		click(change, R.id.tv_topright);
		// Success closes the screen, so isFinishing is polled. The new name must then be in the
		// account record, not only on screen.
		assertTrue(Phone.until(change::isFinishing));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("张三丰", me.get("name"));
	}

	// the job and education spinners save what is picked
	@Test
	public void pickingAJobSavesIt() throws Exception {
		Map<String, Object> me = logInDemo();
		MyInfosActivity info = myInfos();
		Spinner job = info.findViewById(R.id.tv_job);
		assertEquals("其他", job.getSelectedItem());
		// Position 11 of the job spinner is "学生". Changing the selection alone saves it; no submit
		// tap is needed.
		job.setSelection(11);
		assertEquals("提交成功", toastWhenShown());
		assertEquals("学生", me.get("job"));
	}

	// a profile with no job or education on file is shown without changing either
	@Test
	public void openingAProfileWithoutJobChangesNothing() throws Exception {
		// The second account (uid 2) has an empty job and education. Opening the profile sets both
		// spinners to some item, and the run below gives any save this would trigger time to reach
		// the store. The empty values show that none did.
		logIn("13900000000", PASSWORD);
		Map<String, Object> her = backend.store.find("accounts", "uid", "2");
		myInfos();
		Phone.run(500);
		assertEquals("", her.get("job"));
		assertEquals("", her.get("edu"));
	}

	@Test
	public void drugBudgetIsSavedAndARangeTheWrongWayRoundRefused() throws Exception {
		Map<String, Object> me = logInDemo();
		MyInfosActivity info = myInfos();
		click(info, R.id.ll_gouyaofei);
		ChangeGouyaofeiActivity budget = (ChangeGouyaofeiActivity) Phone.start(Phone.nextStarted());
		assertEquals("100", text(budget, R.id.et_minvalue));
		assertEquals("300", text(budget, R.id.et_maxvalue));
		// Three cases run in turn: an empty minimum, a reversed range, then a valid range.
		type(budget, R.id.et_minvalue, "");
		click(budget, R.id.tv_topright);
		assertEquals("输入最小值不能为空", toastWhenShown());

		// Reset so the next check reads the toast raised by this click and not the empty-minimum
		// one.
		ShadowToast.reset();
		// 500 is above the stored maximum of 300, so the range is reversed. It is refused and
		// min_pay keeps its 100.
		type(budget, R.id.et_minvalue, "500");
		click(budget, R.id.tv_topright);
		assertEquals("请填写正确的费用范围", toastWhenShown());
		assertEquals("100", me.get("min_pay"));

		// Both ends change together. The range 150 to 400 is accepted and saved on the account,
		// and sp must then return 150 for input_min.
		type(budget, R.id.et_minvalue, "150");
		type(budget, R.id.et_maxvalue, "400");
		click(budget, R.id.tv_topright);
		assertTrue(Phone.until(budget::isFinishing));
		assertEquals("150", me.get("min_pay"));
		assertEquals("400", me.get("max_pay"));
		assertEquals("150", sp("input_min"));
	}

	// leaving a filled-in profile earns the one-off points when the Mine tab comes back
	@Test
	public void filledInProfileEarnsPoints() throws Exception {
		logIn("13900000000", PASSWORD);
		Map<String, Object> her = backend.store.find("accounts", "uid", "2");
		// Certificate, email and address are written straight into the second account's record, so
		// the profile counts as complete without any editing on screen.
		her.put("certificate", "310101195001011234");
		her.put("email", "li@example.com");
		her.put("address", "上海市黄浦区南京东路1号");
		// Points are parsed as a double and cut to a long, so "120" and "120.0" compare the same.
		// The last check only needs the total to rise above this value.
		long before = (long) Double.parseDouble(str(her.get("points")));
		// Controllers are used instead of Phone.start so the test drives the lifecycle by hand.
		// The Mine tab is paused and stopped while the profile is open, the profile is destroyed,
		// then the tab is restarted and resumed.
		ActivityController<TabMineActivity> mine = Robolectric.buildActivity(TabMineActivity.class, new Intent()).setup();
		click(mine.get(), R.id.ll_myinfos);
		Intent intent = Phone.nextStarted();
		assertEquals("mine", intent.getStringExtra("type"));
		ActivityController<MyInfosActivity> info = Robolectric.buildActivity(MyInfosActivity.class, intent).setup();
		// Waiting for the email on screen ensures the profile has loaded the filled-in record
		// before it is closed.
		assertTrue(Phone.until(() -> "li@example.com".equals(text(info.get(), R.id.tv_email))));
		mine.pause().stop();
		info.pause().stop().destroy();
		mine.restart().start().resume();
		// The award is recorded in the account's awarded text under "information". The points must
		// then exceed the earlier total.
		assertTrue(Phone.until(() -> str(her.get("awarded")).contains("information")));
		assertTrue((long) Double.parseDouble(str(her.get("points"))) > before);
	}

	// the older Mine screen opens the same profile, which can then be left
	@Test
	public void olderMineScreenOpensTheProfile() {
		logInDemo();
		// Tab4Activity is started directly, and its profile row must open the same
		// MyInfosActivity. That screen is built by controller so the test can destroy it at the
		// end.
		Tab4Activity mine = Phone.start(Tab4Activity.class, new Intent());
		click(mine, R.id.ll_myinfos);
		ActivityController<MyInfosActivity> info = Robolectric.buildActivity(MyInfosActivity.class, Phone.nextStarted()).setup();
		assertTrue(Phone.until(() -> PHONE.equals(text(info.get(), R.id.tv_mobile))));
		info.pause().stop().destroy();
	}

	// my orders, one tab a state
	@Test
	public void ordersListedByState() throws Exception {
		logInDemo();
		MyOrderListActivity orders = orders();
		// The unpaid orders sit in the first fragment. Their row shows the 30.00 charge as
		// negative and a visible pay button.
		View unpaid = row(list(orders.fragment1.getView()), 0);
		assertEquals("订单编号：" + UNPAID_SN, text(unpaid, R.id.tv_sn));
		assertEquals("待支付", text(unpaid, R.id.tv_state_or_time));
		assertEquals("签约", text(unpaid, R.id.tv_type_text));
		assertEquals("-¥30.00", text(unpaid, R.id.tv_money));
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.bt_pay).getVisibility());

		// Each tab's fragment, its view and its single row are polled, because the fragment
		// appears only after its radio button is tapped.
		click(orders, R.id.r_yzf);
		assertTrue(Phone.until(() -> orders.fragment2 != null && orders.fragment2.getView() != null && count(list(orders.fragment2.getView())) == 1));
		View paid = row(list(orders.fragment2.getView()), 0);
		assertEquals("订单编号：201612010002", text(paid, R.id.tv_sn));
		assertEquals("交易成功", text(paid, R.id.tv_status));
		assertEquals(View.GONE, paid.findViewById(R.id.bt_pay).getVisibility());

		click(orders, R.id.r_yqx);
		assertTrue(Phone.until(() -> orders.fragment3 != null && orders.fragment3.getView() != null && count(list(orders.fragment3.getView())) == 1));
		assertEquals("已取消", text(row(list(orders.fragment3.getView()), 0), R.id.tv_status));
	}

	// the grid's 已支付 cell opens the paid tab
	@Test
	public void orderGridOpensItsTab() throws Exception {
		logInDemo();
		// Cell 0 opens straight on the paid tab. The unpaid fragment is never created, so
		// fragment1 stays null.
		MyOrderListActivity orders = ordersFromCell(0);
		assertTrue(Phone.until(() -> orders.fragment2 != null && orders.fragment2.getView() != null && count(list(orders.fragment2.getView())) == 1));
		assertNull(orders.fragment1);
	}

	@Test
	public void cancelAnUnpaidOrder() throws Exception {
		logInDemo();
		MyOrderListActivity orders = orders();
		// Cancelling from the row's own button moves the order to state 3. After the list reloads,
		// the unpaid tab is empty.
		row(list(orders.fragment1.getView()), 0).findViewById(R.id.bt_cancel).performClick();
		assertTrue(Phone.until(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("3", order(UNPAID_SN).get("state"));
		assertTrue(Phone.until(() -> count(list(orders.fragment1.getView())) == 0));
	}

	// the list can't be loaded again after a cancel: the cancelled order is not left on it
	@Test
	public void cancelledOrderLeavesTheListThatCannotReload() throws Exception {
		logInDemo();
		MyOrderListActivity orders = orders();
		// Every later call to the order-list endpoint fails, so the reload after the cancel fails
		// too. The adapter count, read directly, must still be 0, so the cancelled row is dropped
		// even without fresh data.
		failing("/online/picon/getMyOrder");
		row(list(orders.fragment1.getView()), 0).findViewById(R.id.bt_cancel).performClick();
		assertTrue(Phone.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取数据失败，请检查网络!")));
		assertEquals(0, list(orders.fragment1.getView()).getCount());
	}

	@Test
	public void payAnOrderFromTheWallet() throws Exception {
		Map<String, Object> me = logInDemo();
		MyOrderListPayDetailActivity pay = payScreen();
		assertEquals("¥30.00", text(pay, R.id.tv_pay_money));
		// Tapping the wallet icon selects wallet payment. 500.00 less the 30.00 order leaves
		// 470.00.
		click(pay, R.id.iv_bag_choose);
		click(pay, R.id.tv_pay);
		assertTrue(Phone.until(pay::isFinishing));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", order(UNPAID_SN).get("state"));
		assertEquals("470.00", me.get("balance"));
	}

	// the wallet pay is refused when the balance doesn't cover the order: by the screen, or by the
	// replacement when the balance dropped after the screen read it; and for an order no longer unpaid
	@Test
	public void walletPayRefusals() throws Exception {
		Map<String, Object> me = logInDemo();
		// A balance of 20.00 is below the 30.00 charge, so the screen refuses on its own.
		me.put("balance", "20.00");
		MyOrderListPayDetailActivity pay = payScreen();
		assertEquals("我的当前余额：20.00元", text(pay, R.id.tv_balance));
		click(pay, R.id.iv_bag_choose);
		click(pay, R.id.tv_pay);
		assertEquals("钱包余额不足，请充值", toastWhenShown());

		// The screen reads 500.00, then the store drops to 10.00 before paying. The screen's own
		// check passes, so the refusal comes from the backend, and both balance and order state
		// stay as they were.
		me.put("balance", "500.00");
		pay = payScreen();
		click(pay, R.id.iv_bag_choose);
		me.put("balance", "10.00");
		ShadowToast.reset();
		click(pay, R.id.tv_pay);
		assertEquals("钱包余额不足，请充值", toastWhenShown());
		assertEquals("10.00", me.get("balance"));
		assertEquals("1", order(UNPAID_SN).get("state"));

		me.put("balance", "500.00");
		pay = payScreen();
		click(pay, R.id.iv_bag_choose);
		// The order is cancelled in the store after the screen opened. The refusal must leave the
		// 500.00 balance untouched.
		order(UNPAID_SN).put("state", "3");
		ShadowToast.reset();
		click(pay, R.id.tv_pay);
		assertEquals("该订单不是待支付状态", toastWhenShown());
		assertEquals("500.00", me.get("balance"));
	}

	// Alipay's web page (the payment can't be made here: the order stays unpaid)
	@Test
	public void payThroughTheAlipayPageLeavesItUnpaid() throws Exception {
		logInDemo();
		MyOrderListPayDetailActivity pay = payScreen();
		// Choosing Alipay closes the pay screen at once and opens a web page for the order's
		// serial. Loading that page changes nothing in the store.
		click(pay, R.id.iv_apily_choose);
		click(pay, R.id.tv_pay);
		assertTrue(pay.isFinishing());
		Intent intent = Phone.nextStarted();
		assertEquals(H5PayDemoActivity.class.getName(), intent.getComponent().getClassName());
		String url = "http://203.0.113.10:8080/online/alipay/toPatientRecharge?sn=" + UNPAID_SN;
		assertEquals(url, intent.getStringExtra("url"));
		Activity page = Phone.start(intent);
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_h5pay)).getLastLoadedUrl());
		assertEquals("1", order(UNPAID_SN).get("state"));
	}

	// the wallet and its transactions
	@Test
	public void walletAndItsDetails() throws Exception {
		logInDemo();
		TabMineActivity mine = mine();
		click(mine, R.id.ll_mywallet);
		MyWalletActivity wallet = (MyWalletActivity) Phone.start(Phone.nextStarted());
		// Polled because the balance is filled in after the wallet screen starts.
		assertTrue(Phone.until(() -> "500.00".equals(text(wallet, R.id.tv_balance))));
		click(wallet, R.id.tv_topright);
		MyWalletDetailsActivity details = (MyWalletDetailsActivity) Phone.start(Phone.nextStarted());
		// The details list is found from the window's decor view. Its single row is the stored
		// transaction.
		assertTrue(Phone.until(() -> count(list(details.getWindow().getDecorView())) == 1));
		View first = row(list(details.getWindow().getDecorView()), 0);
		assertEquals("2026-12-01 09:05:00", text(first, R.id.tv_create_time));
		assertEquals("余额：500.00", text(first, R.id.tv_balance));
		assertEquals("20.00", text(first, R.id.tv_sn_cost));
	}

	// changing the password, then logging in with the new one
	@Test
	public void changePasswordThenLogInWithIt() throws Exception {
		logInDemo();
		TabMineActivity mine = mine();
		click(mine, R.id.ll_changepwd);
		ChangePasswordActivity change = (ChangePasswordActivity) Phone.start(Phone.nextStarted());
		type(change, R.id.et_old_pwd, PASSWORD);
		type(change, R.id.et_new_pwd, "bp2026abc");
		type(change, R.id.et_again_pwd, "bp2026abc");
		click(change, R.id.bt_submit);
		assertTrue(Phone.until(change::isFinishing));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		// logIn answers null here, so the old password is rejected. The new one reaches
		// MainActivity.
		assertEquals(null, logIn(PHONE, PASSWORD));
		Intent next = logIn(PHONE, "bp2026abc");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void passwordChangeRefusals() throws Exception {
		logInDemo();
		ChangePasswordActivity change = Phone.start(ChangePasswordActivity.class, new Intent());
		type(change, R.id.et_old_pwd, PASSWORD);
		// "short" has five characters, fewer than the eight required, so the length check fires.
		type(change, R.id.et_new_pwd, "short");
		type(change, R.id.et_again_pwd, "short");
		click(change, R.id.bt_submit);
		assertEquals("密码不能少于8位！", toastWhenShown());

		// The confirmation is typed before the new password, so the two differ in their last
		// letter.
		type(change, R.id.et_again_pwd, "bp2026abc");
		type(change, R.id.et_new_pwd, "bp2026abd");
		click(change, R.id.bt_submit);
		assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());

		// The new password and its confirmation now match, so only the wrong old password is left
		// to refuse.
		type(change, R.id.et_old_pwd, "654321");
		type(change, R.id.et_new_pwd, "bp2026abc");
		ShadowToast.reset();
		click(change, R.id.bt_submit);
		assertEquals("原密码错误", toastWhenShown());
		// The stored hash must be unchanged after all three refusals.
		assertEquals(str(backend.store.find("accounts", "phone", PHONE).get("pwd_md5")), "e10adc3949ba59abbe56e057f20f883e");
	}

	// the FAQ list and a question's answer
	@Test
	public void faqListAndAnswer() throws Exception {
		logInDemo();
		TabMineActivity mine = mine();
		moreItem(mine, 2);
		HelpActivity help = (HelpActivity) Phone.start(Phone.nextStarted());
		ListView questions = help.findViewById(R.id.lv_main);
		// The FAQ list loads asynchronously and must hold six entries before rows are read.
		assertTrue(Phone.until(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 6));
		frame();
		assertEquals("账号与登录", text(questions.getChildAt(0), R.id.tv_name));
		assertEquals("忘记密码怎么办？", text(questions.getChildAt(1), R.id.tv_name));
		// Clicking the second entry loads its answer into the same screen: the date in tv_adddate
		// and the HTML in the WebView.
		questions.performItemClick(questions.getChildAt(1), 1, 1);
		assertTrue(Phone.until(() -> help.findViewById(R.id.tv_adddate) != null && "2026-11-01".equals(text(help, R.id.tv_adddate))));
		WebView answer = help.findViewById(R.id.wb_content);
		assertTrue(shadowOf(answer).getLastLoadDataWithBaseURL().data.contains("忘记密码"));
	}

	// feedback, its type and text required
	@Test
	public void feedbackIsKept() throws Exception {
		logInDemo();
		TabMineActivity mine = mine();
		moreItem(mine, 3);
		FeedbackActivity feedback = (FeedbackActivity) Phone.start(Phone.nextStarted());
		Spinner types = feedback.findViewById(R.id.sp_feedback_type);
		// The four feedback types load asynchronously. Submitting before one is picked is refused.
		assertTrue(Phone.until(() -> types.getAdapter() != null && types.getAdapter().getCount() == 4));
		click(feedback, R.id.tv_submit);
		assertEquals("请选择反馈类型", toastWhenShown());

		// Position 2 is the choice that ends up stored as type_id "2".
		types.setSelection(2);
		frame();
		click(feedback, R.id.tv_submit);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		type(feedback, R.id.et_feedback_content, "血压曲线希望能按周显示");
		click(feedback, R.id.tv_submit);
		assertTrue(Phone.until(feedback::isFinishing));
		// The first suggestion row is the one just sent, under the demo user's id "1".
		Map<String, Object> kept = backend.store.table("suggestions").get(0);
		assertEquals("2", kept.get("type_id"));
		assertEquals("1", kept.get("user_id"));
		assertEquals("血压曲线希望能按周显示", kept.get("content"));
	}

	// contact us: the calls, the group number, the version check
	@Test
	public void contactUs() throws Exception {
		logInDemo();
		TabMineActivity mine = mine();
		moreItem(mine, 4);
		ContactUsActivity contact = (ContactUsActivity) Phone.start(Phone.nextStarted());
		assertEquals("血压宝  1.0", text(contact, R.id.tv_version_name));
		// Each contact row starts an ACTION_CALL Intent whose tel: data carries its number.
		click(contact, R.id.ll_service01);
		Intent call = Phone.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400 000 0000", call.getData().toString());
		click(contact, R.id.ll_calling);
		assertEquals("tel:010-00000000", Phone.nextStarted().getData().toString());

		// Copying puts the group number on the clipboard and confirms with a toast.
		click(contact, R.id.tv_copy);
		ClipboardManager clip = (ClipboardManager) Phone.app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("100000000", clip.getText().toString());
		assertEquals("群号复制成功", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// While the store's app_version name equals the shown 1.0, the check reports the app as up
		// to date. Raising it to 1.1 must start UpdateAlertActivity.
		click(contact, R.id.ll_versioncode);
		assertEquals("已是最新版本", toastWhenShown());
		backend.store.data.getAsJsonObject("app_version").addProperty("name", "1.1");
		click(contact, R.id.ll_versioncode);
		// Each poll takes the next started Intent, so the wait passes once the update screen's
		// Intent is among them.
		assertTrue(Phone.until(() -> {
			Intent next = Phone.nextStarted();
			return next != null && UpdateAlertActivity.class.getName().equals(next.getComponent().getClassName());
		}));
	}

	// about us (AboutUsActivity type 1)
	@Test
	public void aboutUs() throws Exception {
		logInDemo();
		TabMineActivity mine = mine();
		moreItem(mine, 5);
		Intent intent = Phone.nextStarted();
		// The about page's type travels as the string "1", not as an int.
		assertEquals("1", intent.getStringExtra("type"));
		Activity about = Phone.start(intent);
		assertEquals("关于我们", text(about, R.id.titleText));
		assertEquals("http://203.0.113.10:8080/online/comm/aboutUs",
				shadowOf((WebView) about.findViewById(R.id.web_aboutus)).getLastLoadedUrl());
	}

	// appointments answer "coming soon"
	@Test
	public void appointmentsAreComingSoon() {
		logInDemo();
		TabMineActivity mine = mine();
		// The appointment row answers only with a toast.
		click(mine, R.id.ll_yuyue);
		assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
	}

	private TabMineActivity mine() {
		return Phone.start(TabMineActivity.class, new Intent());
	}

	/**
	 * Opens the profile from a fresh Mine tab. It waits until either the demo account's name or
	 * the second account's name is shown, so both logins can use it.
	 */
	private MyInfosActivity myInfos() throws Exception {
		click(mine(), R.id.ll_myinfos);
		MyInfosActivity info = (MyInfosActivity) Phone.start(Phone.nextStarted());
		assertTrue(Phone.until(() -> "张三".equals(text(info, R.id.tv_name)) || "李阿姨".equals(text(info, R.id.tv_name))));
		return info;
	}

	/** My orders from the Mine tab's order grid (its "pending" cell); the first tab lists the unpaid ones. */
	private MyOrderListActivity orders() throws Exception {
		// Cell 1 leads to the unpaid tab. The helper returns only once the single unpaid order is
		// listed.
		MyOrderListActivity orders = ordersFromCell(1);
		assertTrue(Phone.until(() -> count(list(orders.fragment1.getView())) == 1));
		return orders;
	}

	/** My orders, opened from the given cell of the Mine tab's order grid. */
	private MyOrderListActivity ordersFromCell(int cell) throws Exception {
		// frame() runs before getChildAt because a grid has no child views until it is laid out.
		// The cell index is passed as both position and id.
		GridView grid = mine().findViewById(R.id.gv_order);
		frame();
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		return (MyOrderListActivity) Phone.start(Phone.nextStarted());
	}

	/** The pay screen of the unpaid order, opened from its row, with the balance read. */
	private MyOrderListPayDetailActivity payScreen() throws Exception {
		MyOrderListActivity orders = orders();
		// The row's pay button must pass the amount and serial on. The balance line is awaited
		// because it loads after the pay screen starts.
		row(list(orders.fragment1.getView()), 0).findViewById(R.id.bt_pay).performClick();
		Intent intent = Phone.nextStarted();
		assertEquals("30.00", intent.getStringExtra("money"));
		assertEquals(UNPAID_SN, intent.getStringExtra("sn"));
		MyOrderListPayDetailActivity pay = (MyOrderListPayDetailActivity) Phone.start(intent);
		assertTrue(Phone.until(() -> text(pay, R.id.tv_balance).startsWith("我的当前余额：")));
		return pay;
	}

	/** Taps the avatar and picks the dialog's item (0 album, 1 camera). */
	private static void pickAvatar(TabMineActivity mine, int item) {
		// External storage is reported mounted before the tap, for both the album and the camera
		// path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(mine, R.id.iv_head);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		frame();
	}

	/** Crops the photo the Mine tab hands over and returns the crop; the URL of the uploaded avatar. */
	private String cropAndUpload(TabMineActivity mine, String path) throws Exception {
		// The crop request must name the picked or shot file in its PATH extra.
		Intent crop = Phone.nextStarted();
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(path, crop.getStringExtra("PATH"));
		CropImageActivity cropper = (CropImageActivity) Phone.start(crop);
		click(cropper, R.id.tv_crop_ok);
		assertTrue(cropper.isFinishing());
		// The cropper's own result Intent is handed back to the Mine tab under the crop request.
		// That starts the upload whose success toast is awaited.
		shadowOf(mine).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		assertEquals("上传成功！", toastWhenShown());
		return sp("avatar_url");
	}

	/** Taps the cell of the Mine tab's "more" grid. */
	private static void moreItem(TabMineActivity mine, int position) {
		GridView more = mine.findViewById(R.id.gv_other);
		frame();
		more.performItemClick(more.getChildAt(position), position, position);
	}

	private Map<String, Object> order(String sn) {
		return backend.store.find("orders", "sn", sn);
	}

	private static String str(Object o) {
		// Stored values are turned into text through Store.text before they are compared or
		// parsed.
		return cn.evdevan.gxy.backend.Store.text(o);
	}

	private static GridView list(View root) {
		// The pull-to-refresh wrapper holds the real GridView, whose rows the tests read.
		return ((PullToRefreshGridView) root.findViewById(R.id.gv_list)).getRefreshableView();
	}

	private static View row(GridView g, int position) {
		frame();
		// getChildAt counts only visible children, so the adapter position is offset by the first
		// visible one. For example, position 0 with nothing scrolled is child 0.
		return g.getChildAt(position - g.getFirstVisiblePosition());
	}
}
