/*
 * Generic response with code and description strings and a list of T in result, null until filled.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class ModelListC<T> {
	private String code;
	private String description;
	private List<T> result;

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public List<T> getResult() {
		return result;
	}
}
