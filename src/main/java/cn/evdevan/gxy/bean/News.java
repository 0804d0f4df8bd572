/*
 * Getter-only holder of id, title and imagename; NewsAdapter treats an empty imagename as no
 * image.
 */
package cn.evdevan.gxy.bean;

public class News {
	private String id;
	private String title;
	private String imagename;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImagename() {
		return imagename;
	}
}
