/*
 * Robolectric tests of the Home tab, run against the backend store. Each test seeds or edits
 * `backend.store` tables, logs in through `homeTab` or the login screen, and then drives views,
 * dialogs and the shadowed SoundPool. Started screens are read one at a time from
 * `Phone.nextStarted`, so a test drains the intents it does not care about before it clicks
 * anything. Asynchronous work is awaited with `Phone.until` or a fixed `Phone.run`. The daily
 * analysis only gets as far as its sounds once `soundsLoaded` has marked them loaded.
 */
package cn.evdevan.gxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.evdevan.SignActivity;
import cn.evdevan.gxy.backend.Store;
import cn.evdevan.gxy.host.Phone;
import cn.evdevan.gxy.main.TabHomeActivity;
import cn.evdevan.gxy.main.home.ble.DeviceScanActivityS;
import cn.evdevan.gxy.main.home.docSign.MyDoctorActivity;
import cn.evdevan.gxy.main.home.docXun.SousuoActivity;
import cn.evdevan.gxy.main.home.input.InputPatientBloodPreActivity;
import cn.evdevan.gxy.main.look.knowlege.KnowlegeDetailsActivity;
import cn.evdevan.gxy.main.look.knowlege.KnowlegeMainListActivity;
import cn.evdevan.gxy.main.look.self.SelfCaseActivity;
import cn.evdevan.gxy.wdactivity.ExemptionClauseActivity;
import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.ConversationActivity;

public class HomeTest extends AppTest {

