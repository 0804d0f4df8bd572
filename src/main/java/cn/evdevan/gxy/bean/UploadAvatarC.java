/*
 * Read-only response of a code string and a result string.
 */
package cn.evdevan.gxy.bean;

public class UploadAvatarC {
	private String code;
	private String result;

	public String getCode() {
		return code;
	}

	public String getResult() {
		return result;
	}
}
