/*
 * Getter-only holder of id, title and adddate strings for one list entry.
 */
package cn.evdevan.gxy.bean;

public class KnowlegeSubItem {
	private String id;
	private String title;
	private String adddate;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAdddate() {
		return adddate;
	}
}
