/*
 * Holds one doctor entry as plain string fields with get/set pairs, plus a list of further entries
 * of the same type, so an entry can carry child entries and form a tree. No method checks or
 * converts anything; each getter returns exactly what its setter last stored, or null if it was
 * never set.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class MyDoctorListItem {
    
	private String id;
	private String name;
	private String sex;
	private String img;
	private String sign_num;
	private String hospital_name;
	private String professional;
	private String first_department;
	private String second_department;
	private String dep_title;
	/**
	 * The list is kept by reference, so later changes the caller makes to the list it passed in
	 * show through getList.
	 */
	private List<MyDoctorListItem>list;
	
	/**
	 * Accessor names keep the field spelling in lower case after get or set, unlike getImg and
	 * getList; code that finds properties by method name sees these exact spellings.
	 */
	public String getid() {
		return id;
	}
	public void setid(String id) {
		this.id = id;
	}
	public String getname() {
		return name;
	}
	public void setname(String name) {
		this.name = name;
	}
	public String getsex() {
		return sex;
	}
	public void setsex(String sex) {
		this.sex = sex;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getsign_num() {
		return sign_num;
	}
	public void setsign_num(String sign_num) {
		this.sign_num = sign_num;
	}
	public String gethospital_name() {
		return hospital_name;
	}
	public void sethospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}
	public String getprofessional() {
		return professional;
	}
	public void setprofessional(String professional) {
		this.professional = professional;
	}
	public String getfirst_department() {
		return first_department;
	}
	public void setfirst_department(String first_department) {
		this.first_department = first_department;
	}
	public String getdep_title() {
		return dep_title;
	}
	public void setdep_title(String dep_title) {
		this.dep_title = dep_title;
	}
	public String getsecond_department() {
		return second_department;
	}
	public void setsecond_department(String second_department) {
		this.second_department = second_department;
	}
	public List<MyDoctorListItem> getList() {
		return list;
	}
	public void setList(List<MyDoctorListItem> list) {
		this.list = list;
	}
	
	

}
