package cn.evdevan.gxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mylhyl.acp.Acp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.evdevan.gxy.backend.Backend;
import cn.evdevan.gxy.backend.Store;
import cn.evdevan.gxy.host.Phone;
import cn.evdevan.gxy.main.TabHomeActivity;
import cn.evdevan.gxy.util.SPUtil;
import io.rong.imkit.RongIM;

/** Shared by the tests: a fresh backend replacement and process statics for each test, logging in, common steps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String PHONE = "13800000000";
	protected static final String PASSWORD = "123456";

	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start(Backend.proxyPort(18080));
		Phone.allowAll();
	}

	/**
	 * A phone's process keeps these statics for its life: Acp's Context, FileProvider's roots and the IM kit's
	 * connection. Each test has its own Application and storage directory, so the previous test's are dropped.
	 */
	@Before
	public void freshProcessStatics() throws Exception {
		Field acp = Acp.class.getDeclaredField("instance");
		acp.setAccessible(true);
		acp.set(null, null);
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		for (String name : new String[] {"appContext", "currentUserId"}) {
			Field im = RongIM.class.getDeclaredField(name);
			im.setAccessible(true);
			im.set(null, null);
		}
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Logs in through the login screen, as a user does; returns the intent of the screen it opened. */
	protected Intent logIn(String phone, String password) {
		ShadowToast.reset();
		LoginActivity login = Phone.start(LoginActivity.class, new Intent());
		((TextView) login.findViewById(R.id.et_username)).setText(phone);
		((TextView) login.findViewById(R.id.et_password)).setText(password);
		((android.widget.CheckBox) login.findViewById(R.id.ck_okread)).setChecked(true);
		click(login, R.id.btn_gologin);
		Phone.until(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return Phone.nextStarted();
	}

	/** Logs in as the demo account and drops the screens that opened. */
	protected Map<String, Object> logInDemo() {
		logIn(PHONE, PASSWORD);
		return backend.store.find("accounts", "phone", PHONE);
	}

	/** Logs in as the demo user and opens the Home tab (its daily analysis opens no screen). */
	protected TabHomeActivity home() {
		logInDemo();
		TabHomeActivity home = Phone.start(TabHomeActivity.class, new Intent());
		Phone.run(500);
		while (Phone.nextStarted() != null) {
			// the main screen
		}
		return home;
	}

	protected String value(String item) {
		for (Map<String, Object> v : backend.store.where("case_values", "uid", "1")) {
			if (item.equals(v.get("key"))) {
				return Store.text(v.get("value"));
			}
		}
		return null;
	}

	/** From now on the backend answers the path with a server error, as when the server is down. */
	protected void failing(String path) {
		backend.route(path, r -> { throw new IllegalStateException("down"); });
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Types the text key by key, as a keyboard does, so the field takes only what its input type allows. */
	protected static void keys(Activity a, int id, String text) {
		TextView field = a.findViewById(id);
		field.setText("");
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
			field.dispatchKeyEvent(key);
		}
	}

	protected static String sp(String key) {
		return SPUtil.getStringValue(Phone.app(), key);
	}

	/** The latest toast's text, after the main looper has let the answer land. */
	protected static String toastWhenShown() {
		Phone.until(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the view inside the row; null while the row isn't there (the list reloading). */
	protected static String text(View v, int id) {
		return v == null ? null : ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	protected static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
	}

	/** Picks the day (some days from today) in the date dialog the field opens. */
	protected static void pickDate(Activity a, int field, int days) {
		click(a, field);
		Phone.run(50);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.run(50);
		assertEquals(day(days), text(a, field));
	}

	/** The screen the app opened next, waiting for it, which must be of the type. */
	protected static Intent started(Class<?> type) {
		Intent[] next = new Intent[1];
		assertTrue(type.getSimpleName(), Phone.until(() -> (next[0] = Phone.nextStarted()) != null));
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Waits for the app to open the screen, and opens it. */
	protected static Activity next(Class<? extends Activity> expected) throws Exception {
		return Phone.start(started(expected));
	}

	protected static boolean nextIs(Class<?> type) {
		Intent next = Phone.nextStarted();
		return next != null && type.getName().equals(next.getComponent().getClassName());
	}

	protected static void clickCell(TabHomeActivity home, int position) {
		GridView grid = home.findViewById(R.id.gv_home_first);
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	protected static GridView grid(Activity a) {
		return ((PullToRefreshGridView) a.findViewById(R.id.gv_list)).getRefreshableView();
	}

	protected static int count(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		return a == null ? -1 : a.getCount();
	}

	/** The row as the list shows it (or, scrolled out of sight, as its adapter makes it). */
	protected static View row(AdapterView<?> list, int position) {
		View v = position >= list.getFirstVisiblePosition() ? list.getChildAt(position - list.getFirstVisiblePosition()) : null;
		return v != null ? v : list.getAdapter().getView(position, null, list);
	}

	protected static String rowText(AdapterView<?> list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	protected static void clickItem(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	/** Drags the list up past its end, as a finger does, to load the next page. */
	protected static void pullUp(PullToRefreshGridView view) {
		GridView grid = view.getRefreshableView();
		grid.setSelection(grid.getAdapter().getCount() - 1);
		Phone.run(100);
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
	}

	/** Lets the main looper lay the screens out (no background answer is awaited). */
	protected static void frame() {
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	/** The camera the screen started: it writes a photo where EXTRA_OUTPUT points (the file provider's "external" path) and returns. */
	protected static File takePhoto(Activity screen) throws IOException {
		Intent camera = Phone.nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File shot = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
		png(shot.getParentFile(), shot.getName());
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		return shot;
	}

	protected static File png(File dir, String name) throws IOException {
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** The demo user's record with every required item filled: a man of 50, no other disease, no smoking. */
	protected void completeRecord() {
		String[][] values = {{"age", "50"}, {"sex", "1"}, {"weight", "70"}, {"hyp_years", "3"}, {"family_history", "1"},
				{"complications", "1"}, {"smoke", "1"}};
		for (String[] kv : values) {
			Map<String, Object> v = new LinkedHashMap<>();
			v.put("uid", "1");
			v.put("key", kv[0]);
			v.put("value", kv[1]);
			backend.store.table("case_values").add(v);
		}
	}

	/** Readings taken today of the given systolic pressures (diastolic 55 below, pulse 72), replacing any kept. */
	protected void readings(int... systolic) {
		backend.store.table("readings").clear();
		for (int i = 0; i < systolic.length; i++) {
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("id", backend.store.nextId());
			row.put("uid", "1");
			row.put("add_time", Store.now("yyyy-MM-dd") + " 0" + (7 + i) + ":00");
			row.put("systolic_pressure", String.valueOf(systolic[i]));
			row.put("diastolic_pressure", String.valueOf(systolic[i] - 55));
			row.put("resting_heart_rate", "72");
			backend.store.table("readings").add(row);
		}
	}
}
