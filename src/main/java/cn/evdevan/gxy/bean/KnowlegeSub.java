/*
 * Wraps a list of KnowlegeSubItem entries in the single field list.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class KnowlegeSub {
	private List<KnowlegeSubItem> list;

	public List<KnowlegeSubItem> getList() {
		return list;
	}

	public void setList(List<KnowlegeSubItem> list) {
		this.list = list;
	}
}
