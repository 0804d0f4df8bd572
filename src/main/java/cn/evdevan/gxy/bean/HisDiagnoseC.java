/*
 * Wraps a list of HisDiagnose records in the single field list.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class HisDiagnoseC {
	private List<HisDiagnose> list;

	public List<HisDiagnose> getList() {
		return list;
	}

	public void setList(List<HisDiagnose> list) {
		this.list = list;
	}
	
}
