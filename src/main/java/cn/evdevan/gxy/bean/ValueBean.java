/*
 * Read-only wrapper of a single string value, used as the element type of ResultBeanX lists.
 */
package cn.evdevan.gxy.bean;

public class ValueBean {
	private String value;

	public String getValue() {
		return value;
	}
}
