/*
 * Covers the health report, ordering the drugs it recommends, and the address book behind that
 * order. Helpers seed backend.store first (a diagnosis progress row, a complete record, a course
 * of drugs in use, readings), then the report is opened and awaited until its last section shows
 * before its shop button is used. Payments go no further than the pay SDK's answer: a failed one
 * keeps the cart open, and a paid one, handed in through the screen's handler, opens the result
 * screen. Address screens report back with activity results, which the tests pass on by hand.
 */
package cn.evdevan.gxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.evdevan.gxy.backend.Store;
import cn.evdevan.gxy.host.Phone;
import cn.evdevan.gxy.main.TabHomeActivity;

/** The health report and buying its drugs; the address book. */
public class ReportTest extends AppTest {

	@Test
	public void reportThenOrderLeftUnpaidBySdk() throws Exception {
		ready();
		TabHomeActivity home = home();
		GridView grid = home.findViewById(R.id.gv_home_first);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity report = next(JianKangBaogaoActivity.class);
		// tv_6 holds the recommended prescription, the last section filled in, so its appearance
		// means the whole report has loaded.
		assertTrue(Phone.until(() -> shown(report, R.id.tv_6)));
		assertEquals("血压概况", text(report, R.id.tv_1));
		// The readings 140, 150 and 160 average (140 + 150 + 160) / 3 = 150 for the upper value.
		assertTrue(text(report, R.id.tv_1_content).contains("平均血压150/95mmHg"));
		assertEquals("当前用药", text(report, R.id.tv_2));
		assertTrue(text(report, R.id.tv_2_content).contains("卡托普利片"));
		assertEquals("推荐处方", text(report, R.id.tv_6));
		assertTrue(text(report, R.id.tv_6_content).contains("苯磺酸氨氯地平片"));
		click(report, R.id.bt_goshop);
		Activity cart = next(RecipeCartActivity.class);
		assertTrue(Phone.until(() -> text(cart, R.id.tv_address).equals("收货地址：北京市北京市东城区东华门大街1号")));
		assertEquals("收货人：张三", text(cart, R.id.tv_man));
		// Delivery to the default address costs 10.00; one unit at 18.50 gives 18.50 + 10.00 =
		// 28.50, and the added unit makes 2 × 18.50 + 10.00 = 47.00.
		assertEquals("￥10.00元", text(cart, R.id.tv_kdf));
		assertEquals("￥28.50元", text(cart, R.id.tv_sumprice));
		ListView drugs = cart.findViewById(R.id.lv_cart);
		assertEquals(1, drugs.getCount());
		row(drugs, 0).findViewById(R.id.tv_add).performClick();
		assertEquals("￥47.00元", text(cart, R.id.tv_sumprice));
		click(cart, R.id.bt_tijiaodingdan);
		// the order is placed and handed to the Alipay SDK, which (no wallet here) answers that it isn't paid
		assertEquals("支付失败，请重新支付", toastWhenShown());
		// The order is stored before payment, with the total shown, state "1", the chosen address
		// and the quantity 2.
		Map<String, Object> order = drugOrder();
		assertEquals("47.00", order.get("cost"));
		assertEquals("1", order.get("state"));
		assertEquals("北京市北京市东城区东华门大街1号", order.get("address"));
		assertEquals("2", Store.text(((Map<?, ?>) ((List<?>) order.get("items")).get(0)).get("quantity")));
		// After a failed payment the cart stays open and starts nothing.
		assertFalse(cart.isFinishing());
		assertNull(Phone.nextStarted());
	}

	@Test
	public void paidAnswerOpensPaySuccess() throws Exception {
		ready();
		logInDemo();
		Activity cart = cart();
		assertTrue(Phone.until(() -> text(cart, R.id.tv_man).equals("收货人：张三")));
		// test-only: the answer the Alipay SDK's pay thread hands the screen for a paid order (no wallet can pay here)
		Map<String, String> paid = new HashMap<>();
		paid.put("resultStatus", "9000");
		paid.put("result", "");
		// The handler sits in a private field, so reflection is needed; the answer goes in as a
		// message with what = 1 and the map as its object.
		Field f = RecipeCartActivity.class.getDeclaredField("mHandler");
		f.setAccessible(true);
		Handler handler = (Handler) f.get(cart);
		handler.sendMessage(handler.obtainMessage(1, paid));
		assertEquals("支付成功", toastWhenShown());
		Activity done = next(PaySuccessActivity.class);
		assertEquals("支付结果", text(done, R.id.titleText));
		assertTrue(cart.isFinishing());
	}

