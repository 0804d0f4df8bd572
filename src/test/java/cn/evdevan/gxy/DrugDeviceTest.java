/*
 * Robolectric tests that drive the drug-course and device-binding screens end to end against the
 * in-memory `backend.store` tables "drugs", "products" and "devices". Each test logs in the demo
 * account and starts screens through `Phone`. It then follows the intents the app asks to start
 * and hands results back with `receiveResult`, as the system would between real screens. The
 * helpers rely on an order of calls: `drainStarted` empties the queue of requested intents before
 * a tap, so that `Phone.nextStarted` then returns the intent caused by that tap. `deliver`
 * requires the answering screen to have finished. `CaptureActivity.scanText` is static state that
 * the scanner reads and that every test leaves cleared.
 */
package cn.evdevan.gxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.evdevan.gxy.host.Phone;
import cn.evdevan.gxy.main.TabLookActivity;
import cn.evdevan.gxy.main.home.ble.DeviceScanActivityB;
import cn.evdevan.gxy.main.look.equi.EquipmentListActivity;
import cn.evdevan.gxy.main.look.medicine.UseMedicineActivity;
import cn.hugo.android.scanner.CaptureActivity;

/** My drugs and my devices. */
public class DrugDeviceTest extends AppTest {
	/**
	 * Code fed to the scanner for binding; other strings are refused with "无效的设备二维码", and this one
	 * leads to the device stored with IMEI 860000000000001.
	 */
	private static final String QR = "GXY-BP4G-860001";
	/**
	 * Bluetooth address of the simulated cuff; after pairing it is stored as the device's
	 * `device_imei` and shown on its page.
	 */
	private static final String CUFF = "D0:B5:C2:00:00:02";

	/**
	 * Runs after each test, so a code left in the static field cannot be read by a scanner opened
	 * in the next test.
	 */
	@After
	public void noCode() {
		CaptureActivity.scanText = null;
	}

	// ---- my drugs

	@Test
	public void myDrugsPagesAndDelete() throws Exception {
		// Demo account (uid "1") before its twelve courses are seeded.
		logInDemo();
		// Courses 1 to 12, course 12 the newest; with ten rows a page, the first page holds 12
		// down to 3 and pulling up adds 2 and 1.
		for (int i = 1; i <= 12; i++) {
			course(i);
		}
		// Tile 2 of the Look tab opens the drug-course list.
		UseMedicineActivity drugs = (UseMedicineActivity) fromLook(2, UseMedicineActivity.class);
		PullToRefreshGridView ptr = drugs.findViewById(R.id.gv_list);
		GridView grid = ptr.getRefreshableView();
		// First page loaded: ten rows of the twelve.
		assertTrue(Phone.until(() -> count(grid) == 10));
		// newest first
		assertEquals("course 12", rowText(grid, 0, R.id.tv_pres_name));
		// Each drug shows as name/frequency/dose followed by a semicolon.
		assertEquals("drug 12/早晚/1粒（片）;", rowText(grid, 0, R.id.tv_drugs));
		assertEquals("135/85", rowText(grid, 0, R.id.tv_high));
		assertEquals("不是", rowText(grid, 0, R.id.tv_is_current));
		// Pulling up appends the two remaining courses, leaving course 1 at index 11.
		pullUp(ptr);
		assertTrue(Phone.until(() -> count(grid) == 12));
		assertEquals("course 1", rowText(grid, 11, R.id.tv_pres_name));
		// `getView` with no recycled view builds row 0 (course 12) afresh; its delete icon asks
		// for confirmation.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_del).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您确定要删除此用药记录吗？", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the delete the list reloads its first page, so ten rows again, now led by course
		// 11.
		assertTrue(Phone.until(() -> count(grid) == 10 && rowText(grid, 0, R.id.tv_pres_name).equals("course 11")));
		// Twelve seeded minus the deleted one.
		assertEquals(11, backend.store.table("drugs").size());
		assertNull(backend.store.find("drugs", "pres_name", "course 12"));
	}

