/*
 * Read-only response extending BaseResultInfo. It adds a timestamp, a treat id, a status, a weeks
 * value, a doctor name, an audit time, a remark and a list of OOKeyValue results.
 */
package cn.evdevan.gxy.bean;

import cn.evdevan.gxy.util.BaseResultInfo;
import java.util.List;

public class SubmitCaseResult extends BaseResultInfo {
	private static final long serialVersionUID = 1L;
	private String timestamp;
	private String treat_id;
	private String status;
	private String weeks;
	private String doc_name;
	private String audit_time;
	private String remark;
	private List<OOKeyValue> result;

	public String getTimestamp() {
		return timestamp;
	}

	public String getTreat_id() {
		return treat_id;
	}

	public String getStatus() {
		return status;
	}

	public String getWeeks() {
		return weeks;
	}

	public String getDoc_name() {
		return doc_name;
	}

	public String getAudit_time() {
		return audit_time;
	}

	public String getRemark() {
		return remark;
	}

	public List<OOKeyValue> getResult() {
		return result;
	}
}
