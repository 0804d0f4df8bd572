/*
 * Holds an id and two cost values, cost_day and cost_qy, each kept as a String with no parsing or
 * checks.
 */
package cn.evdevan.gxy.bean;

public class Cost {
	private String cost_day;
	private String cost_qy;
	private String id;
	public String getCost_day() {
		return cost_day;
	}
	public void setCost_day(String cost_day) {
		this.cost_day = cost_day;
	}
	public String getCost_qy() {
		return cost_qy;
	}
	public void setCost_qy(String cost_qy) {
		this.cost_qy = cost_qy;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
