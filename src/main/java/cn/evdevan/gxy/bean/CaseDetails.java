/*
 * Getter-only description of one field: key, name, type, order, units, subtype, and the isMulti
 * and isMust flags held as strings, plus value and choose typed as Object.
 */
package cn.evdevan.gxy.bean;

public class CaseDetails {
	private String key;
	private String name;
	private String type;
	private String isMulti;
	private String isMust;
	private String units;
	private String order;
	private String subtype;
	/**
	 * Declared as Object, so callers must check or cast the runtime type before use.
	 */
	private Object value;
	private Object choose;

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getIsMulti() {
		return isMulti;
	}

	public String getIsMust() {
		return isMust;
	}

	public String getUnits() {
		return units;
	}

	public String getOrder() {
		return order;
	}

	public String getSubtype() {
		return subtype;
	}

	public Object getValue() {
		return value;
	}

	public Object getChoose() {
		return choose;
	}
}
