/*
 * Robolectric tests drive the blood-pressure screens as a user would, against the backend
 * replacement set up in AppTest, then check both what the screens show and the rows left in the
 * store's "readings" table. Hand entry goes from the Home tab to the input screen. Cuff tests fake
 * a Bluetooth LE phone, bind a real BleService, feed one scan result, open the control screen and
 * push packets through BleService.notifyData. History, chart and statistics tests seed readings
 * straight into the store, then open the history screen from the Look tab. The only shared state
 * is cuffScreen, set by connectCuff and torn down after each test.
 */
package cn.evdevan.gxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ble.ble.BleService;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.evdevan.gxy.host.Phone;
import cn.evdevan.gxy.main.TabHomeActivity;
import cn.evdevan.gxy.main.TabLookActivity;
import cn.evdevan.gxy.main.home.ble.DeviceControlActivity;
import cn.evdevan.gxy.main.home.ble.DeviceScanActivityS;
import cn.evdevan.gxy.main.home.input.InputPatientBloodPreActivity;

/** Blood pressure by hand and from the cuff, its history, chart and statistics. */
public class BloodTest extends AppTest {
	/**
	 * The one address used for the fake remote device, for every notifyData call and for the
	 * intent extra the scan screen must pass on.
	 */
	private static final String CUFF = "D0:B5:C2:00:00:01";

	/** The cuff's screen: it registers with LocalBroadcastManager, which outlives the test, so it is closed after. */
	private ActivityController<DeviceControlActivity> cuffScreen;

	/**
	 * Runs after every test; cuffScreen is null when the test never connected, or when the test
	 * already destroyed the screen itself, so it is never destroyed twice.
	 */
	@After
	public void closeCuffScreen() {
		if (cuffScreen != null) {
			cuffScreen.pause().stop().destroy();
		}
	}

