/*
 * Getter-only holder of air_doctor_id, air_doctor_name and img strings, each null until filled.
 */
package cn.evdevan.gxy.bean;

public class Doctor {
	private String air_doctor_id;
	private String air_doctor_name;
	private String img;

	public String getAir_doctor_id() {
		return air_doctor_id;
	}

	public String getAir_doctor_name() {
		return air_doctor_name;
	}

	public String getImg() {
		return img;
	}
}
