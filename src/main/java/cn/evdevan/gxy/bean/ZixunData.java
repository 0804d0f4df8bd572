/*
 * Holds one list of ZixunItem objects behind a plain getter and setter.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class ZixunData {
	
	private List<ZixunItem> list;

	public List<ZixunItem> getList() {
		return list;
	}

	public void setList(List<ZixunItem> list) {
		this.list = list;
	}

	
}
