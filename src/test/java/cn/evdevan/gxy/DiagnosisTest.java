/*
 * Drives the smart diagnosis flow through its screens against an in-memory backend store, then
 * checks what the screens show and the rows left in tables such as diagnosis_progress, accounts,
 * treatments and drugs. Each test seeds the store through the helpers at the bottom (progress,
 * ready, plan) and opens the flow with entry, which taps the Home tab's cell at index 1. It then
 * picks up each screen that tap or a later click starts with next. Several tests change a store
 * row they fetched earlier and expect the app to read that change on its next load. Asynchronous
 * answers are checked through Phone.until, and dialogs through the shadow of the latest one shown.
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
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.evdevan.gxy.backend.Store;
import cn.evdevan.gxy.host.Phone;
import cn.evdevan.gxy.main.TabHomeActivity;
import cn.evdevan.gxy.main.home.input.InputPatientBloodPreActivity;
import cn.evdevan.gxy.main.look.self.SelfCaseActivity;
import cn.evdevan.gxy.wdactivity.ExemptionClauseActivity;
import cn.evdevan.gxy.wdactivity.InstructionsActivity1;
import cn.evdevan.gxy.wdactivity.InstructionsActivity2;
import cn.evdevan.gxy.wdactivity.InstructionsActivity3;
import cn.evdevan.gxy.wdactivity.InstructionsActivity4;
import cn.evdevan.gxy.wdactivity.InstructionsActivity5;
import cn.evdevan.gxy.wdactivity.InstructionsActivity6;
import cn.evdevan.gxy.wdactivity.StepOneActivity;
import cn.evdevan.gxy.wdactivity.StepTwoActivity;
import cn.evdevan.gxy.wdactivity.StepWebViewActivity;

/** The smart diagnosis from the Home tab's second cell. */
public class DiagnosisTest extends AppTest {

	/**
	 * The read_status row records progress: "0" after agreeing before the tutorial, "1" once its
	 * sixth page is passed, and "2" after agreeing a second time. With an incomplete record, the
	 * first step offers to complete it and leads to the case screen.
	 */
	@Test
	public void newUserReadsTheTutorialAndAgrees() throws Exception {
		TabHomeActivity home = home();
		Activity clause = entry(home, ExemptionClauseActivity.class);
		assertTrue(Phone.text(clause).contains("不能代替医生的面诊和治疗"));
		// agreeing before the tutorial is read leads into the tutorial first
		click(clause, R.id.tv_agree);
		Activity page = next(InstructionsActivity1.class);
		assertEquals("0", readStatus());
		List<Class<? extends Activity>> pages = Arrays.asList(InstructionsActivity2.class, InstructionsActivity3.class,
				InstructionsActivity4.class, InstructionsActivity5.class, InstructionsActivity6.class);
		// Each tap on the page image must start the next of the five remaining tutorial pages in
		// order, so page always holds the screen just reached and ends on page six.
		for (Class<? extends Activity> p : pages) {
			click(page, R.id.image_view);
			page = next(p);
		}
		assertTrue(Phone.text(page).contains("第六步、病程管理"));
		click(page, R.id.btn_next);
		Activity again = next(ExemptionClauseActivity.class);
		assertEquals("1", readStatus());
		click(again, R.id.tv_agree);
		Activity stepOne = next(StepOneActivity.class);
		assertEquals("2", readStatus());
		assertEquals("完善病例", text(stepOne, R.id.tv_submit));
		assertTrue(text(stepOne, R.id.tv_msg).startsWith("您的病历还缺少"));
		click(stepOne, R.id.tv_submit);
		assertTrue(nextIs(SelfCaseActivity.class));
	}

