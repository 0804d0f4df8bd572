/*
 * Wraps a list of UseDrugs entries; the list reference is stored and returned as is, and is null
 * until set.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class UseDrugsC {
	private List<UseDrugs> list;

	public List<UseDrugs> getList() {
		return list;
	}

	public void setList(List<UseDrugs> list) {
		this.list = list;
	}
	
}
