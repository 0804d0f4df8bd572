package cn.evdevan.gxy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.evdevan.gxy.backend.Backend;
import cn.evdevan.gxy.host.Phone;
import cn.evdevan.gxy.util.SPUtil;

/** Shared by the job tests: a fresh backend replacement for each test, and logging in. */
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

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String sp(String key) {
		return SPUtil.getStringValue(Phone.app(), key);
	}

	/** The latest toast's text, after the main looper has let the answer land. */
	protected static String toastWhenShown() {
		Phone.until(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
