/*
 * Robolectric tests for the forum: its list and paging, likes, pinning and deleting, replies, new
 * posts with album or camera photos, and the "my posts" screens. They run against the
 * `backend.store` tables "posts" and "replies". The tests rely on two posts present before any
 * test adds more: post 12 (`QUESTION`, with one reply, listed first) and post 11. The helpers lay
 * the list's `GridView` out with `frame()` and scroll it to reach a row. They pull the list with
 * synthetic touch drags and copy intents through a `Parcel`, so that opened screens receive their
 * extras as the system would deliver them.
 */
package cn.evdevan.gxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.evdevan.gxy.host.Phone;
import cn.evdevan.gxy.main.TabBBSMainActivity;
import cn.evdevan.gxy.main.TabMineActivity;
import cn.evdevan.gxy.main.bbs.BBSReplyActivity;
import cn.evdevan.gxy.main.bbs.SendBBSActivity;

public class ForumTest extends AppTest {
	/**
	 * Text of post 12, the first row of the list.
	 */
	private static final String QUESTION = "请问大家吃降压药一般是早上吃还是晚上吃？";

	// the list, newest first, paged by pulling up, reloaded by pulling down
	@Test
	public void forumListsPostsAndPages() {
		logInDemo();
		for (int i = 1; i <= 10; i++) {
			// `i % 9 + 1` keeps the day one digit (i = 9 gives 1, i = 10 gives 2), so the
			// timestamp stays well formed; these posts still sort below post 12.
			post("2", "第" + i + "帖", "2026-11-0" + (i % 9 + 1) + " 08:00:00");
		}
		TabBBSMainActivity forum = forum(0);
		assertEquals("论坛", ((TextView) forum.findViewById(R.id.titleText)).getText().toString());
		// Twelve posts, first page of ten.
		assertEquals(10, count(forum));
		View first = row(forum, 0);
		assertEquals(QUESTION, text(first, R.id.tv_content));
		assertEquals("张三", text(first, R.id.tv_user_name));
		assertEquals("1", text(first, R.id.tv_hf_nums));

		// Pulling up at the end adds the last two; a further pull finds nothing and shows a toast.
		pull(forum, true);
		assertTrue(Phone.until(() -> count(forum) == 12));
		ShadowToast.reset();
		pull(forum, true);
		assertEquals("没有数据啦！", toastWhenShown());
		assertEquals(12, count(forum));

		// Pulling down reloads from the first page, back to ten rows.
		pull(forum, false);
		assertTrue(Phone.until(() -> count(forum) == 10));
	}

	@Test
	public void likeAndUnlikeAPost() {
		logInDemo();
		TabBBSMainActivity forum = forum(0);
		// A like adds the account's uid to the post's `zan` list; a second tap removes it.
		row(forum, 0).findViewById(R.id.ll_zan).performClick();
		assertEquals("您已点赞", toastWhenShown());
		assertEquals(Arrays.asList("1"), post("12").get("zan"));
		assertEquals("1", text(row(forum, 0), R.id.tv_zan_nums));

		ShadowToast.reset();
		row(forum, 0).findViewById(R.id.ll_zan).performClick();
		assertEquals("您已取消点赞", toastWhenShown());
		assertEquals(new ArrayList<>(), post("12").get("zan"));
		assertEquals("0", text(row(forum, 0), R.id.tv_zan_nums));
	}

	// the demo account may pin and delete any post (qx "1")
	@Test
	public void pinUnpinAndDeleteAsForumAdmin() throws Exception {
		logInDemo();
		TabBBSMainActivity forum = forum(0);
		// Row 1 is post 11, which pinning moves to the top.
		View other = row(forum, 1);
		assertEquals(View.VISIBLE, other.findViewById(R.id.tv_zd).getVisibility());
		other.findViewById(R.id.tv_zd).performClick();
		assertTrue(Phone.until(() -> "取消置顶".equals(text(row(forum, 0), R.id.tv_zd))));
		assertEquals("1", post("11").get("zd"));
		assertTrue(text(row(forum, 0), R.id.tv_content).startsWith("今天早上量的血压"));

		// Unpinning puts post 12 back first.
		row(forum, 0).findViewById(R.id.tv_zd).performClick();
		assertTrue(Phone.until(() -> QUESTION.equals(text(row(forum, 0), R.id.tv_content))));
		assertEquals("0", post("11").get("zd"));

		// Post 11 is at row 1 again.
		row(forum, 1).findViewById(R.id.tv_del).performClick();
		confirm();
		assertEquals("删除成功", toastWhenShown());
		assertNull(post("11"));
		assertEquals(1, count(forum));

		// deleted on its own page: the list drops it when the page closes
		row(forum, 0).findViewById(R.id.ll_bbs_content).performClick();
		Intent opened = Phone.nextStarted();
		// The post's page receives a parcelled copy of the request, as after a real start.
		BBSReplyActivity page = (BBSReplyActivity) Phone.start(delivered(opened));
		ShadowToast.reset();
		click(page, R.id.tv_del);
		confirm();
		assertEquals("删除成功", toastWhenShown());
		assertNull(post("12"));
		assertTrue(page.isFinishing());
		// The list acts on the result code alone (no data intent) and drops the deleted post.
		shadowOf(forum).receiveResult(opened, shadowOf(page).getResultCode(), null);
		assertTrue(Phone.until(() -> count(forum) == 0));
	}