	@Test
	public void purchaseRefusals() throws Exception {
		// no drug to prescribe: a normal pressure
		progress();
		// Readings of 120, 118 and 121 leave the report with no drug to recommend, so the shop
		// button refuses and starts nothing.
		readings(120, 118, 121);
		logInDemo();
		Activity report = Phone.start(JianKangBaogaoActivity.class, new Intent());
		assertTrue(Phone.until(() -> shown(report, R.id.tv_6)));
		assertTrue(text(report, R.id.tv_6_content).contains("暂不需要药物治疗"));
		click(report, R.id.bt_goshop);
		// Read at once rather than waited for: the refusal comes from the click itself.
		assertEquals("暂无推荐处方", ShadowToast.getTextOfLatestToast());
		assertNull(Phone.nextStarted());
		// no address yet
		readings(160, 165, 170);
		// With no address stored, the cart shows its select-address row instead of the address
		// row, and submitting stores no order.
		backend.store.table("addresses").clear();
		Activity cart = cart();
		assertTrue(Phone.until(() -> shown(cart, R.id.ll_selectaddress) && !shown(cart, R.id.ll_address)));
		click(cart, R.id.bt_tijiaodingdan);
		assertEquals("请填写默认地址！", ShadowToast.getTextOfLatestToast());
		assertNull(drugOrder());
		// taking out every drug leaves nothing to buy
		ListView drugs = cart.findViewById(R.id.lv_cart);
		// Each pass removes the top row; the cart closes itself once its last drug is gone.
		while (drugs.getCount() > 0) {
			row(drugs, 0).findViewById(R.id.iv_delect).performClick();
		}
		assertTrue(cart.isFinishing());
	}

	@Test
	public void anotherAddressIsPickedForTheOrder() throws Exception {
		ready();
		// A second address, not the default (state "-1"), whose region has a different delivery
		// fee, so the totals show whether the pick took effect.
		backend.store.table("addresses").add(address("9", "李四", "650000,新疆维吾尔自治区", "650100,乌鲁木齐市", "650102,天山区", "-1"));
		logInDemo();
		Activity cart = cart();
		assertTrue(Phone.until(() -> text(cart, R.id.tv_man).equals("收货人：张三")));
		// The address book is started for a result; its request intent is kept to hand the answer
		// back to the cart.
		click(cart, R.id.ll_address);
		Intent request = Phone.nextStarted();
		GetadresslistActivity book = (GetadresslistActivity) Phone.start(request);
		ListView list = book.findViewById(R.id.lv_getadress);
		assertTrue(Phone.until(() -> list.getCount() == 2));
		list.performItemClick(row(list, 1), 1, 1);
		assertTrue(book.isFinishing());
		// Robolectric does not deliver activity results by itself, so the book's result code 2 and
		// intent are passed to the cart with receiveResult.
		assertEquals(2, shadowOf(book).getResultCode());
		shadowOf(cart).receiveResult(request, 2, shadowOf(book).getResultIntent());
		assertEquals("收货地址：新疆维吾尔自治区乌鲁木齐市天山区光明路9号", text(cart, R.id.tv_address));
		assertEquals("收货人：李四", text(cart, R.id.tv_man));
		// This region's fee is 25.00, so the total becomes 18.50 + 25.00 = 43.50, and the stored
		// order takes the picked recipient.
		assertEquals("￥25.00元", text(cart, R.id.tv_kdf));
		assertEquals("￥43.50元", text(cart, R.id.tv_sumprice));
		click(cart, R.id.bt_tijiaodingdan);
		assertEquals("支付失败，请重新支付", toastWhenShown());
		Map<String, Object> order = drugOrder();
		assertEquals("43.50", order.get("cost"));
		assertEquals("李四", order.get("man"));
	}

