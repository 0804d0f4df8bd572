/*
 * Middle level of the key tree: key and order strings plus a list of KeyValue leaves.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class OkeyValue {
	private String key;
	private String order;
	private List<KeyValue> value;

	public String getKey() {
		return key;
	}

	public String getOrder() {
		return order;
	}

	public List<KeyValue> getValue() {
		return value;
	}
}
