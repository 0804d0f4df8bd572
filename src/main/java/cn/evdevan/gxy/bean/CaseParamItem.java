/*
 * Extends BaseResultInfo with one extra field, result, which holds a ParamResult.
 */
package cn.evdevan.gxy.bean;

import cn.evdevan.gxy.util.BaseResultInfo;

public class CaseParamItem extends BaseResultInfo{
	private static final long serialVersionUID = 1L;
    private ParamResult result;

	public ParamResult getResult() {
		return result;
	}

	public void setResult(ParamResult result) {
		this.result = result;
	}
}
