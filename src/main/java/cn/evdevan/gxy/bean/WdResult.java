/*
 * BaseResultInfo response carrying a timestamp and a single OOKeyValue result.
 */
package cn.evdevan.gxy.bean;

import cn.evdevan.gxy.util.BaseResultInfo;

public class WdResult extends BaseResultInfo {
	private static final long serialVersionUID = 1L;
	private String timestamp;
	private OOKeyValue result;

	public String getTimestamp() {
		return timestamp;
	}

	public OOKeyValue getResult() {
		return result;
	}
}
