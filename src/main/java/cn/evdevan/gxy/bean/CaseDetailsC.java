/*
 * Response wrapper with code and description strings, a list of CaseDetails in result and a list
 * of KeyValue pairs in subInfos.
 */
package cn.evdevan.gxy.bean;

import java.util.List;

public class CaseDetailsC {
	private String code;
	private String description;
	private List<CaseDetails> result;
	private List<KeyValue> subInfos;

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public List<CaseDetails> getResult() {
		return result;
	}

	public List<KeyValue> getSubInfos() {
		return subInfos;
	}
}
