/*
 * One drug entry with code, name, drugs_does and drugs_frequent, all held as Strings. The getters
 * and setters do no checks, and unset fields stay null.
 */
package cn.evdevan.gxy.bean;

public class Drug {
	private String drugs_code;
	private String drugs_name;
	private String drugs_does;
	private String drugs_frequent;
	public String getDrugs_code() {
		return drugs_code;
	}
	public void setDrugs_code(String drugs_code) {
		this.drugs_code = drugs_code;
	}
	public String getDrugs_name() {
		return drugs_name;
	}
	public void setDrugs_name(String drugs_name) {
		this.drugs_name = drugs_name;
	}
	public String getDrugs_does() {
		return drugs_does;
	}
	public void setDrugs_does(String drugs_does) {
		this.drugs_does = drugs_does;
	}
	public String getDrugs_frequent() {
		return drugs_frequent;
	}
	public void setDrugs_frequent(String drugs_frequent) {
		this.drugs_frequent = drugs_frequent;
	}
}
