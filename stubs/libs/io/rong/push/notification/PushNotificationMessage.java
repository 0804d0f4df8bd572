// Stand-in for io.rong.push.notification.PushNotificationMessage: a push notification's sender and text.
package io.rong.push.notification;

/**
 * Holds only a target id and text, unlike the RongCloud class, which carries more fields.
 */
public class PushNotificationMessage {

	private final String targetId;
	private final String pushContent;

	public PushNotificationMessage(String targetId, String pushContent) {
		this.targetId = targetId;
		this.pushContent = pushContent;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getPushContent() {
		return pushContent;
	}
}
