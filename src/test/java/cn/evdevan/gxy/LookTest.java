/*
 * Robolectric tests of the Look tab and the screens it opens: the medical record, the knowledge
 * tree and search, and the prescription history with its details. Tests log in as the demo user,
 * click rows through `clickItem`, `clickChild` and `position`, and check both the views and
 * `backend.store` rows in case_values, accounts, prescriptions and drugs. One test builds
 * `ActivityController`s directly so the Look tab can be stopped and resumed around the record
 * screen, because resuming is when the point award is expected. Backend failures are set up with
 * `failing` before the step that should report them.
 */
package cn.evdevan.gxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.evdevan.gxy.backend.Store;
import cn.evdevan.gxy.host.Phone;
import cn.evdevan.gxy.main.TabLookActivity;
import cn.evdevan.gxy.main.look.equi.EquipmentListActivity;
import cn.evdevan.gxy.main.look.history.HistoryDiagnoseActivity;
import cn.evdevan.gxy.main.look.knowlege.KnowlegeDetailsActivity;
import cn.evdevan.gxy.main.look.knowlege.KnowlegeMainListActivity;
import cn.evdevan.gxy.main.look.knowlege.KnowlegeSubActivity;
import cn.evdevan.gxy.main.look.medicine.UseMedicineActivity;
import cn.evdevan.gxy.main.look.self.SelfCaseActivity;

public class LookTest extends AppTest {

	@Test
	public void eachLookEntryOpensItsScreen() throws Exception {
		TabLookActivity look = lookTab();
		Class<?>[] screens = {SelfCaseActivity.class, PatientBloodPreHisActivity.class, UseMedicineActivity.class,
				HistoryDiagnoseActivity.class, KnowlegeMainListActivity.class, EquipmentListActivity.class};
		// Rows 0 to 5 of `lv_type` map in order to `screens`, and each started screen must survive
		// its own start without finishing.
		for (int i = 0; i < screens.length; i++) {
			clickItem(look.findViewById(R.id.lv_type), i);
			Intent next = Phone.nextStarted();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertFalse(Phone.start(next).isFinishing());
		}
	}

	@Test
	public void medicalRecordValueIsTypedSavedAndEarnsPoints() throws Exception {
		logInDemo();
		// This drains the screens the login opened.
		while (Phone.nextStarted() != null) {
		}
		// Points are read first so that an increase of exactly 10 can be checked.
		long points = points();
		// Controllers are used instead of `Phone.start` so the tab's lifecycle can be driven by
		// hand.
		ActivityController<TabLookActivity> tab = Robolectric.buildActivity(TabLookActivity.class).setup();
		clickItem(tab.get().findViewById(R.id.lv_type), 0);
		// The tab is paused and stopped as it would be while covered by the record screen.
		tab.pause().stop();
		ActivityController<SelfCaseActivity> record = Robolectric.buildActivity(SelfCaseActivity.class, Phone.nextStarted()).setup();
		ExpandableListView list = record.get().findViewById(R.id.expandablelist);
		assertTrue(Phone.until(() -> list.getExpandableListAdapter() != null));
		// An empty item shows the placeholder "暂无信息录入" until a value is saved.
		assertEquals("暂无信息录入", childStatus(list, 0, 0));

		clickChild(list, 0, 0);
		Dialog input = ShadowDialog.getLatestDialog();
		((TextView) input.findViewById(R.id.et_input)).setText("56");
		input.findViewById(R.id.tv_ok).performClick();
		// The saved age is shown with the suffix "岁", so "56" appears as "56岁", while the store
		// keeps "56".
		assertTrue(Phone.until(() -> "56岁".equals(childStatus(list, 0, 0))));
		assertEquals("56", caseValue("age"));

		// back to the Look tab: the award for the medical record is asked for
		record.get().findViewById(R.id.back_button).performClick();
		record.pause().stop().destroy();
		// Restarting and resuming the tab is what must request the award: +10 points and "case"
		// added to the account's "awarded".
		tab.restart().start().resume();
		assertTrue(Phone.until(() -> points() == points + 10));
		assertTrue(String.valueOf(account().get("awarded")).contains("case"));
	}

