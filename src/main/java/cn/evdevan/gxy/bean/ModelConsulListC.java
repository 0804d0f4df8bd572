/*
 * Generic list response shaped like ModelListC, except its text field is named message rather than
 * description.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class ModelConsulListC<T> {
	private String code;
	private String message;
	private List<T> result;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public List<T> getResult() {
		return result;
	}
}
