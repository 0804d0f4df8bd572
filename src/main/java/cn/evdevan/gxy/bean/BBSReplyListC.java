/*
 * Wraps a list of BBSReply entries in the single field list.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class BBSReplyListC {
	private List<BBSReply> list;

	public List<BBSReply> getList() {
		return list;
	}

	public void setList(List<BBSReply> list) {
		this.list = list;
	}
}
