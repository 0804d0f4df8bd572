/*
 * One registration record with its id, reg_num, reg_time and cost, plus the doctor's id, name and
 * image and the hospital and office names. All nine fields are Strings, so reg_time and cost are
 * never parsed here.
 */
package cn.evdevan.gxy.bean;

public class GuahaoRecord {
	private String id;
	private String reg_num;
	/**
	 * The doctor fields use the same names as in DoctorItem and DoctorInfo, but this record keeps
	 * its own copy of them.
	 */
	private String air_doctor_id;
	private String air_doctor_name;
	private String img;
	private String air_hospital_name;
	private String air_office_name;
	private String reg_time;
	private String cost;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getReg_num() {
		return reg_num;
	}
	public void setReg_num(String reg_num) {
		this.reg_num = reg_num;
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
	public String getAir_office_name() {
		return air_office_name;
	}
	public void setAir_office_name(String air_office_name) {
		this.air_office_name = air_office_name;
	}
	public String getReg_time() {
		return reg_time;
	}
	public void setReg_time(String reg_time) {
		this.reg_time = reg_time;
	}
	public String getCost() {
		return cost;
	}
	public void setCost(String cost) {
		this.cost = cost;
	}
}
