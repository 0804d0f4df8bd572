/*
 * Getter-only pair of name and name_para strings.
 */
package cn.evdevan.gxy.bean;

public class Keshi {
	private String name;
	private String name_para;

	public String getName() {
		return name;
	}

	public String getName_para() {
		return name_para;
	}
}