	@Test
	public void readingByHand() throws Exception {
		InputPatientBloodPreActivity input = (InputPatientBloodPreActivity) fromHome(R.id.ll_inputblood, InputPatientBloodPreActivity.class);
		click(input, R.id.tv_time);
		Phone.run(100);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(8, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen shows the hour unpadded ("8:05"), while the stored add_time checked below is
		// zero-padded ("08:05").
		assertEquals(today() + " 8:05", text(input, R.id.tv_time));
		type(input, R.id.et_hyper, "132");
		type(input, R.id.et_hypo, "86");
		type(input, R.id.et_heartrate, "72");
		click(input, R.id.tv_submit);
		// toastWhenShown waits for the backend's answer; only then can the screen have finished.
		assertEquals("提交成功", toastWhenShown());
		assertTrue(input.isFinishing());
		Map<String, Object> r = backend.store.find("readings", "uid", "1");
		assertEquals(today() + " 08:05", r.get("add_time"));
		assertEquals("132", r.get("systolic_pressure"));
		assertEquals("86", r.get("diastolic_pressure"));
		assertEquals("72", r.get("resting_heart_rate"));
	}

	@Test
	public void readingByHandIsChecked() throws Exception {
		InputPatientBloodPreActivity input = (InputPatientBloodPreActivity) fromHome(R.id.ll_inputblood, InputPatientBloodPreActivity.class);
		type(input, R.id.et_hypo, "86");
		type(input, R.id.et_heartrate, "72");
		click(input, R.id.tv_submit);
		// No wait is needed: the empty field is caught on the screen before any request, so the
		// toast is already there.
		assertEquals("收缩压不能为空", ShadowToast.getTextOfLatestToast());
		// the field takes digits only: the dot typed is left out (2505)
		keys(input, R.id.et_hyper, "250.5");
		click(input, R.id.tv_submit);
		assertEquals("请您输入正确的血压！", ShadowToast.getTextOfLatestToast());
		// Cleared so that toastWhenShown waits for the backend's toast instead of returning the
		// previous one at once.
		ShadowToast.reset();
		// the backend refuses a systolic pressure below the diastolic one
		type(input, R.id.et_hyper, "80");
		type(input, R.id.et_hypo, "120");
		click(input, R.id.tv_submit);
		assertEquals("收缩压应高于舒张压", toastWhenShown());
		assertFalse(input.isFinishing());
		assertTrue(backend.store.table("readings").isEmpty());
	}

	@Test
	public void readingFromTheCuff() throws Exception {
		DeviceControlActivity control = connectCuff();
		click(control, R.id.btn_bp_send);
		// the cuff tells what it is (a blood-pressure meter), the pressure while it pumps, then the result
		cuff(0x00, 15, 5, 0x01, 9, 0x12, 10, 0x34, 11, 0x56, 12, 0x78, 13, 0x9A);
		Phone.run(400);
		assertEquals("12 34 56 78 9A ", text(control, R.id.device_series));
		// The screen shows the value at index 5 (150) as the current pressure.
		cuff(0x02, 8, 5, 150, 6, 0);
		assertEquals("150", text(control, R.id.yali_value));
		// 128/84 mmHg, pulse 140 (above a signed byte); sent in two notifications as the cuff splits it
		byte[] result = packet(0x03, 14, 9, 128, 10, 0, 11, 84, 12, 140);
		// Split at byte 6 of 14, so the screen must join the two notifications before it can read
		// the result. Index 12 holds 140, stored as the signed byte -116, and the screen must
		// still show 140.
		notify(Arrays.copyOfRange(result, 0, 6));
		notify(Arrays.copyOfRange(result, 6, result.length));
		assertEquals("数据上传成功", toastWhenShown());
		assertEquals("128", text(control, R.id.tv_gaoya));
		assertEquals("84", text(control, R.id.tv_diya));
		assertEquals("140", text(control, R.id.tv_maibo));
		Map<String, Object> r = backend.store.find("readings", "uid", "1");
		assertEquals("128", r.get("systolic_pressure"));
		assertEquals("84", r.get("diastolic_pressure"));
		assertEquals("140", r.get("resting_heart_rate"));
		// add_time comes from the phone's clock at upload, so only its day is fixed.
		assertTrue(((String) r.get("add_time")).startsWith(today()));
		ShadowToast.reset();
		cuff(0x05, 6);
		assertEquals("测量完成", toastWhenShown());
		assertEquals("继续测量", text(control, R.id.btn_bp_send));
		// The end packet changes the button's text but uploads nothing more: the table still holds
		// the single reading.
		assertEquals(1, backend.store.table("readings").size());
	}

	@Test
	public void cuffErrorsAndNoBluetooth() throws Exception {
		DeviceControlActivity control = connectCuff();
		click(control, R.id.btn_bp_send);
		// An error packet: a toast and nothing stored.
		cuff(0xEE, 6);
		assertEquals("测量错误，请重新测量", toastWhenShown());
		assertTrue(backend.store.table("readings").isEmpty());
		// Destroyed here because the scan screen below is built on the same phone; nulled so the
		// @After does not destroy it again.
		cuffScreen.pause().stop().destroy();
		cuffScreen = null;
		// a phone without Bluetooth LE can't search for the cuff
		shadowOf(Phone.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		ShadowToast.reset();
		// (it finishes in onCreate, so the phone goes no further with it)
		DeviceScanActivityS scan = Robolectric.buildActivity(DeviceScanActivityS.class, new Intent()).create().get();
		assertEquals("您的手机不支持蓝牙4.0", ShadowToast.getTextOfLatestToast());
		assertTrue(scan.isFinishing());
	}

	@Test
	public void historyByDatesAndPages() throws Exception {
		logInDemo();
		// Systolic 120 today down to 131 eleven days ago, twelve readings in all; the extra one at
		// 120 days back falls outside three months.
		for (int i = 0; i < 12; i++) {
			reading(-i, "08:30", 120 + i, 80, 70);
		}
		reading(-120, "08:30", 150, 95, 80);
		PatientBloodPreHisActivity his = openHistory();
		GridView grid = ((PullToRefreshGridView) his.findViewById(R.id.gv_list)).getRefreshableView();
		// The first page holds 10 rows.
		assertTrue(Phone.until(() -> count(grid) == 10));
		// newest first
		assertEquals("120", rowText(grid, 0, R.id.tv_systolic_pressure));
		assertEquals("/80", rowText(grid, 0, R.id.tv_diastolic_pressure));
		assertEquals(day(0) + " 08:30", rowText(grid, 0, R.id.tv_add_time));
		pullUp((PullToRefreshGridView) his.findViewById(R.id.gv_list));
		// the second page holds the rest of the last three months, not the older reading
		assertTrue(Phone.until(() -> count(grid) == 12));
		assertEquals("131", rowText(grid, 11, R.id.tv_systolic_pressure));
		click(his, R.id.tv_currentday);
		assertTrue(Phone.until(() -> count(grid) == 1));
		click(his, R.id.tv_currentweek);
		// This week's range holds today and the seven days before it: 8 readings.
		assertTrue(Phone.until(() -> count(grid) == 8));
		// dates picked
		click(his, R.id.tv_select);
		// Choosing dates first shows the default first page again.
		assertTrue(Phone.until(() -> count(grid) == 10));
		pickDate(his, R.id.et_set_begintime, -125);
		pickDate(his, R.id.et_set_endtime, -100);
		click(his, R.id.tv_confirm_time);
		// Days 125 to 100 back hold only the reading 120 days old, whose systolic is 150.
		assertTrue(Phone.until(() -> count(grid) == 1));
		assertEquals("150", rowText(grid, 0, R.id.tv_systolic_pressure));
	}

	@Test
	public void historyChart() throws Exception {
		logInDemo();
		reading(-2, "08:00", 135, 88, 75);
		reading(-1, "20:00", 128, 82, 70);
		PatientBloodPreHisActivity his = openHistory();
		WebView web = his.findViewById(R.id.webview);
		// The chart page is loaded before any data; the data goes in only once the page reports it
		// has finished loading.
		assertTrue(Phone.until(() -> "file:///android_asset/blood_wave.html".equals(shadowOf(web).getLastLoadedUrl())));
		assertEquals(View.VISIBLE, his.findViewById(R.id.ll_blood_wave).getVisibility());
		// the page has loaded
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		String script = shadowOf(web).getLastLoadedUrl();
		assertTrue(script, script.startsWith("javascript:initCharts({"));
		assertTrue(script, script.contains("\"hyper\":[\"135\",\"128\"]"));
		assertTrue(script, script.contains("\"hypo\":[\"88\",\"82\"]"));
		assertTrue(script, script.contains("\"beat\":[\"75\",\"70\"]"));
		// Arrays run oldest first and dates drop the year: substring(5) removes "yyyy-".
		assertTrue(script, script.contains("\"date\":[\"" + day(-2).substring(5) + " 08:00\",\"" + day(-1).substring(5) + " 20:00\"]"));
		// no reading today: no chart
		click(his, R.id.tv_currentday);
		// Today holds no reading, so the chart's layout is hidden.
		assertTrue(Phone.until(() -> his.findViewById(R.id.ll_blood_wave).getVisibility() == View.GONE));
	}

	@Test
	public void deleteReading() throws Exception {
		logInDemo();
		String older = reading(-1, "09:00", 140, 90, 72);
		String newer = reading(0, "07:00", 125, 80, 68);
		PatientBloodPreHisActivity his = openHistory();
		GridView grid = ((PullToRefreshGridView) his.findViewById(R.id.gv_list)).getRefreshableView();
		assertTrue(Phone.until(() -> count(grid) == 2));
		// Row 0 is the newest reading, the one from today; its delete button opens a confirming
		// dialog.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_shanchu).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您确定要删除本条血压数据吗？", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.until(() -> count(grid) == 1));
		assertEquals("140", rowText(grid, 0, R.id.tv_systolic_pressure));
		// find returns null once the row is gone; the older reading stays.
		assertEquals(null, backend.store.find("readings", "id", newer));
		assertNotNull(backend.store.find("readings", "id", older));
	}

	@Test
	public void statistics() throws Exception {
		logInDemo();
		// Three readings today and one three days back.
		reading(0, "07:00", 140, 90, 70);
		reading(0, "12:00", 130, 80, 80);
		reading(0, "23:00", 124, 76, 60);
		reading(-3, "08:00", 160, 100, 90);
		PatientBloodPreHisActivity his = openHistory();
		Phone.run(300);
		click(his, R.id.tv_topright);
		Intent next = Phone.nextStarted();
		assertEquals(StatisticsBloodActivity.class.getName(), next.getComponent().getClassName());
		StatisticsBloodActivity stat = (StatisticsBloodActivity) Phone.start(next);
		// today's readings
		assertTrue(Phone.until(() -> text(stat, R.id.tv_total_num).equals("测量次数总计：3次")));
		// Today's systolic max 140 and min 124; the average (140 + 130 + 124) / 3 = 131.3 shows as
		// 131.
		assertEquals("140", text(stat, R.id.tv_max_ss));
		assertEquals("131", text(stat, R.id.tv_ss_avg));
		assertEquals("124", text(stat, R.id.tv_min_ss));
		// The 07:00 and 12:00 readings count as day, the 23:00 one as night.
		assertEquals("有效测量条数:2", text(stat, R.id.tv_numDay));
		assertEquals("有效测量条数:1", text(stat, R.id.tv_numNight));
		assertEquals("50.0%", text(stat, R.id.tv_rateShousuo_day));
		assertEquals("100.0%", text(stat, R.id.tv_rateShuZ_night));
		// Both day readings have systolic minus diastolic of 50 (140 - 90, 130 - 80).
		assertEquals("白天压力差      50(mmHg)", text(stat, R.id.tv_yaLiCha_day));
		click(stat, R.id.tv_currentweek);
		assertTrue(Phone.until(() -> text(stat, R.id.tv_total_num).equals("测量次数总计：4次")));
		// The week adds the reading three days back, whose 160 becomes the max.
		assertEquals("160", text(stat, R.id.tv_max_ss));
		// a day without readings
		ShadowToast.reset();
		click(stat, R.id.tv_select);
		// Days two and one back hold no reading, so a toast reports that there is no data.
		pickDate(stat, R.id.et_set_begintime, -2);
		pickDate(stat, R.id.et_set_endtime, -1);
		click(stat, R.id.tv_confirm_time);
		assertEquals("暂时没有数据哦！", toastWhenShown());
	}

	// ---- helpers

	/** Logs in, opens the Home tab and taps its entry; the screen it opened. */
	private Activity fromHome(int entry, Class<?> expected) throws Exception {
		logInDemo();
		TabHomeActivity home = Phone.start(TabHomeActivity.class, new Intent());
		Phone.run(300);
		// Drains the screens opened on login and by Home's own loading, so the next started intent
		// is the one the entry opens.
		while (Phone.nextStarted() != null) {
		}
		click(home, entry);
		Intent next = Phone.nextStarted();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Phone.start(next);
	}

	/** The history screen, from the Look tab's second tile. */
	private PatientBloodPreHisActivity openHistory() throws Exception {
		// Drains intents left from logging in, so the tile tap's intent is the next one.
		while (Phone.nextStarted() != null) {
		}
		TabLookActivity look = Phone.start(TabLookActivity.class, new Intent());
		GridView tiles = look.findViewById(R.id.lv_type);
		// No row view is needed; position 1 is the second tile.
		tiles.performItemClick(null, 1, 1);
		Intent next = Phone.nextStarted();
		assertEquals(PatientBloodPreHisActivity.class.getName(), next.getComponent().getClassName());
		return (PatientBloodPreHisActivity) Phone.start(next);
	}

	/** A phone with Bluetooth LE on and the cuff in range: from Home, find it and open its screen, connected. */
	private DeviceControlActivity connectCuff() throws Exception {
		// The scan screen checks the LE feature and needs the adapter enabled before it scans.
		shadowOf(Phone.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BleService service = Robolectric.setupService(BleService.class);
		// The screens' bindService gets this service's binder. The test's notifyData calls then
		// reach the same BleService the control screen is listening to.
		shadowOf(Phone.app()).setComponentNameAndServiceForBindService(new ComponentName(Phone.app(), BleService.class), service.onBind(null));
		DeviceScanActivityS scan = (DeviceScanActivityS) fromHome(R.id.ll_autoce, DeviceScanActivityS.class);
		// The button reading "停止" shows a scan is already running.
		assertEquals("停止", text(scan, R.id.tv_scan));
		BluetoothDevice cuff = adapter.getRemoteDevice(CUFF);
		shadowOf(cuff).setName("BP-Cuff");
		// Every LE callback the screen registered gets the cuff as if in range.
		for (BluetoothAdapter.LeScanCallback c : shadowOf(adapter).getLeScanCallbacks()) {
			c.onLeScan(cuff, -60, new byte[0]);
		}
		ListView list = scan.findViewById(R.id.lv_device);
		assertTrue(Phone.until(() -> list.getAdapter().getCount() == 1));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("BP-Cuff", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent next = Phone.nextStarted();
		assertEquals(DeviceControlActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(CUFF, next.getStringExtra(DeviceControlActivity.EXTRAS_DEVICE_ADDRESS));
		// setup() runs create through resume; the controller is kept so the screen can be torn
		// down later.
		cuffScreen = Robolectric.buildActivity(DeviceControlActivity.class, next).setup();
		DeviceControlActivity control = cuffScreen.get();
		String connected = control.getString(R.string.connected);
		// Waits until the screen shows the connected state before any packet is sent.
		assertTrue(Phone.until(() -> text(control, R.id.connection_state).equals(connected)));
		return control;
	}

	/** A packet from the cuff: head 0x55, length, type, then (index, value) pairs, the checksum last. */
	private static byte[] packet(int type, int length, int... at) {
		byte[] p = new byte[length];
		p[0] = 0x55;
		p[1] = (byte) length;
		p[2] = (byte) type;
		// Pairs are (index, value); a trailing odd value is skipped, and an index must be below
		// length.
		for (int i = 0; i + 1 < at.length; i += 2) {
			p[at[i]] = (byte) at[i + 1];
		}
		int sum = 0;
		// The checksum is the sum of every byte before it, kept to its low 8 bits; Java's signed
		// bytes do not change those bits. E.g. cuff(0x05, 6) sums 0x55 + 6 + 5 = 96, so the last
		// byte is 0x60.
		for (int i = 0; i < length - 1; i++) {
			sum += p[i];
		}
		p[length - 1] = (byte) sum;
		return p;
	}

	private static void cuff(int type, int length, int... at) {
		notify(packet(type, length, at));
	}

	private static void notify(byte[] bytes) {
		// Fails the test if notifyData returns false. The run lets the main looper deliver what
		// the screen does with the bytes.
		assertTrue(BleService.notifyData(CUFF, bytes));
		Phone.run(50);
	}

	/** Adds a reading of the demo account, some days from today; its id. */
	private String reading(int days, String time, int hyper, int hypo, int rate) {
		Map<String, Object> row = new LinkedHashMap<>();
		// The id is returned so a test can look the row up in the store later.
		String id = backend.store.nextId();
		row.put("id", id);
		row.put("uid", "1");
		row.put("add_time", day(days) + " " + time);
		row.put("systolic_pressure", String.valueOf(hyper));
		row.put("diastolic_pressure", String.valueOf(hypo));
		row.put("resting_heart_rate", String.valueOf(rate));
		// Fixed editor and tag values, as kept for each reading seeded this way.
		row.put("editor", "本人");
		row.put("tag", "h2");
		backend.store.table("readings").add(row);
		return id;
	}

	private static String today() {
		return day(0);
	}
}