	@Test
	public void addDrugCourse() throws Exception {
		logInDemo();
		UseMedicineActivity drugs = (UseMedicineActivity) fromLook(2, UseMedicineActivity.class);
		// Lets the list finish loading; then the intents queued so far are dropped, so `nextNow`
		// sees only the one from the top-right tap.
		Phone.run(200);
		drainStarted();
		click(drugs, R.id.iv_topright);
		AddDrugsActivity add = (AddDrugsActivity) nextNow(AddDrugsActivity.class);
		ListView treatments = add.findViewById(R.id.lv_treatment);
		// the only row, "连续添加", adds a drug
		assertEquals("连续添加", rowText(treatments, 0, R.id.tv_recipe));
		// `tapRow` returns the request intent; the test starts the recipe screen itself and keeps
		// the intent to hand the result back under it.
		Intent toRecipe = tapRow(treatments, 0, AddRecipeActivity.class);
		AddRecipeActivity recipe = (AddRecipeActivity) Phone.start(toRecipe);
		click(recipe, R.id.tv_select_medicine);
		Intent toList = Phone.nextStarted();
		assertEquals(MedicineListActivity2.class.getName(), toList.getComponent().getClassName());
		MedicineListActivity2 list = (MedicineListActivity2) Phone.start(toList);
		ListView medicines = list.findViewById(R.id.lv_medicine);
		// The unfiltered list shows one row per row of the "products" table.
		assertTrue(Phone.until(() -> count(medicines) == backend.store.table("products").size()));
		type(list, R.id.et_keyword, "美托洛尔");
		click(list, R.id.tv_search);
		assertTrue(Phone.until(() -> count(medicines) == 1));
		tap(medicines, 0);
		// Returns the chosen medicine to the recipe screen, which writes its name into the
		// selector.
		deliver(recipe, toList, list);
		assertEquals("酒石酸美托洛尔片", text(recipe, R.id.tv_select_medicine));
		((Spinner) recipe.findViewById(R.id.sp_medicineQuantity)).setSelection(1);
		((Spinner) recipe.findViewById(R.id.sp_medicineFrequency)).setSelection(1);
		// Lets the looper process the two spinner selections before confirm reads them; index 1
		// gives "1粒（片）" and "早晚".
		Phone.run(50);
		click(recipe, R.id.tv_confirm);
		// The confirmed drug comes back to the course screen as a new row.
		deliver(add, toRecipe, recipe);
		// The new drug takes row 0 and the "连续添加" row moves down to 1.
		assertEquals("酒石酸美托洛尔片\n单次剂量：1粒（片），用药频次：早晚", rowText(treatments, 0, R.id.tv_recipe));
		assertEquals("连续添加", rowText(treatments, 1, R.id.tv_recipe));
		// Start date ten days back, checked below against `day(-10)`.
		pickDate(add, R.id.tv_date, -10);
		type(add, R.id.et_high, "138");
		type(add, R.id.et_low, "88");
		type(add, R.id.et_remark, "饭后服用");
		click(add, R.id.rt_no);
		click(add, R.id.msg_no);
		// Clears older toasts so `toastWhenShown` waits for the submit's own toast.
		ShadowToast.reset();
		click(add, R.id.tv_submit);
		assertEquals("添加成功", toastWhenShown());
		assertTrue(add.isFinishing());
		// No course was seeded in this test, so the first row for uid "1" is the one just
		// submitted.
		Map<String, Object> c = backend.store.find("drugs", "uid", "1");
		assertEquals("酒石酸美托洛尔片", c.get("pres_name"));
		assertEquals(day(-10), c.get("begin_time"));
		assertEquals("138", c.get("high"));
		assertEquals("88", c.get("low"));
		assertEquals("1", c.get("is_current"));
		assertEquals("1", c.get("msg_alert"));
		assertEquals("饭后服用", c.get("remark"));
		Map<?, ?> d = (Map<?, ?>) ((List<?>) c.get("drugs")).get(0);
		// Code of the medicine found by the keyword search.
		assertEquals("ZJK10009", d.get("drugs_code"));
		assertEquals("1", d.get("drugs_does"));
		assertEquals("早晚", d.get("drugs_frequent"));
	}

