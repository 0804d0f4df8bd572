/*
 * Holds a list of ParaValue pairs and a separate values string.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class ParamResult {
	private List<ParaValue> params;
	private String values;

	public List<ParaValue> getParams() {
		return params;
	}

	public String getValues() {
		return values;
	}
}
