/*
 * Getter-only child entry with a name and a sort_id string.
 */
package cn.evdevan.gxy.bean;

public class KnowlegeLibMainSub {
	private String name;
	private String sort_id;

	public String getName() {
		return name;
	}

	public String getSort_id() {
		return sort_id;
	}
}