	@Test
	public void drugByBarcode() throws Exception {
		logInDemo();
		// Opened directly, without the course screen, with `isChange` "0"; `drainStarted` then
		// discards whatever the screen requested on start.
		AddRecipeActivity recipe = Phone.start(AddRecipeActivity.class, new Intent().putExtra("isChange", "0"));
		drainStarted();
		// a box the drug list doesn't know: nothing is filled in
		scan(recipe, R.id.btn_saoma, "6900000000000");
		// Gives the barcode lookup time to finish before checking that nothing was filled in.
		Phone.run(500);
		assertEquals("选择药品", text(recipe, R.id.tv_select_medicine));
		// Confirm with no drug chosen is refused.
		click(recipe, R.id.tv_confirm);
		assertEquals("请选择药品名称", ShadowToast.getTextOfLatestToast());
		// a drug picked from the list first: the scanned box replaces it, code and all
		click(recipe, R.id.tv_select_medicine);
		// Stands in for the medicine list by handing back a finished pick, without starting that
		// screen.
		shadowOf(recipe).receiveResult(Phone.nextStarted(), Activity.RESULT_OK,
				new Intent().putExtra("medicinename", "缬沙坦胶囊").putExtra("medicinesubmitvalue", "ZJK10005"));
		scan(recipe, R.id.btn_saoma, "6901234500011");
		assertTrue(Phone.until(() -> text(recipe, R.id.tv_select_medicine).equals("苯磺酸氨氯地平片")));
		click(recipe, R.id.tv_confirm);
		assertEquals(Activity.RESULT_OK, shadowOf(recipe).getResultCode());
		assertEquals("苯磺酸氨氯地平片", shadowOf(recipe).getResultIntent().getStringExtra("medicinename"));
		// The scanned box replaces the earlier pick: the name is the scanned drug's, and the
		// submit value is empty, not ZJK10005.
		assertEquals("", shadowOf(recipe).getResultIntent().getStringExtra("medicinesubmitvalue"));
	}

	@Test
	public void addDrugCourseIsChecked() throws Exception {
		logInDemo();
		// Started with no extras, so the course holds no drug yet.
		AddDrugsActivity add = Phone.start(AddDrugsActivity.class, new Intent());
		click(add, R.id.tv_submit);
		assertEquals("请添加用药！", ShadowToast.getTextOfLatestToast());
		// The list's only row, the add row, asks for the recipe screen; the request is answered
		// below with a ready-made result.
		Intent toRecipe = tapRow(add.findViewById(R.id.lv_treatment), 0, AddRecipeActivity.class);
		Intent picked = new Intent().putExtra("medicinename", "缬沙坦胶囊").putExtra("medicinesubmitvalue", "ZJK10005")
				.putExtra("medicineQuantity", "1粒（片）").putExtra("medicineFrequency", "早");
		shadowOf(add).receiveResult(toRecipe, Activity.RESULT_OK, picked);
		click(add, R.id.tv_submit);
		// Validation runs in order (drug, start date, systolic, diastolic, then range), so each
		// submit stops at the first missing item.
		assertEquals("请设置开始用药时间！", ShadowToast.getTextOfLatestToast());
		pickDate(add, R.id.tv_date, 0);
		click(add, R.id.tv_submit);
		assertEquals("请输入收缩压！", ShadowToast.getTextOfLatestToast());
		keys(add, R.id.et_high, "250.5");
		click(add, R.id.tv_submit);
		assertEquals("请输入舒张压！", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_low, "90");
		click(add, R.id.tv_submit);
		// Both values are present now, but 250.5 with 90 fails the range check.
		assertEquals("请您输入正确血压!", ShadowToast.getTextOfLatestToast());
		// the drug, tapped again, can be taken off the course: then there is nothing to add
		ListView treatments = add.findViewById(R.id.lv_treatment);
		// Tapping the filled row reopens the recipe screen with its drug filled in and its cancel
		// button reading "删除".
		Intent edit = tapRow(treatments, 0, AddRecipeActivity.class);
		AddRecipeActivity recipe = (AddRecipeActivity) Phone.start(edit);
		assertEquals("缬沙坦胶囊", text(recipe, R.id.tv_select_medicine));
		assertEquals("删除", text(recipe, R.id.tv_cancel));
		click(recipe, R.id.tv_cancel);
		deliver(add, edit, recipe);
		// Only the add row remains.
		assertEquals(1, count(treatments));
		click(add, R.id.tv_submit);
		assertEquals("请添加用药！", ShadowToast.getTextOfLatestToast());
		// No refused submit wrote anything.
		assertTrue(backend.store.table("drugs").isEmpty());
	}

