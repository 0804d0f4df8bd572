/*
 * Full hospital details with name, grade, brief, phone, http, address and traffic, seven String
 * fields with plain accessors and no checks. Unlike Hospital it has no id field, and any field
 * never set stays null.
 */
package cn.evdevan.gxy.bean;

public class HospitalDetails {
	private String air_hospital_name;
	private String air_hospital_grade;
	private String air_hospital_brief;
	private String air_hospital_phone;
	/**
	 * air_hospital_http is stored as plain text; nothing here checks its form.
	 */
	private String air_hospital_http;
	private String air_hospital_address;
	private String air_hospital_traffic;
	public String getAir_hospital_name() {
		return air_hospital_name;
	}
	public void setAir_hospital_name(String air_hospital_name) {
		this.air_hospital_name = air_hospital_name;
	}
	public String getAir_hospital_grade() {
		return air_hospital_grade;
	}
	public void setAir_hospital_grade(String air_hospital_grade) {
		this.air_hospital_grade = air_hospital_grade;
	}
	public String getAir_hospital_brief() {
		return air_hospital_brief;
	}
	public void setAir_hospital_brief(String air_hospital_brief) {
		this.air_hospital_brief = air_hospital_brief;
	}
	public String getAir_hospital_phone() {
		return air_hospital_phone;
	}
	public void setAir_hospital_phone(String air_hospital_phone) {
		this.air_hospital_phone = air_hospital_phone;
	}
	public String getAir_hospital_http() {
		return air_hospital_http;
	}
	public void setAir_hospital_http(String air_hospital_http) {
		this.air_hospital_http = air_hospital_http;
	}
	public String getAir_hospital_address() {
		return air_hospital_address;
	}
	public void setAir_hospital_address(String air_hospital_address) {
		this.air_hospital_address = air_hospital_address;
	}
	public String getAir_hospital_traffic() {
		return air_hospital_traffic;
	}
	public void setAir_hospital_traffic(String air_hospital_traffic) {
		this.air_hospital_traffic = air_hospital_traffic;
	}
}
