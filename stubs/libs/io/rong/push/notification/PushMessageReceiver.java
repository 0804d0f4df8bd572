// Stand-in for io.rong.push.notification.PushMessageReceiver: a BroadcastReceiver that turns the push
// broadcasts ACTION_MESSAGE_ARRIVED / ACTION_MESSAGE_CLICKED (extras EXTRA_TARGET_ID, EXTRA_CONTENT) into
// onNotificationMessageArrived / onNotificationMessageClicked. The subclass is declared in the manifest
// with an intent-filter for both actions.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.PushType;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
	public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
	public static final String EXTRA_TARGET_ID = "targetId";
	public static final String EXTRA_CONTENT = "pushContent";

	@Override
	public void onReceive(Context context, Intent intent) {
		PushNotificationMessage message = new PushNotificationMessage(intent.getStringExtra(EXTRA_TARGET_ID),
				intent.getStringExtra(EXTRA_CONTENT));
		if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
			onNotificationMessageArrived(context, PushType.RONG, message);
		} else if (ACTION_MESSAGE_CLICKED.equals(intent.getAction())) {
			onNotificationMessageClicked(context, PushType.RONG, message);
		}
	}

	public abstract boolean onNotificationMessageArrived(Context context, PushType pushType,
			PushNotificationMessage message);

	public abstract boolean onNotificationMessageClicked(Context context, PushType pushType,
			PushNotificationMessage message);
}
