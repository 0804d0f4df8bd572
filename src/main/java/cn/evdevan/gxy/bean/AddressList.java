/*
 * Getter-only holder of eight strings for one address record: id, cnee, tel, province, city, area,
 * address and state. With no setters or constructor, nothing here assigns them, so each stays null
 * until filled.
 */
package cn.evdevan.gxy.bean;

public class AddressList {
	private String id;
	private String cnee;
	private String tel;
	private String province;
	private String city;
	private String area;
	private String address;
	private String state;

	public String getId() {
		return id;
	}

	public String getCnee() {
		return cnee;
	}

	public String getTel() {
		return tel;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getAddress() {
		return address;
	}

	public String getState() {
		return state;
	}
}