	// an ordinary account deletes only its own posts and pins none
	@Test
	public void ordinaryAccountMayDeleteOnlyItsOwnPost() {
		// An account other than the demo account, with its own uid.
		logIn("13900000000", PASSWORD);
		TabBBSMainActivity forum = forum(0);
		// Row 0 (post 12) belongs to another user; row 1 is this account's own post.
		View others = row(forum, 0), own = row(forum, 1);
		assertEquals(View.GONE, others.findViewById(R.id.tv_del).getVisibility());
		assertEquals(View.GONE, others.findViewById(R.id.tv_zd).getVisibility());
		assertEquals(View.VISIBLE, own.findViewById(R.id.tv_del).getVisibility());
		assertEquals(View.GONE, own.findViewById(R.id.tv_zd).getVisibility());
	}

	@Test
	public void deletingAPostAlreadyGoneIsRefused() {
		logInDemo();
		TabBBSMainActivity forum = forum(0);
		// The post vanishes from the store while the list still shows it, so the delete request
		// fails.
		backend.store.table("posts").remove(post("11"));
		row(forum, 1).findViewById(R.id.tv_del).performClick();
		confirm();
		assertEquals("删除失败", toastWhenShown());
		// After a failed delete the list keeps both rows.
		assertEquals(2, count(forum));
	}

