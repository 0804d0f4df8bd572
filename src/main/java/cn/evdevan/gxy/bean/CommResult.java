/*
 * BaseResultInfo subtype carrying an untyped result object that callers must cast.
 */
package cn.evdevan.gxy.bean;

import cn.evdevan.gxy.util.BaseResultInfo;

public class CommResult extends BaseResultInfo {
	private static final long serialVersionUID = 1L;
	private Object result;

	public Object getResult() {
		return result;
	}
}
