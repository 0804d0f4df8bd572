/*
 * Response shape with code and description strings and an untyped result that callers must cast.
 */
package cn.evdevan.gxy.bean;

public class CommonC {
	private String code;
	private String description;
	private Object result;

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public Object getResult() {
		return result;
	}
}
