/*
 * Same shape as CommonC except that result is a plain String, so no cast is needed.
 */
package cn.evdevan.gxy.bean;

public class CommonCS {
	private String code;
	private String description;
	private String result;

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getResult() {
		return result;
	}
}
