/*
 * A public-field node typed CHILD (0, the default) or PARENT (1), with name and id starting as
 * empty strings; toString prints all three.
 */
package cn.evdevan.gxy.bean;

public class KnowlegeItem {
	public static final int CHILD = 0;
	public static final int PARENT = 1;
	public int type = CHILD;
	public String name = "";
	public String id = "";
	@Override
	public String toString() {
		return "KnowlegeItem [type=" + type + ", name=" + name + ", id=" + id
				+ "]";
	}
}
