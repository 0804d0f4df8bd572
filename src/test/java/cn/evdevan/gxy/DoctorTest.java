/*
 * Exercises the doctor features against an in-memory backend store. It covers the list of signed
 * doctors with payment, renewal, pinning and cancelling, signing a new doctor, finding doctors by
 * department or hospital, booking a visit, and a paid phone consultation. Tests sign in the demo
 * account, start each screen with Phone.start from the intent the previous screen launched, and
 * check both on-screen text and rows in tables such as contracts, orders, registrations and
 * consults. The helpers at the bottom seed store rows, mark orders paid relative to today, and
 * read list rows only after the main looper has laid them out. Tests change account and order rows
 * in place and expect the screens to show those changes.
 */
package cn.evdevan.gxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.evdevan.gxy.host.Phone;
import cn.evdevan.gxy.main.home.docSign.MyDoctorActivity;
import cn.evdevan.gxy.main.home.docSign.MyDoctorListActivity;
import cn.evdevan.gxy.main.home.docXun.GradeListActivity;
import cn.evdevan.gxy.main.home.docXun.SousuoActivity;
import io.rong.imkit.ConversationActivity;

/**
 * Every test begins with signIn, so the started-activity queue is empty when its own clicks are
 * checked.
 */
public class DoctorTest extends AppTest {
	/** The demo account's contract with doctor 1 in the data file, its sign-up order still unpaid. */
	private static final String SIGN_SN = "201612120001";

	// ---- my signed doctors

	@Test
	public void payPendingContractWithWallet() {
		// The unpaid order costs 30.00 against a wallet of 500.00, so paying leaves 470.00 and
		// moves the order from state "1" to "2". It also starts the 30-day term counted from the
		// payment, after which the unpaid label is gone.
		Map<String, Object> me = signIn();
		MyDoctorActivity mine = myDoctors();
		View row = row(grid(mine), 0);
		assertEquals("王建国", text(row, R.id.tv_air_doctor_name));
		assertEquals("未支付", text(row, R.id.tv_air_office_name));
		assertEquals("", text(row, R.id.tv_service));

		row.findViewById(R.id.tv_air_office_name).performClick();
		Intent payIntent = started(MyOrderListPayDetailActivity.class);
		assertEquals("30.00", payIntent.getStringExtra("money"));
		assertEquals(SIGN_SN, payIntent.getStringExtra("sn"));
		MyOrderListPayDetailActivity pay = Phone.start(MyOrderListPayDetailActivity.class, payIntent);
		assertTrue(Phone.until(() -> text(pay, R.id.tv_balance).equals("我的当前余额：500.00元")));
		assertEquals("¥30.00", text(pay, R.id.tv_pay_money));
		// The wallet must be chosen as the payment method before paying; the toast is read only
		// after the backend answer has come back.
		click(pay, R.id.iv_bag_choose);
		assertEquals("支付成功", toastAfter(() -> click(pay, R.id.tv_pay)));
		assertTrue(pay.isFinishing());
		assertEquals("2", backend.store.find("orders", "sn", SIGN_SN).get("state"));
		assertEquals("470.00", me.get("balance"));

		// the contract now runs for its 30 days from the payment
		row = row(grid(myDoctors()), 0);
		assertEquals("服务期限：" + day(30), text(row, R.id.tv_service));
		assertEquals(View.GONE, row.findViewById(R.id.tv_air_office_name).getVisibility());
	}

	@Test
	public void walletPaymentRefusedWhenBalanceIsShort() {
		// A balance of 10.00 cannot cover 30.00, so the toast refuses, the screen stays open, and
		// neither the order state nor the balance changes.
		Map<String, Object> me = signIn();
		me.put("balance", "10.00");
		MyOrderListPayDetailActivity pay = Phone.start(MyOrderListPayDetailActivity.class,
				new Intent().putExtra("money", "30.00").putExtra("sn", SIGN_SN));
		assertTrue(Phone.until(() -> text(pay, R.id.tv_balance).equals("我的当前余额：10.00元")));
		click(pay, R.id.iv_bag_choose);
		assertEquals("钱包余额不足，请充值", toastAfter(() -> click(pay, R.id.tv_pay)));
		assertFalse(pay.isFinishing());
		assertEquals("1", backend.store.find("orders", "sn", SIGN_SN).get("state"));
		assertEquals("10.00", me.get("balance"));
	}

