/*
 * BaseResultInfo response carrying a timestamp and a list of top-level ResultBeanX entries, each
 * with a key, an order and values.
 */
package cn.evdevan.gxy.bean;

import cn.evdevan.gxy.util.BaseResultInfo;
import java.util.List;

public class WdResult2 extends BaseResultInfo {
	private static final long serialVersionUID = 1L;
	private String timestamp;
	private List<ResultBeanX> result;

	public String getTimestamp() {
		return timestamp;
	}

	public List<ResultBeanX> getResult() {
		return result;
	}
}
