/*
 * BaseResultInfo subtype whose result is a list of OOKeyValue, the outer level of a three-level
 * key tree.
 */
package cn.evdevan.gxy.bean;

import cn.evdevan.gxy.util.BaseResultInfo;
import java.util.List;

public class JiankangResult extends BaseResultInfo {
	private static final long serialVersionUID = 1L;
	private List<OOKeyValue> result;

	public List<OOKeyValue> getResult() {
		return result;
	}
}
