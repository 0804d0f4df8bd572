/*
 * Holds only a code string, with a getter and no setter.
 */
package cn.evdevan.gxy.bean;

public class CommitchangeBean {
	private String code;

	public String getCode() {
		return code;
	}
}
