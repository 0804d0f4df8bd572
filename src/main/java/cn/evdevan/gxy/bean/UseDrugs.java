/*
 * Read-only prescription record holding a medicine id, a prescription name, a list of Drug
 * entries, a start time, high and low values, an is_current flag and a remark. Every field other
 * than the list is held as a string.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class UseDrugs {
	private String medic_id;
	private String pres_name;
	private List<Drug> drugs;
	private String begin_time;
	private String high;
	private String low;
	private String is_current;
	private String remark;

	public String getMedic_id() {
		return medic_id;
	}

	public String getPres_name() {
		return pres_name;
	}

	public List<Drug> getDrugs() {
		return drugs;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public String getHigh() {
		return high;
	}

	public String getLow() {
		return low;
	}

	public String getIs_current() {
		return is_current;
	}

	public String getRemark() {
		return remark;
	}
}
