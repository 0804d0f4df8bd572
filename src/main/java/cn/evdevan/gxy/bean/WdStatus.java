/*
 * BaseResultInfo response that adds only a single result string.
 */
package cn.evdevan.gxy.bean;

import cn.evdevan.gxy.util.BaseResultInfo;

public class WdStatus extends BaseResultInfo {
	private static final long serialVersionUID = 1L;
	private String result;

	public String getResult() {
		return result;
	}
}
