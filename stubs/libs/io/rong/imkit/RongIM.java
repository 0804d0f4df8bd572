// Stand-in for io.rong.imkit.RongIM (instant messaging kit). There is no IM server: connect() accepts any
// non-empty token and takes the token itself as the connected user's id; startPrivateChat opens
// ConversationActivity, where typed text messages go through the send-message listener (onSend, then onSent
// with status SENT when connected, FAILED when not).
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class RongIM {

	private static final RongIM instance = new RongIM();
	private static Context appContext;
	private static String currentUserId;

	private OnSendMessageListener sendMessageListener;

	private RongIM() {
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (appContext == null) {
					callback.onError(RongIMClient.ErrorCode.NOT_INIT);
				} else if (TextUtils.isEmpty(token)) {
					callback.onTokenIncorrect();
				} else {
					currentUserId = token;
					callback.onSuccess(currentUserId);
				}
			}
		});
	}

	public void setSendMessageListener(OnSendMessageListener listener) {
		this.sendMessageListener = listener;
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		Intent intent = new Intent(context, ConversationActivity.class);
		intent.putExtra(ConversationActivity.EXTRA_TARGET_ID, targetUserId);
		intent.putExtra(ConversationActivity.EXTRA_TITLE, title);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** 发送消息：先交给onSend（返回null则不发），再以发送结果调用onSent；返回发出的消息 */
	Message sendMessage(Message message) {
		if (sendMessageListener != null) {
			message = sendMessageListener.onSend(message);
			if (message == null) {
				return null;
			}
		}
		// The status is set at once, from whether connect() succeeded; unlike RongIM, whose send
		// is asynchronous and waits for its server, nothing goes out and no later failure can
		// happen.
		message.setSentStatus(currentUserId != null ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
		if (sendMessageListener != null) {
			sendMessageListener.onSent(message, null);
		}
		return message;
	}

	public static String getCurrentUserId() {
		return currentUserId;
	}

	public enum SentMessageErrorCode {
		NOT_IN_DISCUSSION, NOT_IN_GROUP, NOT_IN_CHATROOM, REJECTED_BY_BLACKLIST
	}

	public interface OnSendMessageListener {

		Message onSend(Message message);

		boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
	}
}
