/*
 * Getter-only holder for one doctor detail: id, name, img, hospital_name, first_department,
 * dep_title, professional and practice_experience strings, plus a list of Cost entries. Unlike
 * MyDoctorItem, cost here is a list rather than a single string.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class MyDoctorDetail {
	private String id;
	private String name;
	private String img;
	private String hospital_name;
	private String first_department;
	private String dep_title;
	private String professional;
	private String practice_experience;
	/**
	 * Cost has no import, so it resolves to a type in this same package.
	 */
	private List<Cost> cost;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getHospital_name() {
		return hospital_name;
	}

	public String getFirst_department() {
		return first_department;
	}

	public String getDep_title() {
		return dep_title;
	}

	public String getProfessional() {
		return professional;
	}

	public String getPractice_experience() {
		return practice_experience;
	}

	public List<Cost> getCost() {
		return cost;
	}
}
