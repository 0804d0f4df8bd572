/*
 * Read-only doctor record: id, image, name, department, title, hospital, practice experience,
 * specialty, surplus days and term time. Every field is a string, so a caller that needs a number,
 * such as surplus_day, must parse it.
 */
package cn.evdevan.gxy.bean;

public class SignDoctorInfo {
	private String id;
	private String img;
	private String name;
	private String first_department;
	private String dep_title;
	private String hospital_name;
	private String practice_experience;
	private String professional;
	private String surplus_day;
	private String termtime;

	public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
	}

	public String getFirst_department() {
		return first_department;
	}

	public String getDep_title() {
		return dep_title;
	}

	public String getHospital_name() {
		return hospital_name;
	}

	public String getPractice_experience() {
		return practice_experience;
	}

	public String getProfessional() {
		return professional;
	}

	public String getSurplus_day() {
		return surplus_day;
	}

	public String getTermtime() {
		return termtime;
	}
}
