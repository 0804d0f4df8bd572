/*
 * Describes one doctor by id, name, zw, professional, brief and image, with hospital and office
 * names, plus cost, phone_cost and phone_time. All eleven fields are Strings, including the money
 * and time values, so any arithmetic or formatting needs the caller to parse them. Each accessor
 * is a plain read or write with no checks, and unset fields stay null.
 */
package cn.evdevan.gxy.bean;

public class DoctorInfo {
	private String air_doctor_brief;
	private String air_doctor_id;
	private String air_doctor_name;
	private String air_doctor_zw;
	private String air_hospital_name;
	private String air_office_name;
	private String air_professional;
	/**
	 * cost and phone_cost are independent fields; neither is derived from the other here.
	 */
	private String cost;
	private String img;
	private String phone_cost;
	private String phone_time;
	
	public String getPhone_time() {
		return phone_time;
	}
	public void setPhone_time(String phone_time) {
		this.phone_time = phone_time;
	}
	public String getPhone_cost() {
		return phone_cost;
	}
	public void setPhone_cost(String phone_cost) {
		this.phone_cost = phone_cost;
	}
	public String getAir_professional() {
		return air_professional;
	}
	public void setAir_professional(String air_professional) {
		this.air_professional = air_professional;
	}
	public String getAir_doctor_brief() {
		return air_doctor_brief;
	}
	public void setAir_doctor_brief(String air_doctor_brief) {
		this.air_doctor_brief = air_doctor_brief;
	}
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
	public String getAir_doctor_zw() {
		return air_doctor_zw;
	}
	public void setAir_doctor_zw(String air_doctor_zw) {
		this.air_doctor_zw = air_doctor_zw;
	}
	public String getAir_hospital_name() {
		return air_hospital_name;
	}
	public void setAir_hospital_name(String air_hospital_name) {
		this.air_hospital_name = air_hospital_name;
	}
	public String getAir_office_name() {
		return air_office_name;
	}
	public void setAir_office_name(String air_office_name) {
		this.air_office_name = air_office_name;
	}
	public String getCost() {
		return cost;
	}
	public void setCost(String cost) {
		this.cost = cost;
	}
	/**
	 * img is a plain String; nothing in this class loads or checks it.
	 */
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
}
