/*
 * Mutable holder of a codes array, a names array and a now_values string; setters store the arrays
 * by reference without copying them.
 */
package cn.evdevan.gxy.bean;

public class CaseParamItemUse {
	private String[] codes;
	private String[] names;
	private String now_values;

	public String[] getCodes() {
		return codes;
	}

	public void setCodes(String[] codes) {
		this.codes = codes;
	}

	public String[] getNames() {
		return names;
	}

	public void setNames(String[] names) {
		this.names = names;
	}

	public String getNow_values() {
		return now_values;
	}

	public void setNow_values(String now_values) {
		this.now_values = now_values;
	}
}