	@Test
	public void signedDoctorShowsDaysLeftAndRenews() {
		// Paid 10 days ago, the 30-day contract has 30 − 10 = 20 days left and ends on day(20).
		// The renewal screen opens at 30.00, and the third option costs 150.00 for 180 days.
		// Choosing it creates an unpaid order of 150.00 and a renewal entry on the contract. Once
		// that order is paid, the remaining days become 20 + 180 = 200.
		signIn();
		paid(SIGN_SN, -10);
		MyDoctorActivity mine = myDoctors();
		row(grid(mine), 0).findViewById(R.id.iv_img).performClick();
		Intent detailsIntent = started(MySignDoctorDetailsActivity.class);
		assertEquals("1", detailsIntent.getStringExtra("id"));
		MySignDoctorDetailsActivity details = Phone.start(MySignDoctorDetailsActivity.class, detailsIntent);
		assertTrue(Phone.until(() -> text(details, R.id.tv_air_doctor_name).equals("王建国")));
		assertEquals("签约剩余天数20天", text(details, R.id.tv_surplus_day));
		assertEquals("签约到期时间：" + day(20), text(details, R.id.tv_termtime));
		assertEquals("市第一人民医院", text(details, R.id.tv_air_hospital_name));

		click(details, R.id.tv_xufei);
		XufeiActivity renew = Phone.start(XufeiActivity.class, started(XufeiActivity.class));
		assertTrue(Phone.until(() -> text(renew, R.id.tv_costMoney).equals("金额：30.00元")));
		assertEquals("365天", text(renew, R.id.tv_cost4));
		click(renew, R.id.tv_cost3);
		assertEquals("金额：150.00元", text(renew, R.id.tv_costMoney));
		click(renew, R.id.sign_button);
		Intent payIntent = started(MyOrderListPayDetailActivity.class);
		assertEquals("150.00", payIntent.getStringExtra("money"));
		Map<String, Object> order = backend.store.find("orders", "sn", payIntent.getStringExtra("sn"));
		assertEquals("1", order.get("state"));
		assertEquals("150.00", order.get("cost"));
		List<?> renewals = (List<?>) backend.store.find("contracts", "docid", "1").get("renewals");
		assertEquals("180", ((Map<?, ?>) renewals.get(0)).get("cost_day"));

		// once paid, the renewal's days are added to the term
		paid(payIntent.getStringExtra("sn"), 0);
		MySignDoctorDetailsActivity again = Phone.start(MySignDoctorDetailsActivity.class, detailsIntent);
		assertTrue(Phone.until(() -> text(again, R.id.tv_surplus_day).equals("签约剩余天数200天")));
	}

	@Test
	public void pinChatAndCancelContracts() {
		// The contract with doctor 4 costs nothing and lists second at first, until button1 on its
		// row moves it to the top. Tapping a row opens the chat keyed by the doctor id, with the
		// doctor's name as title. Button2 asks for confirmation before deleting the contract.
		signIn();
		paid(SIGN_SN, 0);
		contract("4", "2026-12-01 09:00:00");
		MyDoctorActivity mine = myDoctors();
		GridView grid = grid(mine);
		assertEquals("王建国", text(row(grid, 0), R.id.tv_air_doctor_name));
		assertEquals("赵明", text(row(grid, 1), R.id.tv_air_doctor_name));

		row(grid, 1).findViewById(R.id.button1).performClick();
		assertTrue(Phone.until(() -> grid.getAdapter().getCount() == 2 && text(row(grid, 0), R.id.tv_air_doctor_name).equals("赵明")));

		View first = row(grid, 0);
		grid.performItemClick(first, 0, 0);
		Intent chat = started(ConversationActivity.class);
		assertEquals("4", chat.getStringExtra(ConversationActivity.EXTRA_TARGET_ID));
		assertEquals("赵明", chat.getStringExtra(ConversationActivity.EXTRA_TITLE));

		first.findViewById(R.id.button2).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("你确定要取消签约吗？", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.until(() -> grid.getAdapter().getCount() == 1));
		assertEquals("王建国", text(row(grid, 0), R.id.tv_air_doctor_name));
		assertNull(backend.store.find("contracts", "docid", "4"));

		// the details screen cancels too
		MySignDoctorDetailsActivity details = Phone.start(MySignDoctorDetailsActivity.class, new Intent().putExtra("id", "1"));
		// On the details screen, one click on the unsign button deletes the contract and finishes
		// the screen.
		assertTrue(Phone.until(() -> text(details, R.id.tv_air_doctor_name).equals("王建国")));
		click(details, R.id.unsignButton);
		assertTrue(Phone.until(details::isFinishing));
		assertNull(backend.store.find("contracts", "docid", "1"));
	}

