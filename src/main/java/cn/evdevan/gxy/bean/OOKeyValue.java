/*
 * Top level of a key tree: key and order strings plus a list of OkeyValue children.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class OOKeyValue {
	private String key;
	private String order;
	private List<OkeyValue> value;

	public String getKey() {
		return key;
	}

	public String getOrder() {
		return order;
	}

	public List<OkeyValue> getValue() {
		return value;
	}
}
