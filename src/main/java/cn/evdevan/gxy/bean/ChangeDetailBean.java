/*
 * Getter-only holder of a brief introduction string and two int counts, sales_count and
 * allocated_stock, each defaulting to 0.
 */
package cn.evdevan.gxy.bean;

public class ChangeDetailBean {
	private String brief_introduction;
	private int sales_count;
	private int allocated_stock;

	public String getBrief_introduction() {
		return brief_introduction;
	}

	public int getSales_count() {
		return sales_count;
	}

	public int getAllocated_stock() {
		return allocated_stock;
	}
}
