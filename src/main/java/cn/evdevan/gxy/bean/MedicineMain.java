/*
 * Getter-only pair of para and value strings.
 */
package cn.evdevan.gxy.bean;

public class MedicineMain {
	private String para;
	private String value;

	public String getPara() {
		return para;
	}

	public String getValue() {
		return value;
	}
}
