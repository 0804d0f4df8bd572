// Stand-in for io.rong.imlib.model.Message: an instant message with its sender, target, content and sent status.
package io.rong.imlib.model;

import java.util.UUID;

public class Message {

	public enum SentStatus {
		SENDING, SENT, FAILED
	}

	/**
	 * The id is a random UUID made when the message is built, whereas RongIM's comes from its
	 * server once the message is sent.
	 */
	private final String uId = UUID.randomUUID().toString();
	private final String senderUserId;
	private final String targetId;
	private final MessageContent content;
	private SentStatus sentStatus = SentStatus.SENDING;

	public Message(String senderUserId, String targetId, MessageContent content) {
		this.senderUserId = senderUserId;
		this.targetId = targetId;
		this.content = content;
	}

	public String getUId() {
		return uId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public String getTargetId() {
		return targetId;
	}

	public MessageContent getContent() {
		return content;
	}

	public SentStatus getSentStatus() {
		return sentStatus;
	}

	public void setSentStatus(SentStatus sentStatus) {
		this.sentStatus = sentStatus;
	}
}
