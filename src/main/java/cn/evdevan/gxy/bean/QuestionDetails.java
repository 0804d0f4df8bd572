/*
 * Holds a question's date and text as two raw strings; neither is parsed or checked, so the date
 * keeps whatever format it was set in.
 */
package cn.evdevan.gxy.bean;

public class QuestionDetails {
	private String add_date;
	private String content;
	public String getAdd_date() {
		return add_date;
	}
	public void setAdd_date(String add_date) {
		this.add_date = add_date;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