	// ---- my devices

	@Test
	public void bindAndUnbindByQrCode() throws Exception {
		logInDemo();
		// Reports a camera, without which the binding screen shows "相机不可用！" instead of opening the
		// scanner.
		camera(true);
		// Kept as a controller so the list can be paused and resumed around its child screen, like
		// a real activity stack.
		ActivityController<EquipmentListActivity> devices = deviceList();
		ListView list = devices.get().findViewById(R.id.lv_type);
		// the band (type 1) is not listed
		assertTrue(Phone.until(() -> count(list) == 2));
		assertEquals("4G智能血压计", rowText(list, 0, R.id.tv_type_name));
		assertEquals("蓝牙血压计", rowText(list, 1, R.id.tv_type_name));
		// Row 0 (the 4G meter) opens its binding screen.
		MyEquipmentActivity mine = (MyEquipmentActivity) Phone.start(tapRow(list, 0, MyEquipmentActivity.class));
		devices.pause();
		// not bound yet: it opens the scanner at once
		assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_nobind_info).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.ll_bind_info).getVisibility());
		CaptureActivity.scanText = QR;
		// The scanner was requested when the screen started, not by a tap, so `scanned` picks up
		// that request.
		scanned(mine);
		assertEquals("绑定成功", toastWhenShown());
		assertTrue(Phone.until(() -> mine.findViewById(R.id.ll_bind_info).getVisibility() == View.VISIBLE));
		assertEquals("设备状态：正常\n有限期至：2027-12-31\n设备手机号：14700000001\n设备SN：BP4G20260001", text(mine, R.id.tv_validate));
		// The device found from the QR code is stored under the demo account.
		assertEquals("860000000000001", backend.store.find("devices", "uid", "1").get("device_imei"));
		// back on the list it shows as bound, and opening it again shows its details
		devices.resume();
		assertTrue(Phone.until(() -> count(list) == 2 && rowText(list, 0, R.id.tv_isbind).equals("1")));
		MyEquipmentActivity again = (MyEquipmentActivity) Phone.start(tapRow(list, 0, MyEquipmentActivity.class));
		assertTrue(Phone.until(() -> again.findViewById(R.id.ll_bind_info).getVisibility() == View.VISIBLE));
		// A bound device opens its details and no scanner.
		assertEquals(null, Phone.nextStarted());
		// Keeps the earlier "绑定成功" toast from satisfying the next wait.
		ShadowToast.reset();
		click(again, R.id.tv_unbind);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("解除绑定成功", toastWhenShown());
		assertEquals(View.VISIBLE, again.findViewById(R.id.ll_nobind_info).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.ll_bind_info).getVisibility());
		assertTrue(backend.store.table("devices").isEmpty());
	}

	@Test
	public void bindingIsRefused() throws Exception {
		logInDemo();
		camera(true);
		// Started directly as an unbound type "1" device, so it requests the scanner at once.
		MyEquipmentActivity mine = Phone.start(MyEquipmentActivity.class, new Intent().putExtra("d_type", "1").putExtra("isbind", "0"));
		CaptureActivity.scanText = "SOMETHING-ELSE";
		scanned(mine);
		assertEquals("无效的设备二维码", toastWhenShown());
		// someone else's cuff
		Map<String, Object> other = new LinkedHashMap<>();
		other.put("uid", "99");
		other.put("d_type", "1");
		other.put("device_imei", "860000000000001");
		backend.store.table("devices").add(other);
		ShadowToast.reset();
		CaptureActivity.scanText = QR;
		click(mine, R.id.tv_add_equipment);
		scanned(mine);
		assertEquals("该设备已被其他用户绑定", toastWhenShown());
		// The refused bind adds no row; only the other account's row is left.
		assertEquals(1, backend.store.table("devices").size());
		// a phone without a camera can't scan
		camera(false);
		ShadowToast.reset();
		click(mine, R.id.tv_add_equipment);
		assertEquals("相机不可用！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, Phone.nextStarted());
	}

	@Test
	public void pairAndUnbindBluetoothCuff() throws Exception {
		logInDemo();
		// Bluetooth LE present and the adapter on, so the scan screen starts an LE scan.
		shadowOf(Phone.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		ActivityController<EquipmentListActivity> devices = deviceList();
		ListView list = devices.get().findViewById(R.id.lv_type);
		assertTrue(Phone.until(() -> count(list) == 2));
		// Row 1 (the Bluetooth cuff), not yet bound, opens the scan screen.
		DeviceScanActivityB scan = (DeviceScanActivityB) Phone.start(tapRow(list, 1, DeviceScanActivityB.class));
		devices.pause();
		assertEquals("绑定血压计", text(scan, R.id.titleText));
		BluetoothDevice cuff = adapter.getRemoteDevice(CUFF);
		shadowOf(cuff).setName("BP-Cuff");
		// Each registered LE scan callback hears the cuff, with RSSI -60 and an empty scan record,
		// as if it were advertising.
		for (BluetoothAdapter.LeScanCallback c : shadowOf(adapter).getLeScanCallbacks()) {
			c.onLeScan(cuff, -60, new byte[0]);
		}
		ListView found = scan.findViewById(R.id.lv_device);
		assertTrue(Phone.until(() -> count(found) == 1));
		// Tapping the found cuff binds it and closes the scan screen.
		tap(found, 0);
		assertEquals("绑定成功", toastWhenShown());
		assertTrue(scan.isFinishing());
		Map<String, Object> bound = backend.store.find("devices", "uid", "1");
		assertEquals(CUFF, bound.get("device_imei"));
		// Bluetooth cuffs are stored as type "2".
		assertEquals("2", bound.get("d_type"));
		devices.resume();
		assertTrue(Phone.until(() -> count(list) == 2 && rowText(list, 1, R.id.tv_isbind).equals("1")));
		// Once bound, the same row opens the device's details instead of the scan screen.
		LanyaShebeiActivity shebei = (LanyaShebeiActivity) Phone.start(tapRow(list, 1, LanyaShebeiActivity.class));
		assertEquals("蓝牙血压计", text(shebei, R.id.tv_device_name));
		assertEquals(CUFF, text(shebei, R.id.tv_device_imei));
		ShadowToast.reset();
		click(shebei, R.id.tv_jiechu);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("解除绑定成功", toastWhenShown());
		assertTrue(shebei.isFinishing());
		assertTrue(backend.store.table("devices").isEmpty());
	}

	@Test
	public void buyDevice() throws Exception {
		logInDemo();
		camera(false);
		// Without a camera no scanner opens, and `drainStarted` clears whatever else the screen
		// requested on start.
		MyEquipmentActivity mine = Phone.start(MyEquipmentActivity.class, new Intent().putExtra("d_type", "1").putExtra("isbind", "0"));
		drainStarted();
		assertEquals("温馨提示：点击这里购买智能血压计", text(mine, R.id.tv_buy_equipment));
		click(mine, R.id.tv_buy_equipment);
		Intent next = Phone.nextStarted();
		assertEquals(AboutUsActivity.class.getName(), next.getComponent().getClassName());
		AboutUsActivity mall = (AboutUsActivity) Phone.start(next);
		assertEquals("健康商城", text(mall, R.id.titleText));
		String url = shadowOf((WebView) mall.findViewById(R.id.web_aboutus)).getLastLoadedUrl();
		assertEquals("http://203.0.113.10:8080/online/comm/healthMall", url);
		// the page the web view shows, as the replacement serves it
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			// `readAll` collects the whole body before decoding it as UTF-8.
			String page = new String(readAll(in), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("血压计"));
		}
	}

	// ---- helpers

	/** Opens the Look tab and taps its tile; the screen it opened. */
	private Activity fromLook(int tile, Class<?> expected) throws Exception {
		// Drops earlier requests so `nextNow` gets the tile's.
		drainStarted();
		TabLookActivity look = Phone.start(TabLookActivity.class, new Intent());
		((GridView) look.findViewById(R.id.lv_type)).performItemClick(null, tile, tile);
		// Tile indexes count from 0, so 2 is the third tile.
		return nextNow(expected);
	}

	/** The device list, from the Look tab's sixth tile; kept to come back to it. */
	private ActivityController<EquipmentListActivity> deviceList() {
		drainStarted();
		TabLookActivity look = Phone.start(TabLookActivity.class, new Intent());
		((GridView) look.findViewById(R.id.lv_type)).performItemClick(null, 5, 5);
		Intent next = Phone.nextStarted();
		assertEquals(EquipmentListActivity.class.getName(), next.getComponent().getClassName());
		// `setup()` takes the list through create, start and resume; the controller lets tests
		// pause and resume it later.
		return Robolectric.buildActivity(EquipmentListActivity.class, next).setup();
	}

	/** Opens the screen the app has just asked for (no wait). */
	private static Activity nextNow(Class<?> expected) throws Exception {
		// Fails on a null intent when the app has asked for nothing yet; nothing waits here.
		Intent next = Phone.nextStarted();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Phone.start(next);
	}

	private static void drainStarted() {
		// The loop body is empty: each call removes one queued intent until none are left.
		while (Phone.nextStarted() != null) {
		}
	}

	/** Taps the list's row as drawn; the screen it asked for. */
	private static Intent tapRow(AdapterView<?> list, int position, Class<?> expected) {
		drainStarted();
		tap(list, position);
		Intent next = Phone.nextStarted();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void tap(AdapterView<?> list, int position) {
		// Builds the row as the adapter draws it, so the item-click listener receives a real row
		// view.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
	}

	/** Hands the finished screen's result back to the screen that asked for it. */
	private static void deliver(Activity to, Intent request, Activity from) {
		// The answering screen must have called `finish()`, which happens after it sets its
		// result.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Taps the scan button and lets the scanner read the code. */
	private static void scan(Activity a, int button, String code) throws Exception {
		drainStarted();
		// Set before the tap, because the scanner reads the static field when it starts.
		CaptureActivity.scanText = code;
		click(a, button);
		scanned(a);
	}

	/** The scanner the screen opened reads CaptureActivity.scanText; its result goes back to the screen. */
	private static void scanned(Activity a) throws Exception {
		Intent request = Phone.nextStarted();
		// The screen must have asked for the scanner, not for some other screen.
		assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
		Activity scanner = Phone.start(request);
		deliver(a, request, scanner);
	}

	private static void camera(boolean present) {
		// Robolectric's package manager answers `hasSystemFeature(FEATURE_CAMERA)` with this
		// value.
		shadowOf(Phone.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, present);
	}

	/** Adds the demo account's drug course number n (the higher, the newer). */
	private void course(int n) {
		Map<String, Object> drug = new LinkedHashMap<>();
		// A plain concatenation, so n = 3 gives ZJK10003 and n = 12 gives ZJK100012.
		drug.put("drugs_code", "ZJK1000" + n);
		drug.put("drugs_name", "drug " + n);
		drug.put("drugs_does", "1");
		drug.put("drugs_frequent", "早晚");
		List<Object> drugs = new ArrayList<>();
		drugs.add(drug);
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("uid", "1");
		// Fresh id from the store, so a delete removes just this course.
		row.put("medic_id", backend.store.nextId());
		row.put("pres_name", "course " + n);
		row.put("drugs", drugs);
		// Course n began n days back, so higher numbers start earlier.
		row.put("begin_time", day(-n));
		row.put("high", "135");
		row.put("low", "85");
		row.put("is_current", "1");
		row.put("msg_alert", "0");
		row.put("remark", "");
		// Zero-padded day n (05, 12) makes the timestamps sort as text in order of n, so course 12
		// is newest.
		row.put("add_time", String.format(Locale.ROOT, "2024-01-%02d 08:00:00", n));
		backend.store.table("drugs").add(row);
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Stops when `read` returns 0 or -1 (end of stream).
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
