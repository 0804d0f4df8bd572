/*
 * Getter-only holder of title, content and imagename strings for one detail entry.
 */
package cn.evdevan.gxy.bean;

public class InformationDetail {
	private String title;
	private String content;
	private String imagename;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImagename() {
		return imagename;
	}
}
