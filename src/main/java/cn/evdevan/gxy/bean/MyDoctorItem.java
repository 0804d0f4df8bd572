/*
 * Getter-only holder of thirteen strings for one doctor list entry: id, name, img,
 * air_hospital_name, air_hospital_grade, first_department, second_department, practice_experience,
 * termtime, surplus_day, is_pay, cost and sn.
 */
package cn.evdevan.gxy.bean;

public class MyDoctorItem {
	private String id;
	private String name;
	private String img;
	private String air_hospital_name;
	private String air_hospital_grade;
	private String first_department;
	private String second_department;
	private String practice_experience;
	private String termtime;
	/**
	 * surplus_day and is_pay are strings, so any numeric or yes/no check needs parsing or string
	 * comparison by the caller.
	 */
	private String surplus_day;
	private String is_pay;
	private String cost;
	private String sn;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getAir_hospital_name() {
		return air_hospital_name;
	}

	public String getAir_hospital_grade() {
		return air_hospital_grade;
	}

	public String getFirst_department() {
		return first_department;
	}

	public String getSecond_department() {
		return second_department;
	}

	public String getPractice_experience() {
		return practice_experience;
	}

	public String getTermtime() {
		return termtime;
	}

	public String getSurplus_day() {
		return surplus_day;
	}

	public String getIs_pay() {
		return is_pay;
	}

	public String getCost() {
		return cost;
	}

	public String getSn() {
		return sn;
	}
}
