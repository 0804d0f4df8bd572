/*
 * Read-only update info: a flag string, a remark and an APK download URL.
 */
package cn.evdevan.gxy.bean;

public class Update {
	private String flag;
	private String remark;
	private String apk_url;

	public String getFlag() {
		return flag;
	}

	public String getRemark() {
		return remark;
	}

	public String getApk_url() {
		return apk_url;
	}
}
