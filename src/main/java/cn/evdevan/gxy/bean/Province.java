/*
 * Read-only pair of a province name and its ID, both kept as strings.
 */
package cn.evdevan.gxy.bean;

public class Province {
	private String province;
	private String provinceID;

	public String getProvince() {
		return province;
	}

	public String getProvinceID() {
		return provinceID;
	}
}