	@Test
	public void photosOpenFullScreen() throws Exception {
		logInDemo();
		TabBBSMainActivity forum = forum(0);
		GridView photos = (GridView) row(forum, 0).findViewById(R.id.gridView);
		assertEquals(View.VISIBLE, photos.getVisibility());
		// Lays the grid out so `getChildAt(0)` holds the first photo cell.
		frame();
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		Intent full = Phone.nextStarted();
		assertEquals(ViewPagerActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(Arrays.asList("http://203.0.113.10:8080/img/post1.png"), full.getSerializableExtra("piclist"));
		Activity viewer = Phone.start(full);
		ViewGroup box = viewer.findViewById(R.id.ll_viewpager);
		// The pager is the box's last child.
		ViewPager pager = (ViewPager) box.getChildAt(box.getChildCount() - 1);
		assertEquals(1, pager.getAdapter().getCount());
	}

	// a post's page: its replies, a new reply, and the reply count going back to the list
	@Test
	public void replyToAPost() throws Exception {
		logInDemo();
		TabBBSMainActivity forum = forum(0);
		BBSReplyActivity page = open(forum, 0);
		assertEquals(QUESTION, ((TextView) page.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("我是早上吃的，医生说长效药早上吃比较好。", text(row(page, 0), R.id.tv_content));
		assertEquals(View.GONE, row(page, 0).findViewById(R.id.tv_delete).getVisibility());

		type(page, R.id.et_content, "谢谢，我也改到早上吃了");
		click(page, R.id.tv_send);
		assertEquals("发布成功", toastWhenShown());
		assertTrue(Phone.until(() -> count(page) == 2));
		// Replies to post 12 in store order: the seeded one, then the new one.
		List<Map<String, Object>> replies = backend.store.where("replies", "mid", "12");
		assertEquals("谢谢，我也改到早上吃了", replies.get(1).get("content"));
		assertEquals("1", replies.get(1).get("userid"));
		assertEquals("2", ((TextView) page.findViewById(R.id.tv_hf_nums)).getText().toString());
		// The list's reply count updates without a manual reload.
		assertTrue(Phone.until(() -> "2".equals(text(row(forum, 0), R.id.tv_hf_nums))));
	}

	@Test
	public void emptyReplyIsRefused() throws Exception {
		logInDemo();
		BBSReplyActivity page = open(forum(0), 0);
		click(page, R.id.tv_send);
		assertEquals("发送内容不能为空", toastWhenShown());
		assertEquals(1, backend.store.where("replies", "mid", "12").size());
	}

	@Test
	public void deleteOwnReply() throws Exception {
		logInDemo();
		// A reply by uid "1", so the demo account sees its delete link.
		Map<String, Object> mine = new LinkedHashMap<>();
		mine.put("id", "31");
		mine.put("mid", "12");
		mine.put("userid", "1");
		mine.put("content", "补充一下，我量的是早上的血压。");
		mine.put("hf_time", "2026-12-12 22:00:00");
		backend.store.table("replies").add(mine);
		TabBBSMainActivity forum = forum(0);
		assertEquals("2", text(row(forum, 0), R.id.tv_hf_nums));
		BBSReplyActivity page = open(forum, 0);
		View own = row(page, 1);
		assertEquals(View.VISIBLE, own.findViewById(R.id.tv_delete).getVisibility());
		own.findViewById(R.id.tv_delete).performClick();
		confirm();
		assertEquals("删除成功", toastWhenShown());
		assertNull(backend.store.find("replies", "id", "31"));
		assertEquals(1, count(page));
		assertEquals("1", ((TextView) page.findViewById(R.id.tv_hf_nums)).getText().toString());
		assertTrue(Phone.until(() -> "1".equals(text(row(forum, 0), R.id.tv_hf_nums))));
	}

	@Test
	public void repliesPageOnPullUp() throws Exception {
		logInDemo();
		// Eleven extra replies plus the seeded one make twelve: ten on the first page, two after
		// the pull; `i % 10` gives i = 10 hour 0 again.
		for (int i = 0; i < 11; i++) {
			Map<String, Object> h = new LinkedHashMap<>();
			h.put("id", String.valueOf(40 + i));
			h.put("mid", "12");
			h.put("userid", "2");
			h.put("content", "回复" + i);
			h.put("hf_time", "2026-12-13 0" + (i % 10) + ":00:00");
			backend.store.table("replies").add(h);
		}
		BBSReplyActivity page = open(forum(0), 0);
		assertEquals(10, count(page));
		pull(page, true);
		assertTrue(Phone.until(() -> count(page) == 12));
	}

	// liking on the post's page shows in the list too
	@Test
	public void likeOnThePostPage() throws Exception {
		logInDemo();
		TabBBSMainActivity forum = forum(0);
		BBSReplyActivity page = open(forum, 0);
		click(page, R.id.ll_zan);
		assertEquals("您已点赞", toastWhenShown());
		assertEquals(Arrays.asList("1"), post("12").get("zan"));
		assertEquals("1", ((TextView) page.findViewById(R.id.tv_zan_nums)).getText().toString());
		assertEquals("1", text(row(forum, 0), R.id.tv_zan_nums));
	}

	// a new post with a photo picked from an album, then shown first in the list
	@Test
	public void newPostWithAlbumPhoto() throws Exception {
		logInDemo();
		// Writes a PNG into the camera folder, and `mediaHolds` makes the media store list it.
		File photo = png(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "bp.png");
		mediaHolds(photo);
		TabBBSMainActivity forum = forum(0);
		click(forum, R.id.tv_topright);
		Intent sendIntent = Phone.nextStarted();
		SendBBSActivity send = (SendBBSActivity) Phone.start(sendIntent);
		addPhoto(send, 0);
		Intent pick = Phone.nextStarted();
		assertEquals(PhotoSelectFragAty.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.getBooleanExtra("isMultiSelect", false));

		// the photo wall opens on the latest photos; the album list leads to the folder's wall
		PhotoSelectFragAty picker = (PhotoSelectFragAty) Phone.start(pick);
		frame();
		// The wall of latest photos shows the single photo.
		assertEquals(1, ((GridView) picker.findViewById(R.id.photo_wall_grid)).getAdapter().getCount());
		click(picker, R.id.topbar_left_btn);
		frame();
		ListView albums = picker.findViewById(R.id.album_list);
		// The folder appears at position 1 of the two album rows.
		assertEquals(2, albums.getAdapter().getCount());
		assertEquals("Camera", text(albums.getChildAt(1), R.id.tv_album_name));
		albums.performItemClick(albums.getChildAt(1), 1, 1);
		frame();
		GridView wall = picker.findViewById(R.id.photo_wall_grid);
		wall.getChildAt(0).performClick();
		// The right top-bar button confirms the selection and returns the paths.
		click(picker, R.id.topbar_right_btn);
		assertTrue(picker.isFinishing());
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals(Arrays.asList(photo.getPath()), picked.getStringArrayListExtra("paths"));

		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, picked);
		// The picked photo plus the trailing "add" cell.
		assertEquals(2, ((GridView) send.findViewById(R.id.gridView)).getAdapter().getCount());
		type(send, R.id.et_content, "今天血压很稳定，分享一张记录");
		click(send, R.id.tv_topright);
		assertTrue(Phone.until(send::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());

		Map<String, Object> p = newest();
		assertEquals("今天血压很稳定，分享一张记录", p.get("content"));
		// "1" is the value for a post that is not anonymous; the anonymous post below stores "0".
		assertEquals("1", p.get("is_nm"));
		List<?> img = (List<?>) p.get("img");
		assertEquals(1, img.size());
		// The image URL's path names a file that the store received.
		assertNotNull(backend.store.file(Uri.parse((String) img.get(0)).getPath()));

		// A finished send makes the list clear and reload; the new post leads the three.
		shadowOf(forum).receiveResult(sendIntent, Activity.RESULT_OK, new Intent());
		assertEquals(0, grid(forum).getCount());
		assertTrue(Phone.until(() -> count(forum) == 3 && "今天血压很稳定，分享一张记录".equals(text(row(forum, 0), R.id.tv_content))));
		assertEquals("张三", text(row(forum, 0), R.id.tv_user_name));
	}

	// a photo taken with the camera, posted anonymously
	@Test
	@Config(qualifiers = "h640dp") // a phone tall enough to show the 匿名 row
	public void anonymousPostWithCameraPhoto() throws Exception {
		logInDemo();
		SendBBSActivity send = Phone.start(SendBBSActivity.class, new Intent());
		cameraPhoto(send);
		// a finger taps the 匿名 switch itself (the row it sits in takes the tap)
		View screen = ((ViewGroup) send.findViewById(android.R.id.content)).getChildAt(0), anonymous = send.findViewById(R.id.is_switch);
		// Adds each ancestor's offset to the switch's centre up to the content root, which gives
		// the tap point in the root's coordinates.
		float x = anonymous.getWidth() / 2f, y = anonymous.getHeight() / 2f;
		for (View v = anonymous; v != screen; v = (View) v.getParent()) {
			x += v.getLeft();
			y += v.getTop();
		}
		// Down and up at that point travel through the view tree the way a finger's tap does.
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		frame();
		type(send, R.id.et_content, "匿名问一下，血压计怎么校准？");
		click(send, R.id.tv_topright);
		assertTrue(Phone.until(send::isFinishing));

		Map<String, Object> p = newest();
		assertEquals("0", p.get("is_nm"));
		assertEquals(1, ((List<?>) p.get("img")).size());
		TabBBSMainActivity forum = forum(0);
		assertEquals("匿名用户", text(row(forum, 0), R.id.tv_user_name));
	}

	// a photo taken off after a refused post stays off the next one
	@Test
	public void removedPhotoIsNotPosted() throws Exception {
		logInDemo();
		SendBBSActivity send = Phone.start(SendBBSActivity.class, new Intent());
		cameraPhoto(send);
		// Whitespace-only content fails with "发布失败", unlike empty content, which gets "请填写发布内容".
		type(send, R.id.et_content, "   ");
		click(send, R.id.tv_topright);
		assertEquals("发布失败", toastWhenShown());
		((GridView) send.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		type(send, R.id.et_content, "血压计怎么校准？");
		click(send, R.id.tv_topright);
		assertTrue(Phone.until(send::isFinishing));
		assertEquals(0, ((List<?>) newest().get("img")).size());
	}

	@Test
	public void emptyPostIsRefused() {
		logInDemo();
		SendBBSActivity send = Phone.start(SendBBSActivity.class, new Intent());
		click(send, R.id.tv_topright);
		assertEquals("请填写发布内容", toastWhenShown());
		// Only the two seeded posts.
		assertEquals(2, backend.store.table("posts").size());
	}

	// my posts, from the Mine tab's grid (the forum screen, type 1)
	@Test
	public void myPostsFromTheMineGrid() throws Exception {
		logInDemo();
		TabMineActivity mine = Phone.start(TabMineActivity.class, new Intent());
		GridView more = mine.findViewById(R.id.gv_other);
		frame();
		// The first cell of the Mine grid opens the forum with type 1.
		more.performItemClick(more.getChildAt(0), 0, 0);
		Intent intent = Phone.nextStarted();
		assertEquals(1, intent.getIntExtra("type", 0));
		TabBBSMainActivity mineOnly = (TabBBSMainActivity) Phone.start(intent);
		// The boolean result is not checked; this only waits for the first load.
		Phone.until(() -> grid(mineOnly).getAdapter() != null);
		assertEquals("我的发布", ((TextView) mineOnly.findViewById(R.id.titleText)).getText().toString());
		assertEquals(1, count(mineOnly));
		assertEquals(QUESTION, text(row(mineOnly, 0), R.id.tv_content));
	}

	// ... and from its "my posts" row (MySendListActivity): open one, delete one
	@Test
	public void mySendListOpensAndDeletesAPost() throws Exception {
		logInDemo();
		MySendListActivity list = mySendList();
		assertEquals(1, count(list));
		// Tapping the reply count opens the post's page.
		row(list, 0).findViewById(R.id.tv_hf_nums).performClick();
		BBSReplyActivity page = (BBSReplyActivity) Phone.start(delivered(Phone.nextStarted()));
		assertEquals(QUESTION, ((TextView) page.findViewById(R.id.tv_content)).getText().toString());
		Phone.until(() -> count(page) == 1);

		row(list, 0).findViewById(R.id.tv_del).performClick();
		confirm();
		assertEquals("删除成功", toastWhenShown());
		assertNull(post("12"));
		assertEquals(0, count(list));
	}

	// a like and a reply on a post opened from "my posts" change that post alone in the forum's list
	@Test
	public void likeAndReplyFromMyPostsLeaveOtherPostsAlone() throws Exception {
		logInDemo();
		// A newer post by another user takes row 0 of the forum, leaving post 12 at row 1.
		post("2", "新帖", "2026-12-14 08:00:00");
		TabBBSMainActivity forum = forum(0);
		assertEquals("新帖", text(row(forum, 0), R.id.tv_content));
		MySendListActivity list = mySendList();
		row(list, 0).findViewById(R.id.tv_hf_nums).performClick();
		BBSReplyActivity page = (BBSReplyActivity) Phone.start(delivered(Phone.nextStarted()));
		Phone.until(() -> count(page) == 1);

		click(page, R.id.ll_zan);
		assertEquals("您已点赞", toastWhenShown());
		assertEquals("新帖", text(row(forum, 0), R.id.tv_content));
		ShadowToast.reset();
		type(page, R.id.et_content, "补充一下");
		click(page, R.id.tv_send);
		assertEquals("发布成功", toastWhenShown());
		assertTrue(Phone.until(() -> "2".equals(text(row(list, 0), R.id.tv_hf_nums))));
		// The new post keeps 0 replies, while post 12's count rises to 1 in the forum list.
		assertEquals("0", text(row(forum, 0), R.id.tv_hf_nums));
		assertEquals("1", text(row(forum, 1), R.id.tv_hf_nums));
	}

	/** My posts (MySendListActivity), opened from the Mine tab's row. */
	private static MySendListActivity mySendList() throws Exception {
		TabMineActivity mine = Phone.start(TabMineActivity.class, new Intent());
		click(mine, R.id.ll_mySend);
		// Tapping the row requests `MySendListActivity`, which the test starts.
		MySendListActivity list = (MySendListActivity) Phone.start(Phone.nextStarted());
		// Waits for the first load before tests count rows.
		Phone.until(() -> grid(list).getAdapter() != null);
		return list;
	}

	private TabBBSMainActivity forum(int type) {
		// Type 0 is the whole forum; type 1 is the account's own posts.
		TabBBSMainActivity forum = Phone.start(TabBBSMainActivity.class, new Intent().putExtra("type", type));
		Phone.until(() -> grid(forum).getAdapter() != null);
		return forum;
	}

	/** Opens the post at the position on its own page, as a tap on its text does. */
	private BBSReplyActivity open(Activity list, int position) throws Exception {
		row(list, position).findViewById(R.id.ll_bbs_content).performClick();
		Intent intent = Phone.nextStarted();
		assertEquals(BBSReplyActivity.class.getName(), intent.getComponent().getClassName());
		// Parcelled like a real start, then waits for the replies to load.
		BBSReplyActivity page = (BBSReplyActivity) Phone.start(delivered(intent));
		Phone.until(() -> grid(page).getAdapter() != null);
		return page;
	}

	/** A photo taken with the camera, added to the post. */
	private static void cameraPhoto(SendBBSActivity send) throws Exception {
		addPhoto(send, 1);
		takePhoto(send);
		// The camera photo plus the "add" cell.
		assertEquals(2, ((GridView) send.findViewById(R.id.gridView)).getAdapter().getCount());
	}

	/** Taps the "add" cell of the new post's photos and picks the dialog's item (0 album, 1 camera). */
	private static void addPhoto(SendBBSActivity send, int item) {
		// Marks storage as mounted before the "add" cell is tapped.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GridView photos = send.findViewById(R.id.gridView);
		frame();
		// The "add" cell is always the grid's last item.
		int last = photos.getAdapter().getCount() - 1;
		photos.performItemClick(photos.getChildAt(last), last, last);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		frame();
	}

	private static int count(Activity a) {
		// Before the first load the grid has no adapter, which counts as 0.
		return grid(a).getAdapter() == null ? 0 : grid(a).getAdapter().getCount();
	}

	/** The row the list shows at the position (laid out by the main looper). */
	private static View row(Activity a, int position) {
		GridView g = grid(a);
		frame();
		// A row that is off screen is scrolled into view first and laid out again.
		if (position < g.getFirstVisiblePosition() || position > g.getLastVisiblePosition()) {
			g.setSelection(position);
			frame();
		}
		// Children hold only the visible rows, so the index is relative to the first visible
		// position.
		return g.getChildAt(position - g.getFirstVisiblePosition());
	}

	/** A finger pulling the list: up at its end loads the next page, down at its top reloads it. */
	private static void pull(Activity a, boolean up) {
		GridView g = grid(a);
		// Jumps near the edge, drags at most 20 more times until the edge row is whole, then drags
		// once more so the pull itself happens.
		g.setSelection(up ? g.getCount() - 1 : 0);
		for (int i = 0; i < 20 && !atEdge(g, up); i++) {
			drag(a, up);
		}
		drag(a, up);
	}

	/** True when the list shows its last (or first) row whole, so that a further drag pulls it. */
	private static boolean atEdge(GridView g, boolean end) {
		frame();
		// An empty list counts as being at both edges.
		if (g.getChildCount() == 0) {
			return true;
		}
		return end ? g.getLastVisiblePosition() == g.getCount() - 1 && g.getChildAt(g.getChildCount() - 1).getBottom() <= g.getHeight()
				: g.getFirstVisiblePosition() == 0 && g.getChildAt(0).getTop() >= 0;
	}

	private static void drag(Activity a, boolean up) {
		PullToRefreshGridView ptr = a.findViewById(R.id.gv_list);
		long t = SystemClock.uptimeMillis();
		// A 500-pixel drag from the vertical middle; "up" moves the finger toward the top.
		float x = ptr.getWidth() / 2f, from = ptr.getHeight() / 2f, to = up ? from - 500 : from + 500;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 10 ms apart, each a tenth of the way: move 5 sits 250 pixels from the
			// start.
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, to, 0));
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The intent as the new screen gets it: the system hands over a copy, its extras parcelled. */
	private static Intent delivered(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		// Rewinds so the copy reads from the start of what was written.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	private Map<String, Object> post(String id) {
		return backend.store.find("posts", "id", id);
	}

	private Map<String, Object> newest() {
		List<Map<String, Object>> posts = backend.store.table("posts");
		// The store appends, so the last post is the newest.
		return posts.get(posts.size() - 1);
	}

	private void post(String uid, String content, String time) {
		Map<String, Object> p = new LinkedHashMap<>();
		p.put("id", backend.store.nextId());
		p.put("userid", uid);
		p.put("content", content);
		p.put("img", new ArrayList<String>());
		p.put("is_nm", "1");
		p.put("add_time", time);
		p.put("zd", "0");
		p.put("zan", new ArrayList<String>());
		backend.store.table("posts").add(p);
	}

	/** The phone's media store holds these photos (what the photo picker lists). */
	private static void mediaHolds(File... photos) {
		// Registered under the media store authority, so the picker's media queries reach this
		// provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// A single DATA column with one path per photo, the same whatever uri or selection
				// is asked for.
				MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
				for (File f : photos) {
					c.addRow(new Object[]{f.getPath()});
				}
				return c;
			}

			@Override
			public String getType(Uri uri) {
				return "image/png";
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}
}
