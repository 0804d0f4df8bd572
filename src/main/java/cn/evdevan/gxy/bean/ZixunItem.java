/*
 * Read-only holder of one infos string.
 */
package cn.evdevan.gxy.bean;

public class ZixunItem {
	private String infos;

	public String getInfos() {
		return infos;
	}
}
