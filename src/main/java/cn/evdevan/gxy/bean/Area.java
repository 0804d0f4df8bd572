/*
 * Getter-only pair of an area name and its areaID string.
 */
package cn.evdevan.gxy.bean;

public class Area {
	private String area;
	private String areaID;

	public String getArea() {
		return area;
	}

	public String getAreaID() {
		return areaID;
	}
}
