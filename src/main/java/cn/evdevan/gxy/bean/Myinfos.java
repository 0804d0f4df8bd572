/*
 * Getter-only holder of ten strings for one profile: name, certificate, edu, job, email, address,
 * mobile, min_pay, max_pay and img.
 */
package cn.evdevan.gxy.bean;

public class Myinfos {
	private String name;
	private String certificate;
	private String edu;
	private String job;
	private String email;
	private String address;
	private String mobile;
	/**
	 * min_pay and max_pay are strings; nothing here parses them or checks that the minimum is not
	 * above the maximum.
	 */
	private String min_pay;
	private String max_pay;
	private String img;

	public String getName() {
		return name;
	}

	public String getCertificate() {
		return certificate;
	}

	public String getEdu() {
		return edu;
	}

	public String getJob() {
		return job;
	}

	public String getEmail() {
		return email;
	}

	public String getAddress() {
		return address;
	}

	public String getMobile() {
		return mobile;
	}

	public String getMin_pay() {
		return min_pay;
	}

	public String getMax_pay() {
		return max_pay;
	}

	public String getImg() {
		return img;
	}
}
