/*
 * Holds one doctor entry as seven strings keyed by air_doctor_id. Each getter returns exactly what
 * its setter stored, with no parsing, defaults or checks, so unset fields read as null.
 */
package cn.evdevan.gxy.bean;

public class Zhenshi {
	/**
	 * Room uses the same field names for the doctor id, name and office, but the two classes share
	 * no type, so values move between them only by copying field by field.
	 */
	private String air_doctor_id;
	private String air_doctor_name;
	private String img;
	private String air_doctor_zw;
	private String air_office_name;
	/**
	 * nums and times are text, not numbers. Summing or sorting them needs parsing first, since
	 * comparing as text puts "10" before "9".
	 */
	private String nums;
	private String times;
	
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
	public String getAir_doctor_zw() {
		return air_doctor_zw;
	}
	public void setAir_doctor_zw(String air_doctor_zw) {
		this.air_doctor_zw = air_doctor_zw;
	}
	public String getAir_office_name() {
		return air_office_name;
	}
	public void setAir_office_name(String air_office_name) {
		this.air_office_name = air_office_name;
	}
	public String getNums() {
		return nums;
	}
	public void setNums(String nums) {
		this.nums = nums;
	}
	public String getTimes() {
		return times;
	}
	public void setTimes(String times) {
		this.times = times;
	}
}