	@Test
	public void medicalRecordChoicesAreSaved() {
		logInDemo();
		SelfCaseActivity record = Phone.start(SelfCaseActivity.class, new Intent());
		ExpandableListView list = record.findViewById(R.id.expandablelist);
		assertTrue(Phone.until(() -> list.getExpandableListAdapter() != null));

		// one of its options (性别)
		clickChild(list, 0, 1);
		AlertDialog single = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item index 1 shows "女" and is stored as key "2".
		shadowOf(single).clickOnItem(1);
		assertTrue(Phone.until(() -> "女".equals(childStatus(list, 0, 1))));
		assertEquals("2", caseValue("sex"));

		// several of them (合并疾病)
		clickChild(list, 1, 2);
		AlertDialog multi = (AlertDialog) ShadowDialog.getLatestDialog();
		// The multi-choice dialog's options are in `X_listview`; items 1 and 2 are ticked before
		// the positive button.
		ListView options = multi.findViewById(R.id.X_listview);
		clickItem(options, 1);
		clickItem(options, 2);
		multi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Ticked indexes 1 and 2 are stored as 1-based keys "2,3", while the row shows the names,
		// each followed by a comma.
		assertTrue(Phone.until(() -> "2,3".equals(caseValue("complications"))));
		assertTrue(Phone.until(() -> "糖尿病,冠心病,".equals(childStatus(list, 1, 2))));
	}

	@Test
	public void medicalRecordRefusesAnEmptyValue() {
		logInDemo();
		SelfCaseActivity record = Phone.start(SelfCaseActivity.class, new Intent());
		ExpandableListView list = record.findViewById(R.id.expandablelist);
		assertTrue(Phone.until(() -> list.getExpandableListAdapter() != null));

		// the screen refuses an empty typed value and keeps its dialog
		clickChild(list, 0, 0);
		Dialog input = ShadowDialog.getLatestDialog();
		// An empty typed value gets a toast, and the dialog stays open; cancel closes it.
		input.findViewById(R.id.tv_ok).performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(input.isShowing());
		input.findViewById(R.id.tv_cancel).performClick();

		// a choice with nothing ticked goes to the backend, which refuses it
		ShadowToast.reset();
		clickChild(list, 1, 2);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("输入内容不能为空", toastWhenShown());
		assertEquals("", caseValue("complications"));
		assertEquals("暂无信息录入", childStatus(list, 1, 2));
	}

	@Test
	public void knowledgeBranchOpensAnArticle() throws Exception {
		TabLookActivity look = lookTab();
		// Row 4 of the Look list is the knowledge tree.
		clickItem(look.findViewById(R.id.lv_type), 4);
		KnowlegeMainListActivity tree = (KnowlegeMainListActivity) Phone.start(Phone.nextStarted());
		ListView lv = tree.findViewById(R.id.lv_main);
		assertTrue(Phone.until(() -> lv.getAdapter() != null));
		// The branch is found by name rather than by a fixed index; `position` throws if the name
		// is absent.
		int branch = position(lv, R.id.tv_name, "常用降压药");
		clickItem(lv, branch);
		Intent next = Phone.nextStarted();
		assertEquals("21", next.getStringExtra("searchid"));

		KnowlegeSubActivity articles = (KnowlegeSubActivity) Phone.start(next);
		GridView gv = ((PullToRefreshGridView) articles.findViewById(R.id.gv_list)).getRefreshableView();
		assertTrue(Phone.until(() -> gv.getAdapter() != null));
		// This branch holds two articles, in the order asserted below.
		assertEquals(2, gv.getAdapter().getCount());
		assertEquals("长效降压药的好处", rowText(gv, 0, R.id.tv_title));
		assertEquals("常用降压药有哪几类", rowText(gv, 1, R.id.tv_title));
		clickItem(gv, 1);
		next = Phone.nextStarted();
		assertEquals(KnowlegeDetailsActivity.class.getName(), next.getComponent().getClassName());

		KnowlegeDetailsActivity article = (KnowlegeDetailsActivity) Phone.start(next);
		TextView date = article.findViewById(R.id.tv_adddate);
		// The date is filled only once the article has loaded, so it is polled.
		assertTrue(Phone.until(() -> "2026-11-12".equals(date.getText().toString())));
		assertEquals("常用降压药有哪几类", ((TextView) article.findViewById(R.id.titleText)).getText().toString());
		assertTrue(((TextView) article.findViewById(R.id.tv_content)).getText().toString().contains("钙通道阻滞剂"));
	}

