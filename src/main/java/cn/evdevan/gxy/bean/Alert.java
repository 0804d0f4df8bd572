/*
 * Groups four AlertItem values for blood, case, relative and drug, each holding a flag and a
 * remind string. A plain holder with getters and setters, where any field never set stays null.
 */
package cn.evdevan.gxy.bean;

public class Alert {
	private AlertItem my_blood;
	private AlertItem my_case;
	private AlertItem my_relative;
	private AlertItem my_drug;
	public AlertItem getMy_blood() {
		return my_blood;
	}
	public void setMy_blood(AlertItem my_blood) {
		this.my_blood = my_blood;
	}
	public AlertItem getMy_case() {
		return my_case;
	}
	public void setMy_case(AlertItem my_case) {
		this.my_case = my_case;
	}
	public AlertItem getMy_relative() {
		return my_relative;
	}
	public void setMy_relative(AlertItem my_relative) {
		this.my_relative = my_relative;
	}
	public AlertItem getMy_drug() {
		return my_drug;
	}
	public void setMy_drug(AlertItem my_drug) {
		this.my_drug = my_drug;
	}
}
