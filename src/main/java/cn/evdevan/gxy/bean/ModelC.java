/*
 * Generic response with code and description strings and a result of the caller's chosen type T.
 */
package cn.evdevan.gxy.bean;

public class ModelC<T> {
	private String code;
	private String description;
	private T result;

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public T getResult() {
		return result;
	}
}