	@Test
	public void knowledgeSearchPagesOnPullUp() {
		logInDemo();
		// Branch "1" starts with 4 articles.
		KnowlegeSubActivity articles = Phone.start(KnowlegeSubActivity.class, new Intent().putExtra("searchid", "1"));
		PullToRefreshGridView ptr = articles.findViewById(R.id.gv_list);
		GridView gv = ptr.getRefreshableView();
		assertTrue(Phone.until(() -> gv.getAdapter() != null));
		assertEquals(4, gv.getAdapter().getCount());

		type(articles, R.id.et_msg, "血压");
		click(articles, R.id.tv_send);
		// A search replaces the list with a first page of 10; pulling up loads the next page,
		// adding one row at index 10.
		assertTrue(Phone.until(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == 10));
		assertEquals("适合高血压患者的运动", rowText(gv, 0, R.id.tv_title));
		pullUp(ptr);
		assertTrue(Phone.until(() -> gv.getAdapter().getCount() == 11));
		assertEquals("血压计怎么选", rowText(gv, 10, R.id.tv_title));
	}

	@Test
	public void knowledgeSearchRefusesEmptyAndSaysWhenNothingIsFound() {
		logInDemo();
		KnowlegeSubActivity articles = Phone.start(KnowlegeSubActivity.class, new Intent().putExtra("searchid", "2"));
		GridView gv = ((PullToRefreshGridView) articles.findViewById(R.id.gv_list)).getRefreshableView();
		assertTrue(Phone.until(() -> gv.getAdapter() != null));
		// Sending with empty text is refused with a toast, and the branch's 4 rows stay.
		click(articles, R.id.tv_send);
		assertEquals("输入内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(4, gv.getAdapter().getCount());

		ShadowToast.reset();
		type(articles, R.id.et_msg, "感冒");
		click(articles, R.id.tv_send);
		assertEquals("没有查到数据，再试试吧！", toastWhenShown());
		// A search with no match removes the adapter entirely instead of leaving an empty one.
		assertNull(gv.getAdapter());
	}

	@Test
	public void prescriptionIsViewedAndAccepted() throws Exception {
		TabLookActivity look = lookTab();
		// Row 3 of the Look list opens the prescription history.
		clickItem(look.findViewById(R.id.lv_type), 3);
		HistoryDiagnoseActivity history = (HistoryDiagnoseActivity) Phone.start(Phone.nextStarted());
		GridView gv = ((PullToRefreshGridView) history.findViewById(R.id.gv_list)).getRefreshableView();
		assertTrue(Phone.until(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == 2));
		assertEquals("原发性高血压用药方案", rowText(gv, 0, R.id.tv_pres_name));
		assertEquals("王建国", rowText(gv, 0, R.id.tv_doc_name));
		// Each drug is shown as name/time/dose followed by "粒（片）;", one after another.
		assertEquals("缬沙坦胶囊/早/1粒（片）;氢氯噻嗪片/早/0.5粒（片）;", rowText(gv, 1, R.id.tv_drugs));
		clickItem(gv, 0);
		Intent next = Phone.nextStarted();
		assertEquals("1", next.getStringExtra("presid"));

		RecipeDetailsActivity details = (RecipeDetailsActivity) Phone.start(next);
		TextView accept = details.findViewById(R.id.tv_topright);
		// "采纳" appears only once the details have loaded for a prescription that has not been
		// accepted; accepting clears it.
		assertTrue(Phone.until(() -> "采纳".equals(accept.getText().toString())));
		assertEquals("原发性高血压1级，中危", ((TextView) details.findViewById(R.id.tv_pres_result)).getText().toString());
		assertEquals("苯磺酸氨氯地平片/早/1粒（片）;", ((TextView) details.findViewById(R.id.tv_drugs)).getText().toString());
		accept.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.until(() -> accept.getText().length() == 0));
		// Acceptance marks the prescription `is_accept` "1" and adds a current drugs row for uid
		// "1" under the prescription's name.
		assertEquals("1", backend.store.find("prescriptions", "pres_id", "1").get("is_accept"));
		Map<String, Object> course = backend.store.find("drugs", "pres_name", "原发性高血压用药方案");
		assertEquals("1", course.get("uid"));
		assertEquals("1", course.get("is_current"));
	}