	/**
	 * Checks that the cell's target follows the stored state. A read_status of "1" still shows the
	 * disclaimer. A status of "2" with a complete record but no readings gives the measuring step
	 * with a count of 0. A saved plan sends StepTwoActivity a status extra.
	 */
	@Test
	public void homeEntryFollowsTheStatus() throws Exception {
		TabHomeActivity home = home();
		progress("1");
		entry(home, ExemptionClauseActivity.class);
		progress("2");
		completeRecord();
		Activity measure = entry(home, StepOneActivity.class);
		assertEquals("测量血压", text(measure, R.id.tv_submit));
		assertTrue(text(measure, R.id.tv_msg).contains("您已测量0次"));
		click(measure, R.id.tv_submit);
		assertTrue(nextIs(InputPatientBloodPreActivity.class));
		readings(140, 150, 160);
		// A saved but unsent plan (store status "3") reaches the screen as status "5", and a plan
		// in use (store "5") as "6". Writing to t changes the stored row that the next entry
		// reads.
		Map<String, Object> t = plan(home, false);
		assertEquals("5", entry(home, StepTwoActivity.class).getIntent().getStringExtra("status"));
		t.put("status", "5");
		assertEquals("6", entry(home, StepTwoActivity.class).getIntent().getStringExtra("status"));
		// an answer outside 0..6 (here: for an account the server no longer knows) is refused on the Home tab
		backend.store.table("accounts").remove(backend.store.find("accounts", "uid", "1"));
		// With the account row gone, the Home tab shows a refusal in a dialog and starts no
		// screen, which nextStarted returning null confirms.
		clickCell(home, 1);
		assertTrue(Phone.until(() -> hud().equals("您无权使用此功能!") && ShadowDialog.getLatestDialog().isShowing()));
		assertNull(Phone.nextStarted());
	}