	@Test
	public void feedShowsBannerArticlesAndReminderBadge() {
		TabHomeActivity home = homeTab();
		ListView list = home.findViewById(R.id.listview);
		// The list fills asynchronously, so the test waits for a first row before reading it.
		assertTrue(Phone.until(() -> list.getChildCount() > 0));
		// The first row's title is used to fetch the whole stored article, so its date and id can
		// be checked against what the screen shows.
		Map<String, Object> newest = backend.store.find("knowledge", "title", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText());
		assertEquals("2026-12-01", newest.get("adddate"));
		// Clicking the row must start the article screen, passing the stored id as text under
		// "searchid".
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent article = Phone.nextStarted();
		assertEquals(KnowlegeDetailsActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(Store.text(newest.get("id")), article.getStringExtra("searchid"));

		// The banner's first child is taken as the pager that holds the slides, which load later,
		// hence the wait below.
		ViewGroup pager = (ViewGroup) ((ViewGroup) home.findViewById(R.id.flybanner)).getChildAt(0);
		assertTrue(Phone.until(() -> pager.getChildCount() > 0));
		pager.getChildAt(0).performClick();
		Intent slide = Phone.nextStarted();
		assertEquals(AboutUsActivity.class.getName(), slide.getComponent().getClassName());
		// The first slide opens `AboutUsActivity` with type "5" and the first carousel row's
		// introduction as the page content.
		assertEquals("5", slide.getStringExtra("type"));
		assertEquals(backend.store.table("carousel").get(0).get("introduction"), slide.getStringExtra("web_content"));

		// nothing measured today, no record, no drugs: the first cell carries the dot
		assertTrue(Phone.until(() -> badge(home) == View.VISIBLE));
	}

	@Test
	public void noBadgeWhenNothingIsDue() {
		// A complete record, a drug and a reading stamped now together remove each reason for the
		// dot that the first test relies on.
		completeRecord();
		addDrug();
		Map<String, Object> reading = new LinkedHashMap<>();
		reading.put("uid", "1");
		// `Store.now` formats the current time, so this reading counts as measured today.
		reading.put("add_time", Store.now("yyyy-MM-dd HH:mm"));
		backend.store.table("readings").add(reading);
		TabHomeActivity home = homeTab();
		// This is a fixed wait rather than `until`, because the claim is that the badge never
		// appears. 1500 ms gives the feed and the reminder check time to finish.
		Phone.run(1500);
		assertEquals(View.GONE, badge(home));
	}

	@Test
	public void pushIdIsRegisteredForTheUser() {
		// The login screen is opened directly so that the first-run privacy dialog is shown.
		LoginActivity login = Phone.start(LoginActivity.class, new Intent());
		Phone.run(300);
		// first run: the privacy dialog; agreeing starts push and IM
		Dialog privacy = ShadowDialog.getLatestDialog();
		privacy.findViewById(R.id.tv_confirm).performClick();
		// Once the user has agreed, the push registration id must be non-empty, which shows that
		// push has started.
		String id = JPushInterface.getRegistrationID(Phone.app());
		assertFalse(id.isEmpty());
		// Opening Home after the demo login is the step expected to send the id to the backend.
		login.finish();
		logInDemo();
		homeTab();
		Map<String, Object> account = backend.store.find("accounts", "uid", "1");
		// The captured account map is polled without being looked up again until the uploaded id
		// shows up in it.
		assertTrue(Phone.until(() -> id.equals(account.get("registration_id"))));
		// another user logs in on the same phone: the id is now theirs only
		logIn("13900000000", PASSWORD);
		Phone.start(TabHomeActivity.class, new Intent());
		Map<String, Object> other = backend.store.find("accounts", "uid", "2");
		assertTrue(Phone.until(() -> id.equals(other.get("registration_id"))));
		// After the second user registers the same id, the first user's row must no longer hold
		// it.
		assertNull(account.get("registration_id"));
	}

	@Test
	public void dailyAnalysisAsksForAMissingRecordItem() throws Exception {
		TabHomeActivity home = homeTab();
		// With an empty record, the analysis plays `no_bingli` and then asks for the first missing
		// item, titled "年龄".
		SoundPool pool = soundsLoaded(home);
		assertTrue(Phone.until(() -> shadowOf(pool).wasResourcePlayed(R.raw.no_bingli)));
		assertTrue(Phone.until(() -> title(ShadowDialog.getLatestDialog()).equals("年龄")));
		Dialog input = ShadowDialog.getLatestDialog();
		// Pressing OK with an empty field is refused with a toast, and nothing is saved.
		input.findViewById(R.id.tv_ok).performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) input.findViewById(R.id.et_input)).setText("66");
		input.findViewById(R.id.tv_ok).performClick();
		// The next missing item is asked for with a list AlertDialog, which appears only after the
		// age is saved.
		assertTrue(Phone.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		assertEquals("66", value("age"));
		// the next missing item is a choice; chosen from the list, it is saved as its key, and no second sound
		AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("性别", shadowOf(sex).getTitle().toString());
		// Options are saved by 1-based key: item index 1 ("女") is stored as "2".
		assertEquals("女", shadowOf(sex).getItems()[1].toString());
		shadowOf(sex).clickOnItem(1);
		assertTrue(Phone.until(() -> "2".equals(value("sex"))));
		// Exactly one playback: the sound plays once per analysis, not once per missing item.
		assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.no_bingli).size());
	}

	@Test
	public void dailyAnalysisWithoutDrugsPromptsToAddThem() throws Exception {
		// The record is complete but there is no drug, so the analysis plays `yongyao` instead of
		// `no_bingli`.
		completeRecord();
		TabHomeActivity home = homeTab();
		SoundPool pool = soundsLoaded(home);
		assertTrue(Phone.until(() -> shadowOf(pool).wasResourcePlayed(R.raw.yongyao)));
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) prompt.findViewById(R.id.tv_msg)).getText().toString().contains("录入当前用药"));
		// OK in the prompt must open `AddDrugsActivity`.
		prompt.findViewById(R.id.tv_ok).performClick();
		assertEquals(AddDrugsActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
	}

	@Test
	public void analysisRunsByItselfOnceADay() throws Exception {
		TabHomeActivity first = homeTab();
		soundsLoaded(first);
		assertTrue(Phone.until(() -> title(ShadowDialog.getLatestDialog()).equals("年龄")));
		// This counts the dialogs shown by the first analysis today. Opening Home again must add
		// none and play no sound.
		int shown = ShadowDialog.getShownDialogs().size();
		TabHomeActivity again = Phone.start(TabHomeActivity.class, new Intent());
		SoundPool pool = soundsLoaded(again);
		Phone.run(1500);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.no_bingli));
	}

	@Test
	public void healthReportOpensWhenNothingIsMissing() throws Exception {
		completeRecord();
		addDrug();
		TabHomeActivity home = homeTab();
		SoundPool pool = soundsLoaded(home);
		// This gives the analysis time to run. A null `nextStarted` then means it opened nothing
		// of its own.
		Phone.run(1000);
		// the analysis of the day found nothing missing and stays on Home
		assertNull(Phone.nextStarted());
		// Cell 0 and the `ll_24h` button both lead to `JianKangBaogaoActivity`.
		clickCell(home, 0);
		assertTrue(Phone.until(() -> nextIs(JianKangBaogaoActivity.class)));
		click(home, R.id.ll_24h);
		assertTrue(Phone.until(() -> nextIs(JianKangBaogaoActivity.class)));
		// Neither reminder sound may have been played for a complete record with a drug.
		assertTrue(shadowOf(pool).getResourcePlaybacks(R.raw.no_bingli).isEmpty());
		assertTrue(shadowOf(pool).getResourcePlaybacks(R.raw.yongyao).isEmpty());
	}

	// after login the main screen connects to IM, so a message to the on-call doctor is sent
	@Test
	public void freeConsultationOpensChatWithTheOnCallDoctor() throws Exception {
		Phone.start(LoginActivity.class, new Intent());
		// The privacy dialog must be agreed to before IM can start.
		Phone.until(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		// `logIn` returns the intent the login starts, which is run here to get `MainActivity`,
		// the host of the Home tab.
		MainActivity main = (MainActivity) Phone.start(logIn(PHONE, PASSWORD));
		TabHomeActivity home = (TabHomeActivity) main.getCurrentActivity();
		// The IM token is awaited in preferences under "rongyun_token" and must equal the
		// account's `rong_token`.
		assertTrue(Phone.until(() -> !sp("rongyun_token").isEmpty()));
		assertEquals(backend.store.find("accounts", "phone", PHONE).get("rong_token"), sp("rongyun_token"));
		while (Phone.nextStarted() != null) {
			// the screens the login opened
		}
		// Cell 7 sets "freezixun" to "1" and then opens the chat with the on-call doctor from the
		// store.
		clickCell(home, 7);
		Phone.until(() -> "1".equals(sp("freezixun")));
		Intent chat = Phone.nextStarted();
		assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(backend.store.data.get("on_call_doctor").getAsString(), chat.getStringExtra(ConversationActivity.EXTRA_TARGET_ID));
		assertEquals("客服医生", chat.getStringExtra(ConversationActivity.EXTRA_TITLE));
		Activity conversation = Phone.start(chat);
		// The chat's input and send button are found by their tags "rong_input" and "rong_send".
		EditText input = conversation.getWindow().getDecorView().findViewWithTag("rong_input");
		input.setText("医生您好");
		conversation.getWindow().getDecorView().findViewWithTag("rong_send").performClick();
		// The message list is reached through the input's parent, then its second child, then that
		// child's first child; its first entry must hold the sent text.
		ViewGroup messages = (ViewGroup) ((ViewGroup) ((ViewGroup) input.getParent()).getChildAt(1)).getChildAt(0);
		assertEquals("医生您好", ((TextView) messages.getChildAt(0)).getText().toString());
	}

	@Test
	public void freeConsultationWithNoDoctorOnCallIsRefused() {
		// Without `on_call_doctor` in the store, cell 7 must only show a toast.
		backend.store.data.remove("on_call_doctor");
		TabHomeActivity home = homeTab();
		// The toast state is cleared so that `toastWhenShown` sees only the toast from this click.
		ShadowToast.reset();
		clickCell(home, 7);
		assertEquals("联系不到客服医生，请稍后重试！", toastWhenShown());
		assertNull(Phone.nextStarted());
	}

	@Test
	public void mallPageOpens() {
		TabHomeActivity home = homeTab();
		// Cell 3 opens `AboutUsActivity` with type "3", which titles the page and loads the mall
		// URL.
		clickCell(home, 3);
		Intent mall = Phone.nextStarted();
		assertEquals("3", mall.getStringExtra("type"));
		AboutUsActivity page = (AboutUsActivity) Phone.start(AboutUsActivity.class, mall);
		assertEquals("健康商城", ((TextView) page.findViewById(R.id.titleText)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.web_aboutus)).getLastLoadedUrl();
		assertTrue(url.endsWith("/online/comm/healthMall"));
	}

	@Test
	public void eachEntryOpensTheScreenItNames() {
		TabHomeActivity home = homeTab();
		// Index 0 is null because cell 0 is checked in other tests; the loop starts at 1 and
		// covers cells 1 to 6.
		Class<?>[] cells = {null, ExemptionClauseActivity.class, MyDoctorActivity.class, AboutUsActivity.class,
				SearchMedicineActivity.class, SousuoActivity.class, SelfCaseActivity.class};
		for (int i = 1; i < cells.length; i++) {
			clickCell(home, i);
			Class<?> expected = cells[i];
			// The expected class's simple name is the failure message, so a failing cell is named.
			assertTrue(expected.getSimpleName(), Phone.until(() -> nextIs(expected)));
		}
		// `buttons` and `screens` are parallel arrays: `ll_shebei` maps to `MyDoctorActivity` and
		// `tv_topright` maps to `SignActivity`.
		int[] buttons = {R.id.ll_knowlege, R.id.ll_autoce, R.id.ll_inputblood, R.id.ll_shebei, R.id.tv_topright};
		Class<?>[] screens = {KnowlegeMainListActivity.class, DeviceScanActivityS.class, InputPatientBloodPreActivity.class,
				MyDoctorActivity.class, SignActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			click(home, buttons[i]);
			// Unlike the cells, these are checked right after the click, with no polling.
			assertTrue(screens[i].getSimpleName(), nextIs(screens[i]));
		}
	}

	/** Logs in as the demo user and opens the Home tab; what the tab itself opens is left in the queue. */
	private TabHomeActivity homeTab() {
		logInDemo();
		// Only the intents started by the login are drained here, before Home exists.
		while (Phone.nextStarted() != null) {
			// the main screen
		}
		TabHomeActivity home = Phone.start(TabHomeActivity.class, new Intent());
		// This gives the tab 300 ms to begin loading before the caller looks at it.
		Phone.run(300);
		return home;
	}

	/** The phone finished loading the three reminder sounds (Robolectric loads nothing by itself). */
	private static SoundPool soundsLoaded(TabHomeActivity home) throws Exception {
		// The private field "pool" is read by reflection; renaming it makes this throw
		// `NoSuchFieldException`.
		Field f = TabHomeActivity.class.getDeclaredField("pool");
		f.setAccessible(true);
		SoundPool pool = (SoundPool) f.get(home);
		for (int raw : new int[]{R.raw.no_bingli, R.raw.xueya_lack, R.raw.yongyao}) {
			// Each of the three sounds is reported loaded with success `true`.
			shadowOf(pool).notifyResourceLoaded(raw, true);
		}
		return pool;
	}

	private static int badge(TabHomeActivity home) {
		GridView grid = home.findViewById(R.id.gv_home_first);
		// It returns -1 while the grid has no cells, which can never equal `View.VISIBLE` (0) or
		// `View.GONE` (8), so a poll keeps waiting.
		return grid.getChildCount() == 0 ? -1 : grid.getChildAt(0).findViewById(R.id.point).getVisibility();
	}

	private static String title(Dialog d) {
		// A null dialog and a dialog without `tv_title` both give "", so it is safe to poll before
		// any dialog exists.
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.tv_title);
		return t == null ? "" : t.getText().toString();
	}

	/**
	 * A drugs row for uid "1" with a `pres_name` is all these tests need so that the user counts
	 * as having drugs.
	 */
	private void addDrug() {
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("uid", "1");
		d.put("pres_name", "降压方");
		backend.store.table("drugs").add(d);
	}
}
