/*
 * Getter-only string key and value, the innermost level beneath OkeyValue.
 */
package cn.evdevan.gxy.bean;

public class KeyValue {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
