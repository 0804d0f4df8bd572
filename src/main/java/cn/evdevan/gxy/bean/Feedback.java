/*
 * Getter-only pair of id and type_name strings.
 */
package cn.evdevan.gxy.bean;

public class Feedback {
	private String id;
	private String type_name;

	public String getId() {
		return id;
	}

	public String getType_name() {
		return type_name;
	}
}
