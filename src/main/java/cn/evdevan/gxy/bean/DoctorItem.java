/*
 * A shorter doctor record with id, name, image, zw, brief, and hospital and office names. Compared
 * with DoctorInfo it adds air_hospital_grade and has no cost, phone or professional fields. All
 * eight fields are Strings with plain accessors, and anything unset stays null.
 */
package cn.evdevan.gxy.bean;

public class DoctorItem {
	private String air_doctor_id;
	private String air_doctor_name;
	private String img;
	private String air_hospital_name;
	private String air_hospital_grade;
	private String air_office_name;
	private String air_doctor_zw;
	private String air_doctor_brief;
	public String getAir_doctor_id() {
		return air_doctor_id;
	}
	public void setAir_doctor_id(String air_doctor_id) {
		this.air_doctor_id = air_doctor_id;
	}
	public String getAir_doctor_name() {
		return air_doctor_name;
	}
	public void setAir_doctor_name(String air_doctor_name) {
		this.air_doctor_name = air_doctor_name;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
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
	public String getAir_office_name() {
		return air_office_name;
	}
	public void setAir_office_name(String air_office_name) {
		this.air_office_name = air_office_name;
	}
	public String getAir_doctor_zw() {
		return air_doctor_zw;
	}
	public void setAir_doctor_zw(String air_doctor_zw) {
		this.air_doctor_zw = air_doctor_zw;
	}
	public String getAir_doctor_brief() {
		return air_doctor_brief;
	}
	public void setAir_doctor_brief(String air_doctor_brief) {
		this.air_doctor_brief = air_doctor_brief;
	}
}
