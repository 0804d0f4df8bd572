/*
 * Holds one device's details as seven strings and implements Serializable so instances can be
 * written and read through Java serialization. Every getter returns what its setter stored, with
 * no parsing or defaults.
 */
package cn.evdevan.gxy.bean;

import java.io.Serializable;

/**
 * 设备信息类
 */
public class Shebei implements Serializable {

	/**
	 * No serialVersionUID is declared, so Java serialization derives one from the class shape.
	 * Adding or removing fields changes that value, and older serialized data can then no longer
	 * be read.
	 */
	private String id;
    private String device_imei;//设备编号
    private String device_name;//设备名称
    private String d_img;//图片地址
    private String type;//设备类型
    /**
     * setIsbind accepts any string, null included, so a reader has to compare the value as text
     * with equals.
     */
    private String isbind;//是否连接：0未连接  1已连接
    private String device_des; //设备说明

	public String getDevice_imei() {
		return device_imei;
	}

	public void setDevice_imei(String device_imei) {
		this.device_imei = device_imei;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDevice_des() {
		return device_des;
	}
	public void setDevice_des(String device_des) {
		this.device_des = device_des;
	}
	public String getDevice_name() {
		return device_name;
	}
	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}
	public String getD_img() {
		return d_img;
	}
	public void setD_img(String d_img) {
		this.d_img = d_img;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

    public String getIsbind() {
        return isbind;
    }

    public void setIsbind(String isbind) {
        this.isbind = isbind;
    }
}
