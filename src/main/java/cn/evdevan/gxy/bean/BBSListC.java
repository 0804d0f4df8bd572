/*
 * Wraps a list of BBSItem entries in the single field list.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class BBSListC {
	private List<BBSItem> list;

	public List<BBSItem> getList() {
		return list;
	}

	public void setList(List<BBSItem> list) {
		this.list = list;
	}
}
