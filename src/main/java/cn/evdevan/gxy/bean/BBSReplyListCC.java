/*
 * Nests a BBSReplyListC under the field reply, one level above the reply list.
 */
package cn.evdevan.gxy.bean;

public class BBSReplyListCC {
	private BBSReplyListC reply;

	public BBSReplyListC getReply() {
		return reply;
	}

	public void setReply(BBSReplyListC reply) {
		this.reply = reply;
	}
}
