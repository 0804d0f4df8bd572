/*
 * Entry set only through its constructor with an int id, a name and an int srcId; no setters
 * follow.
 */
package cn.evdevan.gxy.bean;

public class GridBean {
	private int id;
	private String name;
	private int srcId;

	public GridBean(int id, String name, int srcId) {
		this.id = id;
		this.name = name;
		this.srcId = srcId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getSrcId() {
		return srcId;
	}
}
