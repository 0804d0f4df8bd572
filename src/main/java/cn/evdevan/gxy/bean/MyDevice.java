/*
 * One device linked to a user, with user_id, device_sn, device_imei, device_phone, add_date and
 * validateDate, all as Strings. The dates are kept as text and never parsed, and every accessor is
 * a plain read or write.
 */
package cn.evdevan.gxy.bean;

public class MyDevice {
	private String add_date;
	private String device_imei;
	private String device_phone;
	private String device_sn;
	private String user_id;
	/**
	 * validateDate is camel case while the other fields use underscores, and each accessor name
	 * follows its field as written.
	 */
	private String validateDate;
	public String getAdd_date() {
		return add_date;
	}
	public void setAdd_date(String add_date) {
		this.add_date = add_date;
	}
	public String getDevice_imei() {
		return device_imei;
	}
	public void setDevice_imei(String device_imei) {
		this.device_imei = device_imei;
	}
	public String getDevice_phone() {
		return device_phone;
	}
	public void setDevice_phone(String device_phone) {
		this.device_phone = device_phone;
	}
	public String getDevice_sn() {
		return device_sn;
	}
	public void setDevice_sn(String device_sn) {
		this.device_sn = device_sn;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getValidateDate() {
		return validateDate;
	}
	public void setValidateDate(String validateDate) {
		this.validateDate = validateDate;
	}
}
