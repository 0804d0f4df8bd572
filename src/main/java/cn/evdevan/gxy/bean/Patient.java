/*
 * Wraps a list of PatientItem entries behind one get/set pair, stored by reference and not copied.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class Patient {
	private List<PatientItem> list;

	public List<PatientItem> getList() {
		return list;
	}

	public void setList(List<PatientItem> list) {
		this.list = list;
	}

	
}