	/**
	 * Each item filled in leaves the list of missing case items, so the count drops 8, 7, 6.
	 * Chosen options are stored one-based: option index 2 gives "3", and indexes 1 and 4 in the
	 * multi-choice give "2,5".
	 */
	@Test
	public void caseDataAndDrugBudget() throws Exception {
		ready();
		TabHomeActivity home = home();
		StepOneActivity step = (StepOneActivity) entry(home, StepOneActivity.class);
		ListView list = step.findViewById(R.id.lv_list);
		assertTrue(Phone.until(() -> list.getCount() == 8));
		assertTrue(Phone.text(step).contains("身高（cm）"));
		// a typed item
		shadowOf(list).performItemClick(position(list, "身高"));
		Dialog typed = ShadowDialog.getLatestDialog();
		assertEquals("cm", ((TextView) typed.findViewById(R.id.tv_units)).getText().toString());
		((TextView) typed.findViewById(R.id.et_input)).setText("172");
		typed.findViewById(R.id.tv_ok).performClick();
		assertTrue(Phone.until(() -> list.getCount() == 7));
		assertEquals("172", value("height"));
		// one choice
		shadowOf(list).performItemClick(position(list, "饮酒"));
		assertTrue(Phone.until(() -> alert("饮酒") != null));
		AlertDialog drink = alert("饮酒");
		assertEquals("经常饮酒", shadowOf(drink).getItems()[2].toString());
		shadowOf(drink).clickOnItem(2);
		assertTrue(Phone.until(() -> "3".equals(value("drink"))));
		assertTrue(Phone.until(() -> list.getCount() == 6));
		// several choices
		shadowOf(list).performItemClick(position(list, "药物过敏或不耐受"));
		assertTrue(Phone.until(() -> alert("药物过敏或不耐受") != null));
		AlertDialog allergy = alert("药物过敏或不耐受");
		ListView options = allergy.findViewById(R.id.X_listview);
		assertEquals(5, options.getCount());
		// The multi-choice list lives inside the dialog's own layout, so its items are clicked
		// directly on that ListView rather than through the alert shadow.
		options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
		options.performItemClick(options.getAdapter().getView(4, null, options), 4, 4);
		allergy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.until(() -> "2,5".equals(value("allergy"))));
		// the monthly drug budget
		click(step, R.id.tv_topright);
		Dialog budget = ShadowDialog.getLatestDialog();
		// The budget dialog opens on the account's current maximum of 300. Saving 50 and 150
		// writes both bounds to the account as strings and appends the range to the step's
		// message.
		assertEquals("300", ((TextView) budget.findViewById(R.id.set_input_max)).getText().toString());
		((TextView) budget.findViewById(R.id.set_input_min)).setText("50");
		((TextView) budget.findViewById(R.id.set_input_max)).setText("150");
		budget.findViewById(R.id.set_ok).performClick();
		Map<String, Object> account = backend.store.find("accounts", "uid", "1");
		assertTrue(Phone.until(() -> "150".equals(account.get("max_pay"))));
		assertEquals("50", account.get("min_pay"));
		assertTrue(Phone.until(() -> text(step, R.id.tv_msg).endsWith("您当前的月购药费用计划为50~150元")));
	}

	/**
	 * Empty inputs are refused with a toast, and the typed-value dialog stays open. A minimum
	 * above the maximum is refused with a HUD message instead, so max_pay keeps 300 and the
	 * message never shows 200~100.
	 */
	@Test
	public void caseDataRefusals() throws Exception {
		ready();
		TabHomeActivity home = home();
		StepOneActivity step = (StepOneActivity) entry(home, StepOneActivity.class);
		ListView list = step.findViewById(R.id.lv_list);
		assertTrue(Phone.until(() -> list.getCount() == 8));
		shadowOf(list).performItemClick(position(list, "空腹血糖"));
		Dialog typed = ShadowDialog.getLatestDialog();
		typed.findViewById(R.id.tv_ok).performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(typed.isShowing());
		typed.findViewById(R.id.tv_cancel).performClick();
		click(step, R.id.tv_topright);
		Dialog budget = ShadowDialog.getLatestDialog();
		((TextView) budget.findViewById(R.id.set_input_max)).setText("");
		budget.findViewById(R.id.set_ok).performClick();
		assertEquals("输入最大值不能为空", ShadowToast.getTextOfLatestToast());
		// a range the backend refuses is shown and not kept
		((TextView) budget.findViewById(R.id.set_input_min)).setText("200");
		((TextView) budget.findViewById(R.id.set_input_max)).setText("100");
		budget.findViewById(R.id.set_ok).performClick();
		assertTrue(Phone.until(() -> hud().equals("请填写正确的费用范围")));
		assertEquals("300", backend.store.find("accounts", "uid", "1").get("max_pay"));
		assertFalse(text(step, R.id.tv_msg).contains("200~100"));
	}

	/**
	 * With readings 140, 150 and 160 the systolic mean is (140+150+160)/3 = 150, which the
	 * assessment reports as 150/95 and grade 1 hypertension. Saving stores the treatment with
	 * status "3"; submitting sets it to "0" and hides the buttons.
	 */
	@Test
	public void planIsSavedAndSubmittedForAudit() throws Exception {
		ready();
		TabHomeActivity home = home();
		Activity stepOne = entry(home, StepOneActivity.class);
		assertEquals("开始诊断", text(stepOne, R.id.tv_submit));
		click(stepOne, R.id.tv_submit);
		StepTwoActivity two = (StepTwoActivity) next(StepTwoActivity.class);
		assertTrue(Phone.until(() -> shown(two, R.id.tv_save)));
		assertEquals("智能诊断结果", text(two, R.id.tv_title_name));
		assertEquals("血压评估", text(two, R.id.tv_1));
		assertTrue(text(two, R.id.tv_1_content).contains("平均血压150/95mmHg"));
		assertTrue(text(two, R.id.tv_1_content).contains("1级高血压"));
		assertEquals("推荐用药", text(two, R.id.tv_3));
		assertTrue(text(two, R.id.tv_3_content).contains("苯磺酸氨氯地平片"));
		assertFalse(shown(two, R.id.tv_get));
		click(two, R.id.tv_save);
		assertTrue(Phone.until(() -> !shown(two, R.id.tv_save)));
		Map<String, Object> t = backend.store.find("treatments", "uid", "1");
		assertEquals("3", t.get("status"));
		assertTrue(shown(two, R.id.ll_Tips));
		click(two, R.id.tv_submit_aduit);
		assertTrue(Phone.until(() -> !shown(two, R.id.ll_btn)));
		assertEquals("该诊断报告已提交审核!", text(two, R.id.tv_tips));
		assertEquals("0", t.get("status"));
		// recounting makes a new plan to save in place of the one sent
		StepTwoActivity sent = (StepTwoActivity) entry(home, StepTwoActivity.class);
		assertTrue(Phone.until(() -> shown(sent, R.id.tv_get)));
		click(sent, R.id.tv_repeat_count);
		assertTrue(Phone.until(() -> shown(sent, R.id.tv_save) && !shown(sent, R.id.tv_get)));
		click(sent, R.id.tv_save);
		assertTrue(Phone.until(() -> !shown(sent, R.id.tv_save)));
		List<Map<String, Object>> treatments = backend.store.where("treatments", "uid", "1");
		// Saving the recounted plan must replace the submitted one, so the uid still has a single
		// treatment row, now back at "3".
		assertEquals(1, treatments.size());
		assertEquals("3", treatments.get(0).get("status"));
	}

	/**
	 * With the default budget the audit passes on entry (status "1"). Accepting finishes the
	 * screen, sets status "5" and marks the drug course as current. The plan in use then shows
	 * week 1, the averages 150 and 95, and no bad-pressure warning.
	 */
	@Test
	public void passedPlanIsAcceptedAndFollowed() throws Exception {
		ready();
		TabHomeActivity home = home();
		Map<String, Object> t = plan(home, true);
		StepTwoActivity two = (StepTwoActivity) entry(home, StepTwoActivity.class);
		assertTrue(Phone.until(() -> shown(two, R.id.tv_get)));
		assertEquals("1", t.get("status"));
		assertEquals("该诊断报告已通过专家审核!", text(two, R.id.tv_tips));
		assertTrue(text(two, R.id.tv_5_content).startsWith("审核医生：王建国"));
		click(two, R.id.tv_get);
		assertTrue(Phone.until(two::isFinishing));
		assertEquals("5", t.get("status"));
		Map<String, Object> course = backend.store.find("drugs", "medic_id", t.get("medic_id"));
		assertEquals("1", course.get("is_current"));
		// the plan in use: the week, the average pressure since it was taken up, and the drug calendar
		StepTwoActivity inUse = (StepTwoActivity) entry(home, StepTwoActivity.class);
		assertTrue(Phone.until(() -> shown(inUse, R.id.ll_bcgl)));
		assertEquals("服药第【1】周", text(inUse, R.id.tv_bc_week));
		assertEquals("150", text(inUse, R.id.tv_gy));
		assertEquals("95", text(inUse, R.id.tv_dy));
		assertFalse(shown(inUse, R.id.tv_tv_bad));
		click(inUse, R.id.tv_rem_pils);
		Activity web = next(StepWebViewActivity.class);
		assertEquals("记录用药", text(web, R.id.titleText));
		String url = shadowOf((WebView) web.findViewById(R.id.web_step)).getLastLoadedUrl();
		// The calendar page is a bundled asset whose query carries the treatment id, the uid and
		// the stored token, as read back through sp.
		assertEquals("file:///android_asset/marcalendar.html?treat_id=" + t.get("treat_id") + "&uid=1&token=" + sp("token"), url);
	}

	/**
	 * A maximum of 20 puts the recommended drugs over budget, so the audit fails (status "2") and
	 * only recount and give up are offered. Giving up deletes the treatment, so the cell leads
	 * back to the first step.
	 */
	@Test
	public void planOverTheBudgetFailsAuditAndIsAbandoned() throws Exception {
		ready();
		backend.store.find("accounts", "uid", "1").put("max_pay", "20");
		TabHomeActivity home = home();
		Map<String, Object> t = plan(home, true);
		StepTwoActivity two = (StepTwoActivity) entry(home, StepTwoActivity.class);
		assertTrue(Phone.until(() -> shown(two, R.id.tv_give_up)));
		assertEquals("2", t.get("status"));
		assertEquals("该诊断报告未通过专家审核!", text(two, R.id.tv_tips));
		assertTrue(text(two, R.id.tv_5_content).contains("超出了您设置的月购药费用上限"));
		assertTrue(shown(two, R.id.tv_repeat_count));
		assertFalse(shown(two, R.id.tv_get));
		click(two, R.id.tv_give_up);
		assertTrue(Phone.until(two::isFinishing));
		assertNull(backend.store.find("treatments", "uid", "1"));
		entry(home, StepOneActivity.class);
	}

	// after a failed audit the plan is worked out again and saved: the screen says saved, not failed
	@Test
	public void planRecomputedAfterAFailedAuditIsSaved() throws Exception {
		ready();
		backend.store.find("accounts", "uid", "1").put("max_pay", "20");
		TabHomeActivity home = home();
		plan(home, true);
		StepTwoActivity two = (StepTwoActivity) entry(home, StepTwoActivity.class);
		assertTrue(Phone.until(() -> shown(two, R.id.tv_give_up)));
		click(two, R.id.tv_repeat_count);
		assertTrue(Phone.until(() -> shown(two, R.id.tv_save)));
		click(two, R.id.tv_save);
		assertTrue(Phone.until(() -> shown(two, R.id.ll_Tips)));
		assertEquals("该诊断报告已保存，请提交专家审核!", text(two, R.id.tv_tips));
	}

	/**
	 * Deleting the last of the three seeded readings after the first step is open leaves two. The
	 * plan is then refused with the minimum-readings message, no buttons show, and no draft is
	 * kept.
	 */
	@Test
	public void planNeedsEnoughReadings() throws Exception {
		ready();
		Activity stepOne = entry(home(), StepOneActivity.class);
		// a reading deleted meanwhile (in the history) leaves too few for the plan
		List<Map<String, Object>> rows = backend.store.table("readings");
		rows.remove(rows.size() - 1);
		click(stepOne, R.id.tv_submit);
		StepTwoActivity two = (StepTwoActivity) next(StepTwoActivity.class);
		assertTrue(Phone.until(() -> hud().startsWith("智能诊断需要您最近7天内至少测量3次血压")));
		assertFalse(shown(two, R.id.ll_btn));
		assertNull(backend.store.find("treat_drafts", "uid", "1"));
	}

	/** Taps the smart diagnosis cell and opens the screen it leads to. */
	private static Activity entry(TabHomeActivity home, Class<? extends Activity> expected) throws Exception {
		// Index 1 is the second cell in the Home tab's grid.
		clickCell(home, 1);
		return next(expected);
	}

	/** The text of the progress HUD (the latest dialog). */
	private static String hud() {
		// An empty string, not null, comes back when no dialog has been shown, so equals and
		// startsWith checks inside Phone.until simply come out false.
		Dialog d = ShadowDialog.getLatestDialog();
		StringBuilder sb = new StringBuilder();
		if (d != null) {
			texts(d.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// Visibility is checked only on the TextView itself, so a visible text inside a hidden
		// group is still collected. Texts are joined depth first with no separator.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	private static AlertDialog alert(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returning null unless the latest alert is both showing and titled as asked lets
		// Phone.until look for one particular dialog. The title goes through String.valueOf, so a
		// null title is compared as "null" rather than throwing.
		return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
	}

	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			// Every adapter item must be a CaseItem, and the first item whose name matches exactly
			// wins. A name not in the list fails the test with that name as the message.
			if (name.equals(((cn.evdevan.gxy.bean.CaseItem) list.getItemAtPosition(i)).getItem_name())) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	private String readStatus() {
		// The get is called straight on the find result, so this throws if uid 1 has no progress
		// row.
		return Store.text(backend.store.find("diagnosis_progress", "uid", "1").get("read_status"));
	}

	/** The tutorial read (1) or the disclaimer agreed too (2). */
	private void progress(String status) {
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("uid", "1");
		d.put("read_status", status);
		// Clearing the table first leaves exactly one progress row, for uid 1, whatever a test or
		// the seed data put there before.
		backend.store.table("diagnosis_progress").clear();
		backend.store.table("diagnosis_progress").add(d);
	}

	/** Ready for a diagnosis: both read, the record complete, three readings this week. */
	private void ready() {
		progress("2");
		completeRecord();
		readings(140, 150, 160);
	}

	/** A plan made on the screens from the Home tab and saved (and sent for audit); its row in the replacement. */
	private Map<String, Object> plan(TabHomeActivity home, boolean submit) throws Exception {
		// This opens the first step each time, so the store must already be ready for a diagnosis,
		// as ready or the caller arranges.
		click(entry(home, StepOneActivity.class), R.id.tv_submit);
		StepTwoActivity two = (StepTwoActivity) next(StepTwoActivity.class);
		assertTrue(Phone.until(() -> shown(two, R.id.tv_save)));
		click(two, R.id.tv_save);
		assertTrue(Phone.until(() -> !shown(two, R.id.tv_save)));
		if (submit) {
			click(two, R.id.tv_submit_aduit);
			assertTrue(Phone.until(() -> !shown(two, R.id.ll_btn)));
		}
		// Finishing the result screen makes the next entry start a fresh StepTwoActivity that
		// loads the plan's status again.
		two.finish();
		// Callers change or read the returned row later to follow status moves; it is null if
		// nothing was saved.
		return backend.store.find("treatments", "uid", "1");
	}
}