	// back on the screen (from a chat, say), the list is loaded again and lets go of the old rows at once
	@Test
	public void myDoctorsReloadOnReturn() {
		signIn();
		// Built with an ActivityController rather than Phone.start, so the test can drive pause
		// and resume itself.
		ActivityController<MyDoctorActivity> screen = Robolectric.buildActivity(MyDoctorActivity.class, new Intent()).setup();
		GridView grid = grid(screen.get());
		assertTrue(Phone.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
		screen.pause().resume();
		// The grid is empty right after resume, before the reload answers, and then shows its one
		// doctor again.
		assertEquals(0, grid.getCount());
		assertTrue(Phone.until(() -> grid.getCount() == 1));
	}

	@Test
	public void pendingContractCanBeNeitherCancelledNorOpened() {
		signIn();
		MyDoctorActivity mine = myDoctors();
		View row = row(grid(mine), 0);
		// Resetting the dialog record first means any dialog found afterwards could only come from
		// these two clicks.
		ShadowDialog.reset();
		row.findViewById(R.id.button2).performClick();
		row.findViewById(R.id.iv_img).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(Phone.nextStarted());
		assertNotNull(backend.store.find("contracts", "docid", "1"));
	}

	// ---- signing a new doctor

	@Test
	public void signNewDoctorFromSearchedList() {
		// Six doctors list at first, and the keyword narrows them to one. Choosing the second cost
		// option and signing sends the application and finishes the screen. It also creates a
		// contract and an unpaid order of the same cost, and My doctors then lists two contracts.
		signIn();
		MyDoctorActivity mine = myDoctors();
		click(mine, R.id.tv_topright);
		MyDoctorListActivity list = Phone.start(MyDoctorListActivity.class, started(MyDoctorListActivity.class));
		GridView grid = grid(list);
		assertTrue(Phone.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6));
		type(list, R.id.et_msg, "中西医");
		click(list, R.id.tv_search);
		assertTrue(Phone.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
		View row = row(grid, 0);
		assertEquals("赵明", text(row, R.id.doctor_name));
		assertEquals("主任医师[210]", text(row, R.id.dep_title));

		grid.performItemClick(row, 0, 0);
		Intent detailsIntent = started(MyDoctorDetailsActivity.class);
		assertEquals("4", detailsIntent.getStringExtra("id"));
		MyDoctorDetailsActivity details = Phone.start(MyDoctorDetailsActivity.class, detailsIntent);
		assertTrue(Phone.until(() -> text(details, R.id.tv_costMoney).startsWith("金额：")));
		assertEquals("赵明", text(details, R.id.tv_air_doctor_name));
		click(details, R.id.tv_cost2);
		assertEquals("申请成功,等待医生同意", toastAfter(() -> click(details, R.id.signButton)));
		assertTrue(details.isFinishing());

		Map<String, Object> contract = backend.store.find("contracts", "docid", "4");
		Map<String, Object> order = backend.store.find("orders", "sn", contract.get("sn"));
		assertEquals("1", order.get("state"));
		assertEquals(contract.get("cost"), order.get("cost"));
		GridView mineGrid = grid(myDoctors());
		assertEquals(2, mineGrid.getAdapter().getCount());
		assertEquals("未支付", text(row(mineGrid, 0), R.id.tv_air_office_name));
	}

	@Test
	public void doctorListRefusesEmptySearchAndPages() {
		// Nine copies of doctor 6, with ids 100 to 108, bring the list to 6 + 9 = 15 doctors.
		// These show as a first page of 10, then 5 more after the pull-up.
		signIn();
		for (int i = 0; i < 9; i++) {
			Map<String, Object> d = new LinkedHashMap<>(backend.store.find("doctors", "id", "6"));
			d.put("id", String.valueOf(100 + i));
			backend.store.table("doctors").add(d);
		}
		MyDoctorListActivity list = Phone.start(MyDoctorListActivity.class, new Intent());
		GridView grid = grid(list);
		assertTrue(Phone.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10));
		pullUp(list);
		assertTrue(Phone.until(() -> grid.getAdapter().getCount() == 15));

		// An empty keyword is refused with a toast and leaves all 15 rows in place.
		assertEquals("查询关键字不能为空！", toastAfter(() -> click(list, R.id.tv_search)));
		assertEquals(15, grid.getAdapter().getCount());

		// a keyword typed and erased reloads the first page; the grid lets go of the old rows at once
		type(list, R.id.et_msg, "中西医");
		type(list, R.id.et_msg, "");
		assertEquals(0, grid.getCount());
		assertTrue(Phone.until(() -> grid.getCount() == 10));
	}

