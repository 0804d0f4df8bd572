/*
 * Wraps a list of BloodHistoryItem readings in the single field list.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class BloodHistory {
	private List<BloodHistoryItem> list;

	public List<BloodHistoryItem> getList() {
		return list;
	}

	public void setList(List<BloodHistoryItem> list) {
		this.list = list;
	}
	
}
