/*
 * Holds one room record as seven strings, keyed by id and linked to a doctor through
 * air_doctor_id. No accessor parses, checks or defaults anything, so unset fields read as null.
 */
package cn.evdevan.gxy.bean;

public class Room {

	private String id; // room unique id
	private String air_doctor_id; // doctor unique id
	private String air_doctor_name;
	private String air_hospital_name;
	private String air_office_name;
	/**
	 * reg_time is a String, not a date type, so any sorting or comparison by time has to parse it
	 * first.
	 */
	private String reg_time;
	/**
	 * flag is opaque text here; no accessor limits or interprets its values.
	 */
	private String flag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
