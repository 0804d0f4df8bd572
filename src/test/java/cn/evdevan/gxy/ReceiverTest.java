package cn.evdevan.gxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.evdevan.gxy.host.Phone;
import cn.evdevan.gxy.main.home.docSign.MyDoctorActivity;
import cn.evdevan.gxy.util.SPUtil;
import cn.evdevan.gxy.util.UnitUtlis;
import io.rong.imkit.RongIM;
import io.rong.push.notification.PushMessageReceiver;

public class ReceiverTest extends AppTest {

	@Test
	public void openedPushNotificationOpensItsScreen() throws Exception {
		logInDemo();
		Map<String, Class<?>> screens = new LinkedHashMap<>();
		// Each extr_msg value in an opened notification must start the screen it is paired with
		// here.
		screens.put("19", MyDoctorActivity.class);
		screens.put("20", MyDoctorActivity.class);
		screens.put("8", PatientBloodPreHisActivity.class);
		screens.put("24", JianKangBaogaoActivity.class);
		for (Map.Entry<String, Class<?>> e : screens.entrySet()) {
			push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"extr_msg\":\"" + e.getKey() + "\"}");
			Intent next = Phone.nextStarted();
			assertEquals(e.getKey(), e.getValue().getName(), next.getComponent().getClassName());
			// The screen is started from a broadcast receiver, outside any activity, which needs
			// FLAG_ACTIVITY_NEW_TASK.
			assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
			Activity screen = Phone.start(next);
			assertTrue(e.getValue().isInstance(screen));
		}
	}

	@Test
	public void otherPushesOpenNothing() {
		// Registration, received messages, received notifications, and opened ones with an
		// unpaired code or none: none of these may start a screen.
		push("cn.jpush.android.intent.REGISTRATION", "");
		push("cn.jpush.android.intent.MESSAGE_RECEIVED", "{\"extr_msg\":\"10\",\"msg_info\":\"医生已回复\"}");
		push("cn.jpush.android.intent.MESSAGE_RECEIVED", "{\"extr_msg\":\"11\"}");
		push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"extr_msg\":\"19\"}");
		push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"extr_msg\":\"6\"}");
		push("cn.jpush.android.intent.NOTIFICATION_OPENED", "{}");
		assertNull(Phone.nextStarted());
	}

	@Test
	public void imNotificationClickReconnectsWithTheStoredToken() {
		// consent was given before: push and IM are set up
		UnitUtlis.unitSDK(Phone.app());
		// nanoTime makes a token no earlier test can have left as the current user id, so the
		// equality below can only come from this click.
		String token = "rong-" + System.nanoTime();
		SPUtil.setStringValue(Phone.app(), "rongyun_token", token);
		assertNotEquals(token, RongIM.getCurrentUserId());

		Intent clicked = new Intent(PushMessageReceiver.ACTION_MESSAGE_CLICKED).setPackage(Phone.app().getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_TARGET_ID, "doc1").putExtra(PushMessageReceiver.EXTRA_CONTENT, "您好");
		Phone.app().sendBroadcast(clicked);
		Phone.run(100);
		assertEquals(token, RongIM.getCurrentUserId());
	}

	@Test
	public void imListLinkOpensTheSubConversationList() throws Exception {
		Intent view = new Intent(Intent.ACTION_VIEW,
				Uri.parse("rong://cn.evdevan.gxy/conversationlist/subconversationlist?type=private"));
		// The link is resolved through the manifest, then made explicit so Phone.start opens
		// exactly the activity that was resolved.
		ResolveInfo info = Phone.app().getPackageManager().resolveActivity(view, 0);
		assertEquals(SubConversationListActivtiy.class.getName(), info.activityInfo.name);
		view.setClassName(Phone.app(), info.activityInfo.name);
		Activity list = Phone.start(view);
		assertEquals("单聊", ((TextView) list.findViewById(R.id.titleText)).getText().toString());
	}

	/** Sends the broadcast the push service sends to the app, with its extra (JSON), and lets it be handled. */
	private static void push(String action, String extra) {
		String pkg = Phone.app().getPackageName();
		// The package name serves as both category and target package, so the broadcast reaches
		// only this app's receivers.
		Intent intent = new Intent(action).addCategory(pkg).setPackage(pkg)
				.putExtra("cn.jpush.android.MESSAGE", "").putExtra("cn.jpush.android.EXTRA", extra);
		Phone.app().sendBroadcast(intent);
		Phone.run(100);
	}
}
