/*
 * Getter-only pair of adddate and content strings.
 */
package cn.evdevan.gxy.bean;

public class KnowlegeDetails {
	private String adddate;
	private String content;

	public String getAdddate() {
		return adddate;
	}

	public String getContent() {
		return content;
	}
}
