/*
 * Drives the account screens end to end under Robolectric: the splash screen's permission, network
 * and update handling, the privacy-consent dialog, password and SMS login, registration, password
 * reset and logout. Each test starts screens through Phone and enters text and clicks as a user
 * would. It then checks the next started intent, the latest toast, saved preferences and the fake
 * backend's records. The helpers at the bottom wait for the next screen and for sent SMS codes,
 * since results arrive after the clicks.
 */
package cn.evdevan.gxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import cn.evdevan.gxy.backend.Store;
import cn.evdevan.gxy.host.Phone;
import cn.evdevan.gxy.main.TabMineActivity;
import cn.jpush.android.api.JPushInterface;

public class AccountTest extends AppTest {

	@Test
	public void splashGoesToLogin() throws Exception {
		Activity start = Phone.launch();
		assertTrue(start instanceof StartActivity);
		// Advances 3000 ms of test time before expecting the login intent, so the hand-off may
		// happen at any point in that window.
		Phone.run(3000);
		Intent next = Phone.nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void splashAsksForStorageThenGoesOn() throws Exception {
		// The permission is both defined and denied, so the system knows it yet it is not granted,
		// which forces the splash to ask.
		PermissionInfo storage = new PermissionInfo();
		storage.name = Manifest.permission.READ_EXTERNAL_STORAGE;
		shadowOf(Phone.app().getPackageManager()).addPermissionInfo(storage);
		shadowOf(Phone.app()).denyPermissions(storage.name);
		Activity start = Phone.launch();
		String[] asked = shadowOf(start).getLastRequestedPermission().requestedPermissions;
		assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
		// The permission request shows up as a started intent with the request-permissions action.
		// The following 3000 ms run proves the splash waits for an answer instead of moving on.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Phone.nextStarted().getAction());
		Phone.run(3000);
		assertNull(Phone.nextStarted());

		// Grants the permission, then replays the platform callback with every requested
		// permission granted, using the request code the activity asked with.
		shadowOf(Phone.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		int[] granted = new int[asked.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		start.onRequestPermissionsResult(shadowOf(start).getLastRequestedPermission().requestCode, asked, granted);
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void splashWarnsWhenOffline() throws Exception {
		// With no active network, the offline toast must appear as soon as the splash launches.
		shadowOf((ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Phone.launch();
		assertEquals("亲，当前无网络，请检测你的网络是否畅通！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void acceptedUpdateIsDownloadedAndRefusedUnlessSignedLikeTheApp() throws Exception {
		newerVersion();
		// Mounted external storage gives the download a place to write the APK.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity start = Phone.launch();
		Intent alertIntent = started();
		assertEquals(UpdateAlertActivity.class.getName(), alertIntent.getComponent().getClassName());
		Activity alert = Phone.start(alertIntent);
		// The alert must show the backend's remark text unchanged.
		assertEquals(backend.store.data.getAsJsonObject("app_version").get("remark").getAsString(),
				((TextView) alert.findViewById(R.id.tv_msg)).getText().toString());

		click(alert, R.id.tv_update);
		assertTrue(alert.isFinishing());
		// Feeds the alert's result code back to the splash, as the platform would when the alert
		// closes.
		shadowOf(start).receiveResult(alertIntent, shadowOf(alert).getResultCode(), null);
		// The toast is checked before the file. The file must still match the backend's bytes
		// exactly, so this error toast does not mean the transfer failed.
		assertEquals("下载文件错误", toastWhenShown());
		File apk = new File(Environment.getExternalStorageDirectory(), "gxy-1.1.apk");
		assertTrue(Arrays.equals(backend.store.file("/apk/gxy-1.1.apk"), Files.readAllBytes(apk.toPath())));
		// refused: no installer opened, on to login
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		assertNull(Phone.nextStarted());
	}

	@Test
	public void skippedUpdateGoesToLogin() throws Exception {
		newerVersion();
		Activity start = Phone.launch();
		Intent alertIntent = started();
		Activity alert = Phone.start(alertIntent);
		// Closing with the finish icon instead of updating: the alert's result code alone must
		// send the splash on to login.
		click(alert, R.id.iv_finish);
		shadowOf(start).receiveResult(alertIntent, shadowOf(alert).getResultCode(), null);
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void consentOnFirstRunStartsPushAndIm() {
		// No push registration ID exists at first. Cancelling the first consent dialog must keep
		// it empty, so push starts only after confirmation.
		assertEquals("", JPushInterface.getRegistrationID(Phone.app()));
		Phone.start(LoginActivity.class, new Intent());
		Phone.until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dismissed = ShadowDialog.getLatestDialog();
		dismissed.cancel();
		Phone.run(100);
		assertEquals("", JPushInterface.getRegistrationID(Phone.app()));

		// a consent dialog closed without 确定 is asked again on the next run
		LoginActivity login = Phone.start(LoginActivity.class, new Intent());
		// Compares dialog identity, because the cancelled dialog stays the latest one until a new
		// dialog is shown.
		assertTrue(Phone.until(() -> ShadowDialog.getLatestDialog() != dismissed));
		Dialog consent = ShadowDialog.getLatestDialog();
		assertFalse(((CheckBox) login.findViewById(R.id.ck_okread)).isChecked());

		consent.findViewById(R.id.tv_confirm).performClick();
		Phone.run(100);
		assertFalse(consent.isShowing());
		// Confirming must start push, which shows as a non-empty registration ID.
		assertFalse(JPushInterface.getRegistrationID(Phone.app()).isEmpty());

		// the second run asks no more
		LoginActivity again = Phone.start(LoginActivity.class, new Intent());
		assertTrue(((CheckBox) again.findViewById(R.id.ck_okread)).isChecked());
		// The same dialog object still being latest means no new consent dialog was created.
		assertTrue(consent == ShadowDialog.getLatestDialog());
	}

	@Test
	public void policyPageShowsThePrivacyPolicy() throws Exception {
		LoginActivity login = Phone.start(LoginActivity.class, new Intent());
		click(login, R.id.usersafe);
		Activity policy = Phone.start(Phone.nextStarted());
		assertTrue(policy instanceof UsersafeActivity);
		assertEquals("隐私政策", ((TextView) policy.findViewById(R.id.titleText)).getText().toString());
		String url = shadowOf((WebView) policy.findViewById(R.id.web_usersafe)).getLastLoadedUrl();
		// The page the policy screen loaded must exist in the fake backend's file store under the
		// URL's path.
		assertNotNull(backend.store.file(new URL(url).getPath()));
	}

	@Test
	public void logInWithPassword() {
		Intent next = logIn(PHONE, PASSWORD);
		// Checks both the intent extra and what login saved: the backend account's token and a uid
		// of "1" in preferences.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("loginsuccess"));
		Map<String, Object> account = backend.store.find("accounts", "phone", PHONE);
		assertEquals(account.get("token"), sp("token"));
		assertEquals("1", sp("uid"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		// A refused login gives no next screen and leaves the saved token empty.
		assertNull(logIn(PHONE, "654321"));
		assertEquals("", sp("token"));
	}

	@Test
	public void emptyPhoneOrPasswordAndUntickedConsentAreRefused() {
		// Validations are hit in order: missing phone, then missing password, then unticked
		// consent. The final 500 ms run confirms no screen starts and the backend token stays
		// empty.
		LoginActivity login = Phone.start(LoginActivity.class, new Intent());
		type(login, R.id.et_password, PASSWORD);
		click(login, R.id.btn_gologin);
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());

		type(login, R.id.et_username, PHONE);
		type(login, R.id.et_password, "");
		click(login, R.id.btn_gologin);
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());

		type(login, R.id.et_password, PASSWORD);
		click(login, R.id.btn_gologin);
		assertEquals("请阅读隐私政策并勾选！", ShadowToast.getTextOfLatestToast());
		Phone.run(500);
		assertNull(Phone.nextStarted());
		assertEquals("", backend.store.find("accounts", "phone", PHONE).get("token"));
	}

	@Test
	public void logInWithSmsCode() {
		// A correct SMS code logs in and, unlike password login, also saves the mobile number.
		LoginActivity login = smsLogin();
		type(login, R.id.et_code, sentCode(PHONE));
		click(login, R.id.btn_gologin);
		Intent next = started();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(backend.store.find("accounts", "phone", PHONE).get("token"), sp("token"));
		assertEquals("1", sp("uid"));
		assertEquals(PHONE, sp("mobile"));
		// the code is used up
		assertNull(backend.store.find("sms", "phone", PHONE));
	}

	@Test
	public void wrongOrExpiredSmsCodeIsRefused() {
		LoginActivity login = smsLogin();
		String code = sentCode(PHONE);
		// Types a code that must differ from the sent one: 111111 when the real code is 000000,
		// otherwise 000000. ShadowToast.reset clears the last toast so the check sees a new one.
		type(login, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		ShadowToast.reset();
		click(login, R.id.btn_gologin);
		assertEquals("验证码错误或已过期", toastWhenShown());

		Map<String, Object> sms = backend.store.find("sms", "phone", PHONE);
		// Backdating the send time by 11 minutes makes the correct code count as expired, giving
		// the same error as a wrong code.
		sms.put("time", System.currentTimeMillis() - 11 * 60 * 1000L);
		type(login, R.id.et_code, code);
		ShadowToast.reset();
		click(login, R.id.btn_gologin);
		assertEquals("验证码错误或已过期", toastWhenShown());
		assertNull(Phone.nextStarted());
		assertEquals("", sp("token"));
	}

	@Test
	public void registerThenLogInAutomatically() throws Exception {
		String phone = "13700000000";
		LoginActivity login = Phone.start(LoginActivity.class, new Intent());
		click(login, R.id.getaccount);
		Intent registIntent = Phone.nextStarted();
		RegistActivity regist = (RegistActivity) Phone.start(registIntent);
		// Waits until a dialog has appeared and been dismissed before typing into the form.
		Phone.until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		type(regist, R.id.et_nickname, "王五");
		ShadowToast.reset();
		click(regist, R.id.bt_submit);
		// Submitting with no address chosen is refused first.
		assertEquals("请选择地址", toastWhenShown());
		ShadowToast.reset();

		click(regist, R.id.ll_addr);
		Dialog picker = ShadowDialog.getLatestDialog();
		// Picks province 1, city 0 and county 1. The address text shown afterwards must later
		// equal the stored province, city and area joined together.
		pick(picker, com.mibeto.huichao.addresspickerlibrary.R.id.provinceWheel, 1);
		pick(picker, com.mibeto.huichao.addresspickerlibrary.R.id.citiesWheel, 0);
		pick(picker, com.mibeto.huichao.addresspickerlibrary.R.id.countiesWheel, 1);
		picker.findViewById(com.mibeto.huichao.addresspickerlibrary.R.id.done).performClick();
		String addr = ((TextView) regist.findViewById(R.id.tv_addr)).getText().toString();

		click(regist, R.id.tv_zhucexieyi);
		Intent terms = Phone.nextStarted();
		// The terms link opens the about screen with type "4" and the title 注册协议.
		assertEquals("4", terms.getStringExtra("type"));
		Activity about = Phone.start(terms);
		assertEquals("注册协议", ((TextView) about.findViewById(R.id.titleText)).getText().toString());

		type(regist, R.id.et_phone, phone);
		click(regist, R.id.bt_get_code);
		type(regist, R.id.et_code, sentCode(phone));
		type(regist, R.id.et_pwd, "pass5678");
		type(regist, R.id.et_pwd_again, "pass5678");
		((CheckBox) regist.findViewById(R.id.cb_protocol)).setChecked(true);
		click(regist, R.id.bt_submit);
		Phone.until(regist::isFinishing);

		Map<String, Object> account = backend.store.find("accounts", "phone", phone);
		assertEquals("王五", account.get("name"));
		assertEquals(addr, "" + account.get("province") + account.get("city") + account.get("area"));
		// The backend stores only the MD5 of the plain password.
		assertEquals(Store.md5("pass5678"), account.get("pwd_md5"));

		// Hands the registration result back to login. Login must then log in by itself and
		// remember the plain password in preferences.
		shadowOf(login).receiveResult(registIntent, shadowOf(regist).getResultCode(), shadowOf(regist).getResultIntent());
		Intent next = started();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(account.get("token"), sp("token"));
		assertEquals("pass5678", sp("password"));
	}

	@Test
	public void resetPasswordThenLogInWithTheNewOne() throws Exception {
		LoginActivity login = Phone.start(LoginActivity.class, new Intent());
		click(login, R.id.get_password);
		Activity reset = Phone.start(Phone.nextStarted());
		type(reset, R.id.phone_num_pwd, PHONE);
		click(reset, R.id.get_code);
		type(reset, R.id.code, sentCode(PHONE));
		type(reset, R.id.find_password, "pass777");
		type(reset, R.id.find_password_again, "pass777");
		ShadowToast.reset();
		click(reset, R.id.submit);
		// pass777 has 7 characters and is refused by the length rule; newpass88, with 9
		// characters, then succeeds.
		assertEquals("密码不能少于8位！", toastWhenShown());
		type(reset, R.id.find_password, "newpass88");
		type(reset, R.id.find_password_again, "newpass88");
		ShadowToast.reset();
		click(reset, R.id.submit);
		assertEquals("密码重置成功，请重新登录", toastWhenShown());
		assertTrue(reset.isFinishing());

		ShadowToast.reset();
		// After the reset, the old password must fail and the new one must log in.
		assertNull(logIn(PHONE, PASSWORD));
		ShadowToast.reset();
		Intent next = logIn(PHONE, "newpass88");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void logOutFromMineTab() throws Exception {
		MainActivity main = (MainActivity) Phone.start(logIn(PHONE, PASSWORD));
		// Switches to the mine tab inside MainActivity and lets it run for 200 ms before clicking
		// logout and confirming the dialog's positive button.
		main.getTabHost().setCurrentTabByTag("mine");
		TabMineActivity mine = (TabMineActivity) main.getCurrentActivity();
		Phone.run(200);
		click(mine, R.id.bt_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.run(100);

		for (String key : new String[] {"token", "uid", "doctor_name", "avatar_url"}) {
			// Each listed preference must be cleared to an empty string; the key is passed as the
			// assertion message to show which one failed.
			assertEquals(key, "", sp(key));
		}
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
	}

	/** The login screen switched to SMS-code login, a code asked for the phone. */
	private LoginActivity smsLogin() {
		LoginActivity login = Phone.start(LoginActivity.class, new Intent());
		((CheckBox) login.findViewById(R.id.ck_okread)).setChecked(true);
		click(login, R.id.tv_msglog);
		type(login, R.id.et_phone, PHONE);
		click(login, R.id.get_code);
		return login;
	}

	/** The SMS code the backend sent to the phone, once the screen has shown that it was sent. */
	private String sentCode(String phone) {
		assertEquals("验证码已发送", toastWhenShown());
		// Resets toasts after reading, so later checks see only newer toasts.
		ShadowToast.reset();
		return (String) backend.store.find("sms", "phone", phone).get("code");
	}

	private void newerVersion() {
		// Setting the backend's version code to 2 is what these tests use to get the update offer.
		backend.store.data.getAsJsonObject("app_version").addProperty("code", 2);
	}

	private static void pick(Dialog picker, int list, int position) {
		ListView l = picker.findViewById(list);
		// Performs the item click with a row view built by the list's adapter, as a tap on that
		// wheel row would.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
	}

	/** The next screen the app opens, waiting for it. */
	private static Intent started() {
		// A one-element array lets the lambda store the intent it found, since captured locals
		// must be effectively final.
		Intent[] next = new Intent[1];
		Phone.until(() -> (next[0] = Phone.nextStarted()) != null);
		return next[0];
	}
}
