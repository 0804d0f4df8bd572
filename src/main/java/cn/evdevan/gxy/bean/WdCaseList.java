/*
 * Extends BaseResultInfo with a list of CaseItem entries held in result, returned as the same
 * reference that setResult stored.
 */
package cn.evdevan.gxy.bean;

import cn.evdevan.gxy.util.BaseResultInfo;

import java.util.List;

public class WdCaseList extends BaseResultInfo{

	/**
	 * Fixes the version number Java serialization checks for this class at 1L.
	 */
	private static final long serialVersionUID = 1L;
	private List<CaseItem> result;

	public List<CaseItem> getResult() {
		return result;
	}

	public void setResult(List<CaseItem> result) {
		this.result = result;
	}
	

}