	@Test
	public void signingAgainIsRefused() {
		// The demo account already has a contract with doctor 1, so signing again is refused with
		// an error toast. The screen stays open and the contract count is unchanged.
		signIn();
		int contracts = backend.store.table("contracts").size();
		MyDoctorDetailsActivity details = Phone.start(MyDoctorDetailsActivity.class, new Intent().putExtra("id", "1"));
		assertTrue(Phone.until(() -> text(details, R.id.tv_costMoney).equals("金额：30.00元")));
		assertEquals("获取数据失败", toastAfter(() -> click(details, R.id.signButton)));
		assertFalse(details.isFinishing());
		assertEquals(contracts, backend.store.table("contracts").size());
	}

	// ---- finding a doctor or a hospital

	@Test
	public void findDoctorByDepartment() {
		// An empty key lists all 6 doctors from 3 hospitals. The department tree has 3 groups, and
		// once group 0 is expanded, flat position 0 is its header and position 1 its first child.
		// The list screen opened later stays alive behind the details screen, which lets the end
		// of the test type into it again.
		signIn();
		SousuoActivity find = Phone.start(SousuoActivity.class, new Intent().putExtra("key", ""));
		ListView doctors = find.findViewById(R.id.listview);
		assertTrue(Phone.until(() -> text(find, R.id.tv_doctornum).equals("6个医生") && doctors.getAdapter() != null));
		assertEquals("3个医院", text(find, R.id.tv_hospitalnum));
		assertEquals(6, doctors.getAdapter().getCount());

		click(find, R.id.ll_grade);
		GradeListActivity grades = Phone.start(GradeListActivity.class, started(GradeListActivity.class));
		ExpandableListView tree = grades.findViewById(R.id.expandablelist);
		assertTrue(Phone.until(() -> tree.getExpandableListAdapter() != null));
		assertEquals(3, tree.getExpandableListAdapter().getGroupCount());
		assertEquals("内科", tree.getExpandableListAdapter().getGroup(0));
		tree.expandGroup(0);
		View child = row(tree, 1);
		assertEquals("心血管内科", text(child, R.id.tv_sicknessname));
		tree.performItemClick(child, 1, 0);
		// The chosen department name travels as the key extra, and the doctor list filtered by it
		// holds one doctor.
		Intent listIntent = started(DoctorListActivity.class);
		assertEquals("心血管内科", listIntent.getStringExtra("key"));

		DoctorListActivity list = Phone.start(DoctorListActivity.class, listIntent);
		GridView grid = grid(list);
		assertTrue(Phone.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
		View row = row(grid, 0);
		assertEquals("王建国", text(row, R.id.tv_air_doctor_name));
		assertEquals("心血管内科 主任医师", text(row, R.id.tv_air_office_name));
		grid.performItemClick(row, 0, 0);
		DoctorDetailsActivity details = Phone.start(DoctorDetailsActivity.class, started(DoctorDetailsActivity.class));
		assertTrue(Phone.until(() -> text(details, R.id.tv_air_doctor_name).equals("王建国")));
		assertEquals("20.00元", text(details, R.id.tv_cost));
		assertEquals("50.00元/15分钟", text(details, R.id.tv_phone_cost));
		ListView week = details.findViewById(R.id.lv_2);
		// The schedule is read for next week, which has 3 slots, the first a Monday morning;
		// tv_submit1 opens a chat with doctor 1.
		click(details, R.id.tv_nextweek);
		assertEquals(3, week.getAdapter().getCount());
		assertEquals("上午", text(row(week, 0), R.id.tv_time));
		assertTrue(text(row(week, 0), R.id.tv_date).endsWith(" 周一"));
		click(details, R.id.tv_submit1);
		assertEquals("1", started(ConversationActivity.class).getStringExtra(ConversationActivity.EXTRA_TARGET_ID));

		// the keyword erased reloads every doctor; the grid lets go of the old row at once
		type(list, R.id.et_msg, "");
		assertEquals(0, grid.getCount());
		assertTrue(Phone.until(() -> grid.getAdapter().getCount() == 6));
	}

	@Test
	public void findHospitalAndItsDoctors() {
		// Three hospitals are listed. The details link opens the hospital's own screen, while
		// tapping the row opens a doctor list scoped by hospitalid, where the search bar is
		// hidden.
		signIn();
		SousuoActivity find = Phone.start(SousuoActivity.class, new Intent().putExtra("key", ""));
		click(find, R.id.ll_hospital);
		HospitalListActivity hospitals = Phone.start(HospitalListActivity.class, started(HospitalListActivity.class));
		ListView list = hospitals.findViewById(R.id.lv_2);
		assertTrue(Phone.until(() -> list.getAdapter() != null));
		assertEquals(3, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("市第一人民医院", text(first, R.id.tv_name));

		first.findViewById(R.id.tv_details).performClick();
		HospitalDetailsActivity info = Phone.start(HospitalDetailsActivity.class, started(HospitalDetailsActivity.class));
		assertTrue(Phone.until(() -> text(info, R.id.tv_air_hospital_name).equals("市第一人民医院")));
		assertEquals("三级甲等", text(info, R.id.tv_air_hospital_grade));
		assertTrue(text(info, R.id.tv_air_hospital_address).startsWith("医院地址：东城区健康路1号"));

		list.performItemClick(first, 0, 0);
		Intent doctorsIntent = started(DoctorListActivity.class);
		assertEquals("1", doctorsIntent.getStringExtra("hospitalid"));
		ActivityController<DoctorListActivity> screen = Robolectric.buildActivity(DoctorListActivity.class, doctorsIntent).setup();
		DoctorListActivity doctors = screen.get();
		GridView grid = grid(doctors);
		assertTrue(Phone.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3));
		assertEquals(View.GONE, doctors.findViewById(R.id.ll_searchbar).getVisibility());

		// the phone turned: the screen is made again and lists each doctor once
		GridView turned = grid(screen.recreate().get());
		// A second of looper time lets any repeated load land before the count is checked, so a
		// doubled list would show 6.
		Phone.run(1000);
		assertEquals(3, turned.getAdapter().getCount());
	}

	// ---- booking

	@Test
	public void bookAppointmentAndSeeRecords() {
		// The first slot of next week is booked. Its content ends with Monday and morning, the
		// phone field starts with the account's number, and the fee is 20.00. Submitting stores
		// the registration and an unpaid order with the same sn, then opens the payment page with
		// type "6".
		signIn();
		DoctorDetailsActivity details = doctorDetails("1");
		ListView week = details.findViewById(R.id.lv_2);
		click(details, R.id.tv_nextweek);
		View slot = row(week, 0);
		week.performItemClick(slot, 0, 0);
		Intent bookIntent = started(GuahaoActivity.class);
		String content = bookIntent.getStringExtra("content");
		assertTrue(content.endsWith(",周一,上午"));
		GuahaoActivity book = Phone.start(GuahaoActivity.class, bookIntent);
		assertEquals("13800000000", text(book, R.id.et_tel));
		assertEquals("20.00元", text(book, R.id.tv_cost));
		type(book, R.id.et_name, "张三");
		type(book, R.id.et_bz, "头晕");
		click(book, R.id.tv_submit);
		Intent result = started(AboutUsActivity.class);
		assertEquals("6", result.getStringExtra("type"));
		Map<String, Object> reg = backend.store.find("registrations", "content", content);
		assertEquals("头晕", reg.get("bz"));
		assertEquals(result.getStringExtra("sn"), reg.get("sn"));
		assertEquals("1", backend.store.find("orders", "sn", reg.get("sn")).get("state"));
		assertEquals("挂号支付", text(Phone.start(AboutUsActivity.class, result), R.id.titleText));

		// The record list is reached through the top-right button of a doctor list started with
		// empty hospital and key extras.
		DoctorListActivity doctors = Phone.start(DoctorListActivity.class, new Intent().putExtra("hospitalid", "").putExtra("key", ""));
		click(doctors, R.id.tv_topright);
		GuahaoRecordActivity records = Phone.start(GuahaoRecordActivity.class, started(GuahaoRecordActivity.class));
		GridView grid = grid(records);
		assertTrue(Phone.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
		assertEquals("验证码：" + reg.get("reg_num"), text(row(grid, 0), R.id.tv_reg_num));
		// Switching to finished records empties the grid at once, then shows a single other record
		// with its own code.
		click(records, R.id.tv_finish_yes);
		assertEquals(0, grid.getCount());
		assertTrue(Phone.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1
				&& text(row(grid, 0), R.id.tv_reg_num).equals("验证码：385216")));
	}

	@Test
	public void bookingNeedsDescriptionAndAFreeSlot() {
		// The store already holds one registration, so the count stays 1 after the refusal and
		// becomes 2 after a booking. Booking the same slot a second time is refused and adds
		// nothing.
		signIn();
		DoctorDetailsActivity details = doctorDetails("1");
		ListView week = details.findViewById(R.id.lv_2);
		click(details, R.id.tv_nextweek);
		week.performItemClick(row(week, 0), 0, 0);
		Intent bookIntent = started(GuahaoActivity.class);
		GuahaoActivity book = Phone.start(GuahaoActivity.class, bookIntent);
		type(book, R.id.et_name, "张三");
		assertEquals("请输入病情描述", toastAfter(() -> click(book, R.id.tv_submit)));
		assertEquals(1, backend.store.table("registrations").size());

		type(book, R.id.et_bz, "头晕");
		click(book, R.id.tv_submit);
		started(AboutUsActivity.class);
		GuahaoActivity again = Phone.start(GuahaoActivity.class, bookIntent);
		type(again, R.id.et_name, "张三");
		type(again, R.id.et_bz, "头晕");
		assertEquals("挂号失败", toastAfter(() -> click(again, R.id.tv_submit)));
		assertEquals(2, backend.store.table("registrations").size());
	}

	// ---- phone consultation

	@Test
	public void phoneConsultationGoesToWeChatPay() {
		// Doctor 2's consultation costs 40.00. Submitting the form stores the consult with the
		// account's phone and an order of the same cost, finishes the form, and opens the WeChat
		// pay screen. The url extra of that screen carries the order's prepayid. Without WeChat
		// installed the screen says so, and the order stays in state "1".
		signIn();
		DoctorDetailsActivity details = doctorDetails("2");
		click(details, R.id.tv_submit);
		Intent formIntent = started(PhoneZixunActivity.class);
		assertEquals("40.00", formIntent.getStringExtra("cost"));
		PhoneZixunActivity form = Phone.start(PhoneZixunActivity.class, formIntent);
		type(form, R.id.et_name, "张三");
		type(form, R.id.et_bz, "血压忽高忽低");
		click(form, R.id.tv_submit);
		Intent payIntent = started(WeixinPayActivity.class);
		assertTrue(form.isFinishing());

		Map<String, Object> consult = backend.store.find("consults", "doctorid", "2");
		assertEquals("13800000000", consult.get("userphone"));
		Map<String, Object> order = backend.store.find("orders", "sn", consult.get("sn"));
		assertEquals("40.00", order.get("cost"));
		assertTrue(payIntent.getStringExtra("url").contains("\"prepayid\":\"" + order.get("prepayid") + "\""));

		WeixinPayActivity pay = Phone.start(WeixinPayActivity.class, payIntent);
		assertEquals("未安装微信，订单未支付", text(pay, R.id.tv_pay_state));
		assertEquals("1", order.get("state"));
	}

	@Test
	public void phoneConsultationNeedsName() {
		// An empty name is refused with a toast, and no consult row exists for doctor 2.
		signIn();
		PhoneZixunActivity form = Phone.start(PhoneZixunActivity.class, new Intent().putExtra("air_doctor_id", "2").putExtra("cost", "40.00"));
		type(form, R.id.et_name, "");
		type(form, R.id.et_bz, "血压忽高忽低");
		assertEquals("请输入姓名", toastAfter(() -> click(form, R.id.tv_submit)));
		assertNull(backend.store.find("consults", "doctorid", "2"));
	}

	// ---- helpers

	private Map<String, Object> signIn() {
		Map<String, Object> me = logInDemo();
		// Each nextStarted call takes one queued start, so the loop ends when none remains and
		// later started and nextStarted calls see only what the test's own clicks open.
		while (Phone.nextStarted() != null) {
		}
		return me;
	}

	private static MyDoctorActivity myDoctors() {
		MyDoctorActivity mine = Phone.start(MyDoctorActivity.class, new Intent());
		GridView grid = grid(mine);
		// At least one row must load, so callers may read row 0 at once; for an account with no
		// contracts the assertion fails.
		assertTrue(Phone.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
		return mine;
	}

	private static DoctorDetailsActivity doctorDetails(String id) {
		DoctorDetailsActivity details = Phone.start(DoctorDetailsActivity.class, new Intent().putExtra("id", id));
		// The schedule list getting an adapter is taken as the sign that the details have loaded.
		assertTrue(Phone.until(() -> ((ListView) details.findViewById(R.id.lv_2)).getAdapter() != null));
		return details;
	}

	/** Marks the order paid, the given number of days from today. */
	private void paid(String sn, int days) {
		// finish_time is set to 09:00 on the day that many days from today, so -10 means ten days
		// ago; state "2" marks the order paid.
		Map<String, Object> order = backend.store.find("orders", "sn", sn);
		order.put("state", "2");
		order.put("finish_time", day(days) + " 09:00:00");
	}

	/** A contract of the demo account with the doctor that cost nothing, made at the time. */
	private void contract(String docid, String time) {
		// The id comes from the store's nextId. A cost of 0.00, an empty sn and an empty top leave
		// the contract free, tied to no order and unpinned.
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("id", backend.store.nextId());
		c.put("uid", "1");
		c.put("docid", docid);
		c.put("cost_day", "30");
		c.put("cost", "0.00");
		c.put("sn", "");
		c.put("top", "");
		c.put("add_time", time);
		backend.store.table("contracts").add(c);
	}

	/** The row the list shows at the position (scrolled to and laid out by the main looper). */
	private static View row(AbsListView list, int position) {
		// Running the looper first lets a pending adapter change lay out, and a position outside
		// the visible range is selected and laid out again. The child index is relative to the
		// first visible position, and getChildAt gives null if that row is still not laid out.
		Phone.run(50);
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			Phone.run(50);
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The toast the action brings up, once the answer it waits for has landed. */
	private static String toastAfter(Runnable action) {
		// Resetting first keeps a toast from an earlier action from being returned.
		ShadowToast.reset();
		action.run();
		return toastWhenShown();
	}

	/** Drags the list up from its bottom, as a finger does to load the next page. */
	private static void pullUp(Activity a) {
		PullToRefreshGridView ptr = a.findViewById(R.id.gv_list);
		GridView grid = ptr.getRefreshableView();
		// Selecting the last item scrolls the grid to its end, so the drag starts where the next
		// page is loaded.
		grid.setSelection(grid.getAdapter().getCount() - 1);
		Phone.run(50);
		long t = SystemClock.uptimeMillis();
		// The gesture starts 10 px above the bottom edge, halfway across. It moves up 40 px every
		// 10 ms for ten steps and lifts 400 px higher at 200 ms.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 400, 0));
	}
}
