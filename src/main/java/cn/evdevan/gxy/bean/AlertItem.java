/*
 * Pairs a flag with a remind value, both kept as Strings with no checks.
 */
package cn.evdevan.gxy.bean;

public class AlertItem {
	private String flag;
	private String remind;
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getRemind() {
		return remind;
	}
	public void setRemind(String remind) {
		this.remind = remind;
	}
}
