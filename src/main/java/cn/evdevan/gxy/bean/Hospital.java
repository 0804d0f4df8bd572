/*
 * A hospital's id, name and grade, kept as Strings. HospitalDetails has the same name and grade
 * fields but no id field.
 */
package cn.evdevan.gxy.bean;

public class Hospital {
	private String air_hospital_id;
	private String air_hospital_name;
	private String air_hospital_grade;
	public String getAir_hospital_id() {
		return air_hospital_id;
	}
	public void setAir_hospital_id(String air_hospital_id) {
		this.air_hospital_id = air_hospital_id;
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
}
