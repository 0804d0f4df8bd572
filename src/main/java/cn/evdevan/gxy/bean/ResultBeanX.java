/*
 * Read-only key and order pair with a list of ValueBean entries; the list stays null unless
 * populated.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class ResultBeanX {
	private String key;
	private String order;
	private List<ValueBean> value;

	public String getKey() {
		return key;
	}

	public String getOrder() {
		return order;
	}

	public List<ValueBean> getValue() {
		return value;
	}
}