	@Test
	public void addressIsAddedWithTheRegionLists() throws Exception {
		logInDemo();
		GetadresslistActivity book = Phone.start(GetadresslistActivity.class, new Intent());
		ListView list = book.findViewById(R.id.lv_getadress);
		assertTrue(Phone.until(() -> list.getCount() == 1));
		click(book, R.id.bt_addnewadress);
		Intent request = Phone.nextStarted();
		AddressNewActivity add = (AddressNewActivity) Phone.start(request);
		Spinner province = add.findViewById(R.id.sp_province), city = add.findViewById(R.id.sp_city), area = add.findViewById(R.id.sp_area);
		// The region lists load one after another, so each count is waited for before picking from
		// it.
		assertTrue(Phone.until(() -> province.getCount() == 6));
		assertEquals("广东省", province.getItemAtPosition(3));
		// picked as from the drop-down (its listener runs once the spinner lays out)
		province.setSelection(3, false);
		// Picking a province reloads both city and area lists; picking a city then reloads the
		// area list again.
		assertTrue(Phone.until(() -> city.getCount() == 2 && area.getCount() == 2));
		assertEquals("深圳市", city.getItemAtPosition(1));
		city.setSelection(1, false);
		assertTrue(Phone.until(() -> area.getCount() == 2 && "福田区".equals(area.getItemAtPosition(0))));
		area.setSelection(1, false);
		assertTrue(Phone.until(() -> text(add, R.id.tv_dz).equals("广东省深圳市南山区")));
		type(add, R.id.et_man, "王五");
		type(add, R.id.et_tel, "13700000000");
		type(add, R.id.et_dzdetail, "科技园1栋");
		// Ticking the default box gives the new address state "0" and moves the old default, id 1,
		// to "-1".
		click(add, R.id.btn_ischeck);
		click(add, R.id.btn_save);
		assertEquals("保存成功！", toastWhenShown());
		assertTrue(add.isFinishing());
		Map<String, Object> saved = backend.store.find("addresses", "cnee", "王五");
		// Regions are saved as "code,name" pairs taken from the picked entries.
		assertEquals("440000,广东省", saved.get("province"));
		assertEquals("440300,深圳市", saved.get("city"));
		assertEquals("440305,南山区", saved.get("area"));
		assertEquals("0", saved.get("state"));
		assertEquals("-1", backend.store.find("addresses", "id", "1").get("state"));
		shadowOf(book).receiveResult(request, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertTrue(Phone.until(() -> list.getAdapter().getCount() == 2));
		assertEquals("收货地址：广东省深圳市南山区科技园1栋", ((TextView) row(list, 0).findViewById(R.id.tv_address)).getText().toString());
	}

	@Test
	public void addressIsEditedAndDeleted() throws Exception {
		backend.store.table("addresses").add(address("9", "李四", "310000,上海市", "310100,上海市", "310104,徐汇区", "-1"));
		logInDemo();
		GetadresslistActivity book = Phone.start(GetadresslistActivity.class, new Intent());
		ListView list = book.findViewById(R.id.lv_getadress);
		assertTrue(Phone.until(() -> list.getCount() == 2));
		// The edit screen opens already filled from row 1, regions included.
		row(list, 1).findViewById(R.id.tv_update).performClick();
		Intent request = Phone.nextStarted();
		AddressNewActivity edit = (AddressNewActivity) Phone.start(request);
		assertEquals("李四", text(edit, R.id.et_man));
		assertEquals("上海市上海市徐汇区", text(edit, R.id.tv_dz));
		// Gives the edit screen time to finish its own loads before the detail is changed.
		Phone.run(500);
		type(edit, R.id.et_dzdetail, "漕溪北路8号");
		click(edit, R.id.btn_save);
		assertEquals("修改成功！", toastWhenShown());
		Map<String, Object> changed = backend.store.find("addresses", "id", "9");
		assertEquals("漕溪北路8号", changed.get("address"));
		assertEquals("310104,徐汇区", changed.get("area"));
		// Only the typed field changes; the area and the non-default state stay as stored.
		assertEquals("-1", changed.get("state"));
		shadowOf(book).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		assertTrue(Phone.until(() -> list.getAdapter().getCount() == 2
				&& ((TextView) row(list, 1).findViewById(R.id.tv_address)).getText().toString().endsWith("漕溪北路8号")));
		// delete, after the question
		row(list, 1).findViewById(R.id.tv_delect).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要删除吗？", shadowOf(ask).getMessage().toString());
		// Cleared so the toast waited for is the delete's own answer.
		ShadowToast.reset();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("删除成功", toastWhenShown());
		assertEquals(1, list.getAdapter().getCount());
		assertNull(backend.store.find("addresses", "id", "9"));
	}

	@Test
	public void addressRefusals() throws Exception {
		logInDemo();
		GetadresslistActivity book = Phone.start(GetadresslistActivity.class, new Intent());
		ListView list = book.findViewById(R.id.lv_getadress);
		assertTrue(Phone.until(() -> list.getCount() == 1));
		// a new address needs every field
		click(book, R.id.bt_addnewadress);
		AddressNewActivity add = (AddressNewActivity) Phone.start(Phone.nextStarted());
		type(add, R.id.et_man, "王五");
		type(add, R.id.et_tel, "13700000000");
		click(add, R.id.btn_save);
		// Without regions and detail the new address is refused on the spot, and the screen stays
		// open.
		assertEquals("请完善收货地址！", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// an edit the backend refuses (no phone) is shown, and the address stays
		row(list, 0).findViewById(R.id.tv_update).performClick();
		AddressNewActivity edit = (AddressNewActivity) Phone.start(Phone.nextStarted());
		type(edit, R.id.et_tel, "");
		ShadowToast.reset();
		click(edit, R.id.btn_save);
		// This refusal comes back from the backend, so it is waited for; the stored phone and the
		// address count stay unchanged.
		assertEquals("请填写收货人、电话和详细地址", toastWhenShown());
		assertFalse(edit.isFinishing());
		assertEquals("13800000000", backend.store.find("addresses", "id", "1").get("tel"));
		assertEquals(1, backend.store.table("addresses").size());
	}

	/** The drug order the user placed, or null. */
	private Map<String, Object> drugOrder() {
		// Drug orders are the rows with type "4".
		return backend.store.find("orders", "type", "4");
	}

	/** The report's drugs in the purchase screen. */
	private Activity cart() throws Exception {
		// The shop button is clicked only once the report's last section shows.
		Activity report = Phone.start(JianKangBaogaoActivity.class, new Intent());
		assertTrue(Phone.until(() -> shown(report, R.id.tv_6)));
		click(report, R.id.bt_goshop);
		return next(RecipeCartActivity.class);
	}

	/** A row of the list as its adapter shows it. */
	private static View row(ListView list, int position) {
		// No view is passed for reuse, so a row can be built and clicked without the ListView
		// laying out.
		return list.getAdapter().getView(position, null, list);
	}

	private static Map<String, Object> address(String id, String cnee, String province, String city, String area, String state) {
		// member "1" ties the address to the demo user; regions use the "code,name" form the app
		// saves, and state is "0" for the default or "-1" otherwise.
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", id);
		m.put("member", "1");
		m.put("cnee", cnee);
		m.put("tel", "13600000000");
		m.put("province", province);
		m.put("city", city);
		m.put("area", area);
		m.put("address", "光明路9号");
		m.put("state", state);
		return m;
	}

	/** Ready for a report with drugs: the record complete, a course of drugs in use, three high readings this week. */
	private void ready() {
		progress();
		completeRecord();
		Map<String, Object> drug = new LinkedHashMap<>();
		drug.put("drugs_name", "卡托普利片");
		drug.put("drugs_frequent", "早晚");
		drug.put("drugs_does", "1");
		Map<String, Object> course = new LinkedHashMap<>();
		course.put("uid", "1");
		course.put("medic_id", "77");
		course.put("pres_name", "降压方");
		course.put("drugs", Arrays.asList(drug));
		// is_current "1" marks the course as in use, so its drug shows as current medication in
		// the report.
		course.put("is_current", "1");
		backend.store.table("drugs").add(course);
		readings(140, 150, 160);
	}

	private void progress() {
		// Both ready() and the no-drug case add this row for uid 1 before a report is opened.
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("uid", "1");
		d.put("read_status", "2");
		backend.store.table("diagnosis_progress").add(d);
	}
}
