/*
 * Wraps a list of doctor entries behind one get/set pair; the same list reference is stored and
 * returned.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class MyDoctorsListC {

	private List<MyDoctorListItem> list;

	public List<MyDoctorListItem> getList() {
		return list;
	}

	public void setList(List<MyDoctorListItem> list) {
		this.list = list;
	}	
}