	@Test
	public void acceptedPrescriptionShowsItsReportAndNoAccept() {
		logInDemo();
		// Prescription "2" is already accepted: it shows its remark and attachment, "暂无内容" for the
		// empty field, and no accept text.
		RecipeDetailsActivity details = Phone.start(RecipeDetailsActivity.class,
				new Intent().putExtra("presid", "2").putExtra("titlename", "血压控制欠佳调整方案"));
		TextView remark = details.findViewById(R.id.tv_remark);
		assertTrue(Phone.until(() -> "两周后复查血钾。".equals(remark.getText().toString())));
		assertEquals("暂无内容", ((TextView) details.findViewById(R.id.tv_pres_hand)).getText().toString());
		assertEquals(View.VISIBLE, details.findViewById(R.id.iv_attachment).getVisibility());
		assertEquals("", ((TextView) details.findViewById(R.id.tv_topright)).getText().toString());
	}

	@Test
	public void prescriptionIsDeleted() {
		logInDemo();
		HistoryDiagnoseActivity history = Phone.start(HistoryDiagnoseActivity.class, new Intent());
		GridView gv = ((PullToRefreshGridView) history.findViewById(R.id.gv_list)).getRefreshableView();
		assertTrue(Phone.until(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == 2));
		// Deleting a row needs the confirmation dialog's positive button.
		row(gv, 0).findViewById(R.id.iv_del).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Phone.until(() -> gv.getAdapter().getCount() == 1));
		assertNull(backend.store.find("prescriptions", "pres_id", "1"));
		assertEquals("血压控制欠佳调整方案", rowText(gv, 0, R.id.tv_pres_name));

		// the list that can't be loaded again after a delete is shown empty, not with the rows that are gone
		failing("/online/drugs/getTreamentList");
		row(gv, 0).findViewById(R.id.iv_del).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("获取历史诊疗信息失败，请检查网络连接", toastWhenShown());
		assertEquals(0, gv.getCount());
	}

	@Test
	public void acceptingARemovedPrescriptionIsRefused() {
		logInDemo();
		RecipeDetailsActivity details = Phone.start(RecipeDetailsActivity.class,
				new Intent().putExtra("presid", "1").putExtra("titlename", "原发性高血压用药方案"));
		TextView accept = details.findViewById(R.id.tv_topright);
		assertTrue(Phone.until(() -> "采纳".equals(accept.getText().toString())));
		// the prescription goes (deleted on another phone) before the user accepts it
		backend.store.table("prescriptions").remove(backend.store.find("prescriptions", "pres_id", "1"));
		accept.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The refusal keeps the accept text and adds no drugs row.
		assertEquals("处方不存在", toastWhenShown());
		assertEquals("采纳", accept.getText().toString());
		assertNull(backend.store.find("drugs", "pres_name", "原发性高血压用药方案"));
	}

	private TabLookActivity lookTab() {
		logInDemo();
		// This drains the screens the login opened.
		while (Phone.nextStarted() != null) {
		}
		return Phone.start(TabLookActivity.class, new Intent());
	}

	private Map<String, Object> account() {
		return backend.store.find("accounts", "phone", PHONE);
	}

	private long points() {
		// `Store.number` turns the stored points into a `long` for arithmetic.
		return Store.number(account().get("points"));
	}

	private String caseValue(String name) {
		// This scans the case_values rows of uid "1" for the named key. It returns "" when there
		// is none, and `String.valueOf` turns a null value into "null".
		for (Map<String, Object> v : backend.store.where("case_values", "uid", "1")) {
			if (name.equals(v.get("key"))) {
				return String.valueOf(v.get("value"));
			}
		}
		return "";
	}

	private static String childStatus(ExpandableListView list, int group, int child) {
		// A fresh child view is built from the adapter, so the status is read without the row
		// being on screen.
		View v = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		return ((TextView) v.findViewById(R.id.tv_sicknessstatus)).getText().toString();
	}

	private static void clickChild(ExpandableListView list, int group, int child) {
		View v = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		// `performItemClick` on an `ExpandableListView` expects a flat position, so the
		// group/child pair is packed and converted first, and the adapter's child id is passed.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(v, flat, list.getExpandableListAdapter().getChildId(group, child));
	}

	private static int position(AdapterView<?> list, int id, String text) {
		// It returns the first row whose text under `id` equals `text`.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(rowText(list, i, id))) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}
}
