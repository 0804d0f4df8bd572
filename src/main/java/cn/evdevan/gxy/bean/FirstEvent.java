/*
 * Getter-only pair of a type string and a message string mMsg.
 */
package cn.evdevan.gxy.bean;

public class FirstEvent {
	private String type;
	private String mMsg;

	public String getType() {
		return type;
	}

	public String getmMsg() {
		return mMsg;
	}
}
